/*
 * Runs one activity in one of three modes, chosen by an int extra in the launching intent: a
 * splash image that fades in and then out, a web page under a title bar with a back button, or an
 * update prompt. The static factory methods build the intents, and onCreate copies the extra into
 * the static activityState and dispatches on it. Each onCreate replaces a static Handler bound to
 * the main looper. After the splash fades out, that handler starts SDK init, and
 * finishActivityDelay uses it to post a delayed finish. Static fields hold the splash view and
 * bitmap and the web view, so listeners and static callers can reach them.
 */
package com.zenvenor.library;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;

import org.cocos2dx.lua.AppActivity;

@SuppressLint("NewApi") 
public class Cocos2dxSupportActivity extends Activity
{
	/** activity type */
	private static final String ACTIVITY_TYPE = "activity_type";
	/**
	 * Mode codes for the ACTIVITY_TYPE extra; a missing extra reads as 0, which matches no case in
	 * onCreate and leaves the window empty.
	 */
	private static final int ACTIVITY_TYPE_FLASHSCREEN = 1000;
	private static final int ACTIVITY_TYPE_WEBVIEW = 1001;
	private static final int ACTIVITY_TYPE_UPDATE = 1002;
	/**
	 * Mode of the most recently created instance; onDestroy resets it to 0, and
	 * finishActivityDelay treats 0 as no live instance.
	 */
	private static int activityState = 0;
	
	/** handler msg what */
	private static final int WHAT_INITSDK = 2001;
	private static final int WHAT_FINISH_DELAY = 2002;
	
	/**
	 * Extra key for the page address that getWebView reads.
	 */
	public static final String URL = "url";
	
	/** static function */
	public static final void createFlashScreenActivity(Context context) {
		Intent i = new Intent(context, Cocos2dxSupportActivity.class);
		i.putExtra(ACTIVITY_TYPE, ACTIVITY_TYPE_FLASHSCREEN);
		context.startActivity(i);
	}

	public static final void createWebViewActivity(Context context, String url) {
		Intent i = new Intent(context, Cocos2dxSupportActivity.class);
		i.putExtra(ACTIVITY_TYPE, ACTIVITY_TYPE_WEBVIEW);
		i.putExtra(URL, url);
		context.startActivity(i);
	}
	
	/**
	 * Extra keys read by the update dialogs from whatever intent launched the update mode.
	 */
	private static final String VERSION = "version";
	private static final String UPDATEURL = "update_url";
	private static final String UPDATEINFOURL = "update_info_url";
	private static boolean UPDATEHADRUN = false;

	/**
	 * Forwards to AppActivity and does not start this activity, so the VERSION, UPDATEURL and
	 * UPDATEINFOURL extras are not set here.
	 */
	public static final void createUpdateActivity(Context context, String version, String updateUrl, String updateInfo) {
		AppActivity.createUpdateActivity(version, updateUrl, updateInfo);
	}
	
	/**
	 * Does nothing until an instance has created the handler and no instance is destroyed since;
	 * the finish runs on the instance that last replaced mHandler. supportReturnResult calls this
	 * with 500 ms once init succeeds.
	 */
	public static final void finishActivityDelay(long time) {
		if (mHandler == null || activityState == 0) {
			return;
		}
		mHandler.sendEmptyMessageDelayed(WHAT_FINISH_DELAY, time);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which each run method calls.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Cocos2dxSupportClass.supportSetImmersive(this);
		// Created before the dispatch, because the splash's fade-out end posts WHAT_INITSDK
		// through it.
		createHandler();
		activityState = getIntent().getIntExtra(ACTIVITY_TYPE, 0);
		switch (activityState) {
		case ACTIVITY_TYPE_FLASHSCREEN:
			AFSDK.getInstance().sendEmptyMessage(Const.TOGAMESTARTUP);
			runFlashScreen();
			break;
		case ACTIVITY_TYPE_WEBVIEW:
			runWebView();
			break;
		case ACTIVITY_TYPE_UPDATE:
			runUpdate();
			break;
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			Cocos2dxSupportClass.supportSetImmersive(this);
		}
	}

	@Override
	protected void onDestroy()
	{
		// Clearing the mode makes later finishActivityDelay calls no-ops; the web view is dropped
		// only if this instance owns it, so a newer instance keeps its own.
		activityState = 0;
		if (mWebView != null && mWebView.getContext() == this) {
			mWebView = null;
		}
		super.onDestroy();
	}
	
	/** flash screen */ 
	public static ImageView view = null;
	public static Bitmap bitmap = null;
	
	/**
	 * Chains two 1500 ms fades: when the fade-in ends it starts the fade-out, and when the
	 * fade-out ends it frees the bitmap and triggers init.
	 */
	private final void runFlashScreen() {
		view = new ImageView(this);
		bitmap = getFlashScreenImage();
		view.setImageBitmap(bitmap);
		setContentView(view);
		final AlphaAnimation out = new AlphaAnimation(1, 0f);
		out.setStartTime(500);
		out.setDuration(1500);
		out.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) { Log.i("runFlashScreen", "!!!out start"); }
			
