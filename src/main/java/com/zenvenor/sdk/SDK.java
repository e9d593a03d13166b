/*
 * Connects a game host to the Operate platform for login, session checks, payment, quitting and a
 * floating view. The host reaches this class through the function names registered with AFSDK, and
 * results go back as AFSDK messages. androidOnCreate must run first: it takes the context and runs
 * doInit, which gives Operate the login and pay listeners and builds the account-change and
 * back-key listeners. A login result stores the session and uid, then a main-thread message starts
 * an HTTP session check. On status 1 that check sets mLogined and shows the floating view. All
 * state sits in static fields shared by every caller.
 */
package com.zenvenor.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.zenvenor.library.AFSDK;
import com.zenvenor.library.Const;
import com.zenvenor.library.HttpUtil;
import com.belvotia.floatwindow.util.FloatView;
import com.belvotia.util.CallbackListener;
import com.belvotia.util.ChangeAccountListener;
import com.belvotia.util.LoadPayCallBackLinstener;
import com.belvotia.util.Operate;
import com.belvotia.util.PayCallBack;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class SDK {
	/**
	 * Assigned in androidOnCreate and cast to Activity for most Operate calls, so those calls need
	 * androidOnCreate to have run with an Activity context.
	 */
	private static Context mContext = null;

	/**
	 * mSession and mUid are filled by loginReback and sent unchanged to both session-check
	 * requests; they stay null until the first login callback.
	 */
	private static String mSession;
	private static String mUid;
	/**
	 * Set true only after the server answers status 1 or an account change reports true, and
	 * cleared by SDK_SwitchAccount; androidGetFocus checks it before showing the floating view.
	 */
	private static boolean mLogined = false;


	/**
	 * Message codes for the handler below, which is bound to the main looper, so Operate UI calls
	 * run on the UI thread whichever thread sent the message.
	 */
	private static final int LOGIN = 1000;
	private static final int TRY_ENTER_GAME = 1001;
	private static final int SHOW_FLOAT = 1002;
	private static final int HIDE_FLOAT = 1003;
	private static Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			msg.getData();
			switch (msg.what) {

				case LOGIN:
					SDK_Login();
					break;
				case TRY_ENTER_GAME:
					doTryEnterGame();
					break;
				case SHOW_FLOAT:
					// Passes the listeners built in doInit; both fields stay null if doInit has
					// not run.
					Operate.showFloatView((Activity) mContext, 0, 200, false, mKeyBackListener, changeAccountListener);
					break;
				case HIDE_FLOAT:
					Operate.destoryFloatView(mContext);
					break;
			}
		}
	};
	
	public static void androidOnCreate() {
		Log.d("Cocos2dx", "!!! androidOnCreate");

		// Must be fetched before doInit, which casts this context to Activity.
		mContext = AFSDK.getInstance().getContext();
		
		doInit();
		// Focus and pause hooks are registered only after init, so they can only be called once a
		// context exists.
		AFSDK.getInstance().registerFunction("Fun_Android_Get_Focus", "androidGetFocus");
		AFSDK.getInstance().registerFunction("Fun_Android_On_Pause", "androidOnPause");
	}

	public static void androidGetFocus() {
		if (mLogined) {
			handler.sendEmptyMessage(SHOW_FLOAT);
		}
	}

	public static void androidOnPause() {
		// Called directly rather than posted through the handler, so it runs on the caller's
		// thread.
		Operate.destoryFloatView(mContext);
	}


	public static void globalInit() {
		Log.d("Cocos2dx", "!!! globalInit");
		// Each call pairs a host-side function name with the name of a public static method of
		// this class.
		AFSDK.getInstance().registerFunction("Fun_Login", "SDK_Login");
		AFSDK.getInstance().registerFunction("Fun_CheckSession", "SDK_CheckSession");
		AFSDK.getInstance().registerFunction("Fun_SwitchAccount", "SDK_SwitchAccount");
		AFSDK.getInstance().registerFunction("Fun_QuitDialog", "SDK_QuitDialog");
		AFSDK.getInstance().registerFunction("Fun_EnterUserCenter", "SDK_EnterUserCenter");
		AFSDK.getInstance().registerFunction("Fun_OnEnterGame", "SDK_EnterGame");
		AFSDK.getInstance().registerFunction("Fun_Charge", "SDK_ChargeCoin");
	}

	private static String getPackageName() {
		// Fallback returned only if getPackageName throws, for example when mContext is still
		// null.
		String ret = "com.gamewinner.luomadiguo.c1wan44755";
		try {
			ret = mContext.getPackageName();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return ret;
	}

	private static void doInit() {
		String game_id = AFSDK.getInstance().getValue("Game_Id");
		String pkg_name = getPackageName();
		String main_class = AFSDK.getInstance().getValue("Main_Activity_Name");

		Operate.init((Activity)mContext, game_id, pkg_name, main_class, new CallbackListener() {

			@Override
			public void loginReback(String session, String uid) {
				Log.d("Cocos2dx", "!!! loginReback uid = "+uid);
				mSession = session;
				mUid = uid;
				handler.sendEmptyMessage(TRY_ENTER_GAME);
			}

			@Override
			public void loginBackKey(boolean arg0) {
				Log.d("Cocos2dx", "!!! loginReback result = "+arg0);
				// A false result posts LOGIN after 1000 ms, which reopens the login screen; a true
				// result does nothing.
				if (!arg0) {
					handler.sendEmptyMessageDelayed(LOGIN, 1000);
				}
			}

			@Override
			public boolean init(boolean arg0) {
				Log.d("Cocos2dx", "!!! init result = "+arg0);
				// Maps the boolean to the init success or failure message; the method returns
				// false in both cases.
				if (arg0) {
					AFSDK.getInstance().sendEmptyMessage(Const.CALLBACK_INIT_SUCCESS);
				} else {
					AFSDK.getInstance().sendEmptyMessage(Const.CALLBACK_INIT_FAILED);
				}

				return false;
			}
		}, new LoadPayCallBackLinstener(){
			@Override
			public void isPayBack(boolean arg0) {
				Log.d("Cocos2dx", "!!! isPayBack result = "+arg0);
				// The toast is shown only for true; a false result is ignored.
				if (arg0) {
					AFSDK.getInstance().ToastMessage("取消充值");
				}
			}

			@Override
			public void isloadBack(boolean arg0) {
			}
		});

		changeAccountListener = new ChangeAccountListener() {

			@Override
			public void changeAccount(boolean arg0) {
				// True marks the player as logged in, tells the host to relogin, hides the
				// floating view and reopens login; false only clears the flag.
				mLogined = arg0;
				if (mLogined) {
					AFSDK.getInstance().sendEmptyMessage(Const.CALLBACK_BACK_TO_RELOGIN);
					handler.sendEmptyMessage(HIDE_FLOAT);
					Operate.startMain((Activity) mContext);
				}
			}
		};

		mKeyBackListener = new FloatView.KeyBackListener() {
			@Override
			public void onClickBack(boolean result) {
			}
		};
	}

	public static void SDK_Login() {
		Operate.startMain((Activity) mContext);
	}

	private static void doTryEnterGame() {
		// Appends "/check_session" to the configured Client_Url; SDK_CheckSession uses the bare
		// URL instead.
		String url = AFSDK.getInstance().getValue("Client_Url") + "/check_session";
		System.out.println("!!!!! url=="+url);

		RequestParams params = new RequestParams();
		params.put("uid", mUid);
		params.put("session_id", mSession);

		HttpUtil.get(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// Stays false unless status is 1, so a reply with another status, or one missing
				// the status or data fields (which throws), ends in CALLBACK_LOGIN_FAILED.
				boolean success = false;
				try {
					System.out.println("!!!!! response=="+response);

					int status = response.getInt("status");
					String info = response.getString("data");
					if (status == 1) {
						// The flag is set before SHOW_FLOAT is posted, and the uid is saved as
						// Game_Sdk_Uid so getRoleInfo can read it later.
						mLogined = true;
						success = true;
						handler.sendEmptyMessage(SHOW_FLOAT);
						AFSDK.getInstance().setValue("Game_Sdk_Uid", mUid);

						AFSDK.getInstance().sendEmptyMessage(Const.CALLBACK_LOGIN_SUCCESS);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				if (!success) {
					AFSDK.getInstance().sendEmptyMessage(Const.CALLBACK_LOGIN_FAILED);
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
				Log.d("Cocos2dx", "!!! onFailure response = "+response);

				AFSDK.getInstance().sendEmptyMessage(Const.CALLBACK_LOGIN_FAILED);
			}
		});
	}

	/**
	 * Same status 1 rule as doTryEnterGame, but it sends operation CHECK_SESSION and pid "1" to
	 * the base URL and reports the session as valid or invalid.
	 */
	public static void SDK_CheckSession() {
		String url = AFSDK.getInstance().getValue("Client_Url");

		RequestParams params = new RequestParams();
		params.put("operation", "CHECK_SESSION");
		params.put("uid", mUid);
		params.put("session_id", mSession);
		params.put("pid", "1");

		HttpUtil.get(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				boolean success = false;
				try {
					int status = response.getInt("status");
					String info = response.getString("data");
					if (status == 1) {
						success = true;
						AFSDK.getInstance().sendEmptyMessage(Const.CALLBACK_SESSION_VALID);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				if (!success) {
					AFSDK.getInstance().sendEmptyMessage(Const.CALLBACK_SESSION_INVALID);
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
				Log.d("Cocos2dx", "!!! onFailure response = "+response);

				AFSDK.getInstance().sendEmptyMessage(Const.CALLBACK_SESSION_INVALID);
			}
		});
	}

	public static void SDK_EnterGame() {
		// Role info reads Game_Sdk_Uid, which is set only by a successful login check.
		AFSDK.getInstance().sendImei();
		getRoleInfo();
	}

	public static void SDK_SwitchAccount() {
		// The flag is cleared first so a focus event cannot show the floating view again. The
		// stored uid is then emptied before login reopens.
		mLogined = false;
		handler.sendEmptyMessage(HIDE_FLOAT);

		AFSDK.getInstance().setValue("Game_Sdk_Uid", "");
		SDK_Login();
	}

	public static void SDK_QuitDialog() {
		Operate.finishGame2((Activity) mContext, new Operate.QuitListener() {			
			@Override
			public void isComeForum(boolean arg0) {
				// Only a true result finishes the activity and then ends the process.
				if (arg0) {
					((Activity)mContext).finish();
					System.exit(0);
				}
			}
		});
	}

	public static void SDK_EnterUserCenter() {
		AFSDK.getInstance().ToastMessage("请通过浮标进行操作");
	}

	private static void getRoleInfo() {
		String game_id = AFSDK.getInstance().getValue("Game_Id");
		String sdk_uid = AFSDK.getInstance().getValue("Game_Sdk_Uid");
		String role_id = AFSDK.getInstance().getValue("Game_Role_Identityid");
		String role_name = AFSDK.getInstance().getValue("Game_Role_Name");
		String role_level = AFSDK.getInstance().getValue("Game_Role_Level");
		String server_id = AFSDK.getInstance().getValue("Game_Server_Id");
		String server_name = AFSDK.getInstance().getValue("Game_Server_Name");
		String vip_level = AFSDK.getInstance().getValue("Game_Role_Vip_Level");
		String yuanbao = AFSDK.getInstance().getValue("Game_Role_Money_NUM");
		
		// Nine stored values are passed positionally, so their order must match the roleInfo
		// parameters.
		Operate.roleInfo(game_id, sdk_uid, role_id, role_name, role_level, server_id, server_name, vip_level, yuanbao);
		System.out.println("!!!游戏id="+game_id+",uid="+sdk_uid+",角色id="+role_id+",角色名称="+role_name+",角色等级"+role_level+",区服id="+server_id+",区服名称="+server_name+",VIP等级="+vip_level+",yuanbao="+yuanbao);
	}

	public static void SDK_ChargeCoin() {
		String fee_id = AFSDK.getInstance().getValue("Game_Charge_Cpid");
		// parseInt throws NumberFormatException on an empty or non-numeric value, before payMoney
		// is reached; "60" becomes 60.
		int money = Integer.parseInt(AFSDK.getInstance().getValue("Game_Charge_Money"));
		String server_name = AFSDK.getInstance().getValue("Game_Server_Name");
		int zone_id = Integer.parseInt(AFSDK.getInstance().getValue("Game_Server_Id"));
		System.out.println("!!!!!　cpid＝"+fee_id+" charge_money="+money+" server_name="+server_name+" zone_id="+zone_id);
		Operate.payMoney(server_name,(Activity)mContext, zone_id, money,fee_id, new PayCallBack(){
			@Override
			public void paySuccess(String orderNo, int zone) {
				AFSDK.getInstance().ToastMessage("充值成功");
				AFSDK.getInstance().sendEmptyMessage(Const.CALLBACK_PAY_SUCCESS);
			}

			@Override
			public void payFail(String msg) {
				AFSDK.getInstance().ToastMessage("充值失败");
				AFSDK.getInstance().sendEmptyMessage(Const.CALLBACK_PAY_FAILED);
			}
		});
	}

	/**
	 * These listeners are assigned in doInit and read by the SHOW_FLOAT branch of the handler.
	 */
	private static FloatView.KeyBackListener mKeyBackListener;
	private static ChangeAccountListener changeAccountListener;
}
