/*
 * Holds shared constants: string keys for configuration entries such as URLs, platform, rate,
 * channel, app id and key, and SDK name; integer callback codes 1000 to 1010 for init, login, pay,
 * session and authentication outcomes, plus 2000 for game startup; and string names for SDK and
 * Android lifecycle functions. MobileInfo passes QDCODE1 and QDCODE2 to AFSDK.getValue as lookup
 * keys. The callback codes 1000 and 1001 share their values with
 * Cocos2dxSupportService.TYPE_DOWNLOAD and TYPE_PUSH, so a code must not be read without knowing
 * which set it belongs to.
 */
package com.zenvenor.library;

/**
 * Every member is a static final field, so callers read them as Const.NAME and never need an
 * instance.
 */
public class Const {

	/**
	 * The stored text differs in case and spelling from the constant name, so lookups must go
	 * through the constant; retyping the name would give a different key.
	 */
	public static final String CLIENT_URL = "Client_Url";
	
	public static final String PAY_CALLBACK_URL = "Pay_Callback_Url";
	
	public static final String UPDATE_URL = "Update_Url";

	/**
	 * The constant is named AUTHENTICATE_STRING, but its key text is "AuthenticateState". Matching
	 * code has to use this text.
	 */
	public static final String AUTHENTICATE_STRING = "AuthenticateState";
	
	public static final String PLATFORM = "Platform";
	
	/**
	 * The key text is just "Rate", so it shares nothing with the longer names used by the money
	 * keys below.
	 */
	public static final String RATE = "Rate";
	
	public static final String GAME_MONEY_NAME = "Game_Money_Name";
	
	public static final String CHANNEL = "Channel";

	/**
	 * The key texts "Appid" and "Appkey" are case-sensitive. "AppId" would not match either of
	 * them.
	 */
	public static final String APPID = "Appid";
	
	public static final String APPKEY = "Appkey";
	
	public static final String SDK = "Sdk";
	
	/**
	 * The key text "SDK_LOGIN_EXTRA" bears no relation to the constant name SUBSdkName. Use the
	 * constant, not a guess from its name.
	 */
	public static final String SUBSdkName = "SDK_LOGIN_EXTRA";
	
	/**
	 * Holds "Game_Charge_Type", which is a different word from the "MONEY" in the constant name.
	 */
	public static final String CHARGE_MONEY_TYPE = "Game_Charge_Type";
	
	/**   
	 * 	初始化成功
	 */
	public static final int CALLBACK_INIT_SUCCESS = 1000;
	
	/**   
	 * 	初始化失败
	 */
	public static final int CALLBACK_INIT_FAILED = 1001;
	
	/**   
	 * 	调取登陆接口成功
	 */
	public static final int CALLBACK_LOGIN_SUCCESS = 1002;
	
	/**   
	 * 	调取登陆接口失败 
	 */
	public static final int CALLBACK_LOGIN_FAILED = 1003;
	
	/**   
	 * 	 调取支付接口成功 
	 */
	public static final int CALLBACK_PAY_SUCCESS = 1004;
	
	/**   
	 * 	调取支付接口失败
	 */
	public static final int CALLBACK_PAY_FAILED = 1005;
	
	/**   
	 * 	session验证成功，进入游戏
	 */
	public static final int CALLBACK_SESSION_VALID = 1006;
	
	/**   
	 * 	session 过期
	 */
	public static final int CALLBACK_SESSION_INVALID = 1007;
	
	/**   
	 * 	返回到登陆界面
	 */
	public static final int CALLBACK_BACK_TO_LOGIN = 1008;
	
	/**   
	 * 	游戏内切换账号
	 */
	public static final int CALLBACK_BACK_TO_RELOGIN = 1009;
	
	/**   
	 * 	认证失败，返回到登陆界面
	 */
	public static final int CALLBACK_BACK_TO_AUTHENTICE = 1010;
	
	/**   
	 * 	游戏启动
	 */
	public static final int TOGAMESTARTUP = 2000;
	
	/**   
	 * 	全局初始化方法
	 */
	public static final String FUN_GLOBAL_INIT = "Fun_GlobalInit";
	
