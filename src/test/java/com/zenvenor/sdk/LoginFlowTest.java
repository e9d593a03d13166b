package com.zenvenor.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belvotia.util.Conet;
import com.zenvenor.library.Cocos2dxSupportActivity;

import java.time.Duration;

import org.cocos2dx.lua.GameTest;
import org.junit.Test;

public class LoginFlowTest extends GameTest {

	@Test
	public void initClosesFlashScreen() throws Exception {
		startGame();
		Cocos2dxSupportActivity flash = startNext(Cocos2dxSupportActivity.class);
		for (int i = 0; i < 50 && Conet.gameInfor == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			Thread.sleep(20);
		}
		waitFor(() -> Conet.gameInfor != null);
		waitFor(() -> { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); return flash.isFinishing(); });
		assertEquals("元宝", Conet.gameInfor.getCurrency());
	}
}
