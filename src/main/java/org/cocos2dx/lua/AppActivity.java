/*
 * Launcher activity of the Cocos2d-x Lua game: it hands itself to AFSDK and the support class at
 * creation and forwards its lifecycle, focus, configuration, activity-result and new-intent
 * callbacks to AFSDK. It keeps itself in a static field so that the static update-dialog and
 * waiting-dialog methods, called from outside the activity, can reach it; those methods need
 * onCreate to have run first. The waiting dialog is only created, updated and dismissed on the UI
 * thread through runOnUiThread.
 */
package org.cocos2dx.lua;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.zenvenor.library.AFSDK;
import com.zenvenor.library.Cocos2dxSupportActivity;
import com.zenvenor.library.Cocos2dxSupportClass;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's launcher activity: starts the SDK bridge, the support class and the flash screen,
 * and forwards its lifecycle to AFSDK.
 */
public class AppActivity extends Cocos2dxActivity {

	/**
	 * Set in onCreate and not cleared here; the static methods below dereference it.
	 */
	private static AppActivity mActivity;
	/**
	 * Non-null only between the first updateWaitingDialog and the next closeWaitingDialog, and
	 * only touched on the UI thread.
	 */
	private static ProgressDialog mWaitingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		AFSDK.getInstance().mainActivityContext(this);
		Cocos2dxSupportClass.supportClassInit(this);
		Cocos2dxSupportActivity.createFlashScreenActivity(this);
	}

	/** Opens the update dialog (Cocos2dxSupportActivity, activity_type 1002). */
	public static void createUpdateActivity(String version, String updateUrl, String updateInfo) {
		Intent i = new Intent(mActivity, Cocos2dxSupportActivity.class);
		i.putExtra("activity_type", 1002);
		i.putExtra("version", version);
		i.putExtra("update_url", updateUrl);
		// The updateInfo argument travels under the update_info_url key.
		i.putExtra("update_info_url", updateInfo);
		mActivity.startActivity(i);
	}

	/** Shows the download's waiting dialog, or advances it to percent. */
	public static void updateWaitingDialog(final int percent) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The first call builds and shows the dialog; later calls only move the bar, so
				// percent should lie in 0 to 100 to match setMax(100).
				if (mWaitingDialog == null) {
					mWaitingDialog = new ProgressDialog(mActivity);
					mWaitingDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					mWaitingDialog.setMessage("正在下载");
					mWaitingDialog.setMax(100);
					// Not cancelable, so only closeWaitingDialog removes it.
					mWaitingDialog.setCancelable(false);
					mWaitingDialog.show();
				}
				mWaitingDialog.setProgress(percent);
			}
		});
	}

	public static void closeWaitingDialog() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mWaitingDialog != null) {
					mWaitingDialog.dismiss();
					// Clearing the field lets the next updateWaitingDialog build a fresh dialog.
					mWaitingDialog = null;
				}
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		AFSDK.getInstance().Android_OnStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		AFSDK.getInstance().Android_OnRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AFSDK.getInstance().Android_OnResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		AFSDK.getInstance().Android_OnPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		AFSDK.getInstance().Android_OnStop();
	}

	@Override
	protected void onDestroy() {
		// The SDK and the support class are shut down before super.onDestroy tears the activity
		// down.
		AFSDK.getInstance().Android_OnDestroy();
		Cocos2dxSupportClass.supportClassDestroy();
		super.onDestroy();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Focus gain and focus loss go to separate AFSDK hooks.
		if (hasFocus) {
			AFSDK.getInstance().Android_GetFocus();
		} else {
			AFSDK.getInstance().Android_LostFocus();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		AFSDK.getInstance().Android_OnConfigurationChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		AFSDK.getInstance().Android_OnActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		AFSDK.getInstance().Android_OnNewIntent(intent);
	}
}
