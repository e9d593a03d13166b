/*
 * Shows a phone-number registration dialog and drives it entirely through static state.
 * onCreateInit must run first to set the activity, DAO and dialog; initView then binds the views,
 * attaches one shared click listener and shows the dialog. Clicks copy the input fields into
 * static fields and validate them on the UI thread, then hand network calls to background threads.
 * Those threads report back only through the static handler as message codes: 0 and 1 for
 * registration, 19 and 20 for the verification code. The handler updates views, starts the resend
 * countdown, and also handles codes 1101 to 1104 around a real-name dialog.
 */
package com.belvotia.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.content.SharedPreferences;

import com.belvotia.bean.User;
import com.belvotia.biz.FatherBiz;
import com.belvotia.biz.UserDao;
import com.belvotia.floatwindow.net.HttpUtil;
import com.belvotia.util.Conet;
import com.belvotia.util.HttpRealname;
import com.belvotia.util.Operate;
import com.belvotia.util.Util;
import com.belvotia.util.UtilOthers;
import com.ta.utdid2.android.utils.StringUtils;

import java.util.HashMap;

import org.apache.commons.httpclient.NameValuePair;
import org.json.JSONObject;

public class RegisterPhoneUser {
	static Dialog dialog;
	/**
	 * Created only in handler case 1101; cases 1104 and the confirm button depend on that having
	 * happened.
	 */
	static Dialog realnameDialog;

	static Activity mActivity;
	private static  Button register_sure;
	private static TextView landing_getback_xieyi;// 用户协议
	private static TextView landing_phone_zhuche;// 账号登录
	static CheckBox landing_remember_password;// 已读协议
	static Button bind_phone_yanzheng;
	/**
	 * Copied from the edit fields at click time and read later by worker threads and the handler,
	 * so they hold the latest clicked values rather than live field contents.
	 */
	static String phoneNum;
	static String phonePass;
	static String identyfyNum;
	static String uid;
	static UserDao userDao;
	static EditText phone_name_edit;
	static EditText phone_name_edit_pass;
	static EditText register_password_edit;

	/**
	 * Filled only when the real-name confirm button is clicked.
	 */
	static String realname_name_pay;
	static String realname_name2_pay;

