package com.belvotia.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * The platform's reply encoding: Base64 of the UTF-8 text.
 */
public class ParseData {

	/** Undoes the reply encoding; a reply that is not Base64 is handed back as it came. */
	public static String deciphering(String data) {
		try {
			// data must not be null. Text that happens to be valid Base64 is decoded too, even if
			// it was meant as plain text.
			return new String(Base64.decode(data.trim(), Base64.DEFAULT), "UTF-8");
		} catch (IllegalArgumentException e) {
			// Android's Base64 throws this on bad input; the text is then used as it came.
			return data;
		} catch (UnsupportedEncodingException e) {
			return data;
		}
	}
}
