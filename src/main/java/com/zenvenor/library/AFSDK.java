/*
 * Bridges a Cocos2d-x game to a platform SDK class (SDK) and back. At start-up,
 * mainActivityContext reads key/value settings from the assets file AppInfo.properties into one
 * shared map, which also stores runtime values and the names of SDK methods registered under
 * "Fun_..." keys. Game-facing AF_* calls post a message to a main-thread Handler, which looks up
 * the method name for a key and calls that static, no-argument SDK method by reflection. Activity
 * lifecycle hooks make the same reflective call straight away on the caller's thread. SDK outcomes
 * come back as Const codes through the same Handler and are forwarded to the game as "name/value"
 * strings.
 */
package com.zenvenor.library;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.zenvenor.sdk.SDK;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AFSDK
{
	/**
	 * Private so every caller shares the one lazily created instance from getInstance.
	 */
	private AFSDK()
	{
		mMaps = new HashMap<String, String>();
	}
	
	public final static String TAG = "Cocos2dx";
	/**
	 * Message code the Handler treats as "call the SDK method registered under the bundle's key".
	 */
	private final static int CALL_FUN = 99999999;
	/**
	 * When true, account switching and quitting go to the SDK; when false, the game's own login
	 * view and a local quit dialog are used.
	 */
	public static boolean isAttachSDK = true;
	
	//平台类型
	private final static String mPlatform = "cocos2dx";
	
	private static AFSDK mInstance = null;
	
	/**
	 * Callback id passed back with every sendToGame result; globalInit sets it.
	 */
	public static int functionID = 0;
	
	/**
	 * Keeps repeated quit requests from stacking dialogs while one is already open.
	 */
	public static boolean DialogShowing = false;
	
	/**
	 * Lazy creation with no locking; callers are expected to reach it first from one thread.
	 */
	public static AFSDK getInstance() 
	{
		if(mInstance == null)
			mInstance = new AFSDK();
		
		return mInstance;
	}
	
	public void setValue(String key, String value)
	{
		mMaps.put(key, value);
	}
	
	/**
	 * A missing key logs a warning and yields "" rather than null, so callers can concatenate the
	 * result directly; a key stored with a null value still returns null.
	 */
	public String getValue(String key)
	{
		String _value = "";
		if(!mMaps.containsKey(key))
		{
			Log.w(TAG, "!!! NOT contains key: " + key);
		}
		else
		{
			_value = mMaps.get(key);
		}
		
		return _value;
	}
	
	public boolean containsKey(String key)
	{
		return mMaps.containsKey(key);
	}
	
	public void deleteKey(String key)
	{
		mMaps.remove(key);
	}
	
	
	public void printAllValue()
	{
		for (Map.Entry<String, String> entry : mMaps.entrySet())
		{
		  Log.d(TAG, String.format("%s -> %s", entry.getKey(), entry.getValue()));
		}
	}
	
	public void sendMessage(int code, Bundle b)
	{
		Message msg = new Message();
		msg.what = code;
		msg.setData(b);
		handler.sendMessage(msg);
	}
	
	public void sendMessageDelayed(int code, Bundle b, long delayMillis)
	{
		Message msg = new Message();
		msg.what = code;
		msg.setData(b);
		handler.sendMessageDelayed(msg, delayMillis);
	}
	
	public void sendEmptyMessage(int code)
	{
		handler.sendEmptyMessage(code);
	}
	
	public void sendEmptyMessageDelayed(int code, long delayMillis)
	{
		handler.sendEmptyMessageDelayed(code, delayMillis);
	}
	
	/**
	 * Joins name and value with a slash, e.g. ("PAYRESULT", "true") becomes "PAYRESULT/true", and
	 * hands it to the game under functionID.
	 */
	private static void sendToGame(String n, String v)
	{
		String gameInfo = new String(n + "/" + v);
		
		Cocos2dxSupportClass.supportReturnResult(functionID, gameInfo);
		
	}
	
	/**
	 * Does not call the SDK directly: it posts CALL_FUN to the main-looper Handler, so the
	 * reflective call runs later on the main thread.
	 */
	public static void callStaticMethod(String key)
	{
		Bundle b = new Bundle();
		b.putString("key", key);
		
		getInstance().sendMessage(CALL_FUN, b);
	}
	
	/**
	 * Looks up the SDK method name stored under key and invokes it as a static method with no
	 * arguments; an unregistered key is silently ignored, and a reflection failure is only logged.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void doCallStaticMethod(String key)
	{
		if(!getInstance().containsKey(key))
			return;
		
		String method = "";
		
		try 
		{
			Class c = SDK.class;
			method = getInstance().getValue(key);
			
			Method m = c.getDeclaredMethod(method);
			m.invoke(null);	
		} 
		catch (Exception e) 
		{
			Log.e(TAG, "!!! Exception e = " + e.toString() + ", method = " + method);
			e.printStackTrace();
		}
	}
	
	/**
	 * Skips lines until one contains the platform name, then reads entries until a line containing
	 * "}". Any I/O or read failure is logged, and entries already stored are kept.
	 */
	private void readAppInfo()
	{
		AssetManager am = mContext.getAssets();
		try
		{
			BufferedReader br = new BufferedReader(
									new InputStreamReader(am.open("AppInfo.properties")));
			
			String line = "";
			String key = "";
			String value = "";
			
	        while((line = br.readLine()).contains(mPlatform) == false){ }
			
			// the opening brace may be on the platform line itself
			while(line.contains("{") == false){ line = br.readLine(); }
			
			// Each line up to the closing "}" is split at its first "=", both sides trimmed, so
			// "Sdk = abc" stores key "Sdk" with value "abc", and "a=b=c" stores "a" with "b=c";
			// a line without "=" is skipped.
			while(true)
			{
				line = br.readLine();
				
				if (line.contains("}"))
					break;
				
				if (!line.contains("="))
					continue;
				
				key = line.substring(0, line.indexOf("="));
				value = line.substring(line.indexOf("=") + 1);
				setValue(key.trim(), value.trim());
			}

			br.close();
		}
		catch(Exception e)
		{
			Log.e(TAG, "!!! Exception e = " + e.toString());
			e.printStackTrace();
		}	
	}
	
	public static void globalSetValue(String key, String value)
	{
		getInstance().setValue(key, value);
	}
	
	public static String globalGetValue(String key)
	{
		return getInstance().getValue(key);
	}
	
	/**
	 * Static and set by mainActivityContext; several methods cast it to Activity, so it must be
	 * the game's Activity before they run.
	 */
	private static Context mContext = null;
	
	/**
	 * One map for AppInfo.properties entries, runtime values such as "Platform", "Channel" and
	 * user ids, and "Fun_..." key to SDK method name registrations, so a registration can
	 * overwrite a config entry with the same key.
	 */
	private HashMap<String, String> mMaps = null;
	
	public Context getContext()
	{
		return mContext;
	}
	
	/**
	 * Later callStaticMethod or lifecycle calls with keyFlag invoke the static SDK method named
	 * functionName.
	 */
	public void registerFunction(String keyFlag, String functionName)
	{
		getInstance().setValue(keyFlag, functionName);
	}
	
	/**
	 * Posts to the UI thread, so it can be called from any thread; it does nothing until a context
	 * is set.
	 */
	public void ToastMessage(final String mess)
	{
		if(mContext != null)
		{
			((Activity) mContext).runOnUiThread(new Runnable() 
			{ 
 		      public void run() 
 		      { 
 		    	  Toast.makeText(mContext, mess, Toast.LENGTH_LONG).show(); 
 		      } 
 		  	});
		}
	}
	
	/**
	 * Relies on readAppInfo having already stored "Sdk": with Sdk "abc", Channel becomes
	 * "Android_abc"; if "Sdk" is missing, getValue gives "" and Channel is "Android_".
	 */
	public static void globalInit(String pt, int fun)
	{
		functionID = fun;
		
		getInstance().setValue("Platform", pt);
		
		String sdk = getInstance().getValue("Sdk");
		String channel = "Android" + "_" + sdk;
		getInstance().setValue("Channel", channel);
		
		getInstance().registerFunction("Fun_GlobalInit", "globalInit");
		
		// The SDK's globalInit runs when the main looper handles the posted message, not within
		// this call.
		callStaticMethod("Fun_GlobalInit");
	}
	
	public static void AF_Init()
	{
		// Runs the Fun_Android_On_Create method synchronously before Fun_Init is posted, so the
		// create hook always comes first.
		getInstance().Android_OnCreate(mContext);
		
		callStaticMethod("Fun_Init");
		
		MobileInfo.sendMachineCode();
	}
	
	public static void AF_Login()
	{
		callStaticMethod("Fun_Login");
	}
	
	/**
	 * Both user ids are cleared before the SDK switch, so a later login success sets Game_Used_Uid
	 * again.
	 */
	public static void AF_SwitchAccount()
	{
		if(isAttachSDK)
		{
			getInstance().setValue("Game_Sdk_Uid", "");
			getInstance().setValue("Game_Used_Uid", "");
			callStaticMethod("Fun_SwitchAccount");
		}
		else
		{
			Cocos2dxSupportClass.supportLoginView();
		}
	}
	
	public static void AF_EnterUserCenter()
	{
		callStaticMethod("Fun_EnterUserCenter");
	}
	
	public static void AF_Charge()
	{
		callStaticMethod("Fun_Charge");
	}
	
	public static void AF_CheckSessionValid()
	{
		callStaticMethod("Fun_CheckSession");
	}
	
	public static void AF_CheckAuthenticate()
	{
		callStaticMethod("Fun_CheckAuthenticate");
	}
	
	public static void AF_OnRoleCreate()
	{
		callStaticMethod("Fun_OnRoleCreate");
	}
	
	public static void AF_OnEnterGame()
	{
		callStaticMethod("Fun_OnEnterGame");
	}
	
	public static void AF_OnRoleLevelUp()
	{
		callStaticMethod("Fun_OnRoleLevelUp");
	}
	
	/**
	 * Without the SDK, a local confirm dialog is shown on the UI thread; DialogShowing is set
	 * before show and reset by both buttons.
	 */
	@SuppressLint({ "InlinedApi", "NewApi" })
	public static void AF_QuitDialog()
	{
		if(isAttachSDK)
		{
			callStaticMethod("Fun_QuitDialog");
		}
		else
		{
			((Activity) mContext).runOnUiThread(new Runnable() 
			{ 
		      public void run() 
		      { 
		    	  if(!DialogShowing)
		    	  {		  	
							int theme = AlertDialog.THEME_DEVICE_DEFAULT_DARK;
							// Devices above API level 11 get the Holo dark theme; older ones keep
							// the device-default dark value.
							if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
							{
								theme = AlertDialog.THEME_HOLO_DARK;
							}
							
							AlertDialog.Builder builder = new AlertDialog.Builder(mContext, theme);
							builder.setMessage("退出游戏 ?") 
						       .setCancelable(false) 
						       .setPositiveButton("退出", new DialogInterface.OnClickListener() 
						       { 
						        	public void onClick(final DialogInterface dialog, final int id) 
						        	{
						        		DialogShowing = false;
						        		dialog.dismiss();
						        		
						        		((Activity) mContext).finish();
						        		// Finishing the Activity alone would leave the process and
						        		// the static state alive; exiting ends both.
						        		System.exit(0);
						        	} 
						        }) 
						        .setNegativeButton("取消", new DialogInterface.OnClickListener() 
						        {   
						        	public void onClick(final DialogInterface dialog, final int id) 
						        	{   
						        		DialogShowing = false;
						        		dialog.dismiss();	
						        	} 
						        }); 
							DialogShowing = true;
							builder.show();
		    	  }
		    	 
		      } 
		  	});  
		}
	}
	
	/**
	 * The order matters: the context must be set before reading assets, and the properties must be
	 * loaded before globalInit builds Channel from "Sdk".
	 */
	public void mainActivityContext(Context context)
	{
		mContext = context;
		
		MobileInfo.getMobileModel();
		
		//读取AppInfo.properties
		getInstance().readAppInfo();
		
		//注册全局初始化方法
		globalInit(mPlatform, 0);
		
		getInstance().registerFunction("Fun_Android_On_Create", "androidOnCreate");
	}
	
	/**
	 * The context argument is not used; the registered method reads its own state.
	 */
	public void Android_OnCreate(Context context)
	{	
		doCallStaticMethod("Fun_Android_On_Create");
	}
	
	public void Android_OnStart()
	{
		doCallStaticMethod("Fun_Android_On_Start");
	}
	
	public void Android_OnRestart()
	{			
		doCallStaticMethod("Fun_Android_On_Restart");
	}
	
	public void Android_OnResume()
	{
		doCallStaticMethod("Fun_Android_On_Resume");
	}
	
	public void Android_OnPause()
	{
		doCallStaticMethod("Fun_Android_On_Pause");
	}
	
	public void Android_OnStop()
	{
		doCallStaticMethod("Fun_Android_On_Stop");
	}
	
	public void Android_OnDestroy()
	{
		doCallStaticMethod("Fun_Android_On_Destroy");
	}
	
	public void Android_GetFocus()
	{
		doCallStaticMethod("Fun_Android_Get_Focus");
	}
	
	public void Android_LostFocus()
	{
		doCallStaticMethod("Fun_Android_Lost_Focus");
	}
	
	public void Android_OnConfigurationChanged()
	{
		doCallStaticMethod("Fun_Android_On_Configuration_Changed");
	}
	
	/**
	 * Unlike doCallStaticMethod, this looks up the registered method with an (int, int, Intent)
	 * signature and forwards the result arguments to it.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void Android_OnActivityResult(int requestCode, int resultCode, Intent data)
	{
		String method = "";
		if(!getInstance().containsKey("Fun_Android_On_Activity_Result"))
			return;
		else
		{
			try
			{
				Class c = SDK.class;
				method = getInstance().getValue("Fun_Android_On_Activity_Result");
				Method m = c.getDeclaredMethod(method, int.class, int.class, Intent.class);
				m.invoke(null, requestCode, resultCode, data);
			}
			catch(Exception e)
			{
				Log.e(TAG, "!!! Exception e = " + e.toString() + ", method = " + method);
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Looks up the registered method with a single Intent parameter and forwards the new intent.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void Android_OnNewIntent(Intent intent)
	{
		String method = "";
		if(!getInstance().containsKey("Fun_Android_On_New_Intent"))
			return;
		else
		{
			try
			{
				Class c = SDK.class;
				method = getInstance().getValue("Fun_Android_On_New_Intent");
				Method m = c.getDeclaredMethod(method, Intent.class);
				m.invoke(null, intent);
			}
			catch(Exception e)
			{
				Log.e(TAG, "!!! Exception e = " + e.toString() + ", method = " + method);
				e.printStackTrace();
			}
		}	
	}
	/**
	 * Hashes the bytes of content in the platform default charset; returns "" only if MD5 is
	 * unavailable.
	 */
	public String getMD5(String content) {  
	    try {  
	       MessageDigest digest = MessageDigest.getInstance("MD5");  
	       digest.update(content.getBytes());  
	       return getHashString(digest);  
	      
	    } catch (NoSuchAlgorithmException e) {  
	      e.printStackTrace();  
	    }  
	    return "";  
	}  
	
	/**
	 * Writes each byte as two lowercase hex digits, high nibble first: byte 0x0a gives "0a", byte
	 * -1 gives "ff", so a 16-byte MD5 becomes 32 characters.
	 */
	private String getHashString(MessageDigest digest) {  
        StringBuilder builder = new StringBuilder();  
        for (byte b : digest.digest()) {  
            builder.append(Integer.toHexString((b >> 4) & 0xf));  
            builder.append(Integer.toHexString(b & 0xf));  
        }  
        return builder.toString();  
    }
	/**
	 *发送唯一识别符、imei、等信息到服务器端
	 */
	public void sendImei(){
		String sdk = getInstance().getValue("Sdk");
		String serverid = getInstance().getValue("Game_Server_Id");
		String sdkUid = getInstance().getValue("Game_Sdk_Uid");
		// With Sdk "abc", server "7" and uid "42", identityId is "abc_7_42"; the sign is the MD5
		// of identityId, uid and imei joined with no separator.
		String identityId = sdk + "_" +serverid + "_" +sdkUid;
		String uid = getInstance().getValue("Game_Sdk_Uid");
		String gameUid = getInstance().getValue("Game_Used_Uid");
		String imei = ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		String androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		String qdCode1 =getInstance().getValue("qdCode1"); 
		String qdCode2 =getInstance().getValue("qdCode2"); 
		String sign = getInstance().getMD5(identityId+uid+imei);
		String url = getInstance().getValue("Send_Imei_Url");
		RequestParams params = new RequestParams();
		params.put("identityId", identityId);
		params.put("uid", uid);
		params.put("imei",imei);
		params.put("androidId",androidId);
		params.put("qdCode1",qdCode1);
		params.put("qdCode2",qdCode2);
		params.put("serverid", serverid);
		params.put("sign", sign);
		params.put("os", "android");
		// The request is asynchronous; the response's "state" is read and nothing is stored from
		// either callback.
		HttpUtil.get(url,params,new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode,Header[] headers,JSONObject response){
				try {
					response.getInt("state");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers , Throwable throwable, JSONObject response) {
                super.onFailure(statusCode, headers, throwable, response);
               
            }
		});
		
	}
	
	/**
	 * Bound to the main looper, so every posted result and every CALL_FUN reflective call runs on
	 * the main thread in posting order.
	 */
	private Handler handler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(final Message msg)
		{
			Bundle b = msg.getData();
			
			switch(msg.what)
			{
			case Const.CALLBACK_INIT_SUCCESS:
				sendToGame("INITRESULT", "true");
				break;
			case Const.CALLBACK_INIT_FAILED:
				sendToGame("INITRESULT", "false");
				break;
			case Const.CALLBACK_LOGIN_SUCCESS:
				{
					// When the platform has changed, the user is shown a message and no
					// LOGINRESULT is sent to the game.
					if(MobileInfo.isPlatformChange)
					{
						ToastMessage("请使用第一次登录游戏的应用登录");
						break;
					}
					
					// Reads the map directly, so a missing key gives null, which TextUtils.isEmpty
					// treats like "".
					String sdk = AFSDK.this.mMaps.get("Sdk");
					String uid = AFSDK.this.mMaps.get("Game_Sdk_Uid");
					if(!TextUtils.isEmpty(sdk) && !TextUtils.isEmpty(uid))
					{
						// Sdk "abc" and uid "42" give "abc_42", stored as Game_Used_Uid and sent
						// as "LOGINRESULT/abc_42".
						String gameUid = sdk + "_" + uid;
						AFSDK.this.setValue("Game_Used_Uid", gameUid);
						
						sendToGame("LOGINRESULT", gameUid);
					}
					else
					{
						ToastMessage("!!! sdk 或 sdk_uid 为空，请检查");
					}
					
				}
				break;
			case Const.CALLBACK_LOGIN_FAILED:
				sendToGame("LOGINRESULT", "");
				break;
			case Const.CALLBACK_PAY_SUCCESS:
				sendToGame("PAYRESULT", "true");
				break;
			case Const.CALLBACK_PAY_FAILED:
				sendToGame("PAYRESULT", "false");
				break;
			case Const.CALLBACK_SESSION_VALID:
				sendToGame("SESSIONRESULT", "true");
				break;
			case Const.CALLBACK_SESSION_INVALID:
				sendToGame("SESSIONRESULT", "false");
				break;
			case Const.CALLBACK_BACK_TO_LOGIN:
				// The user ids are cleared before the game is told, so a new login starts with no
				// stored ids.
				setValue("Game_Sdk_Uid", "");
				setValue("Game_Used_Uid", "");
				sendToGame("BACKTOLOGIN", "");
				break;
			case Const.CALLBACK_BACK_TO_RELOGIN:
				sendToGame("ToGame_ChangeAccount", "");
				break;
			case Const.CALLBACK_BACK_TO_AUTHENTICE:
				sendToGame("ToGame_AuthenticeState", "");
				break;
			case Const.TOGAMESTARTUP:
				{
					sendToGame("ToGame_StartUp", "");
				}
				break;
			case CALL_FUN:
				{
					// The key was put in the bundle by callStaticMethod.
					doCallStaticMethod(b.getString("key"));
				}
				break;			
			}
		}
	};
}