	public static void onCreateInit(Activity activity) {
		mActivity = activity;
		userDao= new UserDao(mActivity);
		dialog = new Dialog(mActivity, Util.getResID(mActivity,
				"ledi_myDialogTheme", "style"));
		dialog.setContentView(Util.getResID(mActivity,
				"ledi_register_phone", "layout"));
		initView();
	}
	private static void initView() {
		phone_name_edit=(EditText) dialog.findViewById(Util.getResID(mActivity,
				"phone_name_edit", "id"));
		phone_name_edit_pass=(EditText) dialog.findViewById(Util.getResID(mActivity,
				"phone_name_edit_pass", "id"));
		register_password_edit=(EditText) dialog.findViewById(Util.getResID(mActivity,
				"register_password_edit", "id"));



		bind_phone_yanzheng=(Button) dialog.findViewById(Util.getResID(mActivity,
				"bind_phone_yanzheng", "id"));
		landing_remember_password=(CheckBox) dialog.findViewById(Util.getResID(mActivity,
				"landing_remember_password", "id"));
		register_sure= (Button) dialog.findViewById(Util.getResID(mActivity,
				"register_sure", "id"));
		landing_getback_xieyi= (TextView) dialog
				.findViewById(Util.getResID(mActivity, "landing_getback_xieyi", "id"));
		landing_phone_zhuche=(TextView) dialog.findViewById(Util.getResID(mActivity,
				"landing_phone_zhuche", "id"));
		// One listener serves all five views and dispatches by comparing v.getId() with ids looked
		// up by resource name; a click on the agreement checkbox matches no branch, so it only
		// refreshes phoneNum.
		mListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Read before dispatch on every click, so the code request and registration both
				// use the number as typed at that moment.
				phoneNum = phone_name_edit.getText().toString().trim();
				if (v.getId() == Util.getResID(mActivity,
						"landing_getback_xieyi", "id")) {
					AgreementDialog.onCreateInit(mActivity);
				}else if(v.getId() == Util.getResID(mActivity,
						"landing_phone_zhuche", "id")){
					UtilOthers.startMain_sdk(mActivity);
					dialog.dismiss();
				}else if (v.getId() == Util.getResID(mActivity,
						"bind_phone_yanzheng", "id")) {
					if(StringUtils.isEmpty(phoneNum)){
						Toast.makeText(mActivity, "手机号不能为空！", Toast.LENGTH_SHORT).show();;
					}else if(!Util.isMobileNO(phoneNum)) {
						Toast.makeText(mActivity, "请输入正确的手机号！", Toast.LENGTH_SHORT).show();
					}
					else {
						// The request runs off the UI thread, and its outcome reaches the UI only
						// through handler messages.
						new Thread(new Runnable() {

							@Override
							public void run() {

									try {
										NameValuePair[] _pair = {
												new NameValuePair("phone", phoneNum),
												new NameValuePair("type", "register"), };
										String _response = HttpUtil.getData(Conet.login_registerphone_yanzheng,_pair);
										System.out.println("手机号注册获取验证码接口： "
												+ _response);
										// An empty response sends no message, so the button stays
										// enabled and nothing is shown; any exception, including a
										// null response, is only printed.
										if (!_response.equals("")) {
											int result = FatherBiz.getResult(_response);
											// Result 1 maps to code 19, whose toast says the
											// number is already registered; any other result maps
											// to 20, which starts the resend countdown.
											if (result == 1) {
												Message msg = new Message();
												msg.what = 19;
												handler.sendMessage(msg);
											}else {
												Message msg = new Message();
												msg.what = 20;
												handler.sendMessage(msg);
											}
										}
									} catch (Exception e) {

										e.printStackTrace();
									}
							}
						}).start();

					}

				} else if (v.getId() == Util.getResID(mActivity,
						"register_sure", "id")) {
					// The progress dialog is shown before validation; every failing check, the
					// network-check else branch, and handler cases 0 and 1 dismiss it.
					UtilOthers.dialogShow(mActivity);
					identyfyNum = phone_name_edit_pass.getText().toString().trim();
					phonePass = register_password_edit.getText().toString().trim();
					if (checkUserInformation()) {
						// 网络检查
						if (!Util.checkInter(mActivity, false)) {
							new Thread(new Runnable() {

								@Override
								public void run() {
									// Util.SplitJointStr joins these pairs into the single string
									// that FatherBiz.getString sends.
									HashMap<String, String> data = new HashMap<String, String>();
									data.put("g", "r");
									data.put("gid", Conet.gid);
									data.put("username", phoneNum);
									data.put("password", phonePass);
									data.put("qid", Conet.qid);
									data.put("imei",  Conet.imei);
									data.put("mobile", phoneNum);
									data.put("phonecode", identyfyNum);
 									try {
										String joined = Util.SplitJointStr(data);
										String strResult = FatherBiz.getString(
												joined,false);

										System.out.println("手机号注册接口： "
												+ strResult);
										int result = FatherBiz.getResult(strResult);
										// uid and session_id are read whatever the result; a parse
										// error is ignored, leaving uid with whatever value it
										// held before.
										try {
											JSONObject json=new JSONObject(strResult);
											if (json.has("uid")) {
												uid=json.getString("uid");
											}
											if (json.has("session_id")) {
												Conet.session_id=json.getString("session_id");
											}
										} catch (Exception e) {
										}
										// Here 0 means success, unlike the code request, where 1
										// selects the already-registered message.
										if (result == 0) {
											User user=new User(uid, phoneNum, phonePass, "", 1, 0, 1, "", 0, phoneNum);
											Util.saveUserInfor(user,mActivity);
											Util.updataUserLastTime(mActivity, userDao, phoneNum, 1);
											Conet.user=user;
											Conet.phone=phoneNum;
											// commit writes synchronously, which is acceptable
											// here because this runs on the worker thread.
											SharedPreferences.Editor editor = MainPagerActivityDialog.pfData.edit();
											editor.putInt("newUserIndex", 1);
											editor.commit();
											// 保存账号密码
											SharedPreferences.Editor editoruser = MainPagerActivityDialog.pfUser.edit();
											editoruser.putString("userName", phoneNum);
											editoruser.putString("passWord", phonePass);
											editoruser.putBoolean("isRemember", true);
											editoruser.commit();
											Util.saveUserInfor(strResult);
											// arg1 carries the server result, though case 0 does
											// not read it.
											Message msg = new Message();
											msg.arg1 = result;
											msg.what = 0;
											handler.sendMessage(msg);

										} else {
											Message msg = new Message();
											msg.arg1 = result;
											msg.what = 1;
											handler.sendMessage(msg);
										}
									} catch (Exception e) {
										// Any failure while fetching or reading the response is
										// reported as the same generic failure as a non-zero
										// result.
										handler.sendEmptyMessage(1);
									}

								}
							}).start();

						} else {
							UtilOthers.dialogDismiss();
						}
					}
				}
			}

