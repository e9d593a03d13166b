/*
 * Sends form parameters through HttpUtil.getData and turns an empty reply into null for the
 * caller.
 */
package com.belvotia.pays;

import com.belvotia.floatwindow.net.HttpUtil;

import org.apache.commons.httpclient.NameValuePair;

/**
 * 向支付服务器提交表单
 */
public class Post {

	/** 以 POST 提交参数，返回服务器的应答；请求失败时返回 null */
	public static String getData(String url, NameValuePair[] data) {
		String reply = HttpUtil.getData(url, data);
		return "".equals(reply) ? null : reply;
	}
}
