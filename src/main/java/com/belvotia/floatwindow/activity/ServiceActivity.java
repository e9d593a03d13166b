/*
 * Shows the customer service page for the current game in a WebView with JavaScript enabled,
 * passing Conet.gid as the gid query parameter. A custom WebViewClient keeps followed links inside
 * the same WebView.
 */
package com.belvotia.floatwindow.activity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.belvotia.util.Conet;
import com.belvotia.util.Util;

/**
 * 专业客服
 **/
public class ServiceActivity extends FatherActivity {
	private TextView mTextViewQq;
	private String mQq = "1234567890";

	private WebView webview;
	private WebSettings mSettings;
	private TextView mTextTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Util.getResID(this,
				"float_window_customserviceactivity", "layout"));
		mTextTitle = (TextView) findViewById(Util.getResID(this,
				"float_window_title_text_msg", "id"));
		mTextTitle.setText(Util.getResID(this,
				"float_window_custom_service", "string"));
		webview = (WebView) findViewById(Util.getResID(this,
				"webview2", "id"));
		webview.getSettings().setJavaScriptEnabled(true);
		// 加载需要显示的网页
		webview.loadUrl("http://m.gamecenter.example/kefu/info?gid="+Conet.gid);
		// 设置Web视图
		webview.setWebViewClient(new HelloWebViewClient());
	}

	// Web视图
	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loads the link in this same view and returns true to tell the WebView that the load
			// has been handled here.
			view.loadUrl(url);
			return true;
		}
	}
}
