/*
 * Static bridge between the game's Lua side and Android services, bound to one Context given to
 * supportClassInit. Init stores that context, obtains the AlarmManager and a list for scheduled
 * PendingIntents, and writes the app version and a device id into AFSDK's value store. The public
 * support methods are the entry points: they show the login and charge UI on the UI thread, open
 * the web and update screens, and schedule or cancel push alarms. Results go back through
 * supportReturnResult, which handles init results itself and passes anything else to a Lua
 * function on the GL thread. The context must be an Activity, and a Cocos2dxActivity for Lua
 * callbacks.
 */
package com.zenvenor.library;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.Header;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.utils.StringUtil;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi") 
public class Cocos2dxSupportClass {
	
	/**
	 * Returned or stored when the package info lookup throws.
	 */
	private static String VERSION_DEFAULT = "1.0.0";
	
	/** context */
	private static Context mContext;
	/**
	 * A null context fails at once here instead of later at first use.
	 */
	private static void setContext(Context context) {
		if (context == null) {
			throw new RuntimeException("context is null");
		}
		mContext = context;
	}
	
	/** init instance */
	private static void initInstance() {
		createAlarmManager();
		createPendingList();
	}
	
	/** alarm manager */
	private static AlarmManager mAlarm;
	/**
	 * Created only once, so calling init again keeps the same manager and the same list of
	 * scheduled intents.
	 */
	private static void createAlarmManager() {
		if (mAlarm == null) {
			mAlarm = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		}
	}
	
	/** PendingIntent */
	private static List<PendingIntent> mPendingList;
	private static void createPendingList() {
		if (mPendingList == null) {
			mPendingList = new ArrayList<>();
		}
	}
	
