/*
 * Stand-in for the Cocos2d-x engine helper: the writable path is the app's files folder.
 */
package org.cocos2dx.lib;

import com.zenvenor.library.AFSDK;

public class Cocos2dxHelper {

	public static String getCocos2dxWritablePath() {
		return AFSDK.getInstance().getContext().getFilesDir().getAbsolutePath();
	}
}
