package com.belvotia.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.belvotia.activity.MainPagerActivityDialog;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.UUID;

/**
 * The login pager, the waiting dialog and the device's ids.
 */
public class UtilOthers {

	/**
	 * Only one waiting dialog at a time. This static reference holds its activity until
	 * dialogDismiss runs.
	 */
	private static Dialog loadDialog;

	/** Opens the login pager (MainPagerActivityDialog) over the activity. */
	public static void startMain_sdk(Activity activity) {
		MainPagerActivityDialog dialog = new MainPagerActivityDialog(activity,
				Util.getResID(activity, "ledi_myDialogTheme", "style"));
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/** Shows the waiting dialog (one at a time). */
	public static void dialogShow(Activity activity) {
		// Closes any earlier one, so a second call never leaves two open.
		dialogDismiss();
		loadDialog = new Dialog(activity, Util.getResID(activity, "ledi_myDialogTheme", "style"));
		loadDialog.setContentView(Util.getResID(activity, "ledi_load_dialog", "layout"));
		loadDialog.show();
	}

	/** Closes the waiting dialog if it is shown. */
	public static void dialogDismiss() {
		if (loadDialog != null) {
			if (loadDialog.isShowing()) {
				loadDialog.dismiss();
			}
			loadDialog = null;
		}
	}

	/** Each character as a \\uXXXX escape, the form the platform takes Chinese text in. */
	public static String string2Unicode(String text) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			sb.append(String.format("\\u%04x", (int) text.charAt(i)));
		}
		return sb.toString();
	}

	/** The device's IPv4 address on its network (not loopback) into Conet.ip and Conet.ip_imei. */
	public static void getMobIP2() {
		String ip = "127.0.0.1";
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress a : Collections.list(ni.getInetAddresses())) {
					// Four address bytes means IPv4; IPv6 addresses are skipped.
					if (!a.isLoopbackAddress() && a.getAddress().length == 4) {
						ip = a.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Conet.ip = ip;
		Conet.ip_imei = ip;
	}

	/**
	 * The device ids: Conet.imei is the phone's IMEI when it may be read, else the Android id, else
	 * an id made once and kept; Conet.imei2 is the second SIM slot's IMEI when there is one, else the
	 * same as imei.
	 */
	public static void InitImei(Activity activity) {
		String imei = null;
		String imei2 = null;
		try {
			TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
			// Without permission to read the phone state this throws, and the fallbacks below take
			// over.
			imei = tm.getDeviceId();
			// The slot-indexed getDeviceId exists only from Android M on.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
				imei2 = tm.getDeviceId(1);
			}
		} catch (Exception e) {
			// no permission to read the phone state
		}
		if (imei == null || imei.equals("")) {
			imei = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		if (imei == null || imei.equals("")) {
			SharedPreferences pf = activity.getSharedPreferences("loadDate.xml", Context.MODE_PRIVATE);
			imei = pf.getString("deviceId", "");
			if (imei.equals("")) {
				// 32 hex characters without dashes. Kept in preferences, so the same id returns on
				// later runs.
				imei = UUID.randomUUID().toString().replace("-", "");
				pf.edit().putString("deviceId", imei).commit();
			}
		}
		Conet.imei = imei;
		// The first slot's value stands in for a missing second slot, so imei2 is never empty.
		Conet.imei2 = imei2 == null || imei2.equals("") ? imei : imei2;
	}
}
