/*
 * Static helpers that call the platform endpoint with an interface id and read fields from its
 * JSON replies. getString sends parameter "i" to Conet.TerraceUrl through HttpTool, passes any
 * response through ParseData.deciphering, and yields "-1" on an IOException or
 * ClassNotFoundException. The getResult methods then parse that decoded text and pull out "r",
 * "data", "list" or "msg". Each of them catches JSONException, prints it and returns its default.
 */
package com.belvotia.biz;

import com.belvotia.http.HttpTool;
import com.belvotia.util.Conet;
import com.belvotia.util.ParseData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FatherBiz {

	/**
	 * 请求平台接口并返回解密后的数据，失败时返回 "-1"
	 */
	public static String getString(String interfaceId, boolean useGet) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("i", interfaceId));
		// Stays empty when HttpTool returns null, so callers get "" rather than "-1" for a missing
		// response.
		String result = "";
		try {
			String response;
			// Both branches hit the same URL; useGet only switches the mode flag passed to
			// HttpTool (GET when true, POST when false).
			if (useGet) {
				response = HttpTool.toSring(Conet.TerraceUrl, params, HttpTool.GET);
			} else {
				response = HttpTool.toSring(Conet.TerraceUrl, params, HttpTool.POST);
			}
			if (response != null) {
				result = ParseData.deciphering(response);
			}
		} catch (IOException e) {
			result = "-1";
		} catch (ClassNotFoundException e) {
			result = "-1";
		}
		return result;
	}

	/**
	 * 返回结果状态
	 */
	public static int getResult(String reply) {
		JSONObject obj;
		// Stays -1 when the reply does not parse or has no numeric "r", so -1 means both "no
		// status" and a failed call.
		int result = -1;
		try {
			obj = new JSONObject(reply);
			result = obj.getInt("r");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String getResultData(String reply) {
		JSONObject obj;
		String result = null;
		try {
			obj = new JSONObject(reply);
			result = obj.getString("data");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String getResultList(String reply) {
		JSONObject obj;
		String result = null;
		try {
			obj = new JSONObject(reply);
			result = obj.getString("list");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String getResultMsg(String reply) {
		JSONObject obj;
		String result = null;
		try {
			obj = new JSONObject(reply);
			result = obj.getString("msg");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

}
