package com.belvotia.util;

import com.belvotia.bean.GameInfor;
import com.belvotia.bean.User;
import com.belvotia.floatwindow.util.Rebate;
import com.zenvenor.library.AFSDK;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's shared state and the platform's addresses. Every address is under one base, the
 * Platform_Url of the shipped settings (assets/AppInfo.properties).
 */
public class Conet {

	/** Base of the platform's addresses, read from the settings when this class is first used. */
	public static String base = AFSDK.getInstance().getValue("Platform_Url");

	/** Platform interface: the "i" parameter carries g=... and its fields. */
	public static String TerraceUrl = base + "/sdk/terrace";
	/** Account interface (phone codes, bind phone, password) */
	public static String AccountUrl = base + "/sdk/account";
	/**
	 * Static fields are set in the order written, so base must stay above every address built from
	 * it. Each address is computed once at class load, so changing base later does not move them.
	 */
	public static String uirInit = base + "/sdk/init";
	/** Cards, rebates and coupons for a payment */
	public static String payCardsUrl = base + "/pay/cards";
	/**
	 * Role report address; its requests are signed with roleInfo_sign.
	 */
	public static String roleInfo = base + "/sdk/roleinfo";
	public static String getrealnameSure = base + "/sdk/realname/check";
	public static String getrealnameUrl = base + "/sdk/realname/submit";
	public static String login_userxieyi = base + "/sdk/agreement";
	public static String login_bindphone = base + "/sdk/bindphone/code";
	public static String login_bindphone_sure = base + "/sdk/bindphone/sure";
	public static String login_registerphone_yanzheng = base + "/sdk/registerphone/code";
	public static String getIdentifyCode = base + "/sdk/retrieve/code";
	public static String submitNewPassword = base + "/sdk/retrieve/submit";
	public static String AlipayUrlStr = base + "/pay/alipay";
	public static String WXPayUrlStr = base + "/pay/wxh5";
	public static String YeeUrlStr = base + "/pay/yee";
	public static String YeeUrlBindStr = base + "/pay/yee/bind";
	public static String platformCardUrl = base + "/pay/cardlist";
	public static String payStatusUrl = base + "/pay/status";

	/** Signing key of the role report */
	public static String roleInfo_sign = "zv_role_2019";

	/**
	 * Session state of the logged-in user. Util.saveUserInfor(String) fills uid, session_id and
	 * phone from a login or register reply.
	 */
	public static String uid = "";
	public static String phone = "";
	public static String userName = "";
	public static String nickName = "";
	public static String session_id = "";
	public static String qid = "";
	public static String gid = "";
	/**
	 * Filled by UtilOthers.InitImei. imei2 equals imei when there is no second slot.
	 */
	public static String imei = "";
	public static String imei2 = "";
	/**
	 * Filled by UtilOthers.getMobIP2; both fields hold the same address.
	 */
	public static String ip = "";
	public static String ip_imei = "";
	public static String packageName = "";
	public static String mainActivity = "";
	/**
	 * Read once at class load from the running device.
	 */
	public static String PhoneinfoVERSION = android.os.Build.VERSION.RELEASE;
	public static String appName = "";

	/**
	 * Set by Util.saveUserInfor and Util.updataUserLastTime.
	 */
	public static User user;
	/**
	 * Stored accounts, replaced as a whole by Util.GetUsersData.
	 */
	public static List<User> usersData = new ArrayList<User>();
	/** 0: a platform account; otherwise a quick (one-tap) account */
	public static int userWay = 0;
	public static int isFirstIndex = 0;

	public static GameInfor gameInfor;
	public static String gamedata = "";
	/** Real-name check at login (1: asked) and at payment (1: asked, 3: asked but may be skipped) */
	public static int verify = 0;
	public static int pay_verify = 0;
	public static String realName_ = "";
	public static String idCard_ = "";

	/**
	 * Order and server values of the payment in progress.
	 */
	public static int sid;
	public static String server_name = "";
	public static int money;
	public static String extra = "";
	public static String phonenumber = "";
	public static int mMoney;
	public static int mReDiscount = 10;
	public static boolean is_discount = false;
	public static ArrayList<Rebate> mRebateList;
	public static String mStatus = "";
	public static String platAvailableMoney = "";
	public static String coupon = "";
	public static String WallMoney = "";
	public static String WXH5_url = "";
	public static int taskIndex = 0;
	public static OperateGame operateGame;
}
