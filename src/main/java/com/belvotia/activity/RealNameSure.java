/*
 * Read-only screen that reuses the real-name layout to show the stored name from Conet.realName_
 * and a masked form of Conet.idCard_. Both fields are made non-focusable, and the confirm and back
 * buttons both just close the activity.
 */
package com.belvotia.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belvotia.floatwindow.activity.FatherActivity;
import com.belvotia.util.Conet;
import com.belvotia.util.Util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RealNameSure extends FatherActivity{
	
	private TextView back;
	private TextView mTextTitle;
	private EditText realname,realname2;
	private Button btn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Util.getResID( this,"float_window_realname" , "layout"));
		realname=(EditText) findViewById(Util.getResID(this, "realname_name", "id"));
		realname2=(EditText) findViewById(Util.getResID(this, "realname_name2", "id"));
		btn=(Button) findViewById(Util.getResID(this, "realname_name_sure", "id"));
		back=(TextView) findViewById(Util.getResID(this, "renzheng1_back", "id"));
		mTextTitle=(TextView) findViewById(Util.getResID(this, "float_window_title_text_msg", "id"));
		// The title is set from a string resource looked up by name.
		mTextTitle.setText(Util.getResID(this, "float_window_forum", "string"));
		realname.setText(Conet.realName_);
		realname.setFocusable(false);
		realname.setFocusableInTouchMode(false);
		String masked=null;
		String number=Conet.idCard_;
		// 保留首尾字符，中间部分用*遮盖
		String regex = "(\\w{1})(.*)(\\w{1})"; 
		Matcher m = Pattern.compile(regex).matcher(number); 
		// With no match, for example on a one-character value, masked stays null and the field
		// gets null text.
		if(m.find()) {
			String rep = m.group(2); 
			StringBuffer sb = new StringBuffer();
			for(int i=0;i<rep.length();i++) {
				sb.append("*"); 
				} 
				// Every occurrence of the middle text is replaced by the same number of asterisks
				// as it has characters.
				masked = number.replaceAll(rep, sb.toString());
				} 
		realname2.setText(masked);
		realname2.setFocusable(false);
		realname2.setFocusableInTouchMode(false);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
}
