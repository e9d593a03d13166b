/*
 * Network calls behind the floating window's screens. Each action method builds a form, posts it
 * with getData on a new thread, parses the reply with reply, and sends one Message to the caller's
 * Handler. The what code of that Message comes from the target activity or from the caller.
 * getData turns any failure into "", and reply turns "" or bad JSON into null, so a null object
 * means no usable reply; that becomes NET_ERROR text or status "0". The judge methods check input
 * on the caller's thread and return STRINGVALID or the first failing message. parseList turns a
 * rebates array into Rebate objects.
 */
package com.belvotia.floatwindow.net;

import android.os.Handler;
import android.os.Message;

import com.belvotia.floatwindow.activity.AccountCenterActivityphone;
import com.belvotia.floatwindow.activity.AccountCenterActivitypwd;
import com.belvotia.floatwindow.util.Rebate;
import com.belvotia.util.Conet;
import com.belvotia.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 悬浮窗的网络请求：表单 POST 到平台，回复交给各界面的 Handler
 **/
public class HttpUtil {
	/** judgePassInvalid / judgePhoneNumberInvalid 的“通过”结果 */
	public static final String STRINGVALID = "valid";

	/** 与字符串资源 float_window_pwdmodify_succes / float_window_bond_succes 相同 */
	public static final String PWDMODIFY_SUCCES = "密码修改成功";
	public static final String BOND_SUCCES = "手机绑定成功";
	private static final String NET_ERROR = "网络连接失败，请稍后再试";

	/** 修改密码 */
	public static String changePassUrl = Conet.base + "/float/changepwd";
	/** 绑定手机：发送验证码 */
	public static String sendMsgUrl = Conet.base + "/float/phone/code";
	/** 绑定手机：提交验证码 */
	public static String bindMobileUrl = Conet.base + "/float/phone/bind";
	/** 平台币与代金券 */
	public static String platformCoinUrl = Conet.base + "/float/platformcoin";

	/**
	 * POST 表单，返回回复的文本；失败时返回 ""
	 **/
	public static String getData(String url, NameValuePair[] pairs) {
		// Created outside the try so the finally block can release its connection on every path,
		// including exceptions.
		PostMethod post = new PostMethod(url);
		try {
			HttpClient client = new HttpClient();
			// 10-second connect and 15-second read timeouts; a timeout lands in the catch and
			// yields "".
			client.getHttpConnectionManager().getParams().setConnectionTimeout(10000);
			client.getHttpConnectionManager().getParams().setSoTimeout(15000);
			// The form body is encoded as UTF-8 so Chinese values arrive intact.
			post.getParams().setContentCharset("UTF-8");
			if (pairs != null) {
				post.setRequestBody(pairs);
			}
			int code = client.executeMethod(post);
			// Any status other than 200 gives "", the same as a network failure.
			if (code != HttpStatus.SC_OK) {
				return "";
			}
			byte[] body = post.getResponseBody();
			// Always decoded as UTF-8, whatever charset the response declares.
			return body == null ? "" : new String(body, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			post.releaseConnection();
		}
	}

	public static ArrayList<Rebate> parseList(JSONArray array) {
		ArrayList<Rebate> list = new ArrayList<Rebate>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.optJSONObject(i);
			// Entries that are not objects are skipped. Missing fields become 0 through optInt,
			// and a max of 0 means no upper limit in Rebate.getRebate.
			if (obj == null) {
				continue;
			}
			list.add(new Rebate(obj.optInt("min"), obj.optInt("max"), obj.optInt("rebate")));
		}
		return list;
	}

	/**
	 * Checks run in order and the first failure is returned. For example, old "abc123" and new
	 * "abc123" pass the format check but fail the same-as-old check; new "abc124" with
	 * confirmation "abc125" fails the last check.
	 */
	public static String judgePassInvalid(String user, String newPwd, String oldPwd, String sureNewPwd) {
		if (oldPwd == null || "".equals(oldPwd)) {
			return "原密码不能为空";
		}
		if (newPwd == null || "".equals(newPwd)) {
			return "新密码不能为空";
		}
		if (!Util.checkPassWord(newPwd)) {
			return "新密码须为6-20位字母、数字或下划线";
		}
		if (newPwd.equals(oldPwd)) {
			return "新密码不能与原密码相同";
		}
		if (!newPwd.equals(sureNewPwd)) {
			return "两次输入的新密码不一致";
		}
		return STRINGVALID;
	}

