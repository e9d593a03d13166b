/*
 * Builds a centered waiting dialog without showing it. Its style and layout are looked up by name,
 * and the caller must show and dismiss it.
 */
package com.belvotia.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;

import com.belvotia.util.Util;

/**
 * 支付准备时的等待框
 */
public class MyDialog {

	public static Dialog getDialog(Activity activity) {
		Dialog dialog = new Dialog(activity, Util.getResID(activity, "ledi_myDialogTheme", "style"));
		dialog.setContentView(Util.getResID(activity, "ledi_load_dialog", "layout"));
		dialog.getWindow().setGravity(Gravity.CENTER);
		return dialog;
	}
}
