/*
 * Runs a static password-reset dialog: the user asks for an SMS code by username and phone, then
 * submits the code with a new password. onCreateInit must come first: it stores the activity,
 * creates the dialog and calls initView, which finds the views and attaches one shared click
 * listener. Requests run on worker threads. The reset outcome goes to the static handler, which on
 * success stores the new credentials as the current user and opens the main screen. All state is
 * static, so each call replaces the previous dialog and fields.
 */
package com.belvotia.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.belvotia.bean.User;
import com.belvotia.biz.UserDao;
import com.belvotia.floatwindow.net.HttpUtil;
import com.belvotia.util.Conet;
import com.belvotia.util.Operate;
import com.belvotia.util.Util;
import com.belvotia.util.UtilOthers;
import com.ta.utdid2.android.utils.StringUtils;

import org.apache.commons.httpclient.NameValuePair;
import org.json.JSONObject;

public class RetrievePassword {
	
	/**
	 * Message codes for the reset outcome. They match the server's status "1" and "0".
	 */
	private static final int RESET_PASSWORD_SUCCESS=1;
	private static final int RESET_PASSWORD_FAILED=0;
	static Dialog dialog;
	static Activity mActivity;
	private static ImageView mBack;
    static EditText mPhoneNum;
    static Button getIdentifyNum;
    private static Button identifySubmit;
    static EditText mIdentifyNum;
    static EditText mUserName;
    static EditText newPassword;
    public static void onCreateInit(Activity activity){
    
    	mActivity = activity;
		dialog = new Dialog(mActivity, Util.getResID(mActivity, "ledi_myDialogTheme", "style"));
		dialog.setContentView(Util.getResID(mActivity, "ledi_login_retrieve_password", "layout"));
		initView();
		
	
	}
	
