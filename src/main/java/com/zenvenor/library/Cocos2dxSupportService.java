package com.zenvenor.library;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.webkit.MimeTypeMap;

import org.cocos2dx.lua.AppActivity;

/**
 * @ClassName: Cocos2dxSupportService
 * @Description:当cocos2dx退到后台时,使用service进行下载更新或者推送
 */
@SuppressLint("NewApi")
@SuppressWarnings({ "deprecation", "static-access" })
public class Cocos2dxSupportService extends Service {
	
	// Start and stop intents always set the package too, so this action only ever reaches this
	// app's own service.
	public static final String ACTION = 
			"com.zenvenor.library.Cocos2dxSupportService";
	
	
	/**   
	 * cocos2dx 下载更新任务
	 */
	public static final int TYPE_DOWNLOAD = 1000;
	
	/**   
	 * cocos2dx 推送任务
	 */
	public static final int TYPE_PUSH = 1001;
	
	/**   
	 * cocos2dx 服务类型
	 */
	public static final String SERVICETYPE = "type";
	
	/**   
	 * cocos2dx 新版本URL
	 */
	private static final String UPDATEURL = "UpdateUrl";
	
	/**   
	 * cocos2dx 下载任务ID
	 */
	private static final String DOWNLOADID = "DownloadId";
	
	/**   
	 * cocos2dx 下载监听器
	 */
	private BroadcastReceiver mDownLoadReceiver; 
	
	/**   
	 * cocos2dx 推送内容
	 */
	public static final String PUSH_MSG = "info";
	
