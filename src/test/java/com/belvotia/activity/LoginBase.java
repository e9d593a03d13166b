package com.belvotia.activity;

import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvotia.util.Conet;
import com.belvotia.util.Util;
import com.zenvenor.library.AFSDK;
import com.zenvenor.library.Cocos2dxSupportClass;

import java.util.List;

import org.cocos2dx.lua.GameTest;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.platform.PlatformServer;

/** Login tests: the game started and its SDK init done, then the SDK's dialogs driven as a player does. */
public abstract class LoginBase extends GameTest {

	/** Starts the game and runs the SDK init as the flash screen's end does. */
	protected void init() throws Exception {
		startGame();
		// Cleared first so the wait below sees this init's result rather than one left from an
		// earlier test.
		Conet.gameInfor = null;
		AFSDK.AF_Init();
		waitFor(() -> Conet.gameInfor != null);
	}

	/** A platform account "u<uid>" / "pass123" with this phone ("" for none). */
	protected static PlatformServer.Account account(String phone) {
		PlatformServer.Account a = new PlatformServer.Account();
		a.uid = server.nextId();
		a.name = "u" + a.uid;
		a.password = "pass123";
		a.phone = phone;
		server.accounts.put(a.name, a);
		return a;
	}

	/** A phone number no account holds. */
	protected static String phone() {
		// 139 followed by the id padded to eight digits, e.g. id 42 gives 13900000042. nextId must
		// be numeric.
		return "139" + String.format("%08d", Integer.parseInt(server.nextId()));
	}

	/** An SMS code other than this one. */
	protected static String wrong(String code) {
		// Adds one and wraps within six digits, e.g. 123456 gives 123457 and 999999 gives 000000.
		return String.format("%06d", (Integer.parseInt(code) + 1) % 1000000);
	}

	/** Lua's login call; returns once the login pager shows. */
	protected static void openLogin() throws Exception {
		Cocos2dxSupportClass.supportLoginView();
		waitFor(() -> v("load") != null);
	}

	protected static void login(String name, String password) throws Exception {
		type("name_edit", name);
		type("password_edit", password);
		tap("load");
	}

	/** The view with this id in the newest showing dialog that has one. */
	@SuppressWarnings("unchecked")
	protected static <T extends View> T v(String id) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Newest first, so a dialog on top wins over one below holding the same id. Dialogs that
		// are listed but dismissed are skipped.
		for (int i = shown.size() - 1; i >= 0; i--) {
			Dialog d = shown.get(i);
			View v = d.isShowing() ? d.findViewById(Util.getResID(d.getContext(), id, "id")) : null;
			if (v != null) {
				return (T) v;
			}
		}
		return null;
	}

	protected static void tap(String id) {
		// A missing view gives a NullPointerException here, which fails the test at the step that
		// expected it.
		v(id).performClick();
	}

	protected static String text(String id) {
		return ((TextView) v(id)).getText().toString();
	}

	protected static void type(String id, String text) {
		((TextView) v(id)).setText(text);
	}

	/** Waits for this toast, then clears the toasts so the next wait sees only new ones. */
	protected static void toast(String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		// Without the reset, a later wait for the same text would pass on this old toast.
		ShadowToast.reset();
	}

	/** True while the SDK's float button is shown. */
	protected static boolean floatShown() throws Exception {
		// The float button's PopupWindow sits in a private static field, so reflection is the only
		// way to read it.
		java.lang.reflect.Field f = com.belvotia.floatwindow.util.FloatView.class.getDeclaredField("popup");
		f.setAccessible(true);
		android.widget.PopupWindow p = (android.widget.PopupWindow) f.get(null);
		return p != null && p.isShowing();
	}

	/** Does this with no network: the SDK says so and no waiting dialog stays. */
	protected void offline(Runnable taps) throws Exception {
		ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo on = cm.getActiveNetworkInfo();
		// A null active network is what the SDK sees as offline.
		Shadows.shadowOf(cm).setActiveNetworkInfo(null);
		try {
			taps.run();
			toast("网络连接失败，请检查网络设置");
			assertFalse(waiting());
		} finally {
			// The original network info is restored even when the taps fail, so later tests are
			// online.
			Shadows.shadowOf(cm).setActiveNetworkInfo(on);
		}
	}

	/** True while the waiting dialog (a lone spinner) shows. */
	protected static boolean waiting() {
		// The waiting dialog is recognised by its first content child being a ProgressBar.
		return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
				&& ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0) instanceof ProgressBar);
	}

	protected static void waitView(String id) throws Exception {
		waitFor(() -> v(id) != null);
	}
}
