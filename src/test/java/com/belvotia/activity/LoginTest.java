/*
 * Drives the SDK's login, register, password and real-name dialogs end to end against the stub
 * platform server, using LoginBase's tap, type and toast helpers. Most tests create their accounts
 * on the server before init, then check what the player sees, what the server records, what
 * UserDao keeps locally and which LOGINRESULT message reaches Lua. Replaced server routes and
 * LoginRoutes.verify are put back in finally blocks, so later tests see the normal stub.
 */
package com.belvotia.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.belvotia.bean.User;
import com.belvotia.biz.UserDao;
import com.belvotia.util.Conet;
import com.belvotia.util.Util;

import java.util.Base64;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.platform.LoginRoutes;
import stub.platform.PlatformServer;

public class LoginTest extends LoginBase {

	/**
	 * A fresh DAO over the test application's storage, used to read what the SDK saved.
	 */
	private static UserDao dao() {
		return new UserDao(RuntimeEnvironment.getApplication());
	}

	/** Job 2: the notice, empty fields, a wrong password, then the right one logs in to the game. */
	@Test
	public void loginReachesLua() throws Exception {
		// The account has a phone, so the test expects no bind-phone prompt and waits for the Lua
		// result directly.
		PlatformServer.Account a = account(phone());
		init();
		openLogin();
		// The pager text begins with the notice the stub serves.
		assertTrue(text("login_tv").startsWith(LoginRoutes.notice));
		login("", "");
		toast("用户名不能为空");
		login(a.name, "");
		toast("密码不能为空");
		login(a.name, "wrong1");
		toast("用户名或密码不正确");
		login(a.name, "pass123");
		// On success the Lua bridge receives LOGINRESULT/zv_ followed by the platform uid.
		waitForLua("LOGINRESULT/zv_" + a.uid);
		waitFor(() -> floatShown());
		// Remember-password stays on unless unchecked, so the local store keeps the password.
		assertEquals("pass123", dao().find(a.name).getPassword());
	}

	/** Job 3: the drop-down lists the stored accounts, the eye, remember-password. */
	@Test
	public void savedAccounts() throws Exception {
		PlatformServer.Account a = account(phone()), b = account(phone());
		init();
		// a logs in before b, which fixes the drop-down order checked below.
		for (PlatformServer.Account x : new PlatformServer.Account[] { a, b }) {
			openLogin();
			login(x.name, "pass123");
			waitForLua("LOGINRESULT/zv_" + x.uid);
		}
		openLogin();
		tap("xiala_img");
		ShadowAlertDialog list = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// The most recent login is listed first.
		assertArrayEquals(new CharSequence[] { b.name, a.name }, list.getItems());
		// Picking the second item fills both fields with a's stored name and password.
		list.clickOnItem(1);
		assertEquals(a.name, text("name_edit"));
		assertEquals("pass123", text("password_edit"));
		EditText pw = v("password_edit");
		// Each tap on the eye switches between plain text and the password transformation.
		tap("ledi_login_close_eye");
		assertFalse(pw.getTransformationMethod() instanceof PasswordTransformationMethod);
		tap("ledi_login_close_eye");
		assertTrue(pw.getTransformationMethod() instanceof PasswordTransformationMethod);
		((CheckBox) v("landing_remember_password")).setChecked(false);
		// With remember-password unchecked, reopening keeps the name but leaves the password field
		// empty.
		openLogin();
		assertEquals(a.name, text("name_edit"));
		assertEquals("", text("password_edit"));
	}