	/**   
	 * cocos2dx 通知ID
	 */
	private static int pendingId = 0;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**   
	 * @Title: onStart 
	 * @Description: 重写Service方法,根据Intent判断是执行更新,推送,或者其他匹配
	 * @param intent 
	 * @param startId  
	 * @return void
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		// A null intent or a missing type extra gives 0, which matches neither branch, so the call
		// does nothing.
		int type = intent == null ? 0 : intent.getIntExtra(Cocos2dxSupportService.SERVICETYPE, 0);
		//判断为下载服务
		if(type == TYPE_DOWNLOAD)
		{
			runAsDownLoadService(intent);
		}
		//判断为推送服务
		if(type == TYPE_PUSH)
		{
			runAsPushService(intent);
		}
	}
	
	/**   
	 * @Title: createDownloadService 
	 * @Description: 打开系统下载列表并创建更新下载的服务
	 * @param context
	 * @param url 新版本的URL
	 * @return void
	 */
	public final static void createDownloadService(Context context,
			String url)
	{
		// The system downloads list opens first, then the service is started to enqueue the
		// update.
		Intent downLoadIntent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
		context.startActivity(downLoadIntent);
			
		Intent intent = new Intent(Cocos2dxSupportService.ACTION);
		intent.putExtra(Cocos2dxSupportService.SERVICETYPE,
				Cocos2dxSupportService.TYPE_DOWNLOAD);
		intent.putExtra(Cocos2dxSupportService.UPDATEURL, url);
		intent.setPackage(context.getPackageName());
		context.startService(intent);
	}
	
	/**   
	 * @Title: runAsDownLoadService 
	 * @Description: 完成更新下载服务的配置
	 * @param intent 传入参数
	 * @return void
	 */
	private final void runAsDownLoadService(Intent intent)
	{
		// The receiver is registered before the download is enqueued, so it exists before any
		// completion broadcast for the new id can arrive.
		downloadRegisterReceiver();
		downloadDoUpdate(intent.getStringExtra(Cocos2dxSupportService.UPDATEURL));
	}
	
	/**   
	 * @Title: downloadRegisterReceiver 
	 * @Description: 注册下载监听器
	 * @return void
	 */
	private final void downloadRegisterReceiver()
	{
		// A second download request replaces the listener. Unregistering the old one first keeps
		// two receivers from both reacting to one completion.
		if (mDownLoadReceiver != null)
			unregisterReceiver(mDownLoadReceiver);
		mDownLoadReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				downloadDoReceive(context, intent);
			}
		};   
		IntentFilter filter = new IntentFilter();
		filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);  
		registerReceiver(mDownLoadReceiver, filter);
	}
	
	/**   
	 * @Title: downloadDoReceive 
	 * @Description: 更新下载完成后的调用回调
	 * @param context
	 * @param intent 
	 * @return void
	 */
	private final void downloadDoReceive(Context context, Intent intent) 
	{
		// Completion broadcasts arrive for every system download, not just this app's. A missing
		// id extra reads as 0.
		String action = intent.getAction();
		if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) 
		{
			long downloadId = intent.getLongExtra(
					DownloadManager.EXTRA_DOWNLOAD_ID, 0);
			if (downloadIsTarget(context,downloadId))
			{
				downloadAutoInstall(context, downloadId);
			}
		}
	}

	/**   
	 * @Title: downloadIsTarget 
	 * @Description: 判断用户下载完成后,是否为目标下载
	 * @param context
	 * @param targetId
	 * @return boolean
	 */
	private final boolean downloadIsTarget(
			Context context,long targetId)
	{
		// Only the most recently stored id is kept, so a completion for an earlier request no
		// longer matches and is ignored.
		return downloadLoadId(context)==targetId;
	}
	
	/**   
	 * @Title: downloadDoUpdate 
	 * @Description: 进行更新下载
	 * @param url 新版本URL
	 * @return void
	 */
	private final void downloadDoUpdate(String url)
	{
		DownloadManager downloadManager = 
				(DownloadManager)getSystemService(Context.DOWNLOAD_SERVICE);
		long downloadId = downloadManager.enqueue(
				downloadCreateRequest(url));
		// The id is stored with a synchronous commit, so it is already saved when a completion
		// broadcast is checked against it.
		downloadRecallId(this,downloadId);
	}
	
	/**   
	 * @Title: downloadAutoInstall 
	 * @Description: 进行更新安装
	 * @param context
	 * @param downloadId 下载ID
	 * @return void
	 */
	private final void downloadAutoInstall(
			Context context, long downloadId)
	{
		DownloadManager downloadManager = (DownloadManager) context
				.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(downloadId);
		Cursor c = downloadManager.query(query);
		// The install runs only when the row exists and its status is successful. Failed or
		// removed downloads skip it, but teardown still follows.
		if (c.moveToNext() && c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS))
				== DownloadManager.STATUS_SUCCESSFUL)
			downloadDoInstall(Uri.parse(c.getString(c
					.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))));
		c.close();
		// Teardown happens after every matching completion, whether the install was launched or
		// not.
		downloadServiceDestroy();
	}

	/**   
	 * @Title: downloadDoInstall 
	 * @Description: 更新安装
	 * @param uri 下载后SD卡地址
	 * @return void
	 */
	private final void downloadDoInstall(Uri uri)
	{
		Intent i = new Intent();
		// The flag is required because the activity is started from a Service context, not an
		// Activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setAction(Intent.ACTION_VIEW);
		i.setDataAndType(uri, "application/vnd.android.package-archive");
		startActivity(i);
	}
	
	/**   
	 * @Title: downloadServiceDestroy 
	 * @Description: 注销下载监听器并停止service
	 * @return void
	 */
	private final void downloadServiceDestroy()
	{
		// The receiver must be unregistered before the service stops. Otherwise the registration
		// outlives the service.
		unregisterReceiver(mDownLoadReceiver);
		Intent intent = new Intent(Cocos2dxSupportService.ACTION);
		intent.setPackage(getPackageName());
		stopService(intent);
	}
	
	/**   
	 * @Title: downloadCreateRequest 
	 * @Description: 创建下载请求队列
	 * @param url 下载地址
	 * @return Request 下载队列
	 */
	private final Request downloadCreateRequest(String url)
	{
		// The file name is the text after the last '/'. For example, ".../pkg/game.apk" gives
		// "game.apk". With no '/', the whole URL is used.
		String fileName = url.substring(url.lastIndexOf("/")+1);
		Request request = new Request(Uri.parse(url));
		
		request.setAllowedNetworkTypes(
			Request.NETWORK_WIFI| Request.NETWORK_MOBILE);
        request.setAllowedOverRoaming(false);
        
        request.setNotificationVisibility(
        	DownloadManager.Request.VISIBILITY_VISIBLE);
        request.allowScanningByMediaScanner();
        request.setVisibleInDownloadsUi(true);
        
        request.setTitle(fileName);
        request.setDescription("Rome update");
        request.setMimeType(downloadgetMime(url));
        
        // If external storage is not mounted, no destination is set, so DownloadManager keeps the
        // file in its default location.
        if (downloadgetExStorageState())
        {
			request.setDestinationInExternalPublicDir(
					"/AFGame_Rome",fileName);
        }
        return request;
	}
	
	/**   
	 * @Title: downloadgetMime 
	 * @Description: 设置下载文件类型
	 * @param url 下载地址
	 * @return String 返回文件类型
	 */
	private final String downloadgetMime(String url) 
	{
		String extension = MimeTypeMap.getFileExtensionFromUrl(url);
		// The result is null when the extension is unknown or empty.
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
	}
	
	/**   
	 * @Title: downloadgetExStorageState 
	 * @Description: 判断外部存储是否已挂载
	 * @return boolean 挂载状态
	 */
	private final boolean downloadgetExStorageState()
	{
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state);
	}
	
	/**   
	 * @Title: downloadRecallId 
	 * @Description: 保存下载任务ID
	 * @param context
	 * @param id 
	 * @return void
	 */
	private final void downloadRecallId(
			Context context,long id)
	{
		SharedPreferences userInfo = 
				context.getSharedPreferences("user", Context.MODE_PRIVATE);
		// The id is kept in the "user" preferences under DOWNLOADID. downloadLoadId reads it back.
		userInfo.edit().putLong(DOWNLOADID, id).commit();
	}
	
	/**   
	 * @Title: downloadLoadId 
	 * @Description: 载入下载ID
	 * @param context 
	 * @return long
	 */
	private final long downloadLoadId(
			Context context)
	{
		SharedPreferences userInfo = 
				context.getSharedPreferences("user", Context.MODE_PRIVATE);
		// This returns 0 when no download id has been stored yet.
		return userInfo.getLong(DOWNLOADID, 0);
	}
	
	/**   
	 * @Title: createPushService 
	 * @Description: 创建推送服务
	 * @param context 
	 * @return void
	 */
	public final static void createPushService(Context context)
	{
		Intent intent = new Intent(Cocos2dxSupportService.ACTION);
		intent.putExtra(Cocos2dxSupportService.SERVICETYPE, 
				Cocos2dxSupportService.TYPE_PUSH);
		intent.setPackage(context.getPackageName());
		context.startService(intent);
	}
	
	/**   
	 * @Title: runAsPushService 
	 * @Description: 完成更新推送服务的配置
	 * @param intent 传入参数
	 * @return void
	 */
	private final void runAsPushService(Intent intent)
	{
		pushShowNotification(
				intent.getStringExtra(Cocos2dxSupportService.PUSH_MSG));
	}
	
	/**   
	 * @Title: pushShowNotification 
	 * @Description: 显示推送通知栏
	 * @param msg 推送消息
	 * @return void
	 */
	private final void pushShowNotification(String msg)
	{
		NotificationManager notificationManager = 
				(NotificationManager) 
				getSystemService(Context.NOTIFICATION_SERVICE);
		// pendingId is both the notification id and the PendingIntent request code. It is read
		// before the increment, so the two match for each push.
		notificationManager.notify(
				pendingId,pushCreateNotification(msg));
		
		// Incrementing gives the next push its own notification instead of replacing this one. The
		// counter is static, so it starts again at 0 in a new process.
		pendingId++;
		Intent intent = new Intent(Cocos2dxSupportService.ACTION);
		intent.setPackage(getPackageName());
		// A pending update download keeps the service until it completes.
		if (mDownLoadReceiver == null)
			stopService(intent);
	}
	
	/**   
	 * @Title: pushCreateNotification 
	 * @Description: 显示通知栏配置
	 * @param msg 推送消息
	 * @return Notification 推送通知
	 */
	private final Notification pushCreateNotification(String msg) 
	{ 
		Notification.Builder builder = new Notification.Builder(
				getApplicationContext()); 
		Resources resources = this.getResources();
		// getIdentifier returns 0 when "app_name" does not exist, and getString(0) then throws.
		int appNameId = resources.getIdentifier("app_name", "string", 
				getPackageName());
		
		builder.setContentTitle(resources.getString(appNameId));
		builder.setTicker(resources.getString(appNameId));
		builder.setContentText(msg);
		builder.setSmallIcon(resources.getIdentifier("icon", "drawable", 
				getPackageName()));

		builder.setWhen(System.currentTimeMillis());
		builder.setDefaults(Notification.DEFAULT_SOUND);
		builder.setAutoCancel(true); 
		builder.setContentIntent(pushCreatePending());
		return builder.build(); 
	} 
	
	/**   
	 * @Title: pushCreatePending 
	 * @Description: 显示通知栏PendingIntent
	 * @return PendingIntent 自定义通知栏
	 */
	private final PendingIntent pushCreatePending()
	{
		Intent intent = new Intent();
		intent.setClass(this, AppActivity.class);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Each push uses a distinct request code, so FLAG_UPDATE_CURRENT refreshes only that
		// push's own PendingIntent.
		return PendingIntent.getActivity(this, pendingId, intent, 
				PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
