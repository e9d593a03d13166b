/*
 * Drives the game's quit dialog the way the engine asks for it, and checks the recommended-games
 * list, the install of a tapped game, and the close, quit, empty-list and no-network outcomes.
 * askToQuit is the entry point for every case: it clears the static QuitDialog.dialog, starts the
 * game, initialises the SDK, requests the dialog and waits until it shows. view then looks up
 * children of that same static dialog by resource name. GameRoutes.recommended is shared platform
 * state, so the test that empties it puts the games back in a finally block.
 */
package com.belvotia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvotia.util.HorizontalListView;
import com.belvotia.util.Util;
import com.zenvenor.library.AFSDK;
import com.zenvenor.library.NoExit;

import java.io.File;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import org.cocos2dx.lua.GameTest;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.platform.GameRoutes;

public class QuitDialogTest extends GameTest {

	/** The game asks to quit (attached SDK), the way the engine does once the SDK is started. */
	private HorizontalListView askToQuit() throws Exception {
		AFSDK.isAttachSDK = true;
		// Cleared first so the wait below can only be met by the dialog this call opens, not by
		// one left showing from an earlier call.
		QuitDialog.dialog = null;
		startGame();
		AFSDK.AF_Init();
		AFSDK.AF_QuitDialog();
		waitFor(() -> QuitDialog.dialog != null && QuitDialog.dialog.isShowing());
		// The recommended games live in the dialog's child with resource id "listview", looked up
		// by name through Util.getResID.
		return (HorizontalListView) QuitDialog.dialog.findViewById(Util.getResID(game, "listview", "id"));
	}

	private View view(String id) {
		return QuitDialog.dialog.findViewById(Util.getResID(game, id, "id"));
	}

	@Test
	public void listsRecommendedGamesAndInstallsTheTappedOne() throws Exception {
		final HorizontalListView lv = askToQuit();
		// The wait ends once the adapter has laid out three items and the third item's icon holds
		// a bitmap, so the list is filled before anything is tapped.
		waitFor(() -> lv.getAdapter() != null && lv.getChildCount() == 3
				&& ((ImageView) ((ViewGroup) lv.getChildAt(2)).getChildAt(0)).getDrawable() instanceof BitmapDrawable);
		ViewGroup item = (ViewGroup) lv.getChildAt(1);
		assertEquals("山海奇缘", ((TextView) item.getChildAt(1)).getText().toString());

		// a tap on the second game; on a data connection the download waits for "继续"
		float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
		// Down and up share the down time t, and the up comes 50 ms later, so the list sees a
		// short tap at the item's centre rather than a long press.
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Advances the main looper's clock by 400 ms so delayed click handling runs and the alert
		// can appear.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("继续", ask.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		// A one-element array lets the lambda keep the intent it found.
		final Intent[] install = new Intent[1];
		// getNextStartedActivity consumes each intent it returns, so the loop skips past any
		// started activity that is not ACTION_VIEW.
		waitFor(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
				&& Intent.ACTION_VIEW.equals(install[0].getAction()));
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		File apk = new File(install[0].getData().getPath());
		assertEquals("com.zv.shanhai.apk", apk.getName());
		// More than 4096 bytes shows a real file was downloaded rather than an empty one.
		assertTrue(apk.length() > 4096);
		assertFalse(QuitDialog.dialog.isShowing());
		assertEquals("下载完成", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void closeGoesOnQuitEndsTheGameAndFailuresShowNoList() throws Exception {
		askToQuit();
		view("img_concel").performClick();
		assertFalse(QuitDialog.dialog.isShowing());
		assertFalse(game.isFinishing());

		askToQuit();
		// NoExit.exitStatus runs the click and returns the exit status it gets, which must be 0.
		Integer status = NoExit.exitStatus(() -> view("quit").performClick());
		assertEquals(Integer.valueOf(0), status);
		assertTrue(game.isFinishing());

		// the platform answers r=1: its msg is shown
		Map<String, String> games = new LinkedHashMap<String, String>(GameRoutes.recommended);
		// With no recommended games the platform answers r=1, and the test expects its message as
		// a toast.
		GameRoutes.recommended.clear();
		try {
			askToQuit();
			waitFor(() -> "暂无推荐游戏".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			GameRoutes.recommended.putAll(games);
		}

		// no network: no dialog
		QuitDialog.dialog = null;
		startGame();
		// The active network is removed after the game starts but before the SDK asks, so the quit
		// request finds no connection.
		shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		AFSDK.AF_Init();
		AFSDK.AF_QuitDialog();
		waitFor(() -> QuitDialog.dialog != null);
		// The dialog object is created but never shown; only the network toast appears.
		assertFalse(QuitDialog.dialog.isShowing());
		assertEquals("网络连接失败，请检查网络设置", ShadowToast.getTextOfLatestToast());
	}
}
