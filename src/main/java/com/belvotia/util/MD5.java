package com.belvotia.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as lowercase hex, for the platform's signatures.
 */
public class MD5 {

	/** The MD5 of the UTF-8 bytes of text, 32 lowercase hex digits. */
	public static String getMD5(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// b & 0xff keeps the byte non-negative, and %02x pads it, e.g. 0x0a gives "0a", so the
			// result is always 32 digits.
			byte[] digest = md.digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// MD5 and UTF-8 are always present on the platform, so these only turn checked
			// exceptions into unchecked ones.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A fresh key: the MD5 of the current time in nanoseconds and milliseconds. */
	public static String Stringmd5() {
		// Takes no input; it depends only on the two clocks at the moment of the call.
		return getMD5(System.currentTimeMillis() + "_" + System.nanoTime());
	}
}
