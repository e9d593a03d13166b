/*
 * Runs DownloadService against the local test server, once with a full download and once with a
 * connection cut halfway. Each test starts the service with the URL in the url extra, then polls
 * with waitFor, which drains the main looper between checks until the service's results show up.
 * The first test compares the saved file in the cache directory with a second fetch of the same
 * URL and checks the install intent. The second checks that the progress dialog and the progress
 * notification both go away after the failure.
 */
package com.zenvenor.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import org.cocos2dx.lua.GameTest;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class DownloadServiceTest extends GameTest {

	@Test
	public void downloadsIntoTheCacheWithProgressThenInstalls() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		startGame();
		String url = server.base() + "/game/update.apk";
		Robolectric.buildService(DownloadService.class, new Intent(app, DownloadService.class).putExtra("url", url))
				.create().startCommand(0, 1);
		final Intent[] install = new Intent[1];
		// Passes over other activities started earlier until the ACTION_VIEW one appears.
		waitFor(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null
				&& Intent.ACTION_VIEW.equals(install[0].getAction()));
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		File apk = new File(install[0].getData().getPath());
		assertEquals(app.getCacheDir(), apk.getParentFile());
		InputStream in = new URL(url).openStream();
		// The saved file must match a second fetch of the same URL byte for byte.
		assertTrue(Arrays.equals(in.readAllBytes(), Files.readAllBytes(apk.toPath())));
		in.close();

		// the waiting dialog went up to 100 % and was closed; the progress notification is gone
		waitFor(() -> {
			// Searches every shown dialog, because others may have been shown after the progress
			// dialog.
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (d instanceof ProgressDialog && ((ProgressDialog) d).getProgress() == 100) {
					return !d.isShowing();
				}
			}
			return false;
		});
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertFalse(shadowOf(nm).getAllNotifications().size() > 0);
	}

	@Test
	public void brokenDownloadClosesItsProgress() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		startGame();
		// Port 0 lets the system choose a free port; this socket serves a reply that stops
		// halfway.
		ServerSocket listen = new ServerSocket(0);
		Robolectric.buildService(DownloadService.class, new Intent(app, DownloadService.class)
				.putExtra("url", "http://127.0.0.1:" + listen.getLocalPort() + "/update.apk")).create().startCommand(0, 1);
		Socket s = listen.accept();
		// Announces 4000 bytes and sends 2000, so progress should read 2000 / 4000 = 50 %.
		s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 4000\r\n\r\n".getBytes());
		s.getOutputStream().write(new byte[2000]);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog
				&& ((ProgressDialog) ShadowDialog.getLatestDialog()).getProgress() == 50);
		final Dialog wait = ShadowDialog.getLatestDialog();
		// the connection drops halfway
		s.setSoLinger(true, 0);
		s.close();
		listen.close();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Both the dialog and the notification must be gone after the error.
		waitFor(() -> !wait.isShowing() && shadowOf(nm).getAllNotifications().isEmpty());
	}
}
