/*
 * Shows a game list page in a WebView with JavaScript and DOM storage enabled, passing Conet.gid
 * as the gid query parameter. The Back key walks the page history before it leaves the screen.
 */
package com.belvotia.floatwindow.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.belvotia.util.Conet;
import com.belvotia.util.Util;

/**
 * 更多游戏类
 **/
public class MoreGamesActivity extends FatherActivity {
	private WebView mWebView;
	private String mUrl = "http://m.gamecenter.example";
	private TextView mTextTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Util.getResID(this,
				"float_window_moregamesactivity", "layout"));
		mTextTitle = (TextView) findViewById(Util.getResID(this,
				"float_window_title_text_msg", "id"));
		mTextTitle.setText(Util.getResID(this, "float_window_more_games",
				"string"));
		mWebView = (WebView) findViewById(Util.getResID(this,
				"float_window_webview_moregames", "id"));
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.loadUrl(mUrl + "?gid=" + Conet.gid);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed only while the WebView has history. On the first page it falls through
		// and the activity closes.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops any load still running once the activity is destroyed and drops the WebView
		// reference.
		mWebView.stopLoading();
		mWebView = null;
	}
}
