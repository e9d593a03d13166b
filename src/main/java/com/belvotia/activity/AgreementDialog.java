/*
 * Shows a themed dialog whose web view loads the user agreement address from Conet, and a confirm
 * button closes it. onCreateInit must run first: it stores the activity in static fields and
 * builds the dialog, then initView looks up the views, wires the listener and shows the dialog at
 * once. Because all state is static, each call replaces the previous dialog and activity.
 */
package com.belvotia.activity;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.belvotia.util.Conet;
import com.belvotia.util.Util;

public class AgreementDialog {

	private static WebView mWebView;
	private static Dialog dialog;
	private static Button mButton;
	public static View.OnClickListener mListener;
	private static Activity mActivity;

	public static void onCreateInit(Activity act) {
		mActivity=act;
		dialog = new Dialog(mActivity, Util.getResID(mActivity, "ledi_myDialogTheme", "style"));
		dialog.setContentView(Util.getResID(mActivity, "ledi_login_agreement", "layout"));
		initView();
	}

	private static void initView() {
		mWebView = (WebView) dialog.findViewById(Util.getResID(mActivity, "agreement_webview", "id"));
		mButton = (Button) dialog.findViewById(Util.getResID(mActivity, "agreement_sure", "id"));
		mWebView.loadUrl(Conet.login_userxieyi);
		mWebView.setWebViewClient(new HelloWebViewClient());

		mListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.getId() == Util.getResID(mActivity, "agreement_sure", "id")) {
					dialog.dismiss();
				}
			}
		};

		mButton.setOnClickListener(mListener);
		dialog.show();
	}

	private static class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the clicked address in this same view and returning true keeps link
			// navigation inside the dialog.
			view.loadUrl(url);
			return true;
		}
	}

}
