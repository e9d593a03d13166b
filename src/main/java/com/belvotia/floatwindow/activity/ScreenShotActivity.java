/*
 * Previews a capture of FloatView.mActivity's screen in a window that closes on an outside touch.
 * The image area is the display size minus 70 pixels each way. A sound plays only when a capture
 * was obtained, and the player is released on destroy.
 */
package com.belvotia.floatwindow.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belvotia.floatwindow.util.Const;
import com.belvotia.floatwindow.util.FloatView;
import com.belvotia.floatwindow.util.ScreenShot;
import com.belvotia.util.Util;

/**
 * 预览截的图
 **/
public class ScreenShotActivity extends FatherActivity {
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setFinishOnTouchOutside(true);
		setContentView(Util.getResID(this,
				"float_window_screenshotactivity", "layout"));
		mImageName = Const.dateFormat();
		// The capture is taken from the activity held in FloatView.mActivity, not from this one,
		// and is handled below as possibly null.
		_bit = ScreenShot.takeScreenShot(FloatView.mActivity);
		int _width = getWindowManager().getDefaultDisplay().getWidth();
		int _height = getWindowManager().getDefaultDisplay().getHeight();
		// Both sides are 70 pixels smaller than the display; for example, a 1080 by 1920 display
		// gives a 1010 by 1850 image area.
		ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(
				_width - 70, _height - 70);
		mImageView = (ImageView) findViewById(Util.getResID(this,
				"float_window_screenshot_image", "id"));
		mLayout = (RelativeLayout) findViewById(Util.getResID(this,
				"float_window_screenshot_relativelayout", "id"));
		mLayoutShare = findViewById(Util.getResID(this,
				"float_window_screenshot_layout_share", "id"));
		mLayoutShare.setOnClickListener(mListener);
		mLayout.setLayoutParams(params);
		if (_bit != null) {
			mImageView.setImageBitmap(_bit);
			mPlayer = MediaPlayer.create(
					getApplicationContext(),
					Util.getResID(this,
							"float_window_screenshot_layout_share",
							"raw"));
			mPlayer.start();
		} 
	}

	@Override
	protected void onDestroy() {
		// mPlayer is created only when a capture was obtained, hence the null check.
		if (mPlayer != null) {
			mPlayer.release();
		}
		super.onDestroy();
	}

	private View.OnClickListener mListener;
	private MediaPlayer mPlayer;
	private Bitmap _bit;
	private ImageView mImageView;
	private RelativeLayout mLayout;
	private String mImageName = "";
	private View mLayoutShare;
}
