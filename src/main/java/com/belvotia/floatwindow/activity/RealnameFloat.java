/*
 * Keeps static references for a real-name dialog: the dialog, two input fields with their text,
 * buttons, a back image, the host activity and a click listener. It also provides a toast helper.
 */
package com.belvotia.floatwindow.activity;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

public class RealnameFloat {
	private static Dialog realnameDialog;
	private static EditText realname;
	private static EditText realname2;
	private static final int RESET_PASSWORD_FAILED = 0;// 重设密码失败
	private static final int RESET_PASSWORD_SUCCESS = 1;// 重设密码成功
	private static Activity mActivity;
	private static View.OnClickListener mListener;
	private static String realname_name;
	private static String realname_name2;
	private static ImageView back;
	private static Button realname_yes;
	private static Button realname_no;
	private static Button realname_yes2;

	/**
	 * Uses the static mActivity as its context, so mActivity must be set before this is called.
	 */
	private static void showToask(String str) {
		Toast.makeText(mActivity, str, Toast.LENGTH_SHORT).show();

	}
}
