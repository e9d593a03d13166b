/*
 * Holds one static helper that formats the current local time to the second, with a new
 * SimpleDateFormat on each call.
 */
package com.belvotia.floatwindow.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Const {

	/** 以当前时间命名截图，如 20190102_030405 */
	public static String dateFormat() {
		return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
	}
}
