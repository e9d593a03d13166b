/*
 * Runs real-name (ID card) checks against server endpoints on new threads and reports each outcome
 * to the caller's Handler as a message code. shareRealname and sharepayRealname fetch the id_card
 * and realname stored for Conet.uid and report any failure as 1103. shareRealname maps the reply
 * to 1101 or 1102 using Conet.verify, and sharepayRealname maps it to 1105 or 1102 using
 * Conet.pay_verify. On 1102 both copy the values into Conet. checkRealNameInformation validates
 * input on the calling thread, then submits it and answers 1104 for status 1 and 1103 for status
 * 0.
 */
package com.belvotia.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.belvotia.floatwindow.net.HttpUtil;
import com.ta.utdid2.android.utils.StringUtils;

import org.apache.commons.httpclient.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRealname {
	/**
	 * Static, so the last Activity passed to a query method is kept after the call returns.
	 */
	private static Activity mActivity;
	   /**
     * 查询身份证是否已验证
     */
	public static void shareRealname(Activity context ,final Handler handler){
		mActivity = context;
		new Thread(){
				@Override
				public void run() {
					super.run();
					try{
					NameValuePair[] _pair = { new NameValuePair("uid", Conet.uid) };
					String _response = HttpUtil.getData(Conet.getrealnameSure,
						_pair);
					System.out.println("判断身份证是否验证接口");
					
					   JSONObject jsonObject = new JSONObject(_response);
					   String id_card=jsonObject.getString("id_card");
					   String realname=jsonObject.getString("realname");
					   // && binds tighter than ||, so 1101 needs both fields to equal "boom" and
					   // Conet.verify to be 1. With verify 0, a "boom" pair falls to the else
					   // branch and is stored and reported as 1102.
					   if(id_card.equals("boom")&&realname.equals("boom")&&Conet.verify==1||id_card=="boom"&&realname=="boom"){
						   Message message = Message.obtain();
						   message.what = 1101;
						   handler.sendMessage(message);
					   }else{
						   Conet.realName_ = realname;
						   Conet.idCard_ = id_card;
						   Message message = Message.obtain();
						   message.what = 1102;
						   handler.sendMessage(message);
						   
					   }

					}catch(Exception e){
						// Any failure, such as a network error, a non-JSON reply or a missing key,
						// is reported as 1103.
						handler.sendEmptyMessage(1103);
					}
				}
		}.start();
	}
	
	public static void sharepayRealname(Activity context ,final Handler handler){
		mActivity = context;
		new Thread(){
				@Override
				public void run() {
					super.run();
					try{
					NameValuePair[] _pair = { new NameValuePair("uid", Conet.uid) };
					String _response = HttpUtil.getData(Conet.getrealnameSure,
						_pair);
					System.out.println("判断身份证是否验证接口");
					
					   JSONObject jsonObject = new JSONObject(_response);
					   String id_card=jsonObject.getString("id_card");
					   String realname=jsonObject.getString("realname");
					   // The three ifs are not chained, so each is tested on its own. It sends
					   // 1105 for a "boom" pair with pay_verify 1 or 3, and 1102 when pay_verify
					   // is 2 or either field differs from "boom".
					   if(id_card.equals("boom")&&realname.equals("boom")&&Conet.pay_verify==1||id_card=="boom"&&realname=="boom"){
						   Message message = Message.obtain();
						   message.what = 1105;
						   handler.sendMessage(message);
					   }
					   if(id_card.equals("boom")&&realname.equals("boom")&&Conet.pay_verify==3||id_card=="boom"&&realname=="boom"){
						   Message message = Message.obtain();
						   message.what = 1105;
						   handler.sendMessage(message);
					   }
					   if(Conet.pay_verify==2||!realname.equals("boom")||!id_card.equals("boom")){
						   Conet.realName_ = realname;
						   Conet.idCard_ = id_card;
						   Message message = Message.obtain();
						   message.what = 1102;
						   handler.sendMessage(message);
					   }

					}catch(Exception e){
						handler.sendEmptyMessage(1103);
					}
				}
			
		}.start();
		
	}
	
    /**
     * 身份证号码验证接口
     */

    public static void checkRealNameInformation(Activity context, final String name,final String idCard,
			 final Handler	handler) {
		// Runs on the calling thread, which needs a Looper for the Toasts; rejected input sends
		// nothing to the handler.
		if (!StringUtils.isEmpty(name) && !StringUtils.isEmpty(idCard)) {
			if(!Util.checkUserRealName(name)){
				Toast.makeText(context, "请输入正确的姓名！", Toast.LENGTH_SHORT).show();
			}else{
				new Thread() {
					@Override
					public void run() {
						super.run();
						try{
						NameValuePair[] _pair = {
								new NameValuePair("uid", Conet.uid),
								new NameValuePair("id_card", idCard),
								new NameValuePair("realname", string2Unicode(name)), };
						String _response = HttpUtil.getData(Conet.getrealnameUrl,
								_pair);
						System.out.println("身份证 验证接口：" + _response.toString());
						
						int status = new JSONObject(_response)
								.getInt("status");
						// Only status 0 and 1 are answered; any other value sends no message.
						if (status == 0) {
							Message message = Message.obtain();
							message.what = 1103;
							handler.sendMessage(message);
						} else if (status == 1) {
							Message message = Message.obtain();
							message.what = 1104;
							handler.sendMessage(message);
						}

						}catch(JSONException e){
							e.printStackTrace();
							// A parse failure is reported with the same 1103 as status 0.
							handler.sendEmptyMessage(1103);
						}

					}

					private String string2Unicode(String string) {
						StringBuffer unicode = new StringBuffer();
						for (int i = 0; i < string.length(); i++) {
							char c = string.charAt(i);
							unicode.append(String.format("\\u%04x", (int) c));
						}
						return unicode.toString();
					}
				}.start();
			}
		}else{
			Toast.makeText(context, "姓名或身份证不能为空！", Toast.LENGTH_SHORT).show();
		}
		
		
	}
}
