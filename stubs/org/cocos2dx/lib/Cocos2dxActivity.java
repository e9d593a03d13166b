/*
 * Stand-in for the Cocos2d-x engine's activity (the host engine is not rebuilt here).
 * The engine would run the Runnable on its GL thread; this stand-in has no GL thread and runs it
 * on the UI thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {

	public void runOnGLThread(Runnable runnable) {
		runOnUiThread(runnable);
	}
}
