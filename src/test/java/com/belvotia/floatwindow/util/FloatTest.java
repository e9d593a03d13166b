/*
 * Base for float-window tests. login builds a fresh game activity, registers an account and a
 * session on the platform server, fills the client's static login fields, saves the user and
 * reports the login back, then waits for the float popup. touch, openMenu and tapMenu work on the
 * static FloatView fields, so login must run before them.
 */
package com.belvotia.floatwindow.util;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.belvotia.bean.User;
import com.belvotia.util.Conet;
import com.belvotia.util.Operate;
import com.belvotia.util.Util;
import com.zenvenor.library.AFSDK;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.GameTest;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stub.platform.PlatformServer;

/** Float tests: the game started as Lua starts it, then a login as the login screen ends one. */
public abstract class FloatTest extends GameTest {
	protected ActivityController<AppActivity> gameController;
	protected PlatformServer.Account account;

	/** The game with an account logged in (password "pass123", the given phone): the SDK shows the float. */
	protected void login(String phone) throws Exception {
		// Destroys any float left by an earlier login, so the wait at the end sees the float shown
		// for this one.
		FloatView.destoryFloatView(null);
		// The controller is kept so tests can pause, resume and change window focus on the game.
		gameController = Robolectric.buildActivity(AppActivity.class).setup();
		game = gameController.get();
		AFSDK.AF_Init();
		account = new PlatformServer.Account();
		account.uid = server.nextId();
		account.name = "float" + account.uid;
		account.password = "pass123";
		account.phone = phone;
		server.accounts.put(account.name, account);
		// The session key "s" plus the uid maps to the uid on the server and matches
		// Conet.session_id, so platform queries made with it succeed.
		server.sessions.put("s" + account.uid, account.uid);
		Conet.uid = account.uid;
		Conet.session_id = "s" + account.uid;
		Conet.phone = phone;
		Conet.userName = account.name;
		Util.saveUserInfor(new User(account.uid, account.name, "pass123", account.name, 0, 0, 1, "", 1, phone), game);
		// Reporting the login back is what makes the SDK show the float.
		Operate.backListener.loginReback(Conet.session_id, Conet.uid);
		waitFor(() -> floatShowing());
	}

	protected static boolean floatShowing() {
		return FloatView.popup != null && FloatView.popup.isShowing();
	}

	protected static void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		FloatView.mFloatView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
		// Runs what the touch posted to the main looper before the next event is sent.
		ShadowLooper.idleMainLooper();
	}

	/** Taps the float and returns the menu it opens. */
	protected static MyDialog openMenu() throws Exception {
		// A down and an up at the same point with no move in between count as a tap, which opens
		// the menu.
		touch(MotionEvent.ACTION_DOWN, 5, 5);
		touch(MotionEvent.ACTION_UP, 5, 5);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof MyDialog && ShadowDialog.getLatestDialog().isShowing());
		return (MyDialog) ShadowDialog.getLatestDialog();
	}

	@SuppressWarnings("unchecked")
	protected static <T extends View> T view(Activity a, String id) {
		return (T) a.findViewById(Util.getResID(a, id, "id"));
	}

	/** Taps the menu entry with this id. */
	protected static void tapMenu(MyDialog menu, String id) {
		View v = menu.findViewById(Util.getResID(menu.getContext(), id, "id"));
		// checkedPerformClick throws if the entry is not visible and enabled, so a hidden entry
		// fails the test instead of being clicked silently.
		shadowOf(v).checkedPerformClick();
	}
}
