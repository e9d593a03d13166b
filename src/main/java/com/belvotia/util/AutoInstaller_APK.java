/*
 * Downloads an APK on a background thread into an app folder, then opens the system installer on
 * it from the main thread. A single shared instance comes from getDefault and holds one listener.
 * The listener gets onStart before the download, then onComplete or onNeed2OpenService after the
 * install attempt. A failed download shows a toast and calls no listener method.
 */
package com.belvotia.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 从地址下载安装包，下载完后打开系统的安装界面
 */
public class AutoInstaller_APK {

	public interface OnStateChangedListener {
		/** 开始下载 */
		void onStart();

		/** 下载完成，已打开安装界面 */
		void onComplete();

		/** 这台设备打不开安装界面，需要用户自己去设置里允许安装 */
		void onNeed2OpenService();
	}

	private static AutoInstaller_APK mInstance;
	private Context mContext;
	private Handler mHandler;
	private OnStateChangedListener mListener;

	private AutoInstaller_APK(Context context) {
		mContext = context.getApplicationContext();
		// The main-looper handler makes the listener callbacks and the toast run on the UI thread,
		// even though the work runs on a worker thread.
		mHandler = new Handler(Looper.getMainLooper());
	}

	public static synchronized AutoInstaller_APK getDefault(Context context) {
		if (mInstance == null) {
			mInstance = new AutoInstaller_APK(context);
		} else {
			// Each call replaces the stored context with the newest caller's application context,
			// so the singleton never keeps an activity.
			mInstance.mContext = context.getApplicationContext();
		}
		return mInstance;
	}

	public void setOnStateChangedListener(OnStateChangedListener listener) {
		mListener = listener;
	}

	/** 后台下载 url 指向的安装包，回调都在主线程 */
	public void installFromUrl(final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mListener != null) {
							mListener.onStart();
						}
					}
				});
				// This blocks the worker thread; null stands for any failed or non-200 download.
				final File apk = download(url);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (apk == null) {
							Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
						} else {
							install(apk);
						}
					}
				});
			}
		}).start();
	}

	private File folder() {
		File dir = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		// getExternalFilesDir returns null when external storage is unavailable, so the internal
		// cache directory is used instead.
		if (dir == null) {
			dir = mContext.getCacheDir();
		}
		dir.mkdirs();
		return dir;
	}

	private File download(String url) {
		String name = Uri.parse(url).getLastPathSegment();
		if (name == null || !name.endsWith(".apk")) {
			// Used when the URL's last segment is not an .apk name. For example, "/get?id=7" gives
			// the segment "get", so the file becomes "game_" plus the absolute hash of the URL
			// plus ".apk".
			name = "game_" + Math.abs(url.hashCode()) + ".apk";
		}
		File file = new File(folder(), name);
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(20000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				// Returns before any output stream is opened, so no file is written.
				return null;
			}
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
			// Makes the file readable by other apps, so the installer, which runs in another
			// process, can open it.
			file.setReadable(true, false);
			return file;
		} catch (Exception e) {
			e.printStackTrace();
			// Deletes a partly written file so it is not installed later.
			file.delete();
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private void install(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		// NEW_TASK is required because the activity is started from an application context rather
		// than an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			mContext.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// No activity handles the install intent, so the user is pointed to the settings and
			// onComplete is not called.
			if (mListener != null) {
				mListener.onNeed2OpenService();
			}
			return;
		}
		if (mListener != null) {
			mListener.onComplete();
		}
	}
}
