/*
 * Shows a floating-window menu as a dialog and sends each tapped row to its own screen. onCreate
 * inflates a layout and finds its views by resource name through Util.getResID, then attaches one
 * shared click listener built by initListener. That listener chooses by view id: most rows start
 * an activity directly, and the title row dismisses the dialog. The real-name row queries the
 * server on a worker thread and passes the outcome to handler as message code 1 or 22, and handler
 * starts the matching activity. The close row calls the static changelistener and then dismisses,
 * and the overridden dismiss reports to any KeyBackListener registered through addCallBack.
 */
package com.belvotia.floatwindow.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.belvotia.activity.RealName;
import com.belvotia.activity.RealNameSure;
import com.belvotia.floatwindow.activity.AccountCenterActivity;
import com.belvotia.floatwindow.activity.MoreGamesActivity;
import com.belvotia.floatwindow.activity.PlatformCoinActivity;
import com.belvotia.floatwindow.activity.ServiceActivity;
import com.belvotia.floatwindow.net.HttpUtil;
import com.belvotia.util.ChangeAccountListener;
import com.belvotia.util.Conet;
import com.belvotia.util.Util;

import org.apache.commons.httpclient.NameValuePair;
import org.json.JSONObject;

public class MyDialog extends Dialog {
	Context mContext;
	private View mLayoutForum;
	private View mLayoutService;
	private View mLayoutMoreGames;
	private View mLayoutScreenShot;
	private View mLayoutAccountCenter;
	private View mLayoutClose;

	private View.OnClickListener mListener;
	private ImageView mBtnForum;
	private ImageView mBtnGift;
	private ImageView mBtnCode;
	private ImageView mBtnMoreGames;
	private ImageView mBtnService;
	private ImageView mBtnClose;
	private ImageView float_window_title;
	/**
	 * Static, so it is shared by every instance; accountQuitUserName stores it and the close row
	 * reads it back.
	 */
	public static ChangeAccountListener changelistener;

	/**
	 * The theme is looked up at runtime by the style name "MyDialogs" instead of a generated R
	 * constant.
	 */
	public MyDialog(Context context, String content) {

		super(context, Util.getResID(context, "MyDialogs", "style"));
		mContext = context;
	}

	public MyDialog(Context context) {
		super(context);
		mContext = context;
	}

	public MyDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A transparent window background lets the inflated layout define the dialog's visible
		// shape instead of the default dialog frame.
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setContentView(Util.getResID(mContext, "float_window_dialogactivity",
				"layout"));
		mLayoutForum = findViewById(Util.getResID(mContext,
				"float_window_layout_forum", "id"));
		mLayoutService = findViewById(Util.getResID(mContext,
				"float_window_layout_custom_service", "id"));
		mLayoutScreenShot = findViewById(Util.getResID(mContext,
				"float_window_layout_screen_shot", "id"));
		mLayoutMoreGames = findViewById(Util.getResID(mContext,
				"float_window_layout_more_games", "id"));
		mLayoutAccountCenter = findViewById(Util.getResID(mContext,
				"float_window_layout_account_center", "id"));
		mLayoutClose = findViewById(Util.getResID(mContext,
				"float_window_layout_close", "id"));

		mBtnClose = (ImageView) findViewById(Util.getResID(mContext,
				"float_window_float_close", "id"));

