package com.belvotia.pays;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpMethodParams;

/**
 * 向支付服务器提交表单
 */
public class Post {

	private static final int TIMEOUT = 15000;

	/** 以 POST 提交参数，返回服务器的应答；请求失败时返回 null */
	public static String getData(String url, NameValuePair[] data) {
		HttpClient client = new HttpClient();
		client.getHttpConnectionManager().getParams().setConnectionTimeout(TIMEOUT);
		client.getHttpConnectionManager().getParams().setSoTimeout(TIMEOUT);
		PostMethod post = new PostMethod(url);
		post.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET, "UTF-8");
		post.setRequestBody(data);
		try {
			int code = client.executeMethod(post);
			if (code != HttpStatus.SC_OK) {
				return null;
			}
			return post.getResponseBodyAsString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			post.releaseConnection();
		}
	}
}
