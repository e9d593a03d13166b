package org.cocos2dx.lua;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stub.platform.PlatformServer;

/**
 * Base of the tests: the platform stand-in on the port of the shipped settings, the game's
 * AppActivity started as the launcher starts it, and a bounded wait that runs the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {

	protected static PlatformServer server;
	protected AppActivity game;

	@BeforeClass
	public static void startServer() throws Exception {
		if (server == null) {
			server = PlatformServer.start(PlatformServer.portFromSettings());
		}
	}

	@Before
	public void clearLua() {
		// The bridge's message list is static and would otherwise carry over between tests.
		Cocos2dxLuaJavaBridge.clearMessages();
	}

	/** Starts AppActivity (onCreate to onResume), which starts the SDK bridge and the flash screen. */
	protected AppActivity startGame() {
		// setup() runs the activity from onCreate to onResume and makes it visible.
		ActivityController<AppActivity> c = Robolectric.buildActivity(AppActivity.class).setup();
		game = c.get();
		return game;
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			if (Boolean.TRUE.equals(condition.call())) {
				return;
			}
			// The sleep gives server and service threads time to work between rounds.
			Thread.sleep(20);
		}
		fail("condition not met in time");
	}

	/** Like waitFor, letting the main looper's clock run too (for delayed messages and animations). */
	protected static void await(final Callable<Boolean> condition) throws Exception {
		waitFor(() -> {
			// Each round moves the clock 100 ms before the check.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return condition.call();
		});
	}

	/** Waits until the Lua side got this message. */
	protected static void waitForLua(final String message) throws Exception {
		waitFor(() -> Cocos2dxLuaJavaBridge.messages().contains(message));
	}

	/** The next activity started from the application, created and resumed; null if none. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T startNext(Class<T> type) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent i = shadowOf(app).getNextStartedActivity();
		// Intents for other activities, and those with no component, are consumed and skipped.
		while (i != null && !type.getName().equals(i.getComponent() == null ? null : i.getComponent().getClassName())) {
			i = shadowOf(app).getNextStartedActivity();
		}
		return i == null ? null : Robolectric.buildActivity(type, i).setup().get();
	}
}