	/** wakelock */
	private static PowerManager.WakeLock mLock;
	/**
	 * Acquires the lock only while none is held; supportClassDestroy releases it.
	 */
	private static void createWakeLock() {
		if (mLock == null) {
			mLock = ((PowerManager) mContext.getSystemService(
					Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "lock");
			mLock.acquire();
		}
	}
	
	/** init data */
	private static void initData() {
		setVersionData();
		setUuidData();
	}
	
	// 设置版本号
	private static final void setVersionData() {
		String version = VERSION_DEFAULT;
		PackageInfo installInfo;
		try {
			installInfo = mContext.getPackageManager().
					getPackageInfo(mContext.getPackageName(), 0);
			version = installInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		AFSDK.getInstance().setValue("Version", version);
	}
	
	// 设置uuid
	private static void setUuidData() {
		String uuid = null;
		try {
			uuid = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) { }
		// Falls back in order: ANDROID_ID, unless it is empty or equals one fixed value; then the
		// telephony device id; then, if both are empty, a random UUID made on this call.
		// Exceptions are swallowed so each step falls through to the next.
		if (StringUtil.isEmpty(uuid) || "9774d56d682e549c".equals(uuid)) {
			uuid = null;
			try {
				uuid = ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			} catch (Exception e) { }
		}
		if (StringUtil.isEmpty(uuid)) {
			uuid = UUID.randomUUID().toString();
		}
		AFSDK.getInstance().setValue("uuid", uuid);
	}
	
	// 获取版本号
	public static String supportGetVersion() {
		String result = VERSION_DEFAULT;
		PackageInfo installInfo;
		try {
			installInfo = mContext.getPackageManager().
					getPackageInfo(mContext.getPackageName(), 0);
			result = installInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/** callback function */
	private static void runOnUiThread(Runnable run) {
		((Activity) mContext).runOnUiThread(run);
	}
	
	/** charge order id request */
	private static volatile boolean isGettingCpid = false;
	private static void chargeAction() {
		final ProgressDialog progress = new ProgressDialog(mContext);
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setMessage("正在获取订单号");
		progress.setIndeterminate(false);
		progress.setCancelable(true);
		progress.show();
		// Asks the server for an order id; on status 1 it stores data.orderid as Game_Charge_Cpid
		// and starts the SDK charge.
		HttpUtil.get(AFSDK.getInstance().getValue("Client_Url") + "/getcpid", getConfigureParams(), new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					// Any status other than 1 is a failure to get the order, reported like the others.
					if (response.getInt("status") == 1) {
						String cpid = response.getJSONObject("data").getString("orderid");
						AFSDK.getInstance().setValue("Game_Charge_Cpid", cpid);
						AFSDK.AF_Charge();
					} else {
						AFSDK.getInstance().ToastMessage("订单获取失败");
					}
				} catch (JSONException e) {
					AFSDK.getInstance().ToastMessage("订单获取失败");
				} finally {
					// Runs for status 1, other statuses and JSON errors alike, so the spinner
					// closes and the flag clears each time.
					progress.dismiss();
					isGettingCpid = false;
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				AFSDK.getInstance().ToastMessage("订单获取失败");
				progress.dismiss();
				isGettingCpid = false;
			}
		});
	}
	
	private static RequestParams getConfigureParams() {
		RequestParams params = new RequestParams();
		params.add("platform", "android");
		params.add("identityName", AFSDK.getInstance().getValue("Game_Role_Name"));
		params.add("serverid", AFSDK.getInstance().getValue("Game_Server_Id"));
		params.add("identityId", AFSDK.getInstance().getValue("Game_Role_Identityid"));
		String type = AFSDK.getInstance().getValue("Game_Charge_Type");
		// A null or empty pay type is sent as "0".
		params.add("payType", TextUtils.isEmpty(type) ? "0" : type);
		// Amount is money times rate, truncated toward zero: "6" and "10" give 60, and "1.5" and
		// "3" give 4. A missing or non-numeric value throws here.
		params.add("amount", String.valueOf((int) (Double.valueOf(AFSDK.getInstance().getValue("Game_Charge_Money")) * Double.valueOf(AFSDK.getInstance().getValue("Rate")))));
		params.add("qdcode1", AFSDK.getInstance().getValue("qdCode1"));
		params.add("qdcode2", AFSDK.getInstance().getValue("qdCode2")); 
		return params;
	}
	
	/** init */
	public static void supportClassInit(Context context) {
		// The context is set first because both later steps read it.
		setContext(context);
		initInstance();
		initData();
	}
	
	public static final void supportClassDestroy() {
		if (mLock != null) {
			mLock.release();
			mLock = null;
		}
	}
	
	public static final Context supportGetContext() {
		if (mContext == null) {
			throw new RuntimeException("context is null");
		}
		return mContext;
	}
	
	public static final void supportReturnResult(final int fFunctionID, final String fMsg) {
		// "INITRESULT/true" closes the support activity after 500 ms, and "INITRESULT/false" shows
		// a toast and retries init, again on each failure. Any other message goes to the Lua
		// function fFunctionID on the GL thread.
		if ("INITRESULT/true".equals(fMsg)) {
			Cocos2dxSupportActivity.finishActivityDelay(500);
		} else if ("INITRESULT/false".equals(fMsg)) {
			AFSDK.getInstance().ToastMessage("SDK初始化失败, 重试");
			AFSDK.AF_Init();
		} else {
			((Cocos2dxActivity) mContext).runOnGLThread(new Runnable() {	
				@Override
				public void run() {					
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(fFunctionID, fMsg);
				}
			});
		}
	}
	
	/**
	 * Both branches run on the UI thread, because the SDK login and the test dialog both show UI.
	 */
	public static void supportLoginView() {
		if (AFSDK.isAttachSDK) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AFSDK.AF_Login();
				}
			});
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					testLoginDialog();
				}
			});
		}
	}
	
	public static final void supportWebviewActivity(String url) {
		Cocos2dxSupportActivity.createWebViewActivity(mContext, url);
	}

	public static final void supportUpdate(String version, String updateUrl, String updateInfoUrl) {
		// An empty update URL means no update, so nothing opens; a null one throws.
		if (updateUrl.length() != 0) {
			Cocos2dxSupportActivity.createUpdateActivity(supportGetContext(), version, updateUrl, updateInfoUrl);
		}
	}
	
	public static final void supportGameCharge() {
		if (isGettingCpid) {
			return;
		}
		isGettingCpid = true;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				chargeAction();
			}
		});
	}
	
	public static void supportStartPush() {
		// Sends that string back to Lua so the game can supply its local notification data.
		Cocos2dxSupportClass.supportReturnResult(AFSDK.functionID, "ToGame_GetLocalNotificationData");
	}
	
	public static void supportStopPush() {
		// Cancels each tracked alarm but leaves the list as it is, so the list keeps growing.
		for (PendingIntent i : mPendingList) {
			mAlarm.cancel(i);
		}
	}
	
	private static final PendingIntent getPendingIntent(String info) {
		final Intent i = new Intent();
		i.setPackage(mContext.getPackageName());
		i.setAction("com.zenvenor.library.Cocos2dxSupportService");
		i.putExtra("info", info);
		i.putExtra("type", Cocos2dxSupportService.TYPE_PUSH);
		// The request code is the current list size, so each new schedule gets a new code (0, 1,
		// 2...) and its own PendingIntent; FLAG_UPDATE_CURRENT would replace the extras of a
		// matching one.
		PendingIntent pi = PendingIntent.getService(mContext.getApplicationContext(), mPendingList.size(), i, PendingIntent.FLAG_UPDATE_CURRENT);
		return pi;
	}
	
	public static final void supportSetOnTimePush(String triggerTime, String info) {
		long now = System.currentTimeMillis();
		// triggerTime is in seconds from now: "3600" fires 3,600,000 ms later. Text that is not a
		// number throws NumberFormatException.
		long trigger = now + (Long.parseLong(triggerTime) * 1000);
		PendingIntent pi = getPendingIntent(info);
		mAlarm.cancel(pi);
		mPendingList.add(pi);
		// Repeats weekly: 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms, which still fits in an int.
		mAlarm.setRepeating(AlarmManager.RTC_WAKEUP, trigger, 7 * 24 * 60 * 60 * 1000, pi);
	}
	
	public static final void supportSetCountPush(String triggerTime, String info) {
		long now = System.currentTimeMillis();
		long trigger = now + (Long.parseLong(triggerTime) * 1000);
		PendingIntent pi = getPendingIntent(info);
		mAlarm.cancel(pi);
		mPendingList.add(pi);
		// One-shot alarm, unlike the weekly one above.
		mAlarm.set(AlarmManager.RTC_WAKEUP, trigger, pi);
	}
	
	@SuppressLint("InlinedApi")
	public static final void supportSetImmersive(Activity activity) {
		// Applies only above Honeycomb, and writes the flags only when they differ from the value
		// already set.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			View decorView = activity.getWindow().getDecorView();
			if (decorView.getSystemUiVisibility() != 5894) {
				decorView.setSystemUiVisibility(5894);
			}
		}
	}
	
	/** test login dialog */
	private static void testLoginDialog() {
		// Prefills the last username saved in the private "user" preferences.
		final SharedPreferences sp = mContext.getSharedPreferences("user", Activity.MODE_PRIVATE);
		final EditText e = new EditText(mContext);
		e.setText(sp.getString("username", ""));
		final int dialogTheme = Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB ? AlertDialog.THEME_HOLO_DARK : AlertDialog.THEME_DEVICE_DEFAULT_DARK;
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext, dialogTheme);
		builder.setTitle("用户名").setView(e);
		builder.setPositiveButton("登陆", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String s = e.getText().toString().trim();
				// A blank name shows a toast and reopens the dialog, so login cannot go ahead with
				// an empty uid.
				if ("".equals(s)) {
					AFSDK.getInstance().ToastMessage("用户名为空。");
					dialog.dismiss();
					testLoginDialog();
				} else {
					// Stores the uid and sends "LOGINRESULT/<name>" to Lua, then saves the name
					// for the next prefill.
					AFSDK.getInstance().setValue("Game_Sdk_Uid", s);
					supportReturnResult(AFSDK.functionID, "LOGINRESULT/" + s);
					sp.edit().putString("username", s).commit();
					dialog.dismiss();
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}
 }