	static String phoneNum;
	static String userName;
	static String identyfyNum;
	static String mNewPassword;
	private static UserDao userDao;
	/**
	 * Must run after the dialog's content view is set, because every view is found inside it.
	 */
	private static void initView() {
		userDao=new UserDao(mActivity);
		newPassword=(EditText)dialog.findViewById(Util.getResID(mActivity, "ledi_new_password_input_et", "id"));
		//初始化输入框
		mPhoneNum=(EditText)dialog.findViewById(Util.getResID(mActivity, "ledi_identify_get_et", "id"));
		mUserName=(EditText)dialog.findViewById(Util.getResID(mActivity, "ledi_identify_username_input_et", "id"));
		mIdentifyNum=(EditText)dialog.findViewById(Util.getResID(mActivity, "ledi_identify_input_et", "id"));
		//初始化按钮及对应点击事件
		getIdentifyNum=(Button)dialog.findViewById(Util.getResID(mActivity, "ledi_identify_get_btn", "id"));
		identifySubmit=(Button)dialog.findViewById(Util.getResID(mActivity, "ledi_identify_submit", "id"));
		//顶部返回上一页面
		mBack=(ImageView)dialog.findViewById(Util.getResID(mActivity, "ledi_identify_back", "id"));
		// The back, get-code and submit buttons share one listener, which tells them apart by
		// resource id.
		mListener=new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Phone and username are read again on every click, so a submit uses the current
				// field values, not those from the code request.
				phoneNum=mPhoneNum.getText().toString().trim();
				userName=mUserName.getText().toString().trim();
				if(v.getId()==Util.getResID(mActivity, "ledi_identify_back", "id")){
					UtilOthers.startMain_sdk(mActivity);
					dialog.dismiss();
				}
				if(v.getId()==Util.getResID(mActivity, "ledi_identify_get_btn", "id")){
					if(!StringUtils.isEmpty(phoneNum)&&!StringUtils.isEmpty(userName)){
						if(Util.checkUserName(userName)&&Util.isMobileNO(phoneNum)){
							// The button stays disabled until the countdown's onFinish, which
							// blocks repeated code requests.
							getIdentifyNum.setEnabled(false);
							new Thread(new Runnable() {
								@Override
								public void run() {
									
									try {
										//根据URL，和参数发送请求
										NameValuePair _pair[] = {
												new NameValuePair(
														"user",
														userName),
												new NameValuePair(
														"phone",
														phoneNum) };
										// Sends the username and phone to Conet.getIdentifyCode.
										// An empty reply resets the button's text, but the button
										// stays disabled until the timer ends.
										String _response=HttpUtil.getData(Conet.getIdentifyCode, _pair);
										//返回为空时恢复“获取验证码”按钮文字
										if (_response .equals("")) {
											getIdentifyNum.setText("获取验证码");
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}).start();
							Toast.makeText(mActivity, "获取验证码中...",Toast.LENGTH_SHORT).show();
							//发送验证码以后60秒内不得再次点击“获取验证码”，按钮不可用
							CountDownTimer timer=new CountDownTimer(60000, 1000) {
								//显示倒计时信息
								@Override
								public void onTick(long millisUntilFinished) {
									getIdentifyNum.setText("请等待"+millisUntilFinished/1000);
								}
								//60秒后恢复按钮，可重新获取验证码
								@Override
								public void onFinish() {
									getIdentifyNum.setText("获取验证码");
									getIdentifyNum.setEnabled(true);
								}
							};
							timer.start();
						}else{
							Toast.makeText(mActivity, "请输入正确的手机号或用户名！", Toast.LENGTH_SHORT).show();
						}
						
					}else{
						Toast.makeText(mActivity, "手机号或用户名不能为空！", Toast.LENGTH_SHORT).show();
					}
				}else if(v.getId()==Util.getResID(mActivity, "ledi_identify_submit", "id")){
					identyfyNum=mIdentifyNum.getText().toString().trim();
					mNewPassword=newPassword.getText().toString().trim();
					if(!StringUtils.isEmpty(userName)&&!StringUtils.isEmpty(phoneNum)&&!StringUtils.isEmpty(identyfyNum)&&!StringUtils.isEmpty(mNewPassword)){
						// All four values must pass their format checks. The code must be exactly
						// six digits, so "12345" or "12a456" are refused.
						if(Util.isMobileNO(phoneNum)&&Util.checkPassWord(mNewPassword)&&Util.checkUserName(userName)&&identyfyNum.matches("\\d{6}")){
							new Thread(new Runnable() {
								@Override
								public void run() {

									//根据URL，和参数发送请求
									NameValuePair _pair[] = {
											new NameValuePair("user",userName),
											new NameValuePair("phone",phoneNum),
											new NameValuePair("code",identyfyNum),
											new NameValuePair("newpass",mNewPassword)
									};
									try {
										String _response=HttpUtil.getData(Conet.submitNewPassword, _pair);
										//解析json数据
										JSONObject object;
										object = new JSONObject(_response);
										//重置密码结果，0为失败、1为成功
										String status= object.getString("status");
										if(status.equals("0")){
											Message message=Message.obtain();
											message.what=RESET_PASSWORD_FAILED;
											handler.sendMessage(message);
										}else if(status.equals("1")){
											Message message=Message.obtain();
											message.what=RESET_PASSWORD_SUCCESS;
											handler.sendMessage(message);
											
										}
									} catch (Exception e) {
										e.printStackTrace();
										// Network or JSON errors are reported as a failed reset.
										handler.sendEmptyMessage(RESET_PASSWORD_FAILED);
									}	
								
								}
							}).start();
						}else{
							Toast.makeText(mActivity, "有信息格式错误！", Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(mActivity, "任意信息都不能为空！", Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
		//点击事件的按钮
		getIdentifyNum.setOnClickListener(mListener);
		identifySubmit.setOnClickListener(mListener);
		mBack.setOnClickListener(mListener);
		dialog.show();
	}
		private static View.OnClickListener mListener;
		/**
		 * Static, so it is bound to the looper of the thread that loads this class. On success it
		 * relies on the static fields set by the last submit click.
		 */
		static Handler handler=new Handler(){
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case RESET_PASSWORD_FAILED:
					Toast.makeText(mActivity, "修改失败，请重新修改！", Toast.LENGTH_SHORT).show();
					break;
				case RESET_PASSWORD_SUCCESS:
					Toast.makeText(mActivity, "密码修改成功，请重新登录！", Toast.LENGTH_SHORT).show();
					dialog.dismiss();
					// The reset reply gives no uid, so the stored user has an empty id.
					User user = new User(
							"",
							userName,
							mNewPassword,
							"", 1, 0,
							1, "", 0);
					Util.saveUserInfor(user,mActivity);
					Util.updataUserLastTime(mActivity, userDao,
							userName,
							1);
					Conet.user = user;
					// The same preference keys as a fresh registration are written, so the next
					// login screen pre-fills and remembers the new password.
					SharedPreferences.Editor editor = MainPagerActivityDialog.pfData.edit();
					editor.putInt("newUserIndex",
							1);
					editor.commit();
					SharedPreferences.Editor editoruser = MainPagerActivityDialog.pfUser.edit();
					editoruser.putString("userName", userName);
					editoruser.putString("passWord", mNewPassword);
					editoruser.putBoolean("isRemember", true);
					editoruser.commit();
					Operate.startMain(mActivity);
					break;

				default:
					break;
				}
			};
		};
		
}
