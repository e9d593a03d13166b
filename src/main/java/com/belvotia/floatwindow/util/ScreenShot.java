/*
 * Captures what an activity's window shows by drawing its decor view onto a bitmap of the same
 * size; the caller gets a new bitmap each call.
 */
package com.belvotia.floatwindow.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * 截取游戏界面
 **/
public class ScreenShot {

	/** 把 activity 的整个窗口画到一张位图上；窗口还没有大小时返回 null */
	public static Bitmap takeScreenShot(Activity activity) {
		if (activity == null) {
			return null;
		}
		View view = activity.getWindow().getDecorView();
		int width = view.getWidth();
		int height = view.getHeight();
		// Before the first layout the size is 0, for example when called from onCreate.
		if (width <= 0 || height <= 0) {
			return null;
		}
		// ARGB_8888 uses 4 bytes per pixel, so a 1080×1920 window needs about 8 MB.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}
}
