/*
 * Connects a game to a platform for initialisation, payment, order-status polling, quit prompts,
 * floating window and role reporting, all through static methods and shared static state in Conet
 * and this class. init stores the game and channel ids, then fetches game data on a background
 * thread; the result reaches the main-thread handler, which calls the CallbackListener. payMoney
 * stores the order, shows a wait dialog and fetches bound cards and rebates; handler case 6 then
 * starts a real-name check. realnameHandler then leads to methodOfGetMoney, which prices the order
 * and opens a purchase screen. payfinish and payfinishagain poll the order status until the
 * handler reports success or failure to PayCallBack, so init must run before payMoney.
 */
package com.belvotia.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.belvotia.activity.BuyRechargeActivity;
import com.belvotia.activity.BuyRechargeDialogActivity;
import com.belvotia.activity.QuitDialog;
import com.belvotia.bean.Body;
import com.belvotia.bean.IPBean;
import com.belvotia.bean.MsgKey;
import com.belvotia.bean.MsgManager;
import com.belvotia.bean.MsgTask;
import com.belvotia.biz.FatherBiz;
import com.belvotia.biz.GameInforBiz;
import com.belvotia.floatwindow.net.HttpUtil;
import com.belvotia.floatwindow.util.FloatView;
import com.belvotia.floatwindow.util.Rebate;
import com.belvotia.pays.Post;
import com.belvotia.view.MyDialog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.httpclient.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能类
 */
public class Operate {
	
	
	/**游戏的初始化数据*/
	private static IPBean ip = new IPBean();
	/**
	 * Bound cards parsed by getCard, quickPay and quickPayAndMoneylist, each of which replaces it.
	 * When it is non-empty, the purchase screen opened is BuyRechargeDialogActivity with the list
	 * under "BodyList"; otherwise it is BuyRechargeActivity.
	 */
	static ArrayList<Body> arraylist = null;
	
	/**充值结果码*/
	private static final int RESET_PASSWORD_SUCCESS = 1;
	
	static View.OnClickListener mListener;
	/**
	 * Set by payMoney; used to start the purchase screens and to stop startServiceIntent, so the
	 * handler cases that use it need payMoney to have run first.
	 */
	static Activity context;
	/**
	 * Set by init and finishGame2; used for toasts, the real-name dialog and the real-name
	 * request.
	 */
	static Activity activity;
	static Dialog dialog;
	public static Intent isReLandIntent = null;
	static Dialog rechargDialog;
	public static CallbackListener backListener;
	public static PayCallBack payCallBack;
	/**
	 * Stopped and cleared by handler cases 8 and 9 once a payment result arrives.
	 */
	public static Intent startServiceIntent;
	public static ChangeAccountListener accountListener;
	static ChangeAccountListener changeAccountListener;
	public static LoadPayCallBackLinstener loadPayBackLinstener;
	public static boolean issuccess = false;
	/**启动时充值的结果码*/
	private static final int RESULATE_INIT_SURE = 303;
	/**
	 * Raw response of the card-list request in quickPay and quickPayAndMoneylist, shared by both
	 * threads.
	 */
	private static String YiPayBindResult;
	/**支付完成的状态信息*/
	private static String PayStatus;
	/**
	 * Failure text taken from the status response's "msg"; it is written before message 9 is sent,
	 * because handler case 9 passes it to payFail.
	 */
	static String messages;
	private static MsgTask msgTask;
	/**
	 * Key of the polling task started by payfinish; payfinishagain and handler case 9 remove that
	 * task through it.
	 */
	static MsgKey msgkey;
	
	private static GameInforBiz biz;
	/**
	 * Built by realnameHandler case 1105, then closed by case 1104 or by the back image.
	 */
	static Dialog realnameDialog;
	
	public Operate() {
		super();
	}
	
	/*** 
	 * 设置自定义购买面板 
	 */  
	public static void setOperateGame(OperateGame operateGame) {
	
		// Kept in Conet so that screens opened later can read the custom purchase panel.
		Conet.operateGame = operateGame;
	}
	
