/*
 * Shows and drives a login panel whose layout and ids are looked up by name at runtime. The
 * constructor fills the fields from saved preferences and routes every click back to this object.
 * Login and one-tap registration each send a request from a background thread through FatherBiz
 * and store the returned account locally and in preferences. They then post the outcome to a
 * main-thread Handler that updates the views; after a successful login, real-name verification
 * replies on realnameHandler, which opens phone binding or calls the host's login callback.
 * Credentials, uid and the last response are static fields shared between the worker threads and
 * the handlers, so each handler reads whatever the latest request stored.
 */
package com.belvotia.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences.Editor;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvotia.bean.User;
import com.belvotia.biz.FatherBiz;
import com.belvotia.biz.UserDao;
import com.belvotia.floatwindow.net.HttpUtil;
import com.belvotia.util.Conet;
import com.belvotia.util.HttpRealname;
import com.belvotia.util.Operate;
import com.belvotia.util.Util;
import com.belvotia.util.UtilOthers;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.httpclient.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is a plain listener object rather than an Android Fragment; its inflated view is exposed
 * through getView.
 */
@SuppressLint("ValidFragment")
public class LoginFragment implements OnClickListener,OnCheckedChangeListener{
	private Activity mActivity;
	/**
	 * Shared by the login button, quick registration and getQuickUser; the worker threads and
	 * handlers below read these static values rather than the text fields.
	 */
	public static String userName ="";
	public static String passWord = "";
	public static String uid = "";
	private View view;
	private EditText etUserName,etPassWord;
	private CheckBox remember_password;
	private ImageButton drop_down;
	private Button quickbtn,login;
	/**
	 * Static, so it holds the dialog of the most recent instance; its pfUser and pfData
	 * preferences are read and written throughout.
	 */
	private static MainPagerActivityDialog mainDialog;
	public static UserDao userDao ;
	/**
	 * Set to 1 once a quick-registered account is found and never reset here, so later register
	 * taps reuse that stored account instead of registering again.
	 */
	private int quickIndex = 0;
	private TextView loading_tv,getbackPassword;
	private static String mobileNum;//手机号
	private ImageView ledi_login_close_eye;
	private static Dialog realnameDialog ;
	private static OnClickListener mListener;
	private static String realname_name_pay;
	private static String realname_name2_pay;
	/**
	 * The last login response and its code; realnameHandler case 1102 re-parses strResult to read
	 * the mobile number.
	 */
	static int result ;
	static String strResult;
	public LoginFragment(Activity activity,MainPagerActivityDialog dialog){
		mActivity = activity;
		mainDialog = dialog;
		
		userDao = new UserDao(mActivity);
		Util.GetUsersData(mActivity);	
		// Every resource is resolved by name through Util.getResID, so the layout and all these
		// ids must exist under exactly these names.
		view = View.inflate(activity, Util.getResID(mActivity, "ledi_login", "layout"), null);
		etUserName = (EditText) view.findViewById(Util.getResID(mActivity, "name_edit", "id"));
		etPassWord = (EditText) view.findViewById(Util.getResID(mActivity, "password_edit", "id"));
		remember_password = (CheckBox) view.findViewById(Util.getResID(mActivity, "landing_remember_password", "id"));
		drop_down = (ImageButton) view.findViewById(Util.getResID(mActivity, "xiala_img", "id"));
		quickbtn = (Button) view.findViewById(Util.getResID(mActivity, "register", "id"));
		login = (Button) view.findViewById(Util.getResID(mActivity, "load", "id"));
		loading_tv = (TextView) view.findViewById(Util.getResID(mActivity, "login_tv", "id"));
		getbackPassword = (TextView) view.findViewById(Util.getResID(mActivity, "landing_getback_password", "id"));
		ledi_login_close_eye = (ImageView) view.findViewById(Util.getResID(mActivity, "ledi_login_close_eye", "id"));
		ledi_login_close_eye.setOnClickListener(this);
		getbackPassword.setOnClickListener(this);
		// Status 1 shows the title when it is non-null. Otherwise a non-empty notice is repeated
		// four times with spaces, e.g. notice "A" gives "A      A      A      A      ". Without a
		// notice, or without gameInfor at all, the fixed contact text is shown instead.
		if (Conet.gameInfor != null) {
			if (Conet.gameInfor.getStatus()==1) {
				if (Conet.gameInfor.getTitle()!=null) {
					loading_tv.setText(Conet.gameInfor.getTitle());
				}
			}else {
				if (Conet.gameInfor.getNotice()!=null&&!Conet.gameInfor.getNotice().equals("")) {
					loading_tv.setText(Conet.gameInfor.getNotice()+"      "+Conet.gameInfor.getNotice()+"      "+Conet.gameInfor.getNotice()+"      "+Conet.gameInfor.getNotice()+"      ");
				}else {
					loading_tv.setText("客服QQ:123456789   客服QQ:123456789   客服QQ:123456789   客服QQ:123456789   客服QQ:123456789");
				}
			}
		}else {
			loading_tv.setText("客服QQ:123456789   客服QQ:123456789   客服QQ:123456789   客服QQ:123456789   客服QQ:123456789");
		System.out.println("...............3");	
		}
		loading_tv.setOnClickListener(this);
		quickbtn.setOnClickListener(this);
		login.setOnClickListener(this);
		remember_password.setOnCheckedChangeListener(this);
		drop_down.setOnClickListener(this);
		// Needs mainDialog, which the constructor assigns first, because addUser reads its
		// preferences.
		addUser();
	}
	