	/**   
	 * 	初始化方法
	 */
	public static final String FUN_INIT = "Fun_Init";
	
	/**   
	 * 	登录方法
	 */
	public static final String FUN_LOGIN = "Fun_Login";
	
	/**   
	 * 	选择服务器方法
	 */
	public static final String FUN_ON_CHOOSED_SERVER = "Fun_OnChooseServer";
	
	/**   
	 * 	进入游戏方法
	 */
	public static final String FUN_ON_ENTER_GAME = "Fun_OnEnterGame";
	
	/**   
	 * 	创建角色方法
	 */
	public static final String FUN_ON_ROLE_CREATE = "Fun_OnRoleCreate";
	
	/**   
	 * 	等级提升方法
	 */
	public static final String FUN_ON_ROLE_LEVEL_UP = "Fun_OnRoleLevelUp";
	
	/**   
	 * 	切换账号方法
	 */
	public static final String FUN_SWITCH_ACCOUNT = "Fun_SwitchAccount";
	
	/**   
	 * 	支付方法
	 */
	public static final String FUN_CHARGE = "Fun_Charge";
	
	/**   
	 * 	进入用户中心方法
	 */
	public static final String FUN_ENTER_USER_CENTER = "Fun_EnterUserCenter";
	
	/**   
	 * 	退出对话框方法
	 */
	public static final String FUN_QUIT_DIALOG = "Fun_QuitDialog";
	
	/**   
	 * 	会话检测方法
	 */
	public static final String FUN_CHECK_SESSION = "Fun_CheckSession";
	
	/**   
	 * 	认证检测方法
	 */
	public static final String FUN_CHECK_AUTHENTICATE = "Fun_CheckAuthenticate";
	
	/**   
	 * 	安卓游戏创建方法
	 */
	public static final String FUN_ANDROID_ON_CREATE = "Fun_Android_On_Create";
	
	/**   
	 * 	安卓游戏重启方法
	 */
	public static final String FUN_ANDROID_ON_RESTART = 
			"Fun_Android_On_Restart";
	
	/**   
	 * 	安卓游戏暂停方法
	 */
	public static final String FUN_ANDROID_ON_PAUSE = "Fun_Android_On_Pause";
	
	/**   
	 * 	安卓游戏开始方法
	 */
	public static final String FUN_ANDROID_ON_START = "Fun_Android_On_Start";
	
	/**   
	 * 	安卓游戏停止方法
	 */
	public static final String FUN_ANDROID_ON_STOP = "Fun_Android_On_Stop";
	
	/**   
	 * 	安卓游戏恢复方法
	 */
	public static final String FUN_ANDROID_ON_RESUME = "Fun_Android_On_Resume";
	
	/**   
	 * 	安卓游戏销毁方法
	 */
	public static final String FUN_ANDROID_ON_DESTROY = 
			"Fun_Android_On_Destroy";
	
	/**   
	 * 	安卓游戏获取焦点方法
	 */
	public static final String FUN_ANDROID_GET_FOCUS = 
			"Fun_Android_Get_Focus";
	
	/**   
	 * 	安卓游戏失焦方法
	 */
	public static final String FUN_ANDROID_LOST_FOCUS = 
			"Fun_Android_Lost_Focus";
	
	/**   
	 * 	安卓配置改变方法
	 */
	public static final String FUN_ANDROID_ON_CONFIGURATION_CHANGED = 
			"Fun_Android_On_Configuration_Changed";
	
	/**   
	 * 	安卓游戏活动返回方法
	 */
	public static final String FUN_ANDROID_ON_ACTIVITY_RESULT = 
			"Fun_Android_On_Activity_Result";
	
	/**   
	 * 	安卓游戏获取新的意图方法
	 */
	public static final String FUN_ANDROID_ON_NEW_INTENT = 
			"Fun_Android_On_New_Intent";
	
	/**   
	 * 	相对本游戏传参名
	 */
	public static final String QDCODE1 = "qdCode1";
	
	/**   
	 * 	相对本游戏传参名
	 */
	public static final String QDCODE2 = "qdCode2";
	
	/**
	 * Holds "From_Id", with an underscore and capitals that differ from the constant name.
	 */
	public static final String FROM_ID = "From_Id";
}
