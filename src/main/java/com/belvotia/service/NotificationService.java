/*
 * Polls a server every two hours on a background thread and shows any message it returns as a
 * status-bar notification. The worker loop in updateInfo calls getNotificationInfo, which sends
 * the last stored pub_time as the "time" parameter. A reply with a title stores its pub_time
 * through setTime and then calls one of two sendNotice overloads: one opens the reply's path as a
 * URI, the other opens a launcher activity. onDestroy clears isUpdate to end the loop and, unless
 * stopService is set, restarts the service five seconds later.
 */
package com.belvotia.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.belvotia.biz.FatherBiz;
import com.belvotia.util.Conet;
import com.belvotia.util.Util;

import java.io.IOException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationService extends Service {

	/**
	 * Preferences file "notice_time" holding the last pub_time. getTime and setTime also create it
	 * when null, because the worker thread can reach them before onCreate assigns it.
	 */
	private SharedPreferences sp;
	/**
	 * The loop checks this only after each sleep, so clearing it can take up to two hours to stop
	 * the worker.
	 */
	private boolean isUpdate=true;
	private boolean stopService=false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override  
	public void onCreate(){  
	    super.onCreate();  
	    // The worker starts before sp is assigned, which is why getTime and setTime create sp
	    // themselves when it is null.
	    updateInfo();
	    sp=getSharedPreferences("notice_time", Service.MODE_PRIVATE);
	}  
	private String result;
	void updateInfo(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					while(isUpdate){
					    // Empty when the request threw IOException or the server answered "-1";
					    // the loop then just sleeps.
					    result = getNotificationInfo();
						try {
						if (!TextUtils.isEmpty(result)) {
							JSONObject json = new JSONObject(result);
							// The "data" value is read as a string and parsed again, so it may
							// arrive as a nested object or as a JSON-encoded string. A missing key
							// throws JSONException, which skips this reply.
							JSONObject data = new JSONObject(json.getString("data"));
							String title = data.getString("title");
							String content = data.getString("content");
							String time = data.getString("pub_time");
							String path = data.getString("path");
							if(!TextUtils.isEmpty(title)){
								if(!TextUtils.isEmpty(time)){
									// Stored before notifying, so the next poll sends this
									// pub_time as its "time" parameter.
									setTime(time);
								}
								if(!TextUtils.isEmpty(path)){
									sendNotice(title, content,path);
							    }else{
							    	 sendNotice(Conet.packageName, Conet.mainActivity,title, content);
						    	}
							}
						}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// 7200000 ms is two hours between polls.
						Thread.sleep(7200000);
					}
					
				} catch (InterruptedException e) {
					// The catch lies outside the while, so an interrupt during sleep ends polling
					// for this thread.
					e.printStackTrace();
				}
			}
		}).start();
	}

	void sendNotice(String packageName,String mainActivityName,String theTitle,String theContent){
	     
	    // Drawable, layout and view IDs are looked up by resource name at runtime through
	    // Util.getResID.
	    int icon =Util.getResID(NotificationService.this, "ledi_notification_icon_little", "drawable");
	    String tickerText = theTitle;
	    long when = System.currentTimeMillis();
	    Notification notification = new Notification(icon, tickerText, when);
	    String contentTitle = theTitle;
	    String contentText = theContent;
	    RemoteViews contentView=new RemoteViews(getPackageName(),Util.getResID(NotificationService.this, "ledi_notification", "layout"));
        contentView.setTextViewText(Util.getResID(NotificationService.this, "tv_notice_icon_name", "id"),Conet.appName);
        contentView.setTextViewText(Util.getResID(NotificationService.this, "tv_notice_title", "id"),contentTitle);
        contentView.setTextViewText(Util.getResID(NotificationService.this, "tv_notice_content", "id"),contentText);
        // Versions starting with "4", such as "4.4.2", get white text on the custom layout; "5.0"
        // or "10" keep the layout's own colours.
        if(Conet.PhoneinfoVERSION.startsWith("4")){
	    	 contentView.setTextColor(Util.getResID(NotificationService.this, "tv_notice_icon_name", "id"), Color.WHITE);
	    	 contentView.setTextColor(Util.getResID(NotificationService.this, "tv_notice_title", "id"), Color.WHITE);
	    	 contentView.setTextColor(Util.getResID(NotificationService.this, "tv_notice_content", "id"), Color.WHITE);
	    }
        Intent intent = new Intent(Intent.ACTION_MAIN);  
        ComponentName cname=new ComponentName(packageName, mainActivityName);  
	    intent.setComponent(cname);
	    intent.addCategory(Intent.CATEGORY_LAUNCHER);
	    // Request code 1 with FLAG_CANCEL_CURRENT replaces the earlier pending intent from either
	    // overload, so only the latest target stays valid.
	    PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(),
	            1, intent,PendingIntent.FLAG_CANCEL_CURRENT);
	    notification.contentView=contentView;
	    notification.contentIntent=contentIntent;
	    notification.flags = Notification.FLAG_AUTO_CANCEL;
	    NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	    // Both overloads post under ID 1, so a new notice replaces the one on screen instead of
	    // stacking.
	    int id =1;
	    nm.notify(id, notification);
	}
	
	void sendNotice(String theTitle,String theContent,String thePath){
		
		int icon =Util.getResID(NotificationService.this, "ledi_notification_icon_little", "drawable");
	    String tickerText = theTitle;
	    long when = System.currentTimeMillis();
	    Notification notification = new Notification(icon, tickerText, when);
	    String contentTitle = theTitle;
	    String contentText = theContent;
	    Uri uri=Uri.parse(thePath);
	    RemoteViews contentView=new RemoteViews(getPackageName(),Util.getResID(NotificationService.this, "ledi_notification", "layout"));
        contentView.setTextViewText(Util.getResID(NotificationService.this, "tv_notice_icon_name", "id"),Conet.appName);
        contentView.setTextViewText(Util.getResID(NotificationService.this, "tv_notice_title", "id"),contentTitle);
	    contentView.setTextViewText(Util.getResID(NotificationService.this, "tv_notice_content", "id"),contentText);
	    if(Conet.PhoneinfoVERSION.startsWith("4")){
	    	 contentView.setTextColor(Util.getResID(NotificationService.this, "tv_notice_icon_name", "id"), Color.WHITE);
	    	 contentView.setTextColor(Util.getResID(NotificationService.this, "tv_notice_title", "id"), Color.WHITE);
	    	 contentView.setTextColor(Util.getResID(NotificationService.this, "tv_notice_content", "id"), Color.WHITE);
	    }
	    Intent intent = new Intent(Intent.ACTION_VIEW,uri);
	    PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(),
	            1, intent,PendingIntent.FLAG_CANCEL_CURRENT);
	    notification.contentView=contentView;
	    notification.contentIntent=contentIntent;
	    notification.flags = Notification.FLAG_AUTO_CANCEL;
	    NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	    int id =1;
	    nm.notify(id, notification);
	}

	public String getNotificationInfo(){
		String strResult = "";
		
		HashMap<String, String> data=new HashMap<String, String>();
		data.put("g", "msg");
		data.put("gid", Conet.gid);
		// Sends "0" until a notice with a pub_time has been stored.
		data.put("time", getTime());
		String str;
		try {
		    str = Util.SplitJointStr(data);
			// A reply of "-1" leaves the result empty; FatherBiz.getString is called a second time
			// to get the value that is kept.
			if(!FatherBiz.getString(str, false).equals("-1")){
				strResult = FatherBiz.getString(str, false);
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return strResult;
	}
	
	
	public String getTime() {
		if (sp == null)
			sp=getSharedPreferences("notice_time", Service.MODE_PRIVATE);
		return sp.getString("time", "0");
	}

	public void setTime(String time) {
		if (sp == null)
			sp=getSharedPreferences("notice_time", Service.MODE_PRIVATE);
		SharedPreferences.Editor edit=sp.edit();
		edit.putString("time",time);
		edit.commit();
	}
	
	
	@Override
	public void onDestroy() {
	    isUpdate=false;
		if(!stopService){
			Timer timer = new Timer();  
	        // 5*1000 ms gives the five-second delay. isUpdate was cleared above, so the old worker
	        // stops at its next check while the restarted service starts a new one.
	        timer.schedule(task,5*1000); 
		}
		super.onDestroy();
	}
	
	
	// 服务销毁后重新启动自身
	private TimerTask task =new TimerTask(){
	    
	    public void run() {
		    Intent service = new Intent(NotificationService.this, NotificationService.class);
		    startService(service);            
	    }
	};
}