	/**
	 * 将保存的用户名密码填入输入框
	 */
	public void addUser() {
		
		// These keys are written by quickLogin, checkUserInformation and the drop-down picker; an
		// empty stored value leaves the field as it is.
		String pfUn = mainDialog.pfUser.getString("userName", "");
		String pfPw = mainDialog.pfUser.getString("passWord", "");
		try {
			if (!TextUtils.isEmpty(pfUn)) {
				etUserName.setText(pfUn);
			}
			if (!TextUtils.isEmpty(pfPw)) {
				etPassWord.setText(pfPw);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取快速登录的用户名密码
	 */
	public void  getQuickUser(){
		// Relies on Conet.user having been chosen by the register loop in onClick. The nickname
		// falls back to the username only when userWay is 0 and no nickname is stored.
		userName = Conet.user.getUsername();
		passWord = Conet.user.getPassword();
		
		if (Conet.userWay==0) {
			String nickName = Conet.user.getNickname();
			if (TextUtils.isEmpty(nickName)) {
				Conet.nickName = userName;	
			}
		}
		
		// Only with both values present is the account marked state 1, updated in the database and
		// logged in; otherwise nothing happens and no message is shown.
		if (!TextUtils.isEmpty(userName)&&!TextUtils.isEmpty(passWord)) {
			
			etUserName.setText(userName);
			etPassWord.setText(passWord);
			Conet.user.setState(1);
			userDao.update(Conet.user);
			checkUserInformation();
		}
	}
	
	/**
	 * 快速注册
	 */
	public void  quickLogin(){
		// Registration runs only when Util.checkInter returns false for this activity; the
		// progress dialog shown here is dismissed by quickRegisterHandler.
		if (!Util.checkInter(mActivity, false)) {
			UtilOthers.dialogShow(mActivity);
			
			new Thread(){
				public void run() {
					super.run();
					Map<String, String> data = new HashMap<String, String>();
					data.put("g", "qr");
					data.put("gid", Conet.gid);
					data.put("qid", Conet.qid);
					data.put("imei", Conet.imei);
					try {
						String str = Util.SplitJointStr(data);
						String strResult =FatherBiz. getString(str, false);
						int result = FatherBiz.getResult(strResult);
						System.out.println("一键注册接口：" + result);
						// On result 0 the URL-decoded username, password and uid become the shared
						// credentials. They are saved to pfUser with isRemember true, and
						// newUserIndex is set to 1, before the account is stored through Util.
						if (result == 0) {

							JSONObject obj;
							try {
								obj = new JSONObject(strResult);
								userName = URLDecoder.decode(obj.getString("username"));
								passWord = URLDecoder.decode(obj.getString("password"));
								uid = URLDecoder.decode(obj.getString("uid"));

								Conet.uid = uid;
								User user;
								if (Conet.userWay==0)
									user = new User(uid, userName, passWord, Conet.nickName, 0, 1, 1, "",0);
								else
								    user = new User(uid, userName, passWord, "", 0, 1, 1, "",0);
								
									Editor editor = mainDialog.pfData.edit();
									editor.putInt("newUserIndex", 1);
									editor.commit();
								Editor editoruser = mainDialog.pfUser.edit();
								editoruser.putString("userName", userName);
								editoruser.putString("passWord", passWord);
								editoruser.putBoolean("isRemember", true);
								editoruser.commit();
									Util.saveUserInfor(user, mActivity);
									Util.GetUsersData(mActivity);
									Util.saveUserInfor(strResult);
								
								

							} catch (JSONException e) {
								e.printStackTrace();
							}
						
						}
						// Posted for every parsed result code, success or not, so the handler can
						// dismiss the progress dialog; an IOException is only printed and posts
						// nothing.
						Message msg = new Message();
						msg.arg1 = result;
						msg.what = 0;
						quickRegisterHandler.sendMessage(msg);
					} catch (IOException e) {
						e.printStackTrace();
					}
				};
			}.start();
		}
	}
	
	/**
	 * 快速注册与登录结果处理
	 */
	private Handler quickRegisterHandler = new Handler() {
		// arg1 -1 shows a failure toast whatever the what code. what 0 carries the registration
		// result: 0 fills the fields, starts a normal login and reports the registration to
		// AccountUrl, while 1 shows a failure toast. what 1 with arg1 0 records the user name,
		// calls the host login callback and closes the dialog.
		public void handleMessage(Message msg) {
			UtilOthers.dialogDismiss();
			if (msg.arg1 == -1) {
				showToask("注册失败，请稍后");
			} else {
				switch (msg.what) {
					case 0:
						switch (msg.arg1) {
							case 0:
								etUserName.setText(userName);
								etPassWord.setText(passWord);
								checkUserInformation();
								// Marks a login in progress; the login handler clears it when the
								// reply arrives.
								isfirstbtn = true;
								etPassWord.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
								Util.GetandCurrentImage(mainDialog,mActivity);
							
								new Thread() {
									public void run() {
										super.run();
										try {
											NameValuePair[] _pair = {
													new NameValuePair("g", "qr"),
													new NameValuePair("gid", Conet.gid),
													new NameValuePair("qid", Conet.qid),
													new NameValuePair("imei",Conet.imei),
													new NameValuePair("ip", Conet.ip_imei)
											};
											// Any error in this report is swallowed, so it never
											// affects the login already started above.
											HttpUtil.getData(Conet.AccountUrl, _pair);
										} catch (Exception e) {
										}
									}
								}.start();
								break;
							case 1:
								showToask("注册失败,请稍后再试..");
								break;
							default:
								break;
						}
						break;
					case 1://普通登录
						switch (msg.arg1) {
						case 0:
							Conet.userName = userName;
							Operate.backListener.loginReback(Conet.session_id,Conet.uid);
							if (mainDialog != null) {
								mainDialog.dismiss();
							}
							break;
						case 1:
						    showToask("您的密码已经修改.请通过其他方式登录");
						    break;
						default:
							break;
					}
					break;
				default:
					break;
			}
			}
		};
	};

	/**
	 * 显示提示
	 */
	public void showToask(String toast){
		// Short toast on the host activity; callers reach it from the main thread, either click
		// handling or the Handlers.
		Toast.makeText(mActivity, toast, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		// Each click compares the view id against ids re-resolved by name, in this order.
		if (v.getId() == Util.getResID(mActivity, "landing_getback_password", "id")) {
			// 找回密码
			RetrievePassword.onCreateInit(mActivity);
			mainDialog.dismiss();
		}else 	if (v.getId() == Util.getResID(mActivity, "register", "id")) {
			// 快速注册
			for (int i = 0; i < Conet.usersData.size(); i++) {
				User user = Conet.usersData.get(i);
				Conet.user = user ;
				if(1==user.getIsQuick()){
					quickIndex = 1;
					break;
				}
			}
		
			if (quickIndex > 0) {
				getQuickUser();
			} else {
				quickLogin();
			}
		}else 	if (v.getId() == Util.getResID(mActivity, "ledi_login_close_eye", "id")) {
			
			// Only the shared PasswordTransformationMethod instance counts as hidden; any other
			// method, including none, counts as visible and the tap masks the text.
			TransformationMethod type = etPassWord.getTransformationMethod();
			if(PasswordTransformationMethod.getInstance().equals(type)){//密码不可见，设置为可见
				etPassWord.setTransformationMethod(HideReturnsTransformationMethod.getInstance()); 
				ledi_login_close_eye.setImageResource(Util.getResID(mActivity, "ledi_login_open_eye", "drawable"));
			}else{	// 密码可见，设置为不可见
				etPassWord.setTransformationMethod(PasswordTransformationMethod.getInstance());
				ledi_login_close_eye.setImageResource(Util.getResID(mActivity, "ledi_login_close_eye", "drawable"));
			}

		}else 	if (v.getId() == Util.getResID(mActivity, "load", "id")) {
			// 登陆
			userName = etUserName.getText().toString().trim();
			// The trimmed field text replaces the shared credentials that checkUserInformation
			// sends.
			passWord = etPassWord.getText().toString().trim();
			isfirstbtn = true ;
			checkUserInformation();
		}else 	if (v.getId() == Util.getResID(mActivity, "xiala_img", "id")) {
			// 下拉列表
		if (Conet.usersData.size() != 0) {
				// Names are listed in usersData order, so the chosen index maps straight back to
				// the same User.
				String[] data = new String[Conet.usersData.size()];
				for (int i = 0; i < Conet.usersData.size(); i++) {
					data[i] = Conet.usersData.get(i).getUsername();
				}
				Builder builder = new Builder(mActivity);
				builder.setItems(data, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The picked account is saved as the remembered credentials, and checking
						// the box can fire onCheckedChanged for that name.
						Conet.user = Conet.usersData.get(which);
						if (Conet.user != null) {
							etUserName.setText(Conet.user.getUsername());
							etPassWord.setText(Conet.user.getPassword());
							
							Editor editor = mainDialog.pfUser.edit();
							editor.putString("userName", Conet.user.getUsername());
							editor.putString("passWord", Conet.user.getPassword());
							editor.commit();
						}
						if (remember_password != null) {
							remember_password.setChecked(true);
						}
					}
				}).show();
			} else {
				showToask("无账号信息");
			}
		}
	}
/**
 * 检验用户名与密码并登录
 */
	private void checkUserInformation() {

		// Empty fields are rejected on the main thread. Otherwise a worker sends g=l with the
		// shared credentials and, on result 0, reads mobile and uid from the JSON; a JSONException
		// keeps their previous values.
		if (TextUtils.isEmpty(userName)) {
			UtilOthers.dialogDismiss();
			showToask("用户名不能为空");
		} else if (TextUtils.isEmpty(passWord)) {
			UtilOthers.dialogDismiss();
			showToask("密码不能为空");
		} else {
			UtilOthers.dialogShow(mActivity);
			
			new Thread() {
				public void run() {
					super.run();
					Map<String, String> data = new HashMap<String, String>();
					data.put("g", "l");
					data.put("gid", Conet.gid);
					data.put("username", userName);
					data.put("password", passWord);
					data.put("imei", Conet.imei);
					data.put("qid", Conet.qid);
					try {
						String str = Util.SplitJointStr(data);
						strResult =FatherBiz. getString(str, false);
						result = FatherBiz.getResult(strResult);
						System.out.println("login---：" +strResult.toString());
						if (result == 0) {
							JSONObject obj;
							try {
								obj = new JSONObject(strResult);
								mobileNum = obj.getString("mobile");
								Conet.phone = mobileNum;
								uid = obj.getString("uid");
								System.out.println("登录获取的手机号："+Conet.phone);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
						// A false return from updataUserLastTime is treated as a new account,
						// which is saved to preferences and storage; true only updates its stored
						// password.
						boolean state = Util.updataUserLastTime(mActivity, userDao,userName, 1);// 更新最后一次登录的用户数据
							if(!state){
	
								Editor editor = mainDialog.pfData.edit();
									editor.putInt("newUserIndex", 1);
									editor.commit();
								Editor editoruser = mainDialog.pfUser.edit();
								editoruser.putString("userName", userName);
								editoruser.putString("passWord", passWord);
								editoruser.putBoolean("isRemember", true);
								editoruser.commit();
									User user = new User(uid, userName, passWord, "",
											1, 0, 1, "",0);
									Util.saveUserInfor(user, mActivity);
									Util.GetUsersData(mActivity);
								
							}else{// 此条数据已经存在
								Util.updataUserPassword(userDao,userName, passWord);// 更新用户所对应的密码
								
							}
							Util.saveUserInfor(strResult);
							
							Message msg = new Message();
							msg.arg1 = result;
							msg.what = 0;
							handler.sendMessage(msg);
							
						}
						// Result 1 becomes message 101 and -1 becomes arg1 -1; any other code
						// posts nothing, while any exception is reported as arg1 -1.
						if (result == 1) {
							Message message = Message.obtain();
							message.what = 101;
							handler.sendMessage(message);
						}
						if (result == -1) {
							handler.obtainMessage(0, -1, 0).sendToTarget();
						}
					
					} catch (Exception e) {
						e.printStackTrace();
						handler.obtainMessage(0, -1, 0).sendToTarget();
					}
				}
			}.start();
		}
	}
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Cleared for every reply, success or failure.
			isfirstbtn = false;
			UtilOthers.dialogDismiss();
			// Message 101 carries arg1 0, so the 101 test must come before the arg1 0 success
			// branch or a wrong password would count as a login.
			if (msg.arg1 == -1) {
				showToask("网络连接异常");
			} else if (msg.what == 101) {
				showToask("用户名或密码不正确");
				isfirstbtn = false;
				return;
			} else {
				if (msg.arg1 == 0) {// 登录成功即刻获取实名认证信息
					// On success the real-name check starts, replying on realnameHandler, and the
					// login is reported to AccountUrl with the mobile number in the background.
					// The dialog is closed, and the host callback is later called from
					// realnameHandler.
					HttpRealname.shareRealname(mActivity, realnameHandler);
					new Thread() {
						public void run() {
							super.run();
							try {
								NameValuePair[] _pair = {
										new NameValuePair("g", "l"),
										new NameValuePair("gid", Conet.gid),
										new NameValuePair("username", userName),
										new NameValuePair("password", passWord),
										new NameValuePair("imei",Conet.imei),
										new NameValuePair("mobile", mobileNum),
										new NameValuePair("qid", Conet.qid),
										new NameValuePair("ip", Conet.ip_imei)

								};
								HttpUtil.getData(Conet.AccountUrl,
										_pair);
							} catch (Exception e) {
							}
						}
					}.start();
					
					if (mainDialog != null) {
						mainDialog.dismiss();
					}
				}
			}
		};
	};
	Handler realnameHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Builds a custom-styled verification dialog that an outside touch cannot cancel. The
			// confirm button passes both trimmed inputs to HttpRealname along with this handler,
			// so later replies arrive here.
			case 1101:// 进入实名认证弹框
				realnameDialog = new Dialog(mActivity, Util.getResID(mActivity, "ledi_myDialogTheme", "style"));// 创建自定义样式dialog
				realnameDialog.setContentView(Util.getResID(mActivity, "ledi_pay_realname", "layout"));
				LinearLayout realname_look = (LinearLayout) realnameDialog.findViewById(Util.getResID(mActivity, "realname_look", "id"));
				realname_look.setVisibility(View.GONE);
				final Button realname_yes = (Button) realnameDialog.findViewById(Util.getResID(mActivity, "pay_realname_yes2", "id"));
				realname_yes.setVisibility(View.VISIBLE);
				final EditText realname_name = (EditText) realnameDialog.findViewById(Util.getResID(mActivity, "pay_realname", "id"));
				final EditText realname_name2 = (EditText) realnameDialog.findViewById(Util.getResID(mActivity, "pay_realname2", "id"));
				final ImageView img_back = (ImageView) realnameDialog.findViewById(Util.getResID(mActivity, "realname_back", "id"));
				realnameDialog.setCanceledOnTouchOutside(false);// 禁止外部点击取消
				mListener = new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (v.getId() == Util.getResID(mActivity, "pay_realname_yes2", "id")) {//验证实名认证
							realname_name_pay = realname_name.getText().toString().trim();
							realname_name2_pay = realname_name2.getText().toString().trim();
							HttpRealname.checkRealNameInformation(mActivity,realname_name_pay,realname_name2_pay,realnameHandler);
						}
					}
				};
				realname_yes.setOnClickListener(mListener);
				realnameDialog.show();
				break;
			case 1102:// 实名认证获取成功后获取手机号信息
				try {
					// Re-parses the stored login response; an empty mobile number opens phone
					// binding, otherwise the host login callback runs.
					JSONObject	obj = new JSONObject(strResult);
					mobileNum = obj.getString("mobile");
					
					if (mobileNum =="" ||mobileNum.equals("")|| mobileNum==null) {
						BindPhoneDeclare.onCreateInitBindPhone(mActivity,userName);
					}else {
						System.out.println(">>>>>>>>>>>>>"+mobileNum);
	
					Conet.userName = userName;
					Operate.backListener.loginReback(Conet.session_id,Conet.uid);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// The verification dialog stays open so the user can retry.
			case 1103:
				showToask("身份证号码验证失败，请重新尝试！");
				break;
			case 1104:
				// Assumes case 1101 created realnameDialog; the mobile number is the one read from
				// the last login response.
				realnameDialog.dismiss();
				if (mobileNum==null ||mobileNum.equals("")) {
					BindPhoneDeclare.onCreateInitBindPhone(mActivity,userName);
				}else {
					showToask("登录成功");
					Operate.backListener.loginReback(Conet.session_id,Conet.uid);
				}
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Returns the single view inflated in the constructor.
	 */
	public View getView() {
		return view;
	}
	
	/**
	 * Set when a login starts from the button or after registration, and cleared by the login
	 * handler when its reply arrives.
	 */
	public static boolean isfirstbtn  =false;

	/**
	 * 记住密码的监听
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Stores 1 or 0 for whatever name is in the field now, so the flag applies to the typed
		// name, not necessarily a saved account.
		Util.updataUserState(userDao, etUserName.getText().toString().trim(), isChecked ? 1 : 0);
	}
	
	
}