		mBtnForum = (ImageView) findViewById(Util.getResID(mContext,
				"float_window_float_forum_image", "id"));
		mBtnService = (ImageView) findViewById(Util.getResID(mContext,
				"float_window_float_custom_service_image", "id"));
		mBtnMoreGames = (ImageView) findViewById(Util.getResID(mContext,
				"float_window_float_more_games_image", "id"));
		mBtnCode = (ImageView) findViewById(Util.getResID(mContext,
				"float_window_float_share_image", "id"));
		mBtnGift = (ImageView) findViewById(Util.getResID(mContext,
				"float_window_float_screen_shot_image", "id"));
		float_window_title = (ImageView) findViewById(Util.getResID(mContext,
				"float_window_title", "id"));
		// Must run before the setOnClickListener calls below; otherwise mListener is still null
		// and the rows would get no listener.
		initListener();
		float_window_title.setOnClickListener(mListener);
		mLayoutForum.setOnClickListener(mListener);
		mLayoutService.setOnClickListener(mListener);
		mLayoutScreenShot.setOnClickListener(mListener);
		mLayoutMoreGames.setOnClickListener(mListener);
		mLayoutAccountCenter.setOnClickListener(mListener);
		mLayoutClose.setOnClickListener(mListener);

	}

	private void initListener() {
		mListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int id = v.getId();
				if (id == Util.getResID(mContext, "float_window_title", "id")) {
					MyDialog.this.dismiss();
				}
				// 查询实名认证状态
				if (id == Util.getResID(mContext,
						"float_window_layout_forum", "id")) {
					new Thread() {
						public void run() {
							super.run();
							try {
								NameValuePair uid = new NameValuePair(
										"uid", Conet.uid);
								NameValuePair[] parms = { uid };
								String result = HttpUtil.getData(
										Conet.getrealnameSure, parms);
								System.out
										.println("进入身份证验证接口");

								JSONObject jo = new JSONObject(result);
								String id_card = jo.getString("id_card");
								String realname = jo.getString("realname");
								// Only when both fields equal "boom" is message 1 sent; any other
								// pair of values leads to message 22.
								if ((id_card.equals("boom") && realname
										.equals("boom"))
										|| (id_card == "boom" && realname == "boom")) {
									Message msg = Message.obtain();
									msg.what = 1;
									handler.sendMessage(msg);
								} else {
									// The values are stored in Conet before the message is sent,
									// so they are already set when handler starts RealNameSure.
									Conet.realName_ = realname;
									Conet.idCard_ = id_card;
									Message msg = Message.obtain();
									msg.what = 22;
									handler.sendMessage(msg);
								}
							} catch (Exception e) {

							}
						};
					}.start();

					// 客服
				} else if (id == Util.getResID(mContext,
						"float_window_layout_custom_service", "id")) {
					Intent intent = new Intent(mContext, ServiceActivity.class);
					mContext.startActivity(intent);

					// 更多游戏
				} else if (id == Util.getResID(mContext,
						"float_window_layout_more_games", "id")) {
					Intent intent = new Intent(mContext,
							MoreGamesActivity.class);
					mContext.startActivity(intent);

					// 乐点
				} else if (id == Util.getResID(mContext,
						"float_window_layout_screen_shot", "id")) {
					Intent intent = new Intent(mContext,
							PlatformCoinActivity.class);
					mContext.startActivity(intent);

					// 账号中心
				} else if (id == Util.getResID(mContext,
						"float_window_layout_account_center", "id")) {
					Intent intent = new Intent(mContext,
							AccountCenterActivity.class);
					mContext.startActivity(intent);

					// 切换账号
				}

				else if (id == Util.getResID(mContext,
						"float_window_layout_close", "id")) {
					// This passes the static changelistener to itself, so it must be assigned
					// before this row is tapped; if it is null, changeAccount throws a
					// NullPointerException before dismiss runs.
					MyDialog.accountQuitUserName(changelistener);
					MyDialog.this.dismiss();
					System.out.println("切换账号。。。。。。。。。。。。。。。");

				}

			}

		};
	}

	/**
	 * Stores the listener statically for later close-row taps, then immediately asks it to change
	 * account with true.
	 */
	public static void accountQuitUserName(
			ChangeAccountListener listener) {
		changelistener = listener;
		listener.changeAccount(true);
	}

	/**
	 * Stays null until addCallBack is called; dismiss checks for null before using it.
	 */
	private FloatView.KeyBackListener mKeyBackListener;

	public void addCallBack(FloatView.KeyBackListener kbl) {
		this.mKeyBackListener = kbl;
	}

	/**
	 * Created as a field with no-arg Handler, so it binds to the Looper of the thread that
	 * constructs the dialog; code 1 opens RealName and code 22 opens RealNameSure.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case 1:
				Intent intent = new Intent(mContext, RealName.class);
				mContext.startActivity(intent);
				break;
			case 22:

				Intent intent1 = new Intent(mContext, RealNameSure.class);
				mContext.startActivity(intent1);
				
				break;

			}
		};
	};

	/**
	 * Every dismissal, whether from the title row, the close row or outside code, reports true to
	 * the registered KeyBackListener after the dialog closes.
	 */
	public void dismiss() {
		super.dismiss();
		if (mKeyBackListener != null) {
			mKeyBackListener.onClickBack(true);
		}

	}
}
