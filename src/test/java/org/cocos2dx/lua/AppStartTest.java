/*
 * Starts the game as the launcher does and checks its flash screen: it shows the activity's static
 * view, Lua receives ToGame_StartUp, and the screen finishes. It also checks that the server got
 * the init request carrying the game id from the shipped settings file.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.zenvenor.library.Cocos2dxSupportActivity;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Properties;

import org.junit.Test;

/** The start (README): the game as the launcher starts it, against the platform stand-in. */
public class AppStartTest extends GameTest {

	@Test
	public void flashScreenInitsTheSdkAndCloses() throws Exception {
		Properties settings = new Properties();
		// The path is relative, so the test must run from the module's directory.
		try (FileInputStream in = new FileInputStream("src/main/assets/AppInfo.properties")) {
			settings.load(in);
		}
		String gid = "gid=" + settings.getProperty("Game_Id");

		startGame();
		Cocos2dxSupportActivity flash = startNext(Cocos2dxSupportActivity.class);
		assertSame(Cocos2dxSupportActivity.view, ((ViewGroup) flash.findViewById(android.R.id.content)).getChildAt(0));
		waitForLua("ToGame_StartUp/");
		// await also moves the looper's clock, which the delayed close needs.
		await(() -> flash.isFinishing());
		assertTrue(new ArrayList<String>(server.requests).stream()
				.anyMatch(r -> r.startsWith("/sdk/terrace?") && r.contains("g=get") && r.contains(gid)));
	}
}
