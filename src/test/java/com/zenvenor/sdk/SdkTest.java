/*
 * Runs the SDK's platform jobs end to end against the local platform server, whose routes and
 * recorded state are kept in LoginRoutes. The inherited helpers (account, init, openLogin, login,
 * toast, v, floatShown) are called in that order to reach a logged-in state. The tests then watch
 * Lua messages, preferences, Conet's static fields and the server's records. The local idle moves
 * the main looper's clock forward by 200 ms and returns true, so it can sit inside a waitFor
 * condition and let delayed retries run.
 */
package com.zenvenor.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.belvotia.activity.LoginBase;
import com.belvotia.service.NotificationService;
import com.belvotia.util.Conet;
import com.belvotia.util.Util;
import com.zenvenor.library.AFSDK;
import com.zenvenor.library.Cocos2dxSupportActivity;
import com.zenvenor.library.MobileInfo;

import java.time.Duration;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.platform.LoginRoutes;
import stub.platform.PlatformServer;

public class SdkTest extends LoginBase {

	/** Job 1: the flash screen's end runs AF_Init; an unknown game retries, then the game info closes it. */
	@Test
	public void initClosesFlashScreen() throws Exception {
		startGame();
		// An id the server does not know, so the first init fails and shows the retry toast.
		AFSDK.getInstance().setValue("Game_Id", "1");
		Cocos2dxSupportActivity flash = startNext(Cocos2dxSupportActivity.class);
		waitFor(() -> idle() && "SDK初始化失败, 重试".equals(ShadowToast.getTextOfLatestToast()));
		// With the known id the next retry succeeds and closes the flash screen.
		AFSDK.getInstance().setValue("Game_Id", LoginRoutes.GAME_ID);
		waitFor(() -> idle() && flash.isFinishing());
		assertEquals("1001", Conet.qid);
		assertEquals(LoginRoutes.currency, Conet.gameInfor.getCurrency());
		assertTrue(Conet.gamedata.contains(LoginRoutes.GAME_ID));
		// The server in time records the device under the game id.
		waitFor(() -> LoginRoutes.GAME_ID.equals(LoginRoutes.devices.get(Conet.imei2)));
	}

	/** Job 1: a reply that can't be read, then one without the game's data, fail init; it retries and the flash screen stays. */
	@Test
	public void initFailuresRetry() throws Exception {
		// Keeps the original handler to put back in finally; meanwhile the route answers with
		// encoded HTML, which init cannot read.
		PlatformServer.Route get = server.route("/sdk/terrace", "get", p -> PlatformServer.encode("<html>"));
		Cocos2dxSupportActivity flash;
		try {
			startGame();
			flash = startNext(Cocos2dxSupportActivity.class);
			waitFor(() -> idle() && "SDK初始化失败, 重试".equals(ShadowToast.getTextOfLatestToast()));
			// A marker value, so the wait below notices when init stores the data-less reply as
			// empty.
			Conet.gamedata = "-";
			server.route("/sdk/terrace", "get", p -> PlatformServer.encode(new JSONObject().put("r", 0)
					.put("data", new JSONObject().put("verify", 0).put("pay_verify", 2)).toString()));
			waitFor(() -> idle() && Conet.gamedata.isEmpty());
			// Ten rounds, each sleeping 50 ms and moving the looper 200 ms, give a late success
			// time to close the screen if it wrongly would.
			for (int i = 0; i < 10; i++) {
				Thread.sleep(50);
				idle();
			}
			assertFalse(flash.isFinishing());
		} finally {
			server.route("/sdk/terrace", "get", get);
		}
		// With the route restored, a retry succeeds and the screen closes.
		waitFor(() -> idle() && flash.isFinishing());
	}

	private static boolean idle() {
		// Moving the clock lets delayed retry messages run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		return true;
	}

	private PlatformServer.Account loggedIn() throws Exception {
		PlatformServer.Account a = account(phone());
		init();
		openLogin();
		login(a.name, "pass123");
		return a;
	}