	/**
	 * 初始化接口
	 * @param context     activity 上下文参数
	 * @param gid         游戏的id
	 * @param packagename 游戏的包名
	 * @param mainname    游戏的主activity的名称
	 * @param callBack    初始化的回调
	 */
	public static void init(Activity context,String gid, String packagename,String mainname,CallbackListener callBack,LoadPayCallBackLinstener loadPayCallbackLinstener) {
		
		// The channel id read under "TuiguangID" is sent as channel_id, channelid or qid in every
		// later request.
		Conet.qid = Util.getXmlData(context, "TuiguangID", 0);  //渠道的id
		Conet.gid = gid;
		// Kept for toasts and the real-name dialog shown later from handler threads.
		Operate.activity = context;
		Conet.packageName = packagename;
		Conet.mainActivity=mainname;
		UtilOthers.getMobIP2();
		UtilOthers.InitImei(context);
		backListener = callBack;
		loadPayBackLinstener = loadPayCallbackLinstener;
		// Runs asynchronously, so callBack.init fires later through handler, not before init
		// returns.
		getGameInformation(context);
		Conet.appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
		context.startService(new Intent(context, com.belvotia.service.NotificationService.class)); // platform notices
	}
	
	
	
	
	/**恢复主界面的接口*/
	public static void startMain(Activity activity){
		UtilOthers.startMain_sdk(activity);
	}
	
	/**切换用户的接口*/
	public static void switchUser(Activity activity){
		UtilOthers.startMain_sdk(activity);
	}
	
	/**
	 * 跳转到支付页面的接口
	 * @param context
	 */
	public static void payMoney(String serverName, Activity context,int sid,int fee, String extra,PayCallBack paycall){
		
		// All order data goes into Conet statics that getCard, methodOfGetMoney and the purchase
		// screens read, so a second call before the first finishes overwrites them.
		Conet.sid=sid;
		Conet.money=fee;
		Conet.extra=extra;
		Operate.context=context;
		Conet.server_name=serverName;
		Operate.payCallBack=paycall;		
		// The wait dialog stays up until a handler path dismisses it before opening a purchase
		// screen.
		rechargDialog=MyDialog.getDialog(context);
		rechargDialog.show();
		getCard();
	}
	
	
	/***
	 * 获取游戏信息
	 * @param activity
	 */
	public static void getGameInformation(final Activity activity){
		
		// The request runs off the main thread; it reports with message 3 on success, or with 2 on
		// failure or on any exception.
		new Thread(){
			public void run() {
				super.run();
				biz = new GameInforBiz();
				HashMap<String, String> data = new HashMap<String, String>();
				data.put("g", "get");  // 接口名称
				data.put("gid",Conet.gid );  // gid 游戏的id
				data.put("channel_id", Conet.qid);  // 渠道的id
				data.put("new","true");//标志位 表示调用新的初始化数据
				data.put("imei",Conet.imei2);
				try {
					// Only results 0 and 1 post a message; any other value posts nothing, so
					// callBack.init is not called.
					String strResult = FatherBiz.getString(Util.SplitJointStr(data),false); // 把传进来的参数拼接为请求字符串
					int result = FatherBiz.getResult(strResult);
					System.out.println("进入初始化接口："+strResult.toString());
					String infodata=FatherBiz.getResultData(strResult);
					
					// verify and pay_verify are read before the result is checked, so a response
					// without them throws and lands in the catch, which sends message 2.
					JSONObject obj= new JSONObject(infodata);
					Conet.verify=obj.getInt("verify");
					Conet.pay_verify=obj.getInt("pay_verify");
					if (result == 0) {  // 游戏初始化成功																																			
						
						Conet.gameInfor = biz.getGameInformation(strResult); // 获取游戏信息（包括实名制，支付等）
						Message msg = new Message();
						msg.what = 3;  // 获取数据成功
						Thread.sleep(100);
						handler.sendMessage(msg); // 通过Handler来更新UI
												
					} else if (result == 1) {

						Message msg = new Message();
						msg.what = 2; // 获取数据失败
						handler.sendMessage(msg);
					}  
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(2);
				}
			};
		}.start();
	}
	/**
	 * Runs on the main thread, which the worker threads reach through it: 1 and 5 open purchase
	 * screens, 2 and 3 end init, 4 closes the wait dialog, 6 continues payMoney, and 8 and 9
	 * deliver the payment result.
	 */
	public static Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			case 1:  
				if (rechargDialog!=null) {
					rechargDialog.dismiss();
				}
				