	public static String judgePhoneNumberInvalid(String phone) {
		// Trimmed before both checks, so input of only spaces counts as empty.
		if (phone == null || "".equals(phone.trim())) {
			return "手机号码不能为空";
		}
		if (!Util.isMobileNO(phone.trim())) {
			return "请输入正确的手机号码";
		}
		return STRINGVALID;
	}

	public static void changePass(final String user, final String oldPwd, final String newPwd, final Handler handler) {
		new Thread() {
			public void run() {
				NameValuePair[] pairs = { new NameValuePair("uid", Conet.uid),
						new NameValuePair("username", user),
						new NameValuePair("sid", Conet.session_id),
						new NameValuePair("oldpwd", oldPwd),
						new NameValuePair("newpwd", newPwd) };
				JSONObject obj = reply(getData(changePassUrl, pairs));
				// null gives NET_ERROR; status 1 gives the fixed success text; otherwise the
				// server's msg is used, or a default when msg is absent.
				String text = obj == null ? NET_ERROR
						: obj.optInt("status") == 1 ? PWDMODIFY_SUCCES : obj.optString("msg", "密码修改失败");
				handler.obtainMessage(AccountCenterActivitypwd.HANDLER_CHANGEPWD, text).sendToTarget();
			}
		}.start();
	}

	public static void sendMsage(final String user, final String phone, final Handler handler) {
		new Thread() {
			public void run() {
				NameValuePair[] pairs = { new NameValuePair("uid", Conet.uid),
						new NameValuePair("username", user),
						new NameValuePair("sid", Conet.session_id),
						new NameValuePair("phone", phone) };
				JSONObject obj = reply(getData(sendMsgUrl, pairs));
				Message msg = handler.obtainMessage(AccountCenterActivityphone.HANDLER_BINDMOBILE_GETIDENTIFYCODE);
				// arg1 carries the outcome (1 sent, 0 failed) and obj carries the text to show, in
				// both cases.
				if (obj != null && obj.optInt("status") == 1) {
					msg.arg1 = 1;
					msg.obj = obj.optString("msg");
				} else {
					msg.arg1 = 0;
					msg.obj = obj == null ? NET_ERROR : obj.optString("msg", "验证码发送失败");
				}
				msg.sendToTarget();
			}
		}.start();
	}

	public static void bindMobile(final String user, final String phone, final String code, final Handler handler) {
		new Thread() {
			public void run() {
				NameValuePair[] pairs = { new NameValuePair("uid", Conet.uid),
						new NameValuePair("username", user),
						new NameValuePair("sid", Conet.session_id),
						new NameValuePair("phone", phone),
						new NameValuePair("code", code) };
				JSONObject obj = reply(getData(bindMobileUrl, pairs));
				String text = obj == null ? NET_ERROR
						: obj.optInt("status") == 1 ? BOND_SUCCES : obj.optString("msg", "手机绑定失败");
				handler.obtainMessage(AccountCenterActivityphone.HANDLER_BINDMOBILE, text).sendToTarget();
			}
		}.start();
	}

	public static void getPlatformCoin(final String uid, final String session, final String money, final Handler handler, final int what) {
		new Thread() {
			public void run() {
				NameValuePair[] pairs = { new NameValuePair("uid", uid),
						new NameValuePair("sid", session),
						new NameValuePair("money", money),
						new NameValuePair("game_id", Conet.gid) };
				JSONObject obj = reply(getData(platformCoinUrl, pairs));
				Map<String, String> res = new HashMap<String, String>();
				// status is preset to "0" so a missing reply reads as failure; the other keys are
				// then absent and get returns null for them.
				res.put("status", "0");
				if (obj != null) {
					res.put("status", obj.optInt("status") + "");
					// Defaults when fields are missing: rebate "10", coupon and money "0".
					// usable_coupon goes through optInt, so a missing or non-numeric value becomes
					// "0".
					res.put("rebate", obj.optString("rebate", "10"));
					res.put("usable_coupon", obj.optInt("usable_coupon") + "");
					res.put("coupon", obj.optString("coupon", "0"));
					res.put("money", obj.optString("money", "0"));
				}
				// The what code is the caller's own, unlike the other actions, which take theirs
				// from the account activities.
				handler.obtainMessage(what, res).sendToTarget();
			}
		}.start();
	}

	private static JSONObject reply(String text) {
		// Empty text means getData failed, so it is treated like unparsable JSON.
		if (text == null || "".equals(text)) {
			return null;
		}
		try {
			return new JSONObject(text);
		} catch (Exception e) {
			return null;
		}
	}
}
