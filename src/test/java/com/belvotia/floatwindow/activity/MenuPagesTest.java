/*
 * Opens pages from the float menu after a login and checks each of them: the real-name form's
 * input checks and its masked record, the service and more-games web pages carrying the game id,
 * the platform-coin page with wallet data or a failure, and the screenshot preview with its sound.
 * Each test starts from login("") and reaches its page either through tapMenu and startNext or by
 * building the activity directly. Platform wallet and session data are set before a page opens,
 * because the page queries them when it starts.
 */
package com.belvotia.floatwindow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvotia.activity.RealName;
import com.belvotia.activity.RealNameSure;
import com.belvotia.floatwindow.util.FloatTest;
import com.belvotia.util.Conet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import stub.platform.FloatRoutes;

public class MenuPagesTest extends FloatTest {

	@Test
	public void realNameEntryChecksFieldsAndTheStandInThenShowsTheRecordMasked() throws Exception {
		login("");
		tapMenu(openMenu(), "float_window_layout_forum");
		// Assigned inside the lambda, which is why realName is a field; the wait retries startNext
		// until the activity has started.
		waitFor(() -> (realName = startNext(RealName.class)) != null);
		// Rows are name, ID number and expected toast: a latin name and a 17-character ID are
		// rejected before the valid pair is accepted.
		String[][] cases = { { "", "11010519491231002X", "姓名或身份证不能为空！" },
				{ "zhang3", "11010519491231002X", "请输入正确的姓名！" },
				{ "张三", "11010519491231002", "身份证号有误，请从新输入！" },
				{ "张三", "11010519491231002X", "验证成功！" } };
		for (String[] c : cases) {
			((TextView) view(realName, "realname_name")).setText(c[0]);
			((TextView) view(realName, "realname_name2")).setText(c[1]);
			view(realName, "realname_name_sure").performClick();
			waitFor(() -> c[2].equals(ShadowToast.getTextOfLatestToast()));
		}
		assertTrue(realName.isFinishing());
		assertEquals("张三", account.realName);
		assertEquals("11010519491231002X", account.idCard);

		// The same menu entry now opens RealNameSure, because the account has a record.
		tapMenu(openMenu(), "float_window_layout_forum");
		RealNameSure[] sure = new RealNameSure[1];
		waitFor(() -> (sure[0] = startNext(RealNameSure.class)) != null);
		assertEquals("张三", ((TextView) view(sure[0], "realname_name")).getText().toString());
		// The 18-character ID shows only its first and last characters.
		assertEquals("1****************X", ((TextView) view(sure[0], "realname_name2")).getText().toString());
	}

	/**
	 * A field rather than a local, so that the lambda in the test can assign it.
	 */
	private RealName realName;

	@Test
	public void serviceAndMoreGamesOpenTheirPagesWithTheGameId() throws Exception {
		login("");
		tapMenu(openMenu(), "float_window_layout_custom_service");
		WebView service = view(startNext(ServiceActivity.class), "webview2");
		// Both pages load a URL that ends with the same game id parameter.
		assertTrue(shadowOf(service).getLastLoadedUrl().endsWith("gid=44755"));
		tapMenu(openMenu(), "float_window_layout_more_games");
		WebView games = view(startNext(MoreGamesActivity.class), "float_window_webview_moregames");
		assertTrue(shadowOf(games).getLastLoadedUrl().endsWith("gid=44755"));
	}

	@Test
	public void platformCoinShowsTheUsersCoinsAndCouponsOrAFailureWhenTheSessionIsGone() throws Exception {
		login("");
		// Zeroed so that the shown "320" can only come from the platform wallet query.
		Conet.money = 0;
		FloatRoutes.Wallet wallet = FloatRoutes.wallet(account.uid);
		wallet.coins = 320;
		// Two coupons are added; the page must show "10" for its coupon field and count one of
		// them as usable.
		wallet.coupons.add(new int[] { 10, 0 });
		wallet.coupons.add(new int[] { 50, 600 });
		tapMenu(openMenu(), "float_window_layout_screen_shot");
		PlatformCoinActivity page = startNext(PlatformCoinActivity.class);
		TextView coins = view(page, "float_window_platformcoin_money");
		waitFor(() -> "320".equals(coins.getText().toString()));
		assertEquals("10", ((TextView) view(page, "float_window_platformcoin_coupon")).getText().toString());
		assertEquals("1", ((TextView) view(page, "float_window_platformcoin_usable_coupon")).getText().toString());

		// With the session removed the query fails, and a freshly built page shows the failure
		// text instead of a balance.
		server.sessions.remove(Conet.session_id);
		TextView failed = view(Robolectric.buildActivity(PlatformCoinActivity.class).setup().get(), "float_window_platformcoin_money");
		waitFor(() -> "平台币查询失败，请重新登录".equals(failed.getText().toString()));
	}

	@Test
	public void screenshotPreviewShowsTheGameScreenAndPlaysTheSound() throws Exception {
		login("");
		MediaPlayer[] player = new MediaPlayer[1];
		// Every media source reports a 200 ms duration with no preparation delay, so the shadow
		// player can prepare and start at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
		// Keeps the player the activity creates, so the test can check that it is playing.
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = mp);
		ScreenShotActivity shot = Robolectric.buildActivity(ScreenShotActivity.class).setup().get();
		BitmapDrawable image = (BitmapDrawable) ((ImageView) view(shot, "float_window_screenshot_image")).getDrawable();
		// The preview bitmap is as wide as the game's decor view, so it is a capture of the game
		// window.
		assertEquals(game.getWindow().getDecorView().getWidth(), image.getBitmap().getWidth());
		assertTrue(player[0].isPlaying());
		DemoFloatWindowActivity demo = Robolectric.buildActivity(DemoFloatWindowActivity.class).setup().get();
		// The demo activity's content view holds exactly one child.
		assertEquals(1, ((ViewGroup) demo.findViewById(android.R.id.content)).getChildCount());
	}
}
