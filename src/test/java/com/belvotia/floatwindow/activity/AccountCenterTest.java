/*
 * Exercises two account-center pages reached from the float menu: changing the password and
 * binding a phone number. openCenter taps the menu entry and takes the activity it started, and
 * tapAndWaitToast clicks a button and waits until the latest toast has the expected text, so each
 * case is judged by its message alone. The cases run in order on a single page, because the
 * success case finishes that page. Each test ends by reading the result back from the platform
 * account, the client's static state and local storage.
 */
package com.belvotia.floatwindow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import com.belvotia.biz.UserDao;
import com.belvotia.floatwindow.util.FloatTest;
import com.belvotia.util.Conet;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stub.platform.PlatformServer;

public class AccountCenterTest extends FloatTest {

	private AccountCenterActivity openCenter() throws Exception {
		tapMenu(openMenu(), "float_window_layout_account_center");
		return startNext(AccountCenterActivity.class);
	}

	private static void tapAndWaitToast(TextView button, String toast) throws Exception {
		button.performClick();
		waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void changePasswordChecksEachRuleThenTheStandInAndKeepsTheNewOne() throws Exception {
		login("");
		view(openCenter(), "float_window_account_modify_pwd_textview").performClick();
		AccountCenterActivitypwd page = startNext(AccountCenterActivitypwd.class);
		// Each row holds old password, new password, confirmation and the expected toast. The
		// local checks come first: "ab1" is too short for the 6-20 rule. "wrong12" passes every
		// local rule, so its toast must come from the platform's check of the old password. The
		// success row is last because it closes the page.
		String[][] cases = { { "", "newpass1", "newpass1", "原密码不能为空" },
				{ "pass123", "", "", "新密码不能为空" },
				{ "pass123", "ab1", "ab1", "新密码须为6-20位字母、数字或下划线" },
				{ "pass123", "pass123", "pass123", "新密码不能与原密码相同" },
				{ "pass123", "newpass1", "newpass2", "两次输入的新密码不一致" },
				{ "wrong12", "newpass1", "newpass1", "原密码错误" },
				{ "pass123", "newpass1", "newpass1", "密码修改成功" } };
		for (String[] c : cases) {
			((TextView) view(page, "float_window_account_textview_account_pwd")).setText(c[0]);
			((TextView) view(page, "float_window_account_edittext_new_pwd")).setText(c[1]);
			((TextView) view(page, "float_window_account_edittext_new_pwd2")).setText(c[2]);
			tapAndWaitToast(view(page, "float_window_account_modify_pwd_btn_sure"), c[3]);
		}
		waitFor(() -> page.isFinishing());
		// The new password must reach all four stores: the platform account, Conet.user, the
		// UserDao database and the "passWord" key in "userInfor.xml".
		assertEquals("newpass1", account.password);
		assertEquals("newpass1", Conet.user.getPassword());
		assertEquals("newpass1", new UserDao(page).find(account.name).getPassword());
		assertEquals("newpass1", page.getSharedPreferences("userInfor.xml", Context.MODE_PRIVATE).getString("passWord", ""));
	}

	@Test
	public void bindPhoneSendsCodeCountsDownBindsWithTheStandInsCodeThenShowsItMasked() throws Exception {
		login("");
		AccountCenterActivity center = openCenter();
		view(center, "float_window_account_bond_phone_textview").performClick();
		AccountCenterActivityphone page = startNext(AccountCenterActivityphone.class);
		TextView phone = view(page, "float_window_account_edittext_phone_number");
		TextView code = view(page, "float_window_account_edittext_msg_identify_code");
		TextView getCode = view(page, "float_window_account_button_get_identify_code");
		TextView sure = view(page, "float_window_account_bond_phone_btn_sure");
		// Ten digits fail the local mobile-number check, so no code is requested.
		phone.setText("1381234567");
		tapAndWaitToast(getCode, "请输入正确的手机号码");
		// Registers a second account on the platform that already holds 13900001111, so a request
		// for that number is refused.
		PlatformServer.Account other = new PlatformServer.Account();
		other.uid = server.nextId();
		other.name = "other" + other.uid;
		other.phone = "13900001111";
		server.accounts.put(other.name, other);
		phone.setText("13900001111");
		tapAndWaitToast(getCode, "该手机号已绑定其他账号");
		// After a refusal no countdown starts and the button stays usable.
		assertTrue(getCode.isEnabled());
		phone.setText("13812345678");
		getCode.performClick();
		// "59s" shows the countdown started after a successful send.
		waitFor(() -> "59s".equals(getCode.getText().toString()));
		assertFalse(getCode.isEnabled());
		tapAndWaitToast(sure, "验证码不能为空");
		// The code the platform recorded for this number; the binding only succeeds with it.
		String sent = server.smsCodes.get("13812345678");
		// Picks a six-digit code that surely differs from the sent one: "111111" if the sent code
		// is "000000", else "000000".
		code.setText(sent.equals("000000") ? "111111" : "000000");
		tapAndWaitToast(sure, "验证码错误");
		code.setText(sent);
		tapAndWaitToast(sure, "手机绑定成功");
		assertEquals("13812345678", Conet.phone);
		assertEquals("13812345678", account.phone);

		view(center, "float_window_account_bond_phone_textview").performClick();
		AccountCenterActivityphone bound = startNext(AccountCenterActivityphone.class);
		// Reopened after binding, the page shows the bound number with only the first three and
		// last four digits visible.
		assertEquals("138****5678", ((TextView) view(bound, "float_window_account_edittext_phone_number")).getText().toString());
	}
}
