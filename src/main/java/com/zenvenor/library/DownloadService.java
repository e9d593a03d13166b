/*
 * Downloads an APK from the intent's "url" extra on the IntentService worker thread and writes it
 * to a cache directory, then launches the package installer. While it runs, progress goes both to
 * AppActivity's waiting dialog and to a progress notification. onHandleIntent builds the
 * notification manager and builder before any data is read, because updateProgress relies on both.
 * getCacheDirectory prefers the app's external cache when storage is mounted and write permission
 * is granted; otherwise it falls back to internal cache.
 */
package com.zenvenor.library;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.cocos2dx.lua.AppActivity;

/**
 * Handles the download of the APK file and its installation.
 */
public class DownloadService extends IntentService {
    /**
     * The buffer is 10 KiB. Each read writes its chunk to the file and then recomputes the
     * percentage.
     */
    private static final int BUFFER_SIZE = 10 * 1024;
    private static final String TAG = "DownloadService";
    /**
     * Every progress update and the final cancel use this one ID, so each update replaces the
     * previous notification instead of stacking.
     */
    private static final int NOTIFICATION_ID = 0;

    private NotificationCompat.Builder mBuilder;
    private NotificationManager mNotifyManager;

    private static final String EXTERNAL_STORAGE_PERMISSION
            = "android.permission.WRITE_EXTERNAL_STORAGE";
    /**
     * IntentService requires a name for its worker thread; intents are handled one at a time on
     * it.
     */
    public DownloadService(){
        super("DownloadService");
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
        mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(this);

        // The title comes from the app label resource and the icon from the application info, so
        // no extra resources are needed.
        String title = getString(getApplicationInfo().labelRes);
        int icon = getApplicationInfo().icon;
        mBuilder.setContentTitle(title)
                .setSmallIcon(icon);
        // If this extra is missing, the URL constructor below throws, and the catch block closes
        // the dialog.
        String address = intent.getStringExtra("url");

        InputStream is = null;
        FileOutputStream fos = null;
        try {
            // set up the request
          	URL myFileUrl = new URL(address);
        
            HttpURLConnection conn = (HttpURLConnection)myFileUrl.openConnection();
            
            conn.setRequestMethod("GET");
            conn.setDoOutput(false);
    		conn.setConnectTimeout(10000); 
        	conn.setReadTimeout(10000); 
        	conn.setRequestProperty("Connection", "Keep-Alive"); 
        	conn.setRequestProperty("Charset", "UTF-8"); 
        	// Requesting no content encoding keeps the byte count read in step with
        	// Content-Length, so the percentage can reach 100.
        	conn.setRequestProperty("Accept-Encoding", "identity");

        	conn.connect();
        	// getContentLength returns -1 when the length is unknown. The percentage then stays at
        	// 0 for the whole download.
        	final long length=conn.getContentLength();
            
            long completeSize = 0;
            int sendPercent = 0;
            
            is = conn.getInputStream();
            File dir = getCacheDirectory(this);
            
            String fileName=address.substring(address.lastIndexOf("/")+1,address.length());

            File file = new File(dir, fileName);
            fos = new FileOutputStream(file);
            
            byte[] buffer = new byte[BUFFER_SIZE];
            int readed = 0;
            while ((readed = is.read(buffer)) != -1) {
            	completeSize += readed;
                fos.write(buffer, 0, readed);
                // For example, length 2,000,000 and completeSize 1,010,000 give
                // 1,010,000*100/2,000,000 = 50. The product is a long, so large files do not
                // overflow.
                int  percent=length > 0 ? (int) (completeSize*100/length) : 0;
                // The dialog and notification are updated only when the whole percent changes. A 2
                // MB file takes about 200 reads but produces at most 100 updates.
                if(percent!=sendPercent){
                	AppActivity.updateWaitingDialog(percent);
                	updateProgress(percent);
                }
                sendPercent=percent;
            }
            // The dialog closes before the installer starts. The notification is cancelled only
            // after startActivity has returned.
            AppActivity.closeWaitingDialog();
            installApk(file);
            mNotifyManager.cancel(NOTIFICATION_ID);
        } catch (Exception e) {
            Log.e(TAG, "download apk file error");
            AppActivity.closeWaitingDialog();
            mNotifyManager.cancel(NOTIFICATION_ID);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch(IOException ioe) {
                  AppActivity.closeWaitingDialog();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch(IOException ioe) {
                  AppActivity.closeWaitingDialog();
                }
            }
        }
    }

    private void updateProgress(int progress) {
        mBuilder.setContentText("Downloading " + progress + "%")
                .setProgress(100, progress, false);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(), 
                PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(contentIntent);
        mNotifyManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    private void installApk(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            // chmod 644 makes the APK readable by other processes, so the installer can open it
            // even from internal cache. If the command fails to start, the error is ignored.
            String[] temp = new String[3];
            temp[0] = "chmod";
            temp[1] = "644";
            temp[2] = apk.toString();
            new ProcessBuilder(temp).start();
        } catch (IOException ioe) {
        }
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
    /**
     * Tries the external app cache first, used only when storage is mounted and the write
     * permission is granted, then falls back to context.getCacheDir().
     */
    private File getCacheDirectory(Context context) {
        File appCacheDir = null;
        if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())
                && hasExternalStoragePermission(context)) {
            appCacheDir = getExternalCacheDir(context);
        }
        if (appCacheDir == null) {
            appCacheDir = context.getCacheDir();
        }
        if (appCacheDir == null) {
           Log.w(TAG, "Can't define system cache directory! The app should be re-installed.");
        }
        Log.i(TAG,appCacheDir.getAbsolutePath());
        return appCacheDir;
    }

    private File getExternalCacheDir(Context context) {
        // Builds the path <external storage>/Android/data/<package>/cache by hand instead of
        // asking the context for it.
        File dataDir = new File(new File(Environment.getExternalStorageDirectory(), "Android"), "data");
        File appCacheDir = new File(new File(dataDir, context.getPackageName()), "cache");
        if (!appCacheDir.exists()) {
            if (!appCacheDir.mkdirs()) {
                Log.w(TAG, "Unable to create external cache directory");
                return null;
            }
            try {
                // A .nomedia file keeps the media scanner from indexing the cache. If it cannot be
                // created, the error is only logged.
                new File(appCacheDir, ".nomedia").createNewFile();
            } catch (IOException e) {
                Log.i(TAG, "Can't create \".nomedia\" file in application external cache directory");
            }
        }
        return appCacheDir;
    }

    private boolean hasExternalStoragePermission(Context context) {
        // Checks the permission for either the calling process or this app itself.
        int perm = context.checkCallingOrSelfPermission(EXTERNAL_STORAGE_PERMISSION);
        return perm == PackageManager.PERMISSION_GRANTED;
    }
}
