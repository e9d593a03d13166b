/*
 * Holds static references for a confirmation dialog: the dialog, two text views, a back image, a
 * button, the host activity and a click listener.
 */
package com.belvotia.floatwindow.activity;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class RealnameFloatSure {
	private static Dialog realnameDialog;
	private static TextView realname;
	private static TextView realname2;

	private static ImageView realname_back;
	private static Button btn;
	private static Activity mActivity;

	private static View.OnClickListener mListener;
}
