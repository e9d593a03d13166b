/*
 * Stand-in for the string utility shipped inside the Alipay SDK (utdid).
 */
package com.ta.utdid2.android.utils;

public class StringUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
