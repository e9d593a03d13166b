/*
 * Treats null, or any string that trim leaves empty, as empty.
 */
package org.cocos2dx.utils;

public class StringUtil {

	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}
}