			@Override
			public void onAnimationRepeat(Animation animation) { }

			@Override
			public void onAnimationEnd(Animation animation) {
				Log.i("runFlashScreen", "!!!out end");
				// The drawable is detached before recycling, so the ImageView never draws a
				// recycled bitmap.
				view.setImageDrawable(null);
				if (!bitmap.isRecycled()) {
					bitmap.recycle();
				}
				System.gc();
				mHandler.sendEmptyMessage(WHAT_INITSDK);
			}
		});
		AlphaAnimation in = new AlphaAnimation(0f, 1f);
        in.setStartTime(500);
        in.setDuration(1500);
        in.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) { Log.i("runFlashScreen", "!!!in start"); }
            
            @Override
            public void onAnimationRepeat(Animation animation) { }
            
            @Override
            public void onAnimationEnd(Animation animation) {
            	Log.i("runFlashScreen", "!!!in end");
                view.startAnimation(out);
            }
        });
        view.startAnimation(in); 
	}
	
	/**
	 * Scales flash_logo until it covers the screen, then crops the centre to the screen size.
	 * Example: a 1000x500 logo on a 1920x1080 screen scales by 2.16 to 2160x1080, and the crop
	 * starts at x = 120.
	 */
	private final Bitmap getFlashScreenImage() {
		int id = getResources().getIdentifier("flash_logo", "drawable", getPackageName());
		InputStream inputStream = getResources().openRawResource(id);
		Bitmap bm = BitmapFactory.decodeStream(inputStream);
		try {
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Taking the larger ratio makes both sides at least the screen size, so the centred crop
		// below fits inside the scaled image.
		float scale = Math.max(getWindowHeight() / (float)bm.getHeight(), getWindowWidth() / (float)bm.getWidth());
		Bitmap temp = Bitmap.createScaledBitmap(bm, Math.round(scale * bm.getWidth()), Math.round(scale * bm.getHeight()), true);
		if (!bm.isRecycled()) {
			bm.recycle();
		}
		Bitmap result = Bitmap.createBitmap(temp, Math.abs((temp.getWidth() - getWindowWidth()) / 2), Math.abs((temp.getHeight() - getWindowHeight()) / 2), getWindowWidth(), getWindowHeight());
		if (!temp.isRecycled()) {
			temp.recycle();
		}
		return result;
	}
	
	/** web view */
	private static WebView mWebView = null;
	
	private final void runWebView() {
		View content = getWebViewDisplay();
		setContentView(content);
		// Grows the page from 30% to full size around its own centre over 300 ms.
		Animation ani = new ScaleAnimation(0.3f, 1f, 0.3f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		ani.setDuration(300);
		content.startAnimation(ani);
	}
	
	/** title size */
	private int titleHeight;
	private int buttonHeight;
	private float textsize;
	
	/**
	 * Title height is a tenth of screen height clamped to 50..150, the button is 6 px shorter, and
	 * text is a tenth of the button (integer division) but at least 12. Example: 1080 px gives
	 * 108, 102 and 10, raised to 12; 2400 px clamps to 150, 144 and 14.
	 */
	private void initWebViewMetrics() {
		/** window size */
		titleHeight = getWindowHeight() / 10;
		titleHeight = titleHeight > 50 ? titleHeight : 50;
		titleHeight = titleHeight < 150 ? titleHeight : 150;
		buttonHeight = titleHeight - 6;
		
		textsize = buttonHeight / 10;
		textsize = textsize > 12 ? textsize : 12;
	}
	
	private void initWebView() {
		mWebView = getWebView();
	}
	
	private View getWebViewDisplay() {
		// Metrics come first because the title and button read them, and initWebView sets the
		// static mWebView before it is added.
		initWebViewMetrics();
		initWebView();
		LinearLayout content = new LinearLayout(this);
		content.setOrientation(LinearLayout.VERTICAL);
		content.addView(getWebViewTitle());
		content.addView(mWebView);
		return content;
	}
	
	private WebView getWebView() {
		WebView webview = new WebView(this);
		// Width is fixed to the screen width; the height fills whatever the title bar leaves.
		webview.setLayoutParams(new ViewGroup.LayoutParams(getWindowWidth(), ViewGroup.LayoutParams.MATCH_PARENT));	
		webview.getSettings().setBuiltInZoomControls(false);
		webview.setWebViewClient(new WebViewClient() {
			// Every link opens in this same WebView; returning true stops the system from handing
			// it elsewhere.
			public boolean shouldOverrideUrlLoading(WebView view, String url) { 
                view.loadUrl(url);
                return true;
            } 
			
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});
		String urlStr = getIntent().getStringExtra(URL);
		if (urlStr != null && urlStr.contains("assets/")) {
			urlStr = urlStr.replace("assets/", "file:///android_asset/");
		}
		webview.loadUrl(urlStr);
		return webview;
	}
	
	private RelativeLayout getWebViewTitle() {
		RelativeLayout title = new RelativeLayout(this);
		title.setLayoutParams(new ViewGroup.LayoutParams(getWindowWidth(), titleHeight));
		title.setBackgroundColor(Color.WHITE);
		title.setGravity(Gravity.CENTER_VERTICAL);
		title.addView(getWebViewTitleButton());
		return title;
	}
	
	private Button getWebViewTitleButton() {
		Button button = new Button(this);
		// The button takes a fifth of the screen width.
		button.setLayoutParams(new ViewGroup.LayoutParams(getWindowWidth() / 5, buttonHeight));
		button.setTextColor(Color.BLACK);
		button.setTextSize(textsize);
		button.setText("返回");
		button.setGravity(Gravity.CENTER);
		button.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Steps back through page history; with none left it drops the static view and
				// closes the activity.
				if(mWebView.canGoBack()) {
					mWebView.goBack();
				} else {
					mWebView = null;
					Cocos2dxSupportActivity.this.finish();
				}
			}
		});
		return button;
	}
	
	/** update dialog */
	private final void runUpdate() {
		// With the SDK attached, the user gets a forced upgrade prompt; otherwise a debug dialog
		// lets a tester choose to update or carry on.
		if (AFSDK.isAttachSDK) {
			UpdateDialog();
		} else {
			testUpdateDialog();
		}
		
	}
	
	private final void testUpdateDialog() {
		// Not cancelable, so only the buttons can close the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this, getDialogTheme());
		builder.setTitle("DEBUG");
		builder.setMessage("update test");
		builder.setCancelable(false);
		builder.setPositiveButton("Run update", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showUpdateDialog();
			}
		});
		builder.setNegativeButton("Run normally", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		builder.show();
	}
	
	private final void showUpdateDialog() {
		WebView webview = new WebView(this);
		// Width comes from the screen height, divided first: 1080 gives 1080 / 3 * 2 = 720.
		int width = getWindowHeight() / 3 * 2;
		webview.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));	
		webview.getSettings().setBuiltInZoomControls(false);
		String urlStr = getIntent().getStringExtra(UPDATEINFOURL);
		webview.loadUrl(urlStr);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this, getDialogTheme());
		builder.setView(webview);
		builder.setTitle("版本升级: " + getIntent().getStringExtra(VERSION));
		builder.setCancelable(false);
		builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				startDownLoadService();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Declining the update ends the whole application.
				closeApplication();
			}
		});
		builder.show();
	}
	
	private final void UpdateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, getDialogTheme());
		builder.setTitle("版本升级: " + getIntent().getStringExtra(VERSION));
		// One button and no cancel, so upgrading is the only way out of this dialog.
		builder.setMessage("       发现新版本，请立即升级！");
		builder.setCancelable(false);
		builder.setPositiveButton("立即升级", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				startDownLoadService();
			}
		});
		builder.show();
	}
	
	/**
	 * Starts the download service with the UPDATEURL extra and then ends the process.
	 */
	private final void startDownLoadService() {
		String url = getIntent().getStringExtra(UPDATEURL);
		Cocos2dxSupportService.createDownloadService(this, url);
		closeApplication();
	}
	
	/**
	 * Finishes the activity held as AFSDK's context; System.exit then ends the process, so nothing
	 * after a call to this runs.
	 */
	private final void closeApplication() {
		((Activity) AFSDK.getInstance().getContext()).finish();
		System.exit(0);
	}
	
	/** handler */
	private static Handler mHandler;
	
	private void createHandler() {
		// The main looper means handleMessage runs on the UI thread even when finishActivityDelay
		// is called from another thread.
		mHandler = new Handler(this.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				doHandleMessage(msg);
			}
		};
	}
	
	private void doHandleMessage(Message msg) {
		Log.i("doHandleMessage", "doHandleMessage msg: " + msg);
		switch (msg.what) {
		case WHAT_INITSDK:
			// Without the SDK, init is reported as successful straight away; supportReturnResult
			// turns that result into finishActivityDelay(500), which closes the splash.
			if (AFSDK.isAttachSDK) {
				AFSDK.AF_Init();
			} else {
				Cocos2dxSupportClass.supportReturnResult(AFSDK.functionID, "INITRESULT/true");
			}
			break;
		case WHAT_FINISH_DELAY:
			finish();
			break;
		}
	}
	
	/** get window */
	private DisplayMetrics getDisplayMetrics() {
		DisplayMetrics dm = new DisplayMetrics();
		// Real metrics include the system bar areas, matching the immersive layout set in
		// onCreate.
		getWindowManager().getDefaultDisplay().getRealMetrics(dm);
		return dm;
	}

	private int getWindowWidth() {
		return getDisplayMetrics().widthPixels;
	}

	private int getWindowHeight() {
		return getDisplayMetrics().heightPixels;
	}
	
	private int getDialogTheme() {
		// API levels above Honeycomb get the Holo light dialog theme.
		return Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB ? AlertDialog.THEME_HOLO_LIGHT : AlertDialog.THEME_DEVICE_DEFAULT_LIGHT;
	}
}
