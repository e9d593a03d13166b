package com.belvotia.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belvotia.util.Operate;
import com.belvotia.util.Util;

import java.util.Timer;

/**
 * 加载webView购买
 */
public class BuyActivity extends Activity 
{
	 private  Dialog dialog;
	 private Handler mHandler = new Handler();
		private long timeout = 1000 * 10;
	 private Timer timer;
	 private String orderid,urls;
	 private WebView mWebView;
	 private boolean ispaySuccess=false;

	 @SuppressLint("SetJavaScriptEnabled")
	 public void onCreate(Bundle icicle) 
	 {
		super.onCreate(icicle);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(Util.getResID(this,"ledi_g_buy" ,"layout"));
		Intent intent=getIntent();
		urls=intent.getStringExtra("url");
		orderid=intent.getStringExtra("orderid");
		
		
	    mWebView = (WebView) findViewById(Util.getResID(this, "webview", "id"));
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);// 自适应屏幕

	    mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.requestFocus();

		mWebView.setWebViewClient(new WebViewClient() 
			{
				public void onPageStarted(WebView view, String url,Bitmap favicon) 
				{

					super.onPageStarted(view, url,favicon);
					// Checked when a page starts loading, so the success scheme is caught before
					// any content loads. The flag is set before finish so that onDestroy does not
					// report failure.
					if (url.startsWith("payment://success"))
						{
						
						
						Operate.startServiceIntent = new Intent("com.test.intentservice").setPackage(getPackageName());
						Bundle bundle = new  Bundle();
						bundle.putString("orderid", orderid);
						Operate.startServiceIntent.putExtras(bundle);
						startService(Operate.startServiceIntent);
						ispaySuccess=true;
						finish();// 结束该Activity
						
					}
				}

				@Override
				public void onPageFinished(WebView view, String url) 
				{
					super.onPageFinished(view, url);

				}
				
			});
		mWebView.loadUrl(urls);
	}

	@Override
	protected void onDestroy() {
		// The back-key path starts the service without setting this flag, so leaving by back still
		// reports payFail.
		if(!ispaySuccess)
			{
			if(Operate.payCallBack!=null)
			{
				Operate.payCallBack.payFail("支付失败");
			}
			}
		
		finish();// 结束该Activity
		super.onDestroy();
	}

	public void dialogShow() {
		// Builds and shows a centered loading dialog; dialogDismiss closes it only if one was ever
		// created.
		dialog = new Dialog(this, Util.getResID(BuyActivity.this, "ledi_myDialogTheme", "style"));// 创建自定义样式dialog
		dialog.setContentView(Util.getResID(BuyActivity.this, "ledi_load_dialog", "layout"));
		Window dialogWindow = dialog.getWindow();
		dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		dialog.show();
	}

	public void dialogDismiss() {
		
		if (dialog != null) {
			
			dialog.dismiss();
			
		}
	}
	/** 捕获返回键 */
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Requiring a repeat count of zero means a held back key triggers only once. Returning
		// true for every key consumes all key events, so none reach default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0) 
		{
			Operate.startServiceIntent = new Intent("com.test.intentservice").setPackage(getPackageName());
			Bundle bundle = new  Bundle();
			bundle.putString("orderid", orderid);
			  Operate.startServiceIntent.putExtras(bundle);
	      startService(Operate.startServiceIntent);
			finish();// 结束该Activity
		}
		
		return true;
	}
}
