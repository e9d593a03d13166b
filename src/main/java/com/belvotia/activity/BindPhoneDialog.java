/*
 * Collects a phone number and a six-digit code to bind to an account, then completes the login.
 * Clicking the code button validates the number, starts a background request for a code and starts
 * a one-minute countdown. Clicking confirm validates the fields and posts the bind request on
 * another thread, whose outcome reaches the UI as message 401 or 402 through the static handler.
 * Closing via the title image skips binding. All state is static and shared by the listener, the
 * worker threads and the handler, so onCreateInit must run before the handler receives anything.
 */
package com.belvotia.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.belvotia.floatwindow.net.HttpUtil;
import com.belvotia.util.Conet;
import com.belvotia.util.Operate;
import com.belvotia.util.Util;
import com.ta.utdid2.android.utils.StringUtils;

import org.apache.commons.httpclient.NameValuePair;
import org.json.JSONObject;

public class BindPhoneDialog {

	static Activity mActivity;
	static Button bind_phone_yanzheng, bind_phone_sure;
	static EditText phone_name_edit, bind_phone_yanzhengma;
	static String phoneNum, yanzhengma, username;
	static Dialog mDialog;
	private static android.view.View.OnClickListener mListener;
	private static ImageView bind_phone_title;

	public static void onCreateInit(Activity act, String userName) {
		mActivity = act;
		username = userName;
		mDialog = new Dialog(mActivity, Util.getResID(act, "ledi_myDialogTheme", "style"));
		mDialog.setContentView(Util.getResID(mActivity, "ledi_login_bind_phone", "layout"));

		bind_phone_yanzheng = (Button) mDialog.findViewById(Util.getResID(mActivity, "bind_phone_yanzheng", "id"));
		bind_phone_sure = (Button) mDialog.findViewById(Util.getResID(mActivity, "bind_phone_sure", "id"));
		phone_name_edit = (EditText) mDialog.findViewById(Util.getResID(mActivity, "phone_name_edit", "id"));
		bind_phone_yanzhengma = (EditText) mDialog.findViewById(Util.getResID(mActivity, "phone_name_edit_pass", "id"));
		bind_phone_title = (ImageView) mDialog.findViewById(Util.getResID(mActivity, "bind_phone_title", "id"));

		mListener = new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (v.getId() == Util.getResID(mActivity, "bind_phone_title", "id")) {
					Toast.makeText(mActivity, "登录成功", Toast.LENGTH_SHORT).show();
					Conet.userName = username;
					Conet.phone = "";
					Operate.backListener.loginReback(Conet.session_id, Conet.uid);
					mDialog.dismiss();

				} else if (v.getId() == Util.getResID(mActivity, "bind_phone_yanzheng", "id")) {
					// The number is saved in a static field here, and the confirm branch reuses it
					// rather than rereading the edit field, so confirm submits whatever number was
					// last used to request a code.
					phoneNum = phone_name_edit.getText().toString().trim();
					if (StringUtils.isEmpty(phoneNum)) {
						Toast.makeText(mActivity, "手机号不能为空！", Toast.LENGTH_SHORT).show();
					} else {
						if (Util.isMobileNO(phoneNum)) {
							// 获取验证码的接口
							bind_phone_yanzheng.setEnabled(false);

							new Thread(new Runnable() {

								@Override
								public void run() {
									try {

										NameValuePair[] _pair = { new NameValuePair("user", userName), new NameValuePair("phone", phoneNum) };
										String _response = HttpUtil.getData(Conet.login_bindphone, _pair);

										System.out.println("username:" + userName + ",验证码接口：" + _response);
										if (_response.equals("")) {
											bind_phone_yanzheng.setText("获取验证码");
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}).start();
							Toast.makeText(mActivity, "获取验证码中...", Toast.LENGTH_SHORT).show();
							// The countdown runs 60,000 ms with a 1,000 ms tick and the label
							// shows whole seconds left, so 42,300 ms remaining shows 42. The
							// button is re-enabled only when the minute ends, whatever the request
							// returned.
							new CountDownTimer(1000 * 60, 1000) {
								@Override
								public void onTick(long millisUntilFinished) {
									bind_phone_yanzheng.setText("请等待" + millisUntilFinished / 1000);
								}

								@Override
								public void onFinish() {
									bind_phone_yanzheng.setText("获取验证码");
									bind_phone_yanzheng.setEnabled(true);
								}
							}.start();
						} else {
							Toast.makeText(mActivity, "请输入正确的手机号！", Toast.LENGTH_SHORT).show();
						}
					}
				} else if (v.getId() == Util.getResID(mActivity, "bind_phone_sure", "id")) {
					yanzhengma = bind_phone_yanzhengma.getText().toString().trim();
					// Only the user name and the saved phone number are checked for emptiness
					// here; the code is judged by the format test below.
					if (StringUtils.isEmpty(userName) || StringUtils.isEmpty(phoneNum)) {
						Toast.makeText(mActivity, "任意信息都不能为空！", Toast.LENGTH_SHORT).show();
					} else {
						// The code must be exactly six digits, so 12345 or 12a456 is rejected with
						// the format error toast.
						if (Util.isMobileNO(phoneNum) && Util.checkUserName(userName) && yanzhengma.matches("\\d{6}")) {
							// 提交绑定的接口
							new Thread(new Runnable() {

								@Override
								public void run() {
									try {
										NameValuePair[] _pair = { new NameValuePair("user", userName), new NameValuePair("phone", phoneNum),
												new NameValuePair("code", yanzhengma) };
										String _response = HttpUtil.getData(Conet.login_bindphone_sure, _pair);
										System.out.println("手机绑定接口：" + _response);
										// Status 0 maps to message 401 (failure) and status 1 to
										// 402 (success). An empty response or any other status
										// sends nothing and leaves the dialog open, while any
										// exception, including unparsable JSON, counts as failure.
										if (_response != null && !"".equals(_response)) {
											JSONObject _obj = new JSONObject(_response);
											if (_obj.getString("status").equals("0")) {
												Message message = Message.obtain();
												message.what = 401;
												handler.sendMessage(message);
											} else if (_obj.getString("status").equals("1")) {
												Message message = Message.obtain();
												message.what = 402;
												handler.sendMessage(message);
											}
										}
									} catch (Exception e) {
										handler.sendEmptyMessage(401);
									}
								}
							}).start();
						} else {
							Toast.makeText(mActivity, "有信息格式错误！", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		};

		bind_phone_title.setOnClickListener(mListener);
		bind_phone_yanzheng.setOnClickListener(mListener);
		bind_phone_sure.setOnClickListener(mListener);

		mDialog.show();

	}

	/**
	 * Created with no looper argument, so it binds to the looper of the thread that initializes
	 * this class; worker threads post here to touch views.
	 */
	public static Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 401:
				Toast.makeText(mActivity, "绑定失败", Toast.LENGTH_SHORT).show();
				mDialog.dismiss();
				break;
			case 402:
				// The number is copied to the shared login state only if one was recorded. The
				// case then falls through to default, which does nothing more.
				if (phoneNum != null) {
					Conet.phone = phoneNum;
				}
				Toast.makeText(mActivity, "登录成功", Toast.LENGTH_SHORT).show();
				Conet.userName = username;
				Operate.backListener.loginReback(Conet.session_id, Conet.uid);
				bind_phone_yanzheng.setText("获取验证码");
				mDialog.dismiss();

			default:
				break;
			}

		};
	};

}