				if (dialog!=null) {
					dialog.dismiss();			
				}				
				// Relies on context set by payMoney.
				Intent intent =new Intent(context, BuyRechargeActivity.class);					
				context.startActivity(intent);
				break;
			case 2:
				backListener.init(false);
				break;
				
			case 3: 
				
				// An empty gamedata counts as failed init even though the server returned 0.
				if (Conet.gamedata.equals("")) {
					backListener.init(false);
					break;
				}
				// Sends a device report in the background; a status of "-1" posts
				// RESULATE_INIT_SURE, and any exception is swallowed so that the report cannot
				// change the init outcome.
				new Thread(){
					public void run() {
						super.run();
						try {
							NameValuePair[] _pair = new NameValuePair[]{
									new NameValuePair("ip", Conet.ip_imei),
									new NameValuePair("imei", Conet.imei2),
									new NameValuePair("channelid", Conet.qid),
									new NameValuePair("gameid", Conet.gid),
									new NameValuePair("_manufacturer", android.os.Build.BRAND),
									new NameValuePair("_ryos", "android"),
									new NameValuePair("_ryosversion", android.os.Build.VERSION.RELEASE)};
							String _response = HttpUtil.getData(Conet.uirInit, _pair);
							JSONObject _obj = new JSONObject(_response);
							String status = _obj.getString("status");
							if (status.equals("-1")) {
								 Message message = Message.obtain();
								 message.what = RESULATE_INIT_SURE;
								 handler.sendMessage(message);
							}							
						} catch (Exception e) {
							
						}
					}
				}.start();
				// Called right away without waiting for the device report thread.
				backListener.init(true);
				System.out.println("初始化成功..............................");
				break;
			case 4:
				if (rechargDialog!=null) {
					rechargDialog.dismiss();
				  }
				break;
				
				// Reached after quickPay or quickPayAndMoneylist has parsed a cardlist.
				case 5:
					if (rechargDialog!=null) {
						   rechargDialog.dismiss();
						  }
					if (arraylist!=null&&arraylist.size()>0) {
						
						
							Intent i = new Intent(context, BuyRechargeDialogActivity.class);
							Bundle b = new Bundle();
							b.putParcelableArrayList("BodyList", arraylist);
							i.putExtras(b);
							context.startActivity(i);
						
					}else{
				
						Intent intent6 =new Intent(context, BuyRechargeActivity.class);					
						context.startActivity(intent6);			
				
					}
					
				break;
			case 6:
				// The map comes from getCard; keys absent from the response read back as null
				// here, except status, which defaults to "0".
				@SuppressWarnings("unchecked")
				Map<String, Object> _objRes = (Map<String, Object>)msg.obj;
				Conet.mStatus = (String)_objRes.get("status");
				Conet.mRebateList = (ArrayList<Rebate>)_objRes.get("rebates");
				Conet.platAvailableMoney = (String)_objRes.get("usable_coupon");
				Conet.coupon= (String)_objRes.get("coupon");
				Conet.WallMoney= (String)_objRes.get("money");
				// Pricing is deferred: the real-name result comes back through realnameHandler,
				// and only codes 1102 and 1104 go on to methodOfGetMoney.
				HttpRealname.sharepayRealname(activity, realnameHandler);
				break;
			case 8://充值成功返回
				if (payCallBack!=null) {
					// Reports Conet.uid and the requested amount Conet.money, not the discounted
					// mMoney.
					payCallBack.paySuccess(Conet.uid, Conet.money);
					}
				if( startServiceIntent!=null){
		 			context.stopService(startServiceIntent);
		 			startServiceIntent=null;
		 			}
				break;
				
			case 9://充值失败返回
				
