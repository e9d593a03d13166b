/*
 * Account-center screen for the floating window: it shows the signed-in user name and swaps child
 * layouts inside one content container. Clicks go through one shared listener that opens the
 * password or phone screens or, for the quit entry, checks real-name status on a background thread
 * and opens RealName or RealNameSure through the second handler. HttpUtil calls receive mHandler,
 * whose branches show results, save a changed password, record a bound phone, store platform-coin
 * data and drive a 60-second countdown on the code button. onCreate must build the listener and
 * mHandler before the first initView$Account call.
 */
package com.belvotia.floatwindow.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvotia.activity.RealName;
import com.belvotia.activity.RealNameSure;
import com.belvotia.biz.UserDao;
import com.belvotia.floatwindow.net.HttpUtil;
import com.belvotia.util.ChangeAccountListener;
import com.belvotia.util.Conet;
import com.belvotia.util.Util;

import java.util.Map;

import org.apache.commons.httpclient.NameValuePair;
import org.json.JSONObject;

public class AccountCenterActivity extends FatherActivity {
	private TextView mTextTitle;

	private TextView mTextUserName;

	private LinearLayout mLayoutContent;

	/**
	 * Captured from Conet.userName when the activity object is created; sent as the user in
	 * password checks, SMS requests and phone binding.
	 */
	private String mUser = Conet.userName;

	private View mChildView;

	private OnClickListener mChildViewClickListener;

	private UserDao userDao;

	/**
	 * msg.what codes matched by mHandler; they are instance fields, not constants, and a message
	 * is handled only if its what equals one of them.
	 */
	public int HANDLER_CHANGEPWD = 0;
	public int HANDLER_BINDMOBILE = 1;
	public int HANDLER_BINDMOBILE_GETIDENTIFYCODE = 2;
	private int HANDLER_TIME_UPDATE = 3;
	public int HANDLER_PLATFORMCOIN = 4;
	private String mNewPwd;

	private String mOldPwd;
	private String mSureNewPwd;

	/**
	 * Seconds left on the verification-code countdown; every finish or cancel path resets it to
	 * 60.
	 */
	private int mTime = 60;

	private TextView mButtonGetIdentifyCode;

	private Handler mHandler;

	private String mPhoneNum;

	/**
	 * Null until countDown first runs, which is why the cancel and bind-success paths check it
	 * before removing callbacks.
	 */
	private Runnable mRunnable;

	/**
	 * Platform-coin values filled in from the HANDLER_PLATFORMCOIN reply; mStatus reads "0" until
	 * that reply arrives.
	 */
	private String mStatus = "0";
	private String mRebate;
	private String mUsableCoupon;
	private String mCoupon;
	private String mPlatformCoin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Layouts, view ids and strings are all looked up through Util.getResID with a resource
		// name and type.
		setContentView(Util.getResID(this, "float_window_accountcenteractivity", "layout"));

		mTextTitle = (TextView) findViewById(Util.getResID(this, "float_window_title_text_msg", "id"));
		mTextTitle.setText(Util.getResID(this, "float_window_account_center", "string"));

		mTextUserName = (TextView) findViewById(Util.getResID(this, "float_window_username", "id"));
		mTextUserName.setTextSize(17);
		mTextUserName.setText(Conet.userName);