	/** Jobs 4 and 10: each register rule, the agreement page, a taken name, then a new account. */
	@Test
	public void registerAccount() throws Exception {
		// No phone; only its name matters, for the taken-name rule.
		PlatformServer.Account taken = account("");
		init();
		openLogin();
		tap("zhuce_btn_user");
		tap("landing_getback_xieyi");
		// The agreement page loads Conet.login_userxieyi into its WebView.
		assertEquals(Conet.login_userxieyi, shadowOf((android.webkit.WebView) v("agreement_webview")).getLastLoadedUrl());
		tap("agreement_sure");
		// Each row is a name, a password and the expected toast, tried in order on one register
		// page; waiting for each toast also clears it before the next row.
		String[][] rules = { { "", "abc123", "用户名不能为空" }, { "abcdef", "", "密码不能为空" },
				{ "ab", "abc123", "用户名格式不正确" }, { "abcdef", "abcdef", "用户名与密码不能一致" },
				{ "abcdef", "abc12", "密码长度必须大于6位" }, { "abcdef", "abc-123", "密码长度必须大于6位,小于20位" },
				{ taken.name, "abc123", "该用户名已被注册" } };
		for (String[] r : rules) {
			register(r[0], r[1]);
			toast(r[2]);
		}
		// The register page's agree box shares the landing_remember_password id with the login
		// pager's box, so it is found from the register button's parent rather than through v,
		// which returns the first match in the newest dialog.
		View page = (View) v("register_btn").getParent();
		CheckBox agree = page.findViewById(Util.getResID(page.getContext(), "landing_remember_password", "id"));
		agree.setChecked(false);
		register("abcdef", "abc123");
		toast("请选中用户协议");
		agree.setChecked(true);
		String name = "reg" + server.nextId();
		// The offline try must leave the name free, because the same name is registered right
		// after.
		offline(() -> register(name, "abc123"));
		register(name, "abc123");
		// A new account has no phone, so the bind prompt appears and is dismissed.
		waitView("declare_phone_quit");
		tap("declare_phone_quit");
		PlatformServer.Account a = server.accounts.get(name);
		waitForLua("LOGINRESULT/zv_" + a.uid);
		// The uid the server issued is the one stored locally.
		assertEquals(a.uid, dao().find(name).getUid());
	}

	private static void register(String name, String password) {
		type("register_name_edit", name);
		type("register_password_edit", password);
		tap("register_btn");
	}

	/** Job 5: quick register logs in with the platform's name; the next tap reuses it. */
	@Test
	public void quickRegister() throws Exception {
		// Counted up front; the end asserts exactly one more quick-register request.
		long quick = quickRequests();
		init();
		// Two rounds: the first creates the quick account, the second reuses the stored one
		// without asking the server again.
		for (int i = 0; i < 2; i++) {
			openLogin();
			tap("register");
			waitView("declare_phone_qiut_img");
			tap("declare_phone_qiut_img");
			waitForLua("LOGINRESULT/zv_" + Conet.uid);
		}
		User q = dao().findAll().get(0);
		// isQuick 1 marks the stored quick account; its password matches the server's and both
		// logins are counted.
		assertEquals(1, q.getIsQuick());
		assertEquals(server.accounts.get(q.getUsername()).password, q.getPassword());
		assertEquals(2, q.getLoginCount());
		assertEquals(quick + 1, quickRequests());
	}

	private static long quickRequests() {
		// Quick registration is the /sdk/terrace request carrying g=qr.
		return server.requests.stream().filter(r -> r.startsWith("/sdk/terrace?") && r.contains("g=qr")).count();
	}

