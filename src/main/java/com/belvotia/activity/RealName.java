/*
 * Activity for submitting a real name and identity card number for checking. The confirm button
 * trims both fields and calls checkRealNameInformation, which rejects empty input or a name that
 * fails Util.checkUserRealName. It then sends the uid, the card number and the Unicode-escaped
 * name to Conet.getrealnameUrl on a background thread. The JSON status goes to the handler as a
 * message, which shows a toast and closes the activity on success.
 */
package com.belvotia.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belvotia.floatwindow.activity.FatherActivity;
import com.belvotia.floatwindow.net.HttpUtil;
import com.belvotia.util.Conet;
import com.belvotia.util.Util;
import com.belvotia.util.UtilOthers;
import com.ta.utdid2.android.utils.StringUtils;

import org.apache.commons.httpclient.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RealName extends FatherActivity{

	
	TextView back;
	EditText	realname,realname2;
	Button realname_sure;
	String realname_name,realname_name2;
	
	
	/**
	 * Message codes shared by the worker thread and the handler.
	 */
	private final int CHECK_REALNAME_FAILED=0;
	private final int CHECK_REALNAME_SUCCESS=1;
	/**
	 * Created with the activity, so the toasts and finish run on that thread and not on the
	 * network thread.
	 */
	Handler	handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case CHECK_REALNAME_FAILED:
				showToask("身份证号有误，请从新输入！");
				break;
			case CHECK_REALNAME_SUCCESS:
				showToask("验证成功！");
				finish();
				break;
			default:
				break;
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Util.getResID( this,"float_window_realname" , "layout"));
		realname=(EditText) findViewById(Util.getResID(this, "realname_name", "id"));
		realname2=(EditText) findViewById(Util.getResID(this, "realname_name2", "id"));
		realname_sure=(Button) findViewById(Util.getResID(this, "realname_name_sure", "id"));
		back=(TextView) findViewById(Util.getResID(this, "renzheng1_back", "id"));
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		realname_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				realname_name=	realname.getText().toString().trim();
				realname_name2=realname2.getText().toString().trim();
				checkRealNameInformation();
			}
		});
	}
	private void checkRealNameInformation(){
		// Both fields must be non-empty, but only the name's format is checked here; the card
		// number is left to the server.
		if(!StringUtils.isEmpty(realname_name)&&!StringUtils.isEmpty(realname_name2)){
			if(!Util.checkUserRealName(realname_name)){
				showToask("请输入正确的姓名！");
				return;
			}
		}else{
			showToask("姓名或身份证不能为空！");
			return;
		}
		
		new Thread(){
			public void run() {
				super.run();
					try {
						NameValuePair[] _pair={
								new NameValuePair("uid", Conet.uid),
								new NameValuePair("id_card", realname_name2),
								new NameValuePair("realname", UtilOthers.string2Unicode(realname_name))
								};
						String _response = HttpUtil.getData(Conet.getrealnameUrl, _pair);
						System.out.println("身份证验证接口：" + _response.toString());
						String status=new JSONObject(_response).getString("status");
						// Only status "0" and "1" give any feedback; any other value posts no
						// message.
						if(status.equals("0")){
							Message message=Message.obtain();
							message.what=CHECK_REALNAME_FAILED;
							handler.sendMessage(message);
						}else if(status.equals("1")){
							Message message=Message.obtain();
							message.what=CHECK_REALNAME_SUCCESS;
							handler.sendMessage(message);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// A response that cannot be parsed is shown to the user as a wrong card
						// number.
						handler.sendEmptyMessage(CHECK_REALNAME_FAILED);
					}
				}
			}.start();
	}
	public void showToask(String toast){
		Toast.makeText(this, toast, Toast.LENGTH_SHORT).show();
	}
	
	
}
