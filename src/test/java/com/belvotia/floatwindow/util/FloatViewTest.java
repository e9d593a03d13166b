/*
 * Checks the float after login: a drag moves it under the finger, release snaps it to a screen
 * edge, it hides on pause and returns with focus only while logged in. A tap opens the menu; its
 * title closes the menu and reports a back, and its close entry switches account.
 */
package com.belvotia.floatwindow.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.belvotia.activity.MainPagerActivityDialog;
import com.zenvenor.library.AFSDK;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

public class FloatViewTest extends FloatTest {

	@Test
	public void floatShowsAfterLoginDragsSnapsToEdgeHidesOnPauseAndReturnsOnFocusOnlyWhileLoggedIn() throws Exception {
		login("");
		assertEquals(0, FloatView.mPointX);
		int half = FloatView.mFloatView.getMeasuredWidth() / 2;
		touch(MotionEvent.ACTION_DOWN, 5, 5);
		touch(MotionEvent.ACTION_MOVE, 200, 300);
		// During a move the float's left edge is the finger's x minus half the float's width,
		// which centres it under the finger.
		assertEquals(200 - half, FloatView.mPointX);
		touch(MotionEvent.ACTION_UP, 200, 300);
		// Released at x=200 the float snaps to the right edge, mScreenW; released at x=100 it
		// snaps to 0.
		assertEquals(FloatView.mScreenW, FloatView.mPointX);
		touch(MotionEvent.ACTION_DOWN, 5, 5);
		touch(MotionEvent.ACTION_MOVE, 100, 300);
		touch(MotionEvent.ACTION_UP, 100, 300);
		assertEquals(0, FloatView.mPointX);
		// A drag must end without opening the menu.
		assertFalse("a drag opens no menu", ShadowDialog.getLatestDialog() instanceof MyDialog);

		gameController.pause();
		ShadowLooper.idleMainLooper();
		assertFalse(floatShowing());
		gameController.resume().windowFocusChanged(true);
		waitFor(() -> floatShowing());

		AFSDK.AF_SwitchAccount();
		waitFor(() -> !floatShowing());
		// After switching account, losing and regaining focus must not bring the float back.
		gameController.windowFocusChanged(false).windowFocusChanged(true);
		ShadowLooper.idleMainLooper();
		assertFalse("logged out: focus keeps it hidden", floatShowing());
	}

	@Test
	public void tapOpensMenuAndItsTitleClosesItReportingBack() throws Exception {
		login("");
		final boolean[] back = new boolean[1];
		FloatView.keyBackListener = isBack -> back[0] = isBack;
		MyDialog menu = openMenu();
		tapMenu(menu, "float_window_title");
		assertFalse(menu.isShowing());
		assertTrue(back[0]);
	}

	@Test
	public void switchAccountFromMenuTellsLuaHidesFloatAndOpensLogin() throws Exception {
		login("");
		tapMenu(openMenu(), "float_window_layout_close");
		// The switch reaches Lua as a ToGame_ChangeAccount call before the float hides and the
		// login dialog opens.
		waitForLua("ToGame_ChangeAccount/");
		waitFor(() -> !floatShowing());
		assertTrue(ShadowDialog.getLatestDialog() instanceof MainPagerActivityDialog);
	}
}