	/** Job 6: a registered phone is refused; a wrong code fails; the issued one registers and logs in. */
	@Test
	public void registerByPhone() throws Exception {
		PlatformServer.Account old = account(phone());
		init();
		openLogin();
		tap("zhuce_btn_user");
		tap("landing_phone_zhuche");
		type("phone_name_edit", old.phone);
		// The phone already held by old is refused before any code is issued.
		tap("bind_phone_yanzheng");
		toast("手机号已注册");
		String p = phone();
		type("phone_name_edit", p);
		tap("bind_phone_yanzheng");
		// Once a code is sent the button is disabled and its text begins with 请等待.
		waitFor(() -> !v("bind_phone_yanzheng").isEnabled() && text("bind_phone_yanzheng").startsWith("请等待"));
		type("register_password_edit", "abc123");
		// wrong shifts the code by one and wraps at a million: 123456 becomes 123457, 999999
		// becomes 000000.
		type("phone_name_edit_pass", wrong(server.smsCodes.get(p)));
		tap("register_sure");
		toast("注册失败，请稍后再试");
		type("phone_name_edit_pass", server.smsCodes.get(p));
		// The offline attempt must not use up the code, since the same code succeeds right after.
		offline(() -> tap("register_sure"));
		tap("register_sure");
		// A phone registration stores the account under the phone number.
		waitFor(() -> server.accounts.containsKey(p));
		waitForLua("LOGINRESULT/zv_" + server.accounts.get(p).uid);
	}

	/** Job 7: a code by name and phone; a wrong code fails; the right one changes the password. */
	@Test
	public void retrievePassword() throws Exception {
		PlatformServer.Account a = account(phone());
		init();
		openLogin();
		tap("landing_getback_password");
		type("ledi_identify_username_input_et", a.name);
		type("ledi_identify_get_et", a.phone);
		tap("ledi_identify_get_btn");
		waitFor(() -> server.smsCodes.containsKey(a.phone));
		type("ledi_identify_input_et", wrong(server.smsCodes.get(a.phone)));
		type("ledi_new_password_input_et", "newpass1");
		// route returns the handler it replaced; an empty reply to the submit makes this try fail,
		// and finally restores the saved handler.
		PlatformServer.Route submit = server.route("/sdk/retrieve/submit", p -> "");
		try {
			tap("ledi_identify_submit");
			toast("修改失败，请重新修改！");
		} finally {
			server.route("/sdk/retrieve/submit", submit);
		}
		// Against the real handler the wrong code gives the same failure toast.
		tap("ledi_identify_submit");
		toast("修改失败，请重新修改！");
		type("ledi_identify_input_et", server.smsCodes.get(a.phone));
		tap("ledi_identify_submit");
		toast("密码修改成功，请重新登录！");
		// The server account and the local store both hold the new password, the game activity
		// stays open, and the login pager shows the new password filled in.
		assertEquals("newpass1", a.password);
		assertEquals("newpass1", dao().find(a.name).getPassword());
		assertFalse(game.isFinishing());
		assertEquals("newpass1", text("password_edit"));
	}

	/** Job 8: verify == 1 and no record: a bad name, an id the platform refuses, then a good pair with a minority name. */
	@Test
	public void realNameAtLogin() throws Exception {
		PlatformServer.Account a = account(phone());
		// verify is 1 only while init runs, yet the later login still asks for the real name, so
		// the SDK keeps what init gave it.
		LoginRoutes.verify = 1;
		try {
			init();
		} finally {
			LoginRoutes.verify = 0;
		}
		openLogin();
		login(a.name, "pass123");
		waitView("pay_realname_yes2");
		type("pay_realname", "Tom");
		type("pay_realname2", "11010519491231002X");
		tap("pay_realname_yes2");
		toast("请输入正确的姓名！");
		type("pay_realname", "张三");
		type("pay_realname2", "1101051949123100");
		tap("pay_realname_yes2");
		toast("身份证号码验证失败，请重新尝试！");
		// A name with a middle dot is accepted, and the server records it as realName.
		type("pay_realname", "买买提·艾力");
		type("pay_realname2", "11010519491231002X");
		tap("pay_realname_yes2");
		waitForLua("LOGINRESULT/zv_" + a.uid);
		assertEquals("买买提·艾力", a.realName);
	}