	/** Job 11: session check, enter game (device and role reports), user center, then switch account. */
	@Test
	public void sessionEnterGameAndSwitch() throws Exception {
		PlatformServer.Account a = loggedIn();
		// The login result carries the uid with a zv_ prefix.
		waitForLua("LOGINRESULT/zv_" + a.uid);
		AFSDK.AF_CheckSessionValid();
		waitForLua("SESSIONRESULT/true");
		String[][] role = { { "Game_Server_Id", "7" }, { "Game_Server_Name", "一区" }, { "Game_Role_Name", "凯撒" },
				{ "Game_Role_Level", "12" }, { "Game_Role_Vip_Level", "3" }, { "Game_Role_Money_NUM", "500" } };
		for (String[] kv : role) {
			AFSDK.getInstance().setValue(kv[0], kv[1]);
		}
		AFSDK.AF_OnEnterGame();
		// The device report is keyed zv_, then the server id 7, then the uid.
		waitFor(() -> LoginRoutes.roles.containsKey(a.uid) && LoginRoutes.imeiReports.containsKey("zv_7_" + a.uid));
		Map<String, String> r = LoginRoutes.roles.get(a.uid);
		// The role fields are joined into one string, so a mismatch shows all of them.
		assertEquals("凯撒/12/一区/3/500", r.get("roleName") + "/" + r.get("roleLevel") + "/" + r.get("sName") + "/"
				+ r.get("vip") + "/" + r.get("yuanbao"));
		AFSDK.AF_EnterUserCenter();
		toast("请通过浮标进行操作");
		// Drops the session on the server, so the next check reports false.
		server.sessions.values().remove(a.uid);
		AFSDK.AF_CheckSessionValid();
		waitForLua("SESSIONRESULT/false");
		AFSDK.AF_SwitchAccount();
		// Switching hides the float and shows the load view, and the stored uid is cleared.
		waitFor(() -> !floatShown() && v("load") != null);
		assertEquals("", AFSDK.getInstance().getValue("Game_Sdk_Uid"));
	}

	/** Job 12: a device first seen with another build's codes: login is refused; its own build logs in. */
	@Test
	public void machineCodeOfOtherBuild() throws Exception {
		PlatformServer.Account a = account(phone());
		startGame();
		// Set to true so that the first init clearing it can be seen.
		MobileInfo.isPlatformChange = true;
		AFSDK.AF_Init();
		waitFor(() -> !MobileInfo.isPlatformChange);
		// Every known device now carries another build's codes, so init sets the flag again.
		LoginRoutes.machines.replaceAll((imei, codes) -> "2001/1");
		AFSDK.AF_Init();
		waitFor(() -> MobileInfo.isPlatformChange);
		openLogin();
		login(a.name, "pass123");
		toast("请使用第一次登录游戏的应用登录");
		// The refused login sent no result to Lua.
		assertFalse(Cocos2dxLuaJavaBridge.messages().contains("LOGINRESULT/zv_" + a.uid));
		// With no codes recorded, the device is accepted again.
		LoginRoutes.machines.clear();
		AFSDK.AF_Init();
		waitFor(() -> !MobileInfo.isPlatformChange);
		openLogin();
		login(a.name, "pass123");
		waitForLua("LOGINRESULT/zv_" + a.uid);
	}

	/** Job 13: init starts NotificationService; it asks g=msg with its saved time and posts the notice. */
	@Test
	public void noticeFromInit() throws Exception {
		init();
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(NotificationService.class.getName(), i.getComponent().getClassName());
		// A notice: title, text, a time later than the saved one, and an empty fourth field.
		String[] n = { "双倍经验", "今晚20:00双倍经验", "1900000000", "" };
		LoginRoutes.notices.add(n);
		try {
			Context app = RuntimeEnvironment.getApplication();
			// The saved time is sent with the request; after the notice is posted it is replaced
			// by the notice's time.
			app.getSharedPreferences("notice_time", 0).edit().putString("time", "1600000000").commit();
			Robolectric.buildService(NotificationService.class, i).create();
			NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
			waitFor(() -> shadowOf(nm).size() == 1);
			Notification note = shadowOf(nm).getAllNotifications().get(0);
			assertEquals("双倍经验", note.tickerText);
			assertEquals(Util.getResID(app, "ledi_notification", "layout"), note.contentView.getLayoutId());
			assertEquals("1900000000", app.getSharedPreferences("notice_time", 0).getString("time", ""));
			assertTrue(server.requests.stream().anyMatch(r -> r.contains("g=msg") && r.contains("time=1600000000")));
		} finally {
			// The notices list is static and shared, so this entry is removed for the other tests.
			LoginRoutes.notices.remove(n);
		}
	}
}
