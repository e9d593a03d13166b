/*
 * Pins the edges of the input rules. User names: "abc_12" and an 11-digit number pass, while five
 * characters, 22 characters and Chinese characters fail. Passwords: 6 to 20 characters pass, while
 * 5, 21 and a space fail. Mobile numbers need exactly 11 digits, and a 128 prefix fails. Real
 * names: two and four Chinese characters pass, one and five fail, a name joined by a middle dot
 * passes, and a trailing dot or latin letters fail.
 */
package com.belvotia.util;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The input rules every login and account job rests on. */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	@Test
	public void inputRules() {
		assertTrue(Util.checkUserName("abc_12") && Util.checkUserName("13800000000"));
		assertFalse(Util.checkUserName("abc12") || Util.checkUserName("a234567890123456789012") || Util.checkUserName("张三丰abc"));
		assertTrue(Util.checkPassWord("abc123") && Util.checkPassWord("a2345678901234567890"));
		assertFalse(Util.checkPassWord("abc12") || Util.checkPassWord("a23456789012345678901") || Util.checkPassWord("abc 123"));
		assertTrue(Util.isMobileNO("13800000000") && Util.isMobileNO("19912345678"));
		assertFalse(Util.isMobileNO("12800000000") || Util.isMobileNO("1380000000") || Util.isMobileNO("138000000001"));
		assertTrue(Util.checkUserRealName("张三") && Util.checkUserRealName("欧阳娜娜") && Util.checkUserRealName("阿卜杜·热合曼"));
		assertFalse(Util.checkUserRealName("张") || Util.checkUserRealName("张三丰丰丰") || Util.checkUserRealName("Tom")
				|| Util.checkUserRealName("张·"));
	}
}