		mLayoutContent = (LinearLayout) findViewById(Util.getResID(this, "float_window_layout_content", "id"));
		userDao = new UserDao(AccountCenterActivity.this);
		// Both must run before initView$Account, which hands mHandler to HttpUtil and attaches
		// mChildViewClickListener; a null at that point would lose the coin reply or the clicks.
		initListener();
		initHandler();
		initView$Account();
	}

	private void initHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == HANDLER_CHANGEPWD) {
					Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
					// Success is detected by comparing the message text to the localized success
					// string; any other text is only shown, and the account view is redrawn in
					// both cases.
					if (msg.obj.toString().equals(getString(Util.getResID(AccountCenterActivity.this, "float_window_pwdmodify_succes", "string")))) {
						resetShare_dao_pwd();
					}
					initView$Account();
				} else if (msg.what == HANDLER_BINDMOBILE) {
					Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
					// Only on success is the phone stored, the countdown stopped and reset, and
					// the account view redrawn; on failure the bind form stays.
					if (msg.obj.toString().equals(getString(Util.getResID(AccountCenterActivity.this, "float_window_bond_succes", "string")))) {
						Conet.phone = mPhoneNum;
						if (mRunnable != null) {
							mHandler.removeCallbacks(mRunnable);
							mTime = 60;
						}
						initView$Account();
					}
				} else if (msg.what == HANDLER_BINDMOBILE_GETIDENTIFYCODE) {
					// arg1 of 1 starts the countdown; any other value gives the button back and
					// shows the message text.
					if (msg.arg1 == 1) {
						countDown();
					} else {
						mButtonGetIdentifyCode.setEnabled(true);
						mButtonGetIdentifyCode.setClickable(true);
						Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
					}
				} else if (msg.what == HANDLER_TIME_UPDATE) {
					// Repaints the button with the seconds left, e.g. "59s"; at zero it removes
					// the pending tick, restores the label and resets mTime for the next request.
					if (mTime > 0) {
						mButtonGetIdentifyCode.setText(new StringBuilder().append(mTime).append("s"));

					} else {
						mHandler.removeCallbacks(mRunnable);
						mButtonGetIdentifyCode.setEnabled(true);
						mButtonGetIdentifyCode.setClickable(true);
						mButtonGetIdentifyCode.setText(Util.getResID(AccountCenterActivity.this, "float_window_get_identify_code", "string"));

						mTime = 60;
					}
				}else if (msg.what == HANDLER_PLATFORMCOIN) {
					// Unchecked cast: obj must be a Map of strings; a missing key leaves the
					// matching field null.
					Map<String, String> objRes = (Map<String, String>) msg.obj;
					Log.e("****", "objRes: " + objRes.toString());
					mStatus = objRes.get("status");
					mRebate = objRes.get("rebate");
					mUsableCoupon = objRes.get("usable_coupon");
					mCoupon = objRes.get("coupon");
					mPlatformCoin = objRes.get("money");
				}
			}
		};
	}

	private void initListener() {
		mChildViewClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ids are compared with getResID lookups made at click time, so one listener
				// serves the entries wired in initView$Account and both cancel buttons.
				int resId = v.getId();
				if (resId == Util.getResID(AccountCenterActivity.this, "float_window_account_modify_pwd_textview", "id")) {
					Intent intent = new Intent(AccountCenterActivity.this,
							AccountCenterActivitypwd.class);
					startActivity(intent);
					
				} else if (resId == Util.getResID(AccountCenterActivity.this, "float_window_account_bond_phone_textview", "id")) {
					Intent intent = new Intent(AccountCenterActivity.this,
							AccountCenterActivityphone.class);
					startActivity(intent);
				} else if (resId == Util.getResID(AccountCenterActivity.this, "float_window_account_quit_username_textview", "id")) {
					// The real-name lookup is a network call, so it runs on a new thread and
					// reports back through handler instead of touching the UI.
					new Thread() {
						@Override
						public void run() {
							super.run();
							try {
								NameValuePair[] param = {

										new NameValuePair("uid", Conet.uid)

								};
								// Any exception from here on, such as a non-JSON reply or a
								// missing id_card or realname key, is swallowed and neither screen
								// opens.
								String response = HttpUtil.getData(Conet.getrealnameSure, param);
								System.out.println("进入身份证验证接口");
								// 解析数据
								JSONObject jsonObject = new JSONObject(response);

								String id_card = jsonObject.getString("id_card");// ID号
								String realname = jsonObject.getString("realname");// 姓名
								// Both fields equal to "boom" is read as no real-name record (what
								// 1 opens RealName); otherwise the values go into Conet and what
								// 22 opens RealNameSure.
								if ((id_card.equals("boom"))
										&& (realname.equals("boom"))
										|| id_card == "boom" && realname == "boom") {
									// 调未实名认证界面
									Message message = Message.obtain();
									message.what = 1;
									handler.sendMessage(message);
								} else {
									// 调实名认证界面
									Conet.realName_ = realname;
									Conet.idCard_ = id_card;

									Message message = Message.obtain();
									message.what = 22;
									handler.sendMessage(message);
								}

							} catch (Exception e) {
							}

						};
					}.start();
				} else if (resId == Util.getResID(AccountCenterActivity.this, "float_window_account_modify_pwd_btn_cancel", "id")) {
					initView$Account();
				} else if (resId == Util.getResID(AccountCenterActivity.this, "float_window_account_bond_phone_btn_cancel", "id")) {
					// Stops a running countdown before leaving the bind form; the redraw then
					// replaces the form and its disabled code button.
					if (mRunnable != null) {
						mHandler.removeCallbacks(mRunnable);
						mTime = 60;
					}
					initView$Account();
				}
			}

		};
	}

	private void initView$Account() {
		// Every redraw re-requests platform-coin data; the reply is routed to mHandler under
		// HANDLER_PLATFORMCOIN, which only stores the values.
		HttpUtil.getPlatformCoin(Conet.uid, Conet.session_id+"", Conet.money+"", mHandler, HANDLER_PLATFORMCOIN);

		mLayoutContent.removeAllViews();
		mChildView = LayoutInflater.from(getApplicationContext()).inflate(
				Util.getResID(this, "float_window_accountcenteractivity_account", "layout"), null);

		TextView modifyPwd = (TextView) mChildView.findViewById(Util.getResID(
				AccountCenterActivity.this, "float_window_account_modify_pwd_textview", "id"));
		modifyPwd.setOnClickListener(mChildViewClickListener);

		 TextView bondPhone = (TextView)
		 mChildView.findViewById(Util.getResID(AccountCenterActivity.this,"float_window_account_bond_phone_textview",
				  "id"));
		 bondPhone.setOnClickListener(mChildViewClickListener);

		TextView quitUserName = (TextView) mChildView.findViewById(Util
				.getResID(AccountCenterActivity.this,
						"float_window_account_quit_username_textview", "id"));
		quitUserName.setOnClickListener(mChildViewClickListener);

		mLayoutContent.addView(mChildView);
	}

	/**
	 * Builds the inline password form; on submit the three fields go through
	 * HttpUtil.judgePassInvalid before changePass is sent.
	 */
	private void initView$Account_ModifyPwd() {
		mLayoutContent.removeAllViews();
		mChildView = LayoutInflater.from(getApplicationContext())
				.inflate(
						Util.getResID(this,
								"float_window_accountcenteractivity_account_modify_pwd",
								"layout"), null);

		final EditText accountPwdEdit = (EditText) mChildView.findViewById(Util
				.getResID(AccountCenterActivity.this,
						"float_window_account_textview_account_pwd", "id"));
		accountPwdEdit.setTextColor(Color.BLACK);
		// Read once at build time, but onClick reads the field again, so the old password sent is
		// the one typed at submit.
		mOldPwd = accountPwdEdit.getText().toString().trim();

		final EditText newPwdEdit = (EditText) mChildView.findViewById(Util
				.getResID(AccountCenterActivity.this,
						"float_window_account_edittext_new_pwd", "id"));
		newPwdEdit.setTextColor(Color.BLACK);

		final EditText newPwd2Edit = (EditText) mChildView.findViewById(Util
				.getResID(AccountCenterActivity.this,
						"float_window_account_edittext_new_pwd2", "id"));
		newPwd2Edit.setTextColor(Color.BLACK);

		Button btnSure = (Button) mChildView.findViewById(Util
				.getResID(AccountCenterActivity.this,
						"float_window_account_modify_pwd_btn_sure", "id"));
		btnSure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mOldPwd = accountPwdEdit.getText().toString().trim();

				Editable temp = newPwdEdit.getText();
				mSureNewPwd = newPwd2Edit.getText().toString().trim();

				String response = "";

				// A null Editable leaves response empty, so the toast below shows empty text.
				if (temp != null) {
					response = HttpUtil
							.judgePassInvalid(mUser, temp.toString(), mOldPwd,
									mSureNewPwd);
					if (response.equals(HttpUtil.STRINGVALID)) {
						// mNewPwd must be set before changePass, because resetShare_dao_pwd reads
						// it when the success message comes back.
						mNewPwd = temp.toString();
						HttpUtil.changePass(mUser, mOldPwd, mNewPwd, mHandler);
						return;
					}
				}

				Toast.makeText(getApplicationContext(), response,
						Toast.LENGTH_SHORT).show();
			}

		});

		mLayoutContent.addView(mChildView);
	}

	/**
	 * Copies the confirmed new password into Conet.user, the user DAO and the userInfor
	 * preferences under passWord, so all three stores agree.
	 */
	private void resetShare_dao_pwd() {
		mOldPwd = mNewPwd;
		Conet.user.setPassword(mNewPwd);
		Util.updataUserPassword(userDao, mUser, mNewPwd);
		SharedPreferences pfUser = getSharedPreferences("userInfor.xml",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pfUser.edit();
		editor.putString("passWord", mNewPwd);
		editor.commit();
	}

	/**
	 * Builds the phone-binding form, or, when Conet.phone is already set, a read-only view of the
	 * masked bound number.
	 */
	private void initView$Account_BondPhone() {
		mLayoutContent.removeAllViews();
		mChildView = LayoutInflater.from(getApplicationContext())
				.inflate(
						Util.getResID(this,
								"float_window_accountcenteractivity_account_bond_phone",
								"layout"), null);

		final EditText phoneNumberEdit = (EditText) mChildView.findViewById(Util
				.getResID(AccountCenterActivity.this,
						"float_window_account_edittext_phone_number", "id"));
		phoneNumberEdit.setTextColor(Color.BLACK);

		final EditText msgIdentifyCodeEdit = (EditText) mChildView
				.findViewById(Util
						.getResID(
								AccountCenterActivity.this,
								"float_window_account_edittext_msg_identify_code",
								"id"));
		msgIdentifyCodeEdit.setTextColor(Color.BLACK);

		LinearLayout layoutMsgIdentifyCode = (LinearLayout) mChildView
				.findViewById(Util.getResID(AccountCenterActivity.this,
						"float_window_account_layout_msg_identifycode", "id"));
		TextView float_window_account_bond_phone_text = (TextView) mChildView
				.findViewById(Util.getResID(AccountCenterActivity.this,
						"float_window_account_bond_phone_text", "id"));
		mButtonGetIdentifyCode = (TextView) mChildView.findViewById(Util
				.getResID(AccountCenterActivity.this,
						"float_window_account_button_get_identify_code", "id"));
		mButtonGetIdentifyCode.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Editable temp = phoneNumberEdit.getText();
				String response = "";

				if (temp != null) {
					response = HttpUtil.judgePhoneNumberInvalid(temp
							.toString());
					if (response.equals(HttpUtil.STRINGVALID)) {
						HttpUtil.sendMsage(mUser, temp.toString(), mHandler);

						// Disabled at once so further taps do nothing; it is re-enabled when the
						// countdown ends or the code request reports failure.
						mButtonGetIdentifyCode.setEnabled(false);
						mButtonGetIdentifyCode.setClickable(false);
						// Paints the current mTime (e.g. "60s") right away; the per-second
						// countdown starts only when a HANDLER_BINDMOBILE_GETIDENTIFYCODE message
						// with arg1 1 arrives. That branch does not read the arg values.
						mHandler.obtainMessage(HANDLER_TIME_UPDATE, 1, 1)
								.sendToTarget();
						Toast.makeText(
								getApplicationContext(),
								Util.getResID(AccountCenterActivity.this,
										"float_window_smg_succes", "string"),
								Toast.LENGTH_SHORT).show();
						return;
					}
				}

				Toast.makeText(getApplicationContext(), response,
						Toast.LENGTH_SHORT).show();
			}

		});

		Button btnSure = (Button) mChildView.findViewById(Util.getResID(
				AccountCenterActivity.this,
				"float_window_account_bond_phone_btn_sure", "id"));
		// A non-empty Conet.phone means the account is already bound: the code row is hidden and
		// the confirm button gets no click listener.
		if (!Conet.phone.equals("")) {
			float_window_account_bond_phone_text.setVisibility(View.VISIBLE);
			layoutMsgIdentifyCode.setVisibility(View.GONE);
			phoneNumberEdit.setFocusable(false);
			// Keeps only the first three and last four characters, e.g. "13812345678" becomes
			// "138****5678"; a number shorter than four characters throws
			// StringIndexOutOfBoundsException.
			phoneNumberEdit.setText(Conet.phone.substring(0, 3) + "****"
					+ Conet.phone.substring(Conet.phone.length() - 4,
							Conet.phone.length()));
			btnSure.setText("绑定成功");
		} else {
			btnSure.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Editable temp = phoneNumberEdit.getText();
					Editable tempCode = msgIdentifyCodeEdit.getText();
					String response = "";
					if (temp != null) {
						response = HttpUtil.judgePhoneNumberInvalid(temp
								.toString());
						if (response.equals(HttpUtil.STRINGVALID)) {
							// An empty verification code stops here with its own toast, before any
							// request is sent.
							if (tempCode != null
									&& !"".equals(tempCode.toString())) {
								HttpUtil.bindMobile(mUser, temp.toString(),
										tempCode.toString(), mHandler);
								// Set after bindMobile is called; the success branch still sees it
								// if the reply arrives as a queued message on this thread, since
								// this click finishes first.
								mPhoneNum = temp.toString();
								return;
							} else {
								Toast.makeText(
										getApplicationContext(),
										Util.getResID(
												AccountCenterActivity.this,
												"ledi_identify_code_not_allow_null",
												"string"), Toast.LENGTH_SHORT)
										.show();
								return;
							}
						}
					}

					Toast.makeText(getApplicationContext(), response,
							Toast.LENGTH_SHORT).show();
				}

			});
		}

		mLayoutContent.addView(mChildView);
	}

	/**
	 * Each run takes one second off mTime and reposts itself while time remains, then asks
	 * mHandler to repaint.
	 */
	private void countDown() {
		mRunnable = new Runnable() {

			@Override
			public void run() {
				if (mTime > 0) {
					mTime--;
					new StringBuilder()
							.append(mTime).append("s");
					// Trace from 60: the button shows 59s, 58s and so on down to 1s; the run that
					// reaches 0 still schedules one more tick, and the handler's zero branch
					// removes it, restores the label and sets mTime back to 60.
					mHandler.postDelayed(this, 1000);
				}
				mHandler.obtainMessage(HANDLER_TIME_UPDATE).sendToTarget();
			}

		};
		mHandler.postDelayed(mRunnable, 0);
	}

	/**
	 * Created with the activity on the main thread, so the real-name thread can send it what 1 or
	 * 22 and the screen is opened there; other codes are ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Intent intent = new Intent(
						AccountCenterActivity.this,
						RealName.class);
				startActivity(intent);
				break;
			case 22:
				Intent intent1 = new Intent(
						AccountCenterActivity.this,
						RealNameSure.class);
				startActivity(intent1);
				break;
			default:
				break;
			}
		};
	};

	public static ChangeAccountListener listener;

}