	/** Jobs 2, 4 and 8: a real-name check that can't be read is reported, after login and after registering. */
	@Test
	public void realNameCheckFailure() throws Exception {
		PlatformServer.Account a = account(phone());
		// An empty reply to the real-name check is reported after login and after registering,
		// each path with its own toast text.
		PlatformServer.Route check = server.route("/sdk/realname/check", p -> "");
		try {
			init();
			openLogin();
			login(a.name, "pass123");
			toast("身份证号码验证失败，请重新尝试！");
			openLogin();
			tap("zhuce_btn_user");
			register("reg" + server.nextId(), "abc123");
			toast("身份证号码验证失败，请从新尝试！");
		} finally {
			server.route("/sdk/realname/check", check);
		}
	}

	/** Jobs 2, 5 and 8: unreadable login and quick-register replies end the wait with a message; a login reply with no phone passes the real-name check. */
	@Test
	public void loginReplyFaults() throws Exception {
		PlatformServer.Account a = account(phone());
		// Empty replies on the g=l and g=qr routes make both replies unreadable; the saved
		// handlers are restored in finally.
		PlatformServer.Route l = server.route("/sdk/terrace", "l", p -> "");
		PlatformServer.Route qr = server.route("/sdk/terrace", "qr", p -> "");
		try {
			LoginRoutes.verify = 1;
			init();
			LoginRoutes.verify = 0;
			openLogin();
			login(a.name, "pass123");
			// An unreadable login reply ends in the network toast and leaves no spinner.
			toast("网络连接异常");
			assertFalse(waiting());
			tap("register");
			toast("注册失败，请稍后");
			assertFalse(waiting());
			// The login route now wraps the saved handler: its Base64 reply is decoded as UTF-8
			// JSON, mobile is removed and the result is re-encoded with PlatformServer.encode.
			server.route("/sdk/terrace", "l", p -> {
				JSONObject r = new JSONObject(new String(Base64.getDecoder().decode((String) l.handle(p)), "UTF-8"));
				r.remove("mobile");
				return PlatformServer.encode(r.toString());
			});
			// mobileNum is static and an earlier login may have set it; nulling it makes the reply
			// the only source of a phone.
			java.lang.reflect.Field mobile = LoginFragment.class.getDeclaredField("mobileNum"); // as in a new process
			mobile.setAccessible(true);
			mobile.set(null, null);
			login(a.name, "pass123");
			// With verify from init and no phone in the reply, the real-name dialog comes up, then
			// the bind-phone prompt.
			waitView("pay_realname_yes2");
			type("pay_realname", "张三");
			type("pay_realname2", "11010519491231002X");
			tap("pay_realname_yes2");
			waitView("declare_phone_sure");
		} finally {
			LoginRoutes.verify = 0;
			server.route("/sdk/terrace", "l", l);
			server.route("/sdk/terrace", "qr", qr);
		}
	}

	/** Job 9: after login with no phone, a wrong code fails; the issued one binds it and logs in. */
	@Test
	public void bindPhoneAfterLogin() throws Exception {
		PlatformServer.Account a = account("");
		String p = phone();
		init();
		// Round 0 submits a wrong code and expects the bind failure; round 1 logs in again and
		// submits the issued code.
		for (int ok = 0; ok < 2; ok++) {
			openLogin();
			login(a.name, "pass123");
			waitView("declare_phone_sure");
			tap("declare_phone_sure");
			type("phone_name_edit", p);
			// Dropping the old code lets the wait below see only the one this tap issues.
			server.smsCodes.remove(p);
			tap("bind_phone_yanzheng");
			waitFor(() -> server.smsCodes.containsKey(p));
			String code = server.smsCodes.get(p);
			type("phone_name_edit_pass", ok == 1 ? code : wrong(code));
			tap("bind_phone_sure");
			if (ok == 0) {
				toast("绑定失败");
			}
		}
		// After the successful bind, both Conet and the server account hold the new phone.
		waitForLua("LOGINRESULT/zv_" + a.uid);
		assertEquals(p, Conet.phone);
		assertEquals(p, a.phone);
	}
}