			// Checks run in order and the first failure wins, dismissing the progress dialog and
			// toasting its message. Example: phone and password filled but code "12a456" fails the
			// six-digit rule before the password is examined.
			private boolean checkUserInformation() {
				boolean valid = false;
				if (StringUtils.isEmpty(phoneNum)
						|| StringUtils.isEmpty(identyfyNum)
						|| StringUtils.isEmpty(phonePass)
						) {
					UtilOthers.dialogDismiss();
					Toast.makeText(mActivity, "任意信息都不能为空！",
							Toast.LENGTH_SHORT).show();
				} else if (!Util.isMobileNO(phoneNum)) {
					UtilOthers.dialogDismiss();
					Toast.makeText(mActivity, "手机号格式错误！",
							Toast.LENGTH_SHORT).show();
				} else if (!identyfyNum.matches("\\d{6}")) {
					UtilOthers.dialogDismiss();
					Toast.makeText(mActivity, "验证码格式错误！",
							Toast.LENGTH_SHORT).show();
				} else if (phoneNum.equals(phonePass)) {
					UtilOthers.dialogDismiss();
					Toast.makeText(mActivity, "密码不能和手机号一致",
							Toast.LENGTH_SHORT).show();
				} else if (phonePass.length() < 6||!Util.checkPassWord(phonePass) ) {
					UtilOthers.dialogDismiss();
					Toast.makeText(mActivity, "密码输入有误",
							Toast.LENGTH_SHORT).show();
				} else if (!landing_remember_password.isChecked()) {
					UtilOthers.dialogDismiss();
					Toast.makeText(mActivity, "请选中协议",
							Toast.LENGTH_SHORT).show();
				}
				else {
					valid = true;
				}
				return valid;
			}
		};
		bind_phone_yanzheng.setOnClickListener(mListener);
		register_sure.setOnClickListener(mListener);
		landing_phone_zhuche.setOnClickListener(mListener);
		// The checkbox gets the listener too, but no branch handles its id, so its checked state
		// is read only in checkUserInformation.
		landing_remember_password.setOnClickListener(mListener);
		landing_getback_xieyi.setOnClickListener(mListener);

		dialog.show();
	}
	static void showToask(String str) {
		Toast.makeText(mActivity, str, Toast.LENGTH_SHORT).show();
	}



	/**
	 * Reassigned in case 1101; views registered earlier keep the old listener object, since
	 * setOnClickListener stored that reference.
	 */
	static View.OnClickListener mListener;

	/**
	 * The no-argument Handler binds to the Looper of the thread that first initializes this class,
	 * and worker threads post here so that views are touched on that thread.
	 */
	static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case 0:
				// This handler is passed along, and the same switch handles codes 1101 to 1104.
				HttpRealname.shareRealname(mActivity,handler);
				new Thread(){
					@Override
					public void run() {
						super.run();
						try {


							// A second request, which adds the ip value, is fired and forgotten:
							// its response is discarded and errors are swallowed.
							NameValuePair[] _pair = {new NameValuePair("g","r"),
									new NameValuePair("gid",Conet.gid),
									new NameValuePair("username",phoneNum),
									new NameValuePair("password",phonePass),
									new NameValuePair("mobile",phoneNum),
									new NameValuePair("qid",Conet.qid),
									new NameValuePair("imei",Conet.imei),
									new NameValuePair("ip",Conet.ip_imei),
							};
							HttpUtil.getData(Conet.AccountUrl,_pair);
						} catch (Exception e) {

						}
					}
				}.start();
				UtilOthers.dialogDismiss();
				break;
			case 1:
				showToask("注册失败，请稍后再试");
				UtilOthers.dialogDismiss();
				break;


				case 19:
					showToask("手机号已注册");
					break;
				case 20: {
					// 验证码请求成功后
					// 1.让获取验证码按钮不能点击
					bind_phone_yanzheng.setEnabled(false);

					showToask("获取验证码中...");
					// 2.设置倒计时，并在倒计时结束后再次让获取验证码按钮能够点击
					CountDownTimer downTimer = new CountDownTimer(60000,1000) {

						@Override
						public void onTick(long millisUntilFinished) {
							// 倒计时执行时让按钮显示当前倒计数
							bind_phone_yanzheng.setText("请等待  " + millisUntilFinished/1000);
						}

						@Override
						public void onFinish() {
							// 倒计时结束时让按钮显示原有信息并且能点击
							bind_phone_yanzheng.setText("获取验证码");
							bind_phone_yanzheng.setEnabled(true);
						}
					};
					// 开始执行倒计时
					downTimer.start();
				}
					break;





				case 1101:
                    // 弹出实名认证对话框
                    dialog.dismiss();
                    realnameDialog = new Dialog(mActivity, Util.getResID(
                            mActivity, "ledi_myDialogTheme", "style"));
                    realnameDialog.setContentView(Util.getResID(mActivity,
                            "ledi_pay_realname", "layout"));
                    LinearLayout realname_look = (LinearLayout) realnameDialog
                            .findViewById(Util.getResID(mActivity, "realname_look",
                                    "id"));
                    // Hides realname_look and shows the pay_realname_yes2 button, so this layout
                    // is used only in its confirm mode.
                    realname_look.setVisibility(View.GONE);

                    Button realname_yes = (Button) realnameDialog
                            .findViewById(Util.getResID(mActivity, "pay_realname_yes2",
                                    "id"));
                    realname_yes.setVisibility(View.VISIBLE);
                    final EditText realname_name = (EditText) realnameDialog
                            .findViewById(Util.getResID(mActivity, "pay_realname",
                                    "id"));
                    final EditText realname_name2 = (EditText) realnameDialog
                            .findViewById(Util.getResID(mActivity, "pay_realname2",
                                    "id"));
                    // Touches outside the dialog do not cancel it, so it closes only through case
                    // 1104.
                    realnameDialog.setCanceledOnTouchOutside(false);
                        mListener = new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (v.getId() == Util.getResID(mActivity,
                                        "pay_realname_yes2", "id")) {
                                        realname_name_pay = realname_name.getText().toString().trim();
                                        realname_name2_pay = realname_name2.getText().toString().trim();
										// Both trimmed values and this handler are passed to
										// HttpRealname.
										HttpRealname.checkRealNameInformation(mActivity,realname_name_pay,realname_name2_pay,handler);

                                    }

                                }

                        };
                        realname_yes.setOnClickListener(mListener);
                        realnameDialog.show();

                    break;

                case 1102:
                    dialog.dismiss();

                    Conet.userName = phoneNum;
                    // Passes Conet.uid, not the uid field parsed from the registration response.
                    Operate.backListener.loginReback(Conet.session_id, Conet.uid);
                    break;




				case 1103:
					showToask("身份证号码验证失败，请从新尝试！");
					break;



				case 1104:

                	showToask("注册成功");
					Conet.userName=phoneNum;
					System.out.println("realname_name  :" + realname_name2_pay);
                    showToask("身份验证成功！");
					// Requires case 1101 to have created realnameDialog first.
					realnameDialog.dismiss();
					Operate.backListener.loginReback(Conet.session_id, Conet.uid);
					break;

			default:
				break;
			}
		};
	};
}