				// Stops the polling task for the current msgkey before notifying, so no further
				// status query is scheduled under that key.
				MsgManager.removeMsgTask(msgkey);
				if (payCallBack!=null) {					
					payCallBack.payFail(messages);
				}
				if( startServiceIntent!=null){
		 			context.stopService(startServiceIntent);
		 			startServiceIntent=null;
		 			}
				break;
			default:			
				break;
			
			}
			
		}
	};
	/**
	 * Main-thread receiver for real-name results: 1102 and 1104 go on to pricing, 1103 shows an
	 * error toast, and 1105 builds and shows the input form.
	 */
	static Handler realnameHandler =new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			
			case 1102:
				methodOfGetMoney(Conet.money);
				break;
			case 1103:
				showToask("身份证号码验证失败，请重新尝试！");
				break;
			case 1104:

				realnameDialog.dismiss();
				methodOfGetMoney(Conet.money);
				break;
			case 1105:
				// The style, layout and view ids are looked up by resource name at run time
				// through Util.getResID.
				realnameDialog = new Dialog(activity, Util.getResID(activity, "ledi_myDialogTheme", "style"));
				realnameDialog.setContentView(Util.getResID(activity, "ledi_pay_realname", "layout"));
				
				LinearLayout realname_look = (LinearLayout) realnameDialog.findViewById(Util.getResID(activity, "realname_look", "id"));
				realname_look.setVisibility(View.GONE);
				
				final Button realname_yes = (Button) realnameDialog.findViewById(Util.getResID(activity, "pay_realname_yes2", "id"));
				realname_yes.setVisibility(View.VISIBLE);
				final EditText realname_name = (EditText) realnameDialog.findViewById(Util.getResID(activity, "pay_realname", "id"));
				final EditText realname_name2 = (EditText)realnameDialog.findViewById(Util.getResID(activity, "pay_realname2", "id"));
				ImageView img_back =(ImageView)realnameDialog.findViewById(Util.getResID(activity, "realname_back", "id"));
				
				mListener = new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// The submit button sends the trimmed name and id number to
						// checkRealNameInformation, whose result is posted back to this same
						// handler.
						if(v.getId()==Util.getResID(activity, "pay_realname_yes2", "id")){
							realname_name_pay = realname_name.getText().toString().trim();
							realname_name2_pay = realname_name2.getText().toString().trim();
							HttpRealname.checkRealNameInformation(activity, realname_name_pay, realname_name2_pay, realnameHandler);
							if(rechargDialog!=null){
								rechargDialog.dismiss();
							}
						}
						
						// The back image skips verification only when pay_verify is 3; for other
						// values the click does nothing and the form stays open.
						if(v.getId()==Util.getResID(activity, "realname_back", "id")){
							if(Conet.pay_verify==3){
								realnameDialog.dismiss();
								methodOfGetMoney(Conet.money);
							}
						}
					}
				};
				img_back.setOnClickListener(mListener);
				realname_yes.setOnClickListener(mListener);
				if(rechargDialog!=null){
					rechargDialog.dismiss();
				}
				realnameDialog.show();
				break;
			default:
				break;
			}
		}
	};
	static	String realname_name_pay;
	static	String realname_name2_pay;
	
	/**
	 * Works out the charged amount from the rebate list, then opens a purchase screen; mReDiscount
	 * is in tenths, so 10 means full price.
	 */
	static void methodOfGetMoney(int money) {
		Conet.money = money;
		// The first rebate that does not return -1 sets the discount, and a null entry stops the
		// search. If no entry matches, the final pass sets 10; a null or empty list leaves
		// mReDiscount as it was. For example, a rebate of 85 gives 85 / 10 = 8 by integer
		// division.
		if (Conet.mRebateList != null && Conet.mRebateList.size() != 0) {
			for (int i = 0; i < Conet.mRebateList.size(); i++) {
				Rebate bate = Conet.mRebateList.get(i);
				if (bate == null) {
					break;
				}
				int _rebate = bate.getRebate(Conet.money);
				if (_rebate != -1) {
					Conet.mReDiscount = _rebate / 10;
					break;
				} else if ( i == Conet.mRebateList.size() - 1) {
					Conet.mReDiscount = 10;
				}
			}
		}
		if (Conet.is_discount) {
			// Rounds up. With mReDiscount 8 and money 99, ceil(792 / 10.0) = ceil(79.2) = 80; with
			// money 100 the result is exactly 80.
			Conet.mMoney = (int)Math.ceil((Conet.mReDiscount * money) / 10.0);
		}else {
			Conet.mMoney = Conet.money;
			Conet.mReDiscount = 10;
		}
		if (rechargDialog!=null) {
			rechargDialog.dismiss();	
		}
		
		
		if (arraylist!=null&&arraylist.size()>0) {
				Intent intent=new Intent(context,BuyRechargeDialogActivity.class);
				
				Bundle b = new Bundle();
				b.putParcelableArrayList("BodyList", arraylist);
				intent.putExtras(b);
			
			context.startActivity(intent);			
		}else{
			Intent intent =new Intent(context, BuyRechargeActivity.class);
			context.startActivity(intent);
		}
	}
	
	 /** 获取绑定的信用卡车 单个支付 */
	   private static void getCard(){
		   
		   new Thread(new Runnable() {

				@Override
				public void run() {

					// The encryptkey is the MD5 of the last 10 characters of the MD5 of the fixed
					// prefix plus uid; quickPay and quickPayAndMoneylist derive it the same way.
					String str = MD5.getMD5("bindlist_type_2_by_id_" + Conet.uid);
					str = str.substring(str.length()-10);
					
					// Cleared first, so cards from an earlier order are not reused when this
					// response has no cardlist.
					Operate.arraylist = null;
					Map<String, Object> _objRes = new HashMap<String, Object>();
					_objRes.put("status", "0");
					
					NameValuePair[] _pair = new NameValuePair[]{
												new NameValuePair("identity_id", Conet.uid),
												new NameValuePair("identity_type", "2"),
												new NameValuePair("encryptkey", MD5.getMD5(str)),
												new NameValuePair("sid", Conet.session_id),
												new NameValuePair("cash", Conet.money+""),
												new NameValuePair("channel_id", Conet.qid),
												new NameValuePair("game_id", Conet.gid),
												new NameValuePair("device", "android")};
					
					String _response = HttpUtil.getData(Conet.payCardsUrl, _pair);
System.out.println("进入支付接口界面：" + _response);
					// The message keeps what 0 and no obj unless the response is non-empty and
					// parses fully; only a full parse sets what 6.
					Message msg = new Message();
					if (_response != null  && !"".equals(_response)) {
						try {
							JSONObject _obj = new JSONObject(_response);
							if (_obj.has("status")) {
								_objRes.put("status", _obj.getInt("status")+"");
							}
							if (_obj.has("rebates")) {
								JSONArray array = _obj.getJSONArray("rebates");
								ArrayList<Rebate> mRebate = HttpUtil.parseList(array);
								_objRes.put("rebates", mRebate);
							}
							if (_obj.has("usable_coupon")) {
								_objRes.put("usable_coupon", _obj.getInt("usable_coupon")+"");
							}
							if (_obj.has("coupon")) {
								_objRes.put("coupon", _obj.getString("coupon"));
							}
							if (_obj.has("money")) {
								_objRes.put("money", _obj.getString("money"));
							}
							
							
							
							if (_obj.has("cardlist")) {

								Operate.arraylist = new ArrayList<Body>();
								String cardlist = _obj.getString("cardlist");
								JSONArray arry = new JSONArray(cardlist);
								for (int i = 0; i < arry.length(); i++) {
									JSONObject listobject = arry.getJSONObject(i);

									Body body = new Body();
									if (listobject.has("bindid")) {
										body.setBindid(listobject
												.getString("bindid"));
									}
									if (listobject.has("card_last")) {
										body.setCard_last(listobject
												.getString("card_last"));
									}
									if (listobject.has("card_name")) {
										String cardnname = listobject
												.getString("card_name");
										// The last three characters become the card type and the
										// rest the name; for example "BankABC" gives name "Bank"
										// and type "ABC". The name must have at least three
										// characters.
										int index = cardnname.length() - 3;
										String type = cardnname
												.substring(index);
										String name = cardnname.substring(0,
												index);

										body.setCard_name(name);
										body.setCard_type(type);
									}
									arraylist.add(body);
								}

							}							
							
							msg.obj = _objRes;
							msg.what = 6;
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					Operate.handler.sendMessage(msg);
				}
			}).start();
	   }

	
	/** 获取绑定的信用卡车 */
	public static void quickPay(){
		
		// Same key derivation as getCard, but against platformCardUrl and without channel or game
		// ids.
		String str = MD5.getMD5("bindlist_type_2_by_id_" + Conet.uid);
		str = str.substring(str.length()-10);
		
		
		final NameValuePair binds_orderInfo[] = {
				new NameValuePair("identity_id", Conet.uid),
				new NameValuePair("identity_type", "2"),
				new NameValuePair("encryptkey", MD5.getMD5(str)),
				new NameValuePair("sid", Conet.session_id),
				new NameValuePair("cash", Conet.money+""),
				
				new NameValuePair("device", "android")};
		
		new Thread(new Runnable() {

			@Override
			public void run() {
				
				YiPayBindResult = Post.getData(Conet.platformCardUrl, binds_orderInfo);
				// Replaced with an empty list before parsing, so a failed parse leaves no cards.
				arraylist = new ArrayList<Body>();
				if(YiPayBindResult != null){
					try {
						JSONObject obj = new JSONObject(YiPayBindResult);
						if(obj.has("cardlist")){
							
							String cardlist = obj.getString("cardlist");
							JSONArray arry = new JSONArray(cardlist);
							for (int i = 0; i < arry.length(); i++) {
								JSONObject listobject = arry.getJSONObject(i);
										
								Body body = new Body();
								if(listobject.has("bindid")){
						        	body.setBindid(listobject.getString("bindid"));
						        }
								if(listobject.has("card_last")){
						        	body.setCard_last(listobject.getString("card_last"));
						        }
								if(listobject.has("card_name")){
									String cardnname = listobject.getString("card_name");
									int index = cardnname.length() - 3;
									String type = cardnname.substring(index);
									String name = cardnname.substring(0, index);
									
						        	body.setCard_name(name);
						        	body.setCard_type(type);
									
								}
								arraylist.add(body);
							}
							
							// Message 5 is sent only when a cardlist is present; an error_msg
							// response sends what 0.
							Message msg = new Message();
							msg.what = 5;
							handler.sendMessage(msg);
							
							
						}else if(obj.has("error_msg")){
							Message msg = new Message();
							msg.what = 0;
							handler.sendMessage(msg);
							
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}	
				}
				
			}
		}).start();
	}
	
	/** 获取绑定的信用卡车 */
	public static void quickPayAndMoneylist(String cash){
		
		// Unlike quickPay, this takes the cash amount as an argument and sends the URL-encoded
		// server name from payMoney.
		String str = MD5.getMD5("bindlist_type_2_by_id_" + Conet.uid);
		str = str.substring(str.length()-10);
		
		// Any exception while building the parameters, such as from encoding the server name, is
		// swallowed here, and no request is made.
		try {
			final NameValuePair binds_orderInfo[] = {

					new NameValuePair("uid", Conet.uid),
					new NameValuePair("sid", Conet.session_id),
					new NameValuePair("server_name", URLEncoder.encode(Conet.server_name,"UTF-8")),
					new NameValuePair("channel_id",Conet.qid),
					new NameValuePair("cash", cash),
					new NameValuePair("device", "android"),
					new NameValuePair("identity_type", "2"),
					new NameValuePair("encryptkey", MD5.getMD5(str))};
			
			new Thread(new Runnable() {

				public void run() {

					YiPayBindResult = Post.getData(Conet.YeeUrlBindStr,
							binds_orderInfo);
					arraylist = new ArrayList<Body>();
					if (YiPayBindResult != null) {
						try {
							JSONObject obj = new JSONObject(YiPayBindResult);
							if (obj.has("cardlist")) {

								String cardlist = obj.getString("cardlist");
								JSONArray arry = new JSONArray(cardlist);
								for (int i = 0; i < arry.length(); i++) {
									JSONObject listobject = arry
											.getJSONObject(i);

									Body body = new Body();
									if (listobject.has("bindid")) {
										body.setBindid(listobject
												.getString("bindid"));
									}
									if (listobject.has("card_last")) {
										body.setCard_last(listobject
												.getString("card_last"));
									}
									if (listobject.has("card_name")) {
										String cardnname = listobject
												.getString("card_name");
										int index = cardnname.length() - 3;
										String type = cardnname
												.substring(index);
										String name = cardnname.substring(0,
												index);

										body.setCard_name(name);
										body.setCard_type(type);
									}
									arraylist.add(body);
								}

								Message msg = new Message();
								msg.what = 5;
								handler.sendMessage(msg);

							} else if (obj.has("error_msg")) {
								obj.getString("error_msg");
								Message msg = new Message();
								msg.what = 0;
								handler.sendMessage(msg);

							
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}
			}).start();
		} catch (Exception e) {
		}
		
	}
	
	
	
	/** 支付完成后 处理 */
	public static void payfinish(final String orderid){
		
		// One key per order; it is sent again on every later poll for the same orderid.
		final String key=MD5.Stringmd5();
		final NameValuePair binds_orderInfo[] = {
				new NameValuePair("orderid", orderid),
				
				new NameValuePair("key", key) };
		
		new Thread(new Runnable() {
			public void run() {
				
				PayStatus = Post.getData(Conet.payStatusUrl,
						binds_orderInfo);
				
				if(PayStatus != null && !PayStatus.equals("")){
					try {
						JSONObject obj = new JSONObject(PayStatus);
						
						if(obj.has("status")){	
							
							
							// Status 0 reports failure, 1 reports success and 3 means pending; any
							// other status does nothing.
							switch (obj.getInt("status")) {
							
							
							// 充值失败
							case 0:
								messages = obj.getString("msg");
								Message msg1 = new Message();
								msg1.what = 9;
								handler.sendMessage(msg1);
								break;
							// 充值成功
							case 1:
								Message msg3 = new Message();
								msg3.what = 8;
								handler.sendMessage(msg3);

								break;
							
							// 定时查询订单信息
							case 3:
							
								// Each pending order gets a new task index, so its MsgKey differs
								// from earlier orders.
								Conet.taskIndex++;
								
								msgkey = new MsgKey(); 
								msgkey.setIndex(Conet.taskIndex);
								
								// The first recheck is scheduled after 1000 ms as attempt 1.
								msgTask = new MsgTask(1000, msgkey, key, orderid, 1);
								
								MsgManager.startMsgTask(msgkey, msgTask);
								
								
								break;
							}
						}
						
					} catch (JSONException e) {

						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	/**
	 * 再次发送查询订单接口
	 * 
	 * @param orderid  订单号
	 * @param key
	 * @param taskIndex
	 * @param attempt
	 */
	
	public static void payfinishagain(final String orderid, final String key, final int taskIndex, final int attempt) {
		
		final NameValuePair binds_orderInfo[] = { new NameValuePair("orderid", orderid),
				new NameValuePair("key", key) 
		};
		
		new Thread(new Runnable() {

			@Override
			public void run() {

				PayStatus = Post.getData(Conet.payStatusUrl,binds_orderInfo);
						
				if (PayStatus != null && !PayStatus.equals("")) {
					try {
						JSONObject obj = new JSONObject(PayStatus);
						if (obj.has("status")) {

							switch (obj.getInt("status")) {

							// 充值失败
							case 0:
								messages = obj.getString("msg");
								Message msg2 = new Message();
								msg2.what = 9;
								handler.sendMessage(msg2);
								// Removes the task under the static msgkey set by payfinish, not
								// under the local key built in case 3.
								msgkey.getIndex();
								MsgManager.removeMsgTask(msgkey);
								break;
							// 充值成功
							case 1:
								Message msg1 = new Message();
								msg1.what = 8;
								handler.sendMessage(msg1);
								msgkey.getIndex();
								MsgManager.removeMsgTask(msgkey);
								
								break;

							// 定时查询订单信息
							case 3:
								// This local key shadows the static msgkey and reuses the original
								// taskIndex, so the next task is scheduled under the same index.
								MsgKey msgkey = new MsgKey();
								msgkey.setIndex(taskIndex);

								long delay = 0;
								// The backoff depends on attempt: 1 gives 2 s, 2 and 3 give 5 s, 4
								// and 5 give 10 s, 6 gives 300 s, and any unlisted value gives a
								// delay of 0.
								switch (attempt) {
								case 1:
									delay = 1000 * 2 * 1;
									break;
								case 2:
									delay = 1000 * 5 * 1;
									break;
								case 3:
									delay = 1000 * 5 * 1;
									break;
								case 4:
									delay = 1000 * 10 * 1;
									break;
								case 5:
									delay = 1000 * 10 * 1;
									break;
								case 6:
									delay = 300*1000;
									break;
								// On the seventh attempt the server message is reported as a
								// failure and polling stops without a new task.
								case 7:
									messages = obj.getString("msg");
									Message msg4 = new Message();
									msg4.what = 9;
									handler.sendMessage(msg4);
									return;
								}
								// The attempt number is passed on incremented, so the next
								// status-3 reply moves one step along the delay table.
								msgTask = new MsgTask(delay, msgkey, key, orderid, attempt + 1);
								MsgManager.startMsgTask(msgkey, msgTask);
								
								break;
							}

						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	//退出游戏
		public static interface QuitListener{
			public void isComeForum(boolean isForum);
		}
		
		public static void finishGame2(Activity context,QuitListener mQuitListener){
			activity = context;
			// Also updates the shared activity that toasts and the real-name dialog use.
			QuitDialog.onCreateInit(activity, mQuitListener);
		}
		
		public static void finishGame(final Context context,final QuitListener mQuitListener){
			
			final Dialog dialog = new Dialog(context, Util.getResID(context, "ledi_myDialogTheme", "style"));
			dialog.setContentView(Util.getResID(context, "ledi_quit_dialog", "layout"));
			Button quitBtn = (Button) dialog.findViewById(Util.getResID(context, "quit", "id"));
			Button retainBtn = (Button) dialog.findViewById(Util.getResID(context, "retain", "id"));
			// When checkInter returns true, the method returns before the dialog is shown and the
			// listener is never called.
			if(Util.checkInter(context,false)==true){
				return;
			}
			mListener = new View.OnClickListener() {
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					int _id = v.getId();
					if (_id == Util.getResID(context, "quit", "id") ) {
						dialog.dismiss();
						mQuitListener.isComeForum(true);
					} else if(_id == Util.getResID(context, "retain", "id")){
						dialog.dismiss();
						mQuitListener.isComeForum(false);
					}
				}
			};
			quitBtn.setOnClickListener(mListener);
			retainBtn.setOnClickListener(mListener);
			dialog.show();
		}
	
	public static void showToask(String toast){
		// Uses the activity from init or finishGame2, not the payment context.
		Toast.makeText(activity, toast, Toast.LENGTH_SHORT).show();
	}
	
	//以下是绘制公共可视化区域
		//绘制悬浮框
		public static void showFloatView(Activity pContext, int pointX, int pointY, boolean useLastPoint){
			FloatView.showFloatView(pContext, pointX, pointY, useLastPoint);
		}
		//绘制悬浮框
		public static void showFloatView(Activity pContext, int pointX, int pointY, boolean useLastPoint, FloatView.KeyBackListener listener, ChangeAccountListener changeListener){
			// The static listeners are set before the window is shown, so the new window picks
			// them up.
			FloatView.keyBackListener = listener;
			com.belvotia.floatwindow.util.MyDialog.changelistener = changeListener;
			FloatView.showFloatView(pContext, pointX, pointY, useLastPoint);
		}
		//销毁悬浮框
		public static void destoryFloatView(Context pContext){
			FloatView.destoryFloatView(pContext);
		}
	/**
	 * 角色登录上报接口
	 */
	public static void roleInfo(final String gname, final String uid,final String roleId, final String roleName, 
			final String roleLevel ,final String sid ,final  String sName, final String vip ,final String yuanbao ) {
		// Sends the role report on a background thread; the response is only printed.
		new Date();
		new Thread(new Runnable() {

			@Override
			public void run() {


				// The uid sent is Conet.uid rather than the uid argument, and the gid parameter
				// carries gname.
				NameValuePair[] roleInfo_pair = new NameValuePair[] {
						new NameValuePair("gid", gname),
						new NameValuePair("uid", Conet.uid),
						new NameValuePair("roleId", roleId),
						new NameValuePair("roleName", UtilOthers.string2Unicode(roleName)),
						new NameValuePair("roleLevel", roleLevel),
						new NameValuePair("sid", sid),
						new NameValuePair("sName", UtilOthers.string2Unicode(sName)),
						new NameValuePair("vip",vip),
						new NameValuePair("yuanbao",yuanbao),
						new NameValuePair("qid", Conet.qid),
						new NameValuePair("ip", Conet.ip_imei),
						new NameValuePair("sign",MD5.getMD5("game_id="+ gname +"role_id=" + roleId + "sid="+sid+"uid=" +Conet.uid + Conet.roleInfo_sign))
				};
				String _roleInfo = HttpUtil.getData(Conet.roleInfo, roleInfo_pair);
				System.out.println("角色验证接口:" + _roleInfo);
			}
		}).start();
	}

}
