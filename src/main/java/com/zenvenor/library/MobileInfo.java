/*
 * Two static helpers that both use the context held by AFSDK. sendMachineCode sends the device ID,
 * the two qdCode values and an MD5 sign to a configured URL, then sets isPlatformChange from the
 * JSON "status" field. getMobileModel sets isMobilePSize from the screen aspect ratio or a vendor
 * system feature and stores "true" or "false" under "GetFringe". mContext is captured once, when
 * the class loads, so AFSDK must already hold its context before MobileInfo is first used.
 */
package com.zenvenor.library;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MobileInfo {
	private static Context mContext = AFSDK.getInstance().getContext();
	public static boolean isMobilePSize = false;
	public static boolean isPlatformChange = false;

	public static void sendMachineCode() {
		String imeiCode = ((TelephonyManager) mContext.getSystemService(mContext.TELEPHONY_SERVICE)).getDeviceId();
		String qdCode1 = AFSDK.getInstance().getValue(Const.QDCODE1);
		String qdCode2 = AFSDK.getInstance().getValue(Const.QDCODE2);
		String sendUrl = AFSDK.getInstance().getValue("Send_MachineCode_Url");
		String machineCodeSign = AFSDK.getInstance().getValue("MachineCode_Sign");
		StringBuffer sb = new StringBuffer();
		// The sign input joins imei, qdCode1, qdCode2 and MachineCode_Sign with no separators, and
		// that string is hashed by AFSDK.getMD5.
		sb.append(imeiCode).append(qdCode1).append(qdCode2)
				.append(machineCodeSign);
		String sign = AFSDK.getInstance().getMD5(sb.toString());
		RequestParams params = new RequestParams();
		params.put("imei", imeiCode);
		params.put("qdCode1", qdCode1);
		params.put("qdCode2", qdCode2);
		params.put("os", "android");
		params.put("sign", sign);
		HttpUtil.get(sendUrl, params, new JsonHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					int state = response.getInt("status");
					// A status of 0 sets the flag to true, and any other value sets it to false. A
					// missing or non-integer "status" throws JSONException, which leaves the flag
					// unchanged.
					if (state == 0) {
						isPlatformChange = true;
					} else {
						isPlatformChange = false;
					}
				} catch (JSONException ex) {
			
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}

	public static void getMobileModel() {
		// This cast only works when the AFSDK context is an Activity.
		WindowManager manager = ((Activity) mContext).getWindowManager();
		int sWidth = manager.getDefaultDisplay().getWidth();
		int sHeight = manager.getDefaultDisplay().getHeight();
		// For example, 1080x2160 gives exactly 2.0 and fails the exclusive bound, while 1080x2280
		// gives about 2.11 and passes. Nothing here resets the flag, so once true it stays true.
		double screenRate = 1.0 * sHeight / sWidth;
		if ((2.0 < screenRate) && (screenRate < 2.2)) {
			isMobilePSize = true;
		}
		if (mContext.getPackageManager().hasSystemFeature(
				"com.oppo.feature.screen.heteromorphism")) {
			isMobilePSize = true;
		}
		if (isMobilePSize) {
			AFSDK.getInstance().setValue("GetFringe", "true");
		} else {
			AFSDK.getInstance().setValue("GetFringe", "false");
		}
	}

}
