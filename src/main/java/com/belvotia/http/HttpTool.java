package com.belvotia.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Plain HTTP requests to the platform interface.
 */
public class HttpTool {

	/** Mode 0: the parameters go in the query string of a GET. */
	public static final int GET = 0;
	/** Mode 1: the parameters go in a form-encoded POST body. */
	public static final int POST = 1;

	/**
	 * Sends the parameters to url and returns the reply text, or null when the server answers
	 * with an error status.
	 */
	public static String toSring(String url, List<NameValuePair> params, int mode)
			throws IOException, ClassNotFoundException {
		// Built once: it is the query string for GET and the body for POST. A null value is sent
		// as empty.
		StringBuilder form = new StringBuilder();
		for (NameValuePair p : params) {
			if (form.length() > 0) {
				form.append('&');
			}
			// For example, name "a b" with value "x&y" becomes "a+b=x%26y".
			form.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
					.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
		}
		HttpURLConnection conn;
		if (mode == GET) {
			// Joins with "&" when the url already carries a query.
			conn = (HttpURLConnection) new URL(url + (url.contains("?") ? "&" : "?") + form).openConnection();
			conn.setRequestMethod("GET");
		} else {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		}
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(15000);
		try {
			// The body must be written before getResponseCode, which sends the request.
			if (mode != GET) {
				OutputStream out = conn.getOutputStream();
				out.write(form.toString().getBytes("UTF-8"));
				out.close();
			}
			// Only 200 counts; any other status returns null without reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// read returns -1 at the end of the stream, which ends the loop.
			while ((n = in.read(buf)) > 0) {
				bytes.write(buf, 0, n);
			}
			in.close();
			return new String(bytes.toByteArray(), "UTF-8");
		} finally {
			// Runs even when an IOException is thrown; the exception still reaches the caller.
			conn.disconnect();
		}
	}
}
