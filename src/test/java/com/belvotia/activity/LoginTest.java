package com.belvotia.activity;

import static org.junit.Assert.*;

import android.widget.TextView;

import com.belvotia.biz.UserDao;
import com.belvotia.util.Conet;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stub.platform.PlatformServer;

public class LoginTest extends LoginBase {

	/** Job 2: empty fields, a wrong password, then the right one logs in to the game. */
	@Test
	public void loginReachesLua() throws Exception {
		PlatformServer.Account a = account("13800000001");
		init();
		openLogin();
		assertTrue(((TextView) v("login_tv")).getText().toString().startsWith("新服"));
		login("", "");
		toast("用户名不能为空");
		login(a.name, "");
		toast("密码不能为空");
		login(a.name, "wrong1");
		toast("用户名或密码不正确");
		login(a.name, "pass123");
		waitForLua("LOGINRESULT/zv_" + a.uid);
		waitFor(() -> floatShown());
		assertEquals("pass123", new UserDao(RuntimeEnvironment.getApplication()).find(a.name).getPassword());
	}
}
