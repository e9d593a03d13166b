/*
 * Drives the game's support layer through Robolectric: the quit and login dialogs, the in-game web
 * page, the update flow from dialog through DownloadManager to the install intent, reading the
 * settings asset, local push alarms and notifications, and screen-related values. Each test starts
 * AppActivity with the inherited startGame, drains the main looper with idle, then reads results
 * from Robolectric shadows: dialogs, toasts, started activities and services, alarms and
 * notifications. AFSDK.isAttachSDK is a static flag, so tests that switch to test mode rely on the
 * @After hook to turn it back on before the next test.
 */
package com.zenvenor.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.ApkAssets;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.GameTest;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class Cocos2dxSupportTest extends GameTest {

	/**
	 * The Robolectric application; activities, services and broadcasts started by the code under
	 * test are recorded on its shadow and read from there.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void attachSdk() {
		// Runs after every test, so a test that left test mode on (isAttachSDK false) cannot
		// change how the next test's dialogs behave.
		AFSDK.isAttachSDK = true;
	}

	private static void idle() {
		// Runs every message already queued on the main looper without moving its clock, so
		// dialogs shown and handlers posted there take effect before the assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void click(AlertDialog d, int which) {
		// The button's handler may post more work to the main looper, so the looper is drained
		// right after the click.
		d.getButton(which).performClick();
		idle();
	}

	private int quitAsks() {
		int n = 0;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Counts each shown AlertDialog whose message is the quit question; dismissed ones are
			// counted too, which is why the test expects 2 after one was declined and a second
			// shown.
			n += d instanceof AlertDialog && "退出游戏 ?".equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void testModeQuitsOnceAndLogsInByName() throws Exception {
		// Test mode, with DialogShowing cleared so that a value left by an earlier test cannot
		// block the first question.
		AFSDK.isAttachSDK = false;
		AFSDK.DialogShowing = false;
		startGame();
		// Three quick calls must give a single question: while one is showing, further calls show
		// nothing.
		AFSDK.AF_QuitDialog();
		AFSDK.AF_QuitDialog();
		AFSDK.AF_QuitDialog();
		idle();
		assertEquals(1, quitAsks());
		// Declining closes the question, so the next call may ask again and the count becomes 2.
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		AFSDK.AF_QuitDialog();
		idle();
		assertEquals(2, quitAsks());
		final AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// Accepting ends the process: NoExit turns System.exit into a caught exception and reports
		// its status, here 0, and the activity must be finishing as well.
		assertEquals(Integer.valueOf(0), NoExit.exitStatus(() -> { click(ask, AlertDialog.BUTTON_POSITIVE); return null; }));
		assertTrue(game.isFinishing());

		// Removes the stored name so the first login dialog opens with an empty field.
		game.getSharedPreferences("user", 0).edit().remove("username").commit();
		// The first round logs in as hero; the second expects hero filled in from that login,
		// submits an empty name and must be refused.
		for (String name : new String[] { "hero", "" }) {
			Cocos2dxSupportClass.supportLoginView();
			idle();
			AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("用户名", String.valueOf(shadowOf(login).getTitle()));
			EditText edit = (EditText) shadowOf(login).getView();
			assertEquals(name.isEmpty() ? "hero" : "", edit.getText().toString());
			edit.setText(name);
			click(login, AlertDialog.BUTTON_POSITIVE);
			// The dialog closes in both rounds; after the empty name a new login dialog is shown,
			// which the last assertion checks.
			assertFalse(login.isShowing());
		}
		// Only the valid name reached Lua, and only once.
		assertEquals("[LOGINRESULT/hero]", Cocos2dxLuaJavaBridge.messages().toString());
		assertEquals("hero", AFSDK.getInstance().getValue("Game_Sdk_Uid"));
		assertEquals("用户名为空。", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void webPageLoadsAndStepsBack() throws Exception {
		startGame();
		Cocos2dxSupportClass.supportWebviewActivity("assets/help/index.html");
		Cocos2dxSupportActivity page = startNext(Cocos2dxSupportActivity.class);
		// The views are reached by position: the content's first child holds a bar whose first
		// child is the back button, and its second child is the WebView.
		ViewGroup content = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		Button back = (Button) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		WebView web = (WebView) content.getChildAt(1);
		assertEquals("返回", back.getText().toString());
		assertEquals("file:///android_asset/help/index.html", shadowOf(web).getLastLoadedUrl());

		// a link in the page opens in the same view; the history holds both pages
		String link = server.base() + "/game/update.html";
		// The shadow WebView keeps no history of its own, so both pages are pushed by hand to give
		// the back button something to step back to.
		shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
		// True means the client took the link and loaded it in this same WebView.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
		assertEquals(link, shadowOf(web).getLastLoadedUrl());
		shadowOf(web).pushEntryToHistory(link);
		// With two entries the WebView can go back, so the first press steps back and the page
		// stays; one entry is left after that, so the second press finishes the activity.
		back.performClick();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(page.isFinishing());
		back.performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void updateDownloadsTheNewVersionAndInstallsIt() throws Exception {
		// Release mode: no DEBUG chooser appears before the update dialog.
		AFSDK.isAttachSDK = true;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		startGame();
		// Drops the activities started during launch, so the next checks see only what
		// supportUpdate starts.
		shadowOf(app).clearNextStartedActivities();
		String apk = server.base() + "/game/update.apk";
		// With an empty APK URL no activity is started.
		Cocos2dxSupportClass.supportUpdate("1.0.1", "", server.base() + "/game/update.html");
		assertNull(shadowOf(app).getNextStartedActivity());

		Cocos2dxSupportClass.supportUpdate("1.0.1", apk, server.base() + "/game/update.html");
		// With a URL, an activity of the support class is started, and it shows the update dialog.
		startNext(Cocos2dxSupportActivity.class);
		final AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("版本升级: 1.0.1", String.valueOf(shadowOf(update).getTitle()));
		assertEquals("立即升级", update.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		// Accepting exits the process with status 0, finishes the game and opens the system's
		// downloads list.
		assertEquals(Integer.valueOf(0), NoExit.exitStatus(() -> { click(update, AlertDialog.BUTTON_POSITIVE); return null; }));
		assertTrue(game.isFinishing());
		assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, shadowOf(app).getNextStartedActivity().getAction());

		// the game targets API 19, whose downloads may go to a folder of their own; Robolectric's
		// request refuses such folders from API 29 on whatever the target, so it is asked as API 28
		int sdk = Build.VERSION.SDK_INT;
		// SDK_INT is static and shared by every later test, so the finally block always puts the
		// old value back.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
		try {
			// Creates the started service and gives it its first start (flags 0, startId 1), which
			// requests the download.
			Robolectric.buildService(Cocos2dxSupportService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
		// The service saves the DownloadManager id under DownloadId in the user preferences; 0 is
		// read if nothing was saved.
		long id = app.getSharedPreferences("user", 0).getLong("DownloadId", 0);
		DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(apk, shadowOf(shadowOf(dm).getRequest(id)).getUri().toString());
		// another app's download finishing is not ours
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 1));
		idle();
		assertNull(shadowOf(app).getNextStartedActivity());
		// Marks our request as successful, so the status the receiver reads for this id is a
		// finished download.
		shadowOf(shadowOf(dm).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		idle();
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installer is pointed at update.apk inside an AFGame_Rome folder.
		assertTrue(install.getData().toString().endsWith("/AFGame_Rome/update.apk"));

		// test mode: the DEBUG chooser comes first
		AFSDK.isAttachSDK = false;
		// A fresh game in test mode; the @After hook turns the flag back on.
		startGame();
		Cocos2dxSupportClass.supportUpdate("1.0.2", apk, server.base() + "/game/update.html");
		startNext(Cocos2dxSupportActivity.class);
		AlertDialog debug = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("DEBUG", String.valueOf(shadowOf(debug).getTitle()));
		// The positive choice on the DEBUG dialog goes on to the normal update dialog.
		click(debug, AlertDialog.BUTTON_POSITIVE);
		assertEquals("版本升级: 1.0.2", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
	}

	@Test
	public void failedDownloadIsNotInstalledAndRestartWithoutIntentIsIgnored() throws Exception {
		// Unmounted storage, and the request is never marked successful, so the completion for our
		// id must not lead to an installer.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		startGame();
		shadowOf(app).clearNextStartedActivities();
		Cocos2dxSupportService.createDownloadService(game, server.base() + "/game/update.apk");
		Robolectric.buildService(Cocos2dxSupportService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		long id = app.getSharedPreferences("user", 0).getLong("DownloadId", 0);
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		idle();
		// The downloads list is opened, and nothing else is started after it.
		assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, shadowOf(app).getNextStartedActivity().getAction());
		assertNull(shadowOf(app).getNextStartedActivity());
		// The completion receiver is unregistered once it has handled our id.
		assertTrue(shadowOf(app).getReceiversForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)).isEmpty());

		// the system restarts the sticky service with no intent
		Robolectric.buildService(Cocos2dxSupportService.class).create().get().onStartCommand(null, 0, 2);
	}

	@Test
	public void settingsLineWithoutValueIsSkipped() throws Exception {
		// A temporary APK whose only asset is a settings file with an empty line inside the
		// cocos2dx block and Rate = 100 after it.
		File apk = File.createTempFile("settings", ".apk");
		apk.deleteOnExit();
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(apk))) {
			z.putNextEntry(new ZipEntry("assets/AppInfo.properties"));
			z.write("cocos2dx {\n\nRate = 100\n}\n".getBytes());
		}
		// An AssetManager over that APK alone, so readAppInfo reads this settings file and not the
		// app's own.
		final AssetManager assets = new AssetManager.Builder().addApkAssets(ApkAssets.loadFromPath(apk.getPath())).build();
		// AFSDK reads its assets through its static mContext; it is swapped for a wrapper that
		// returns these assets, and the old context is put back in finally.
		Context old = ReflectionHelpers.getStaticField(AFSDK.class, "mContext");
		ReflectionHelpers.setStaticField(AFSDK.class, "mContext", new ContextWrapper(app) {
			@Override
			public AssetManager getAssets() {
				return assets;
			}
		});
		try {
			// Removes any Rate loaded from the real settings, so the value can only come from this
			// file.
			AFSDK.getInstance().deleteKey("Rate");
			ReflectionHelpers.callInstanceMethod(AFSDK.getInstance(), "readAppInfo");
			// The blank line was passed over and reading went on to the next line.
			assertEquals("100", AFSDK.getInstance().getValue("Rate"));
		} finally {
			ReflectionHelpers.setStaticField(AFSDK.class, "mContext", old);
		}
	}

	@Test
	public void localPushesFireNotifyAndStop() throws Exception {
		startGame();
		// mAlarm is a private static field of the support class; its AlarmManager is read by
		// reflection to reach the shadow.
		Field f = Cocos2dxSupportClass.class.getDeclaredField("mAlarm");
		f.setAccessible(true);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) f.get(null));
		long now = System.currentTimeMillis();
		Cocos2dxSupportClass.supportSetOnTimePush("3600", "每周活动开启");
		Cocos2dxSupportClass.supportSetCountPush("60", "体力已回满");
		List<ShadowAlarmManager.ScheduledAlarm> set = alarms.getScheduledAlarms();
		assertEquals(2, set.size());
		// The first listed alarm is the one-shot (interval 0); the second repeats every 7 × 24 ×
		// 3600 × 1000 = 604,800,000 ms and is due about 3600 s from now, within 5 s of slack.
		ShadowAlarmManager.ScheduledAlarm once = set.get(0), weekly = set.get(1);
		assertEquals(0, once.interval);
		assertEquals(7 * 24 * 3600 * 1000L, weekly.interval);
		assertTrue(Math.abs(weekly.triggerAtTime - now - 3600 * 1000) < 5000);
		// Separate PendingIntents, so scheduling one alarm does not replace the other.
		assertNotSame(once.operation, weekly.operation);

		// Starts the service with the weekly alarm's saved intent, as the alarm firing would, and
		// it posts a notification with the push text.
		Robolectric.buildService(Cocos2dxSupportService.class, shadowOf(weekly.operation).getSavedIntent()).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("罗马帝国", shadowOf(n).getContentTitle().toString());
		assertEquals("每周活动开启", shadowOf(n).getContentText().toString());
		// Tapping the notification opens AppActivity.
		assertEquals(AppActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		// Stopping cancels both alarms; starting again makes the game send its local notification
		// data to Lua.
		Cocos2dxSupportClass.supportStopPush();
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		Cocos2dxSupportClass.supportStartPush();
		waitForLua("ToGame_GetLocalNotificationData");
	}

	@Test
	public void versionImmersiveFringeAndFlashImage() throws Exception {
		// At 400×800 dp (ratio 2.0) GetFringe is false and at 400×840 dp (ratio 2.1) it is true.
		RuntimeEnvironment.setQualifiers("w400dp-h800dp");
		startGame();
		assertEquals("1.0.0", Cocos2dxSupportClass.supportGetVersion());
		assertEquals("false", AFSDK.getInstance().getValue("GetFringe"));
		RuntimeEnvironment.setQualifiers("w400dp-h840dp");
		startGame();
		assertEquals("true", AFSDK.getInstance().getValue("GetFringe"));
		View decor = game.getWindow().getDecorView();
		// Clears the flags first, so the check sees only what supportSetImmersive sets.
		decor.setSystemUiVisibility(0);
		Cocos2dxSupportClass.supportSetImmersive(game);
		assertEquals(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE,
				decor.getSystemUiVisibility());
		// a screen wider than the logo: the flash image still fills it
		RuntimeEnvironment.setQualifiers("w1000dp-h300dp");
		shadowOf(app).clearNextStartedActivities();
		startGame();
		startNext(Cocos2dxSupportActivity.class);
		// The bitmap is static on the activity class; width and height are compared as one string,
		// so a failure shows both.
		assertEquals("1000x300", Cocos2dxSupportActivity.bitmap.getWidth() + "x" + Cocos2dxSupportActivity.bitmap.getHeight());
	}
}
