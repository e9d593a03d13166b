/*
 * Changes the account password. The confirm click reads the old password, the new password and the
 * confirmation, has HttpUtil.judgePassInvalid check them, and on success passes them with mHandler
 * to HttpUtil.changePass. A HANDLER_CHANGEPWD reply shows its text; on the success text it also
 * updates the stored password and closes the screen. A HANDLER_BINDMOBILE reply only shows its
 * text.
 */
package com.belvotia.floatwindow.activity;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belvotia.biz.UserDao;
import com.belvotia.floatwindow.net.HttpUtil;
import com.belvotia.util.Conet;
import com.belvotia.util.Util;

/**
 * 账户中心修改密码
 **/
public class AccountCenterActivitypwd extends FatherActivity {
	public static int HANDLER_CHANGEPWD = 0x0;
	private TextView mTextTitle;
	private TextView mTextUserName;
	private String mUser = Conet.userName;
	private String mOldPwd;
	private String mNewPwd;
	private String mSureNewPwd;
	private UserDao userDao;
	private EditText _editText_account_pwd;
	private EditText _edittext_account_new_pwd;
	private EditText _edittext_account_new_pwd2;
	private Button _btnSure;
	private int HANDLER_BINDMOBILE = 0x1;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == HANDLER_CHANGEPWD) {
				Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT)
						.show();
				// Success is recognised only by the reply text exactly equalling the localized
				// float_window_pwdmodify_succes string.
				if (msg.obj.toString().equals(
						getString(Util.getResID(AccountCenterActivitypwd.this,
								"float_window_pwdmodify_succes", "string")))) {
					resetShare_dao_pwd();
					finish();
				}
			} else if (msg.what == HANDLER_BINDMOBILE) {
				Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT)
						.show();
			}
		}

		// Brings every kept copy of the password in line with the new one: the user object in
		// Conet, the database row through Util.updataUserPassword, and the passWord key in the
		// userInfor.xml preferences. The preferences are written synchronously by commit.
		private void resetShare_dao_pwd() {
			mOldPwd = mNewPwd;
			Conet.user.setPassword(mNewPwd);
			Util.updataUserPassword(userDao, mUser, mNewPwd);
			SharedPreferences _pfUser = getSharedPreferences("userInfor.xml",
					MODE_PRIVATE);
			SharedPreferences.Editor _editor = _pfUser.edit();
			_editor.putString("passWord", mNewPwd);
			_editor.commit();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Util
				.getResID(
						this,
						"float_window_accountcenteractivity_account_modify_pwd_new",
						"layout"));
		userDao = new UserDao(this);
		mTextTitle = (TextView) findViewById(Util.getResID(this,
				"float_window_title_text_msg", "id"));
		mTextTitle.setText(Util.getResID(this, "float_window_modify_pwd",
				"string"));
		mTextUserName = (TextView) findViewById(Util.getResID(this,
				"float_window_username", "id"));
		mTextUserName.setTextSize(17);
		mTextUserName.setText(Conet.userName);
		_editText_account_pwd = (EditText) findViewById(Util.getResID(this,
				"float_window_account_textview_account_pwd", "id"));
		_editText_account_pwd.setTextColor(Color.BLACK);
		mOldPwd = _editText_account_pwd.getText().toString().trim();

		_edittext_account_new_pwd = (EditText) findViewById(Util.getResID(this,
				"float_window_account_edittext_new_pwd", "id"));
		_edittext_account_new_pwd.setTextColor(Color.BLACK);
		_edittext_account_new_pwd2 = (EditText) findViewById(Util.getResID(this,
				"float_window_account_edittext_new_pwd2", "id"));
		_edittext_account_new_pwd2.setTextColor(Color.BLACK);

		_btnSure = (Button) findViewById(Util.getResID(this,
				"float_window_account_modify_pwd_btn_sure", "id"));

		_btnSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The old password and the confirmation are trimmed, but the new password is
				// passed as typed. judgePassInvalid gets all three with the user name and returns
				// HttpUtil.STRINGVALID or a message to show.
				mOldPwd = _editText_account_pwd.getText().toString().trim();
				Editable _temp = _edittext_account_new_pwd.getText();
				mSureNewPwd = _edittext_account_new_pwd2.getText().toString()
						.trim();
				String response = "";
				if (_temp != null) {
					response = HttpUtil.judgePassInvalid(mUser, _temp.toString(),
							mOldPwd, mSureNewPwd);
					if (response.equals(HttpUtil.STRINGVALID)) {
						mNewPwd = _temp.toString();
						HttpUtil.changePass(mUser, mOldPwd, mNewPwd, mHandler);
						return;
					}
				}
				Toast.makeText(getApplicationContext(), response, Toast.LENGTH_SHORT)
							.show();
			}
		});
	}
}
