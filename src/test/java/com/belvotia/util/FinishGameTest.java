/*
 * finishGame opens a dialog; tapping "quit" reports true to the listener and "retain" reports
 * false, and either tap closes the dialog. The loop order fixes the order of the answers.
 */
package com.belvotia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lua.GameTest;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class FinishGameTest extends GameTest {

	@Test
	public void quitAndRetainReportTrueAndFalse() throws Exception {
		startGame();
		final List<Boolean> answers = new ArrayList<Boolean>();
		Operate.QuitListener listener = new Operate.QuitListener() {
			@Override
			public void isComeForum(boolean isForum) {
				answers.add(isForum);
			}
		};
		for (String button : new String[] { "quit", "retain" }) {
			Operate.finishGame(game, listener);
			Dialog dialog = ShadowDialog.getLatestDialog();
			dialog.findViewById(Util.getResID(game, button, "id")).performClick();
			assertFalse(dialog.isShowing());
		}
		assertEquals("[true, false]", answers.toString());
	}
}
