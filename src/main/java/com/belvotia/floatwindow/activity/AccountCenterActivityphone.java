/*
 * Lets the logged-in user bind a mobile number, or shows an already bound number masked. Both
 * buttons check the number with HttpUtil and then pass mHandler to HttpUtil.sendMsage or
 * HttpUtil.bindMobile. Replies come back as messages, and the what field picks a branch in
 * handleMessage. A code request starts a 60-second countdown in which a Runnable and the handler
 * share mTime. A successful bind stores the number in Conet.phone and closes the screen.
 */
package com.belvotia.floatwindow.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvotia.biz.UserDao;
import com.belvotia.floatwindow.net.HttpUtil;
import com.belvotia.util.Conet;
import com.belvotia.util.Util;

import java.util.Map;

/**
 * 账户中心绑定手机
 **/
public class AccountCenterActivityphone extends FatherActivity {
	public static int HANDLER_BINDMOBILE = 0x10;
	public static int HANDLER_BINDMOBILE_GETIDENTIFYCODE = 0x20;
	private TextView mTextTitle;
	private TextView mTextUserName;
	private String mUser = Conet.userName;
	private int HANDLER_TIME_UPDATE = 0x30;
	private TextView mButtonGetIdentifyCode;
	private String mPhoneNum;
	private UserDao userDao;
	private Runnable mRunnable;
	private int HANDLER_PLATFORMCOIN = 0x40;
	private String mStatus = "0";
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == HANDLER_BINDMOBILE) {
				Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT)
						.show();
				// Success is detected only when the reply text exactly equals the localized
				// float_window_bond_succes string. Any other reply is only shown as a toast.
				if (msg.obj.toString().equals(
						getString(Util.getResID(AccountCenterActivityphone.this,
								"float_window_bond_succes", "string")))) {
					Conet.phone = mPhoneNum;
					finish();
					// Stops a running countdown and resets mTime so that no pending tick keeps
					// posting after the screen finishes.
					if (mRunnable != null) {
						mHandler.removeCallbacks(mRunnable);
						mTime = 60;
					}
				}
			} else if (msg.what == HANDLER_BINDMOBILE_GETIDENTIFYCODE) {
				// An arg1 of 1 starts the countdown. Any other value re-enables the button that
				// the click disabled and shows the reply text.
				if (msg.arg1 == 1) {
					countDown();

				} else {
					mButtonGetIdentifyCode.setEnabled(true);
					mButtonGetIdentifyCode.setClickable(true);
					Toast.makeText(getApplicationContext(),
							msg.obj.toString(), Toast.LENGTH_SHORT).show();
				}
			} else if (msg.what == HANDLER_TIME_UPDATE) {
				// The click's first message, with mTime at 60, shows "60s". Once a tick has taken
				// mTime to 0, the else branch removes the Runnable's pending re-post, which ends
				// the ticking. It also restores the button's text and state and sets mTime back to
				// 60 for the next request.
				if (mTime > 0) {
					mButtonGetIdentifyCode.setText(mTime + "s");
					System.out.println("time===" + mTime);
				} else {
					mHandler.removeCallbacks(mRunnable);
					mButtonGetIdentifyCode.setEnabled(true);
					mButtonGetIdentifyCode.setClickable(true);
					mButtonGetIdentifyCode
							.setText(Util
									.getResID(
											AccountCenterActivityphone.this,
											"float_window_get_identify_code",
											"string"));
					mTime = 60;
					System.out.println("time2===" + mTime);
				}
			} else if (msg.what == HANDLER_PLATFORMCOIN) {
				@SuppressWarnings("unchecked")
				Map<String, String> objRes = (Map<String, String>) msg.obj;
				mStatus = objRes.get("status");
			}
		}
	};
	private int mTime = 60;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userDao = new UserDao(this);
		setContentView(Util
				.getResID(
						this,
						"float_window_accountcenteractivity_account_bond_phone_new",
						"layout"));
		userDao = new UserDao(this);
		mTextTitle = (TextView) findViewById(Util.getResID(this,
				"float_window_title_text_msg", "id"));
		mTextTitle.setText(Util.getResID(this, "float_window_bond_phone",
				"string"));
		mTextUserName = (TextView) findViewById(Util.getResID(this,
				"float_window_username", "id"));
		mTextUserName.setTextSize(17);
		mTextUserName.setText(Conet.userName);
		initView();
	}

	private void initView() {
		final EditText _edittext_phone_number = (EditText) findViewById(Util
				.getResID(this, "float_window_account_edittext_phone_number",
						"id"));
		_edittext_phone_number.setTextColor(Color.BLACK);
		final EditText _edittext_msg_identify_code = (EditText) findViewById(Util
				.getResID(this,
						"float_window_account_edittext_msg_identify_code", "id"));
		_edittext_msg_identify_code.setTextColor(Color.BLACK);
		final LinearLayout _layout_msg_identifyCode = (LinearLayout) findViewById(Util
				.getResID(this,
						"float_window_account_layout_msg_identifycode", "id"));
		final TextView float_window_account_bond_phone_text = (TextView) findViewById(Util
				.getResID(this,
						"float_window_account_bond_phone_text",
						"id"));
		mButtonGetIdentifyCode = (TextView) findViewById(Util
				.getResID(this,
						"float_window_account_button_get_identify_code", "id"));
		
		// Validation returns HttpUtil.STRINGVALID for a good number and otherwise a message to
		// toast. For a good number the request is sent and the button is disabled. The
		// HANDLER_TIME_UPDATE message then makes the button read "60s" at once.
		mButtonGetIdentifyCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Editable _temp = _edittext_phone_number.getText();
				String response = "";
				if (_temp != null) {
					 response = HttpUtil.judgePhoneNumberInvalid(_temp
							.toString()); 
					if (response.equals(HttpUtil.STRINGVALID)) {
						HttpUtil.sendMsage(mUser, _temp.toString(), mHandler);
						mButtonGetIdentifyCode.setEnabled(false);
						mButtonGetIdentifyCode.setClickable(false);
						mHandler.obtainMessage(HANDLER_TIME_UPDATE, 1, 1).sendToTarget();
						Toast.makeText(
								getApplicationContext(),
								Util.getResID(
										AccountCenterActivityphone.this,
										"float_window_smg_succes",
										"string"), Toast.LENGTH_SHORT).show();
						
						return;
					}
				}
				Toast.makeText(getApplicationContext(), response, Toast.LENGTH_SHORT)
						.show(); 
				
			}
		});
		Button _btnSure = (Button) findViewById(Util.getResID(this,
				"float_window_account_bond_phone_btn_sure", "id"));
		// A non-empty Conet.phone means a number is already bound. The code row is hidden, the
		// field is made unfocusable and shows the first three and last four characters (for
		// example, 12345678901 becomes 123****8901), and the confirm button gets no listener.
		if (!Conet.phone.equals("")) {
			float_window_account_bond_phone_text.setVisibility(View.VISIBLE);
			_layout_msg_identifyCode.setVisibility(View.GONE);
			_edittext_phone_number.setFocusable(false);
			  _edittext_phone_number.setText(Conet.phone.substring(0, 3) + "****" + Conet.phone.substring(Conet.phone.length()-4, Conet.phone.length()));
			_btnSure.setText("绑定成功");
		} else {
			_btnSure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Editable _temp = _edittext_phone_number.getText();
					Editable _tempCode = _edittext_msg_identify_code.getText();
					String response = "";
					if (_temp != null) {
						 response = HttpUtil.judgePhoneNumberInvalid(_temp
								.toString()); 
						if (response.equals(HttpUtil.STRINGVALID)) {
							if (_tempCode == null || "".equals(_tempCode.toString())) {
								Toast.makeText(
										getApplicationContext(),
										Util.getResID(
												AccountCenterActivityphone.this,
												"ledi_identify_code_not_allow_null",
												"string"), Toast.LENGTH_SHORT).show();
								return;
							}
							HttpUtil.bindMobile(mUser, _temp.toString(),
									_tempCode.toString(), mHandler);
							// This is set after the request but read only in handleMessage. The
							// click runs on the main thread, which also runs the handler, so no
							// reply can be handled before this line.
							mPhoneNum = _temp.toString();
							return;
						}
					}
					Toast.makeText(getApplicationContext(), response, Toast.LENGTH_SHORT).show(); 
				}
			});
		}

	}

	/**
	 * Each run decrements mTime and re-posts itself one second later if mTime was positive, then
	 * always sends HANDLER_TIME_UPDATE. Starting from 60, the first run (posted with no delay)
	 * shows 59s. The run that takes mTime from 1 to 0 triggers the reset in the handler.
	 */
	private void countDown() {
		mRunnable = new Runnable() {
			public void run() {
				if (mTime > 0) {
					mTime--;
					String _str = mTime + "s";
					mHandler.postDelayed(this, 1000);
					System.out.println("time3===" + mTime);
				}
				System.out.println("time4===" + mTime);
				mHandler.obtainMessage(HANDLER_TIME_UPDATE).sendToTarget();
			}
		};
		mHandler.postDelayed(mRunnable, 0);
	}

	@Override
	protected void onDestroy() {
		mHandler.removeCallbacks(mRunnable);
		super.onDestroy();
	}
}
