/*
 * Takes payment for the amount in Conet.money. The user picks one of four pay options by tapping a
 * row, which sets lift_id and swaps the ledi_pay_yes and ledi_pay_no drawables. bootomBtnOnclick
 * then posts that option's order form on a background thread. Each worker thread stores what it
 * needs in fields and posts a numbered Message to handler, which dismisses the shared wait dialog
 * and acts on the code. The actions are: start an Alipay PayTask, open a WebView link, hand a card
 * page to BuyActivity, show the server message, or close and report back through
 * Operate.loadPayBackLinstener.
 */
package com.belvotia.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.belvotia.bean.PayInfobean;
import com.belvotia.bean.User;
import com.belvotia.biz.UserDao;
import com.belvotia.pays.PayResult;
import com.belvotia.pays.Post;
import com.belvotia.util.Conet;
import com.belvotia.util.Operate;
import com.belvotia.util.ParseData;
import com.belvotia.util.Util;

import java.net.URLEncoder;

import org.apache.commons.httpclient.NameValuePair;
import org.json.JSONObject;

public class BuyRechargeActivity extends Activity implements View.OnClickListener {
	private PayInfobean paybean;

	private ImageView ledi_pay_back;
	private TextView info_value, info_goods_name;
	private Button pay_sure;
	/**
	 * Static so the static dialogShow and dialogDismiss can reach it; each dialogShow replaces
	 * this reference with a new dialog, so only the latest one can be dismissed.
	 */
	private static Dialog payDialog;
	private UserDao userDao;

	/**
	 * Raw server replies written by the worker threads; handler case 1 parses alipayResult again,
	 * so it must be assigned before message 1 is sent.
	 */
	private String alipayResult, yiPayResult, wxpayResult;

	/**
	 * Set by the card threads together with orderId before message 3, then passed to BuyActivity
	 * as the "url" extra.
	 */
	private String jumpUrl;

	private RelativeLayout lift_zhifubao, lift_weixin, lift_chuxuka_card,
			lift_xinyongka_card;

	private Button lift_zhifubao_img, lift_card_img, lift_xinyong_card_img,
			lift_weixin_img;

	/**
	 * Selected pay option, 0 to 3, matching the branches of bootomBtnOnclick; it starts at 0, so
	 * the lift_zhifubao branch runs if no row was tapped, and any other value does nothing.
	 */
	private int lift_id;

	private User user;
	private String orderId;

	/**
	 * Server message text shown by handler case 5.
	 */
	private String Msg;

	/**
	 * Static context used by the static dialog methods and by the WebView in handler; onCreate
	 * must set it before dialogShow can run.
	 */
	public static Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Layouts, ids, drawables and styles are all looked up by name through Util.getResID
		// instead of generated R constants.
		setContentView(Util.getResID(this, "ledi_g_buy_recharges", "layout"));

		mContext = this;

		initView();

	}

	private void initView() {
		paybean = new PayInfobean();
		user = new User();

		ledi_pay_back = (ImageView) findViewById(Util.getResID(this,
				"ledi_pay_back", "id"));

		ledi_pay_back.setOnClickListener(this);

		pay_sure = (Button) findViewById(Util.getResID(this, "pay_sure", "id"));

		lift_zhifubao = (RelativeLayout) findViewById(Util.getResID(this,
				"lift_zhifubao", "id"));
		lift_weixin = (RelativeLayout) findViewById(Util.getResID(this,
				"lift_weixin", "id"));
		lift_chuxuka_card = (RelativeLayout) findViewById(Util.getResID(this,
				"lift_chuxuka_card", "id"));
		lift_xinyongka_card = (RelativeLayout) findViewById(Util.getResID(this,
				"lift_xinyong_card", "id"));

		lift_zhifubao.setOnClickListener(this);
		lift_weixin.setOnClickListener(this);
		lift_chuxuka_card.setOnClickListener(this);
		lift_xinyongka_card.setOnClickListener(this);

		lift_zhifubao_img = (Button) findViewById(Util.getResID(this,
				"lift_zhifubao_img", "id"));
		lift_card_img = (Button) findViewById(Util.getResID(this,
				"lift_chuxuka_img", "id"));
		lift_xinyong_card_img = (Button) findViewById(Util.getResID(this,
				"lift_xinyong_card_img", "id"));
		lift_weixin_img = (Button) findViewById(Util.getResID(this,
				"lift_weixin_img", "id"));
		// Runs after the pay rows are wired so the amount and goods name are filled in last.
		infoInit();

	}

	private void infoInit() {
		info_value = (TextView) findViewById(Util.getResID(this, "info_value",
				"id"));
		// The amount is turned into text by string concatenation, for example 6 becomes "6".
		info_value.setText(Conet.money + "");
		info_goods_name = (TextView) findViewById(Util.getResID(this,
				"info_goods_name", "id"));
		// With no gameInfor the goods name keeps whatever text the layout gives it.
		if (Conet.gameInfor != null) {
			info_goods_name.setText(Conet.gameInfor.getCurrency() + "");
		}

	}

	/**
	 * Shows the wait dialog, builds the form for the current lift_id and posts it off the main
	 * thread; the view argument is not read. The surrounding try only guards the form building,
	 * where URLEncoder.encode declares UnsupportedEncodingException.
	 */
	public void bootomBtnOnclick(View v) {// Click Recharge
		if (lift_id == 0) {// choice zhifubao
			dialogShow();
			try {
				// Only server_name is URL-encoded as UTF-8, for example "S 1" is sent as "S+1";
				// every other value goes as is.
				final NameValuePair[] zhifubao_orderInfo = {
						new NameValuePair("way", "ALIPAY"),
						new NameValuePair("cash", Conet.money + ""),
						new NameValuePair("phone", Conet.phonenumber),
						new NameValuePair("game_id", Conet.gid),
						new NameValuePair("server_id", Conet.sid + ""),
						new NameValuePair("channel_id", Conet.qid),
						new NameValuePair("server_name",
								URLEncoder.encode(Conet.server_name, "UTF-8")),
						new NameValuePair("to_username", Conet.userName),
						new NameValuePair("extra", Conet.extra),
						new NameValuePair("device", "android"),

						new NameValuePair("service", "mobile.securitypay.pay"),
						new NameValuePair("partner", "YOUR_ALIPAY_PARTNER_ID"),
						new NameValuePair("imei", Conet.imei2),
				};
				Thread alipaythread = new Thread(new Runnable() {
					@Override
					public void run() {
						// Post.getData blocks on the network, which is why this runs on its own
						// thread; null is treated as no reply.
						alipayResult = Post.getData(Conet.AlipayUrlStr,
								zhifubao_orderInfo);
						System.out.println("新的支付宝接口： "
								+ alipayResult);
						if (alipayResult != null) {
							try {
								JSONObject obj = new JSONObject(alipayResult);
								// Status 0 means the server refused, so its msg is shown via
								// message 5; any other reply goes to message 1 after one second,
								// where handler parses alipayResult again to start the payment.
								if (obj.has("status") && obj.getInt("status") == 0) {
									Msg = obj.getString("msg");
									Message urlMessage5 = new Message();
									urlMessage5.what = 5;
									handler.sendMessage(urlMessage5);

								} else {
									Message payMessage1 = new Message();
									payMessage1.what = 1;
									handler.sendMessageDelayed(
											payMessage1, 1000);
								}
							} catch (Exception e) {
							}

						} else {
							Message payMessage2 = new Message();
							payMessage2.what = 2;
							handler.sendMessage(payMessage2);
						}

					}
				});
				alipaythread.start();
			} catch (Exception e) {
				
			}

		} else if (lift_id == 1) {// choice weixinpay
			dialogShow();
			try {
				// Same base fields as the Alipay form but with way GOODVXV and an sdk_version
				// field, and without service, partner or a delay-free path.
				final NameValuePair[] wx_orderInfo = {
						new NameValuePair("way", "GOODVXV"),
						new NameValuePair("cash", Conet.money + ""),
						new NameValuePair("phone", Conet.phonenumber),
						new NameValuePair("game_id", Conet.gid),
						new NameValuePair("server_id", Conet.sid + ""),
						new NameValuePair("channel_id", Conet.qid),
						new NameValuePair("extra", Conet.extra),
						new NameValuePair("server_name",
								URLEncoder.encode(Conet.server_name, "UTF-8")),
						new NameValuePair("to_username", Conet.userName),
						new NameValuePair("device", "android"),
						new NameValuePair("imei", Conet.imei2),
						new NameValuePair("sdk_version", "5.1.0")

				};
				Thread wxpaythread = new Thread(new Runnable() {
					@Override
					public void run() {
						wxpayResult = Post.getData(Conet.WXPayUrlStr,
								wx_orderInfo);
						System.out.println("微信接口信息：" + wxpayResult);
						String string = wxpayResult;

						try {
							if (string != null) {
								JSONObject obj = new JSONObject(wxpayResult);
								// Status 0 shows the server msg; otherwise the paylink is passed
								// through ParseData.deciphering into Conet.WXH5_url, and message
								// 166 opens it one second later.
								if (obj.has("status") && obj.getInt("status") == 0) {
									Msg = obj.getString("msg");
									Message urlMessage5 = new Message();
									urlMessage5.what = 5;
									handler.sendMessage(urlMessage5);
								} else {
									Conet.WXH5_url = ParseData
											.deciphering(obj.getString("paylink"));
									Message payMessage1 = new Message();
									payMessage1.what = 166;
									handler.sendMessageDelayed(
											payMessage1, 1000);
								}
							}
						} catch (Exception e) {
						}
					}
				});
				wxpaythread.start();
			} catch (Exception e) {
				
			}
		} else if (lift_id == 2) {// choice chuxuka (debit card)
			dialogShow();
			try {
				// Both card options post to Conet.YeeUrlStr with way YEEPAY and identify the payer
				// by Conet.uid with identity_type "2", plus device id and IP; the credit form only
				// adds productdesc.
				final NameValuePair[] debitcard_orderInfo = {
						new NameValuePair("identity_id", Conet.uid),
						new NameValuePair("identity_type", "2"),

						new NameValuePair("user_ip", Conet.ip),
						new NameValuePair("terminaltype", "0"),
						new NameValuePair("terminalid", Conet.imei),

						new NameValuePair("way", "YEEPAY"),
						new NameValuePair("phone", Conet.phonenumber),
						new NameValuePair("cash", Conet.money + ""),
						new NameValuePair("game_id", Conet.gid),
						new NameValuePair("server_id", Conet.sid + ""),
						new NameValuePair("server_name",
								URLEncoder.encode(Conet.server_name, "UTF-8")),
						new NameValuePair("channel_id", Conet.qid),
						new NameValuePair("extra", Conet.extra),
						new NameValuePair("to_username", Conet.userName),
						new NameValuePair("device", "android"),

						new NameValuePair("imei", Conet.imei2)

				};

				Thread chuxukathread = new Thread(new Runnable() {
					@Override
					public void run() {
						yiPayResult = Post.getData(Conet.YeeUrlStr,
								debitcard_orderInfo);
						if (yiPayResult != null) {
							try {
								final JSONObject obj = new JSONObject(
										yiPayResult);
								// The reply is routed by its keys: a url opens the card page via
								// message 3 (orderid is optional), otherwise a msg is shown via
								// message 5, and a reply with neither sends no message.
								if (obj.has("url")) {
									jumpUrl = obj.getString("url");
									if (obj.has("orderid")) {
										orderId = obj.getString("orderid");
									}
									Message urlMessage3 = new Message();
									urlMessage3.what = 3;
									handler.sendMessage(urlMessage3);
								} else if (obj.has("msg")) {
									Msg = obj.getString("msg");
									Message urlMessage5 = new Message();
									urlMessage5.what = 5;
									handler.sendMessage(urlMessage5);
								}

							} catch (Exception e) {
							}
						} else {
							// No reply at all closes the screen and reports back through message
							// 4.
							Message msg1 = new Message();
							msg1.what = 4;
							handler.sendMessage(msg1);
						}

					}
				});
				chuxukathread.start();
			} catch (Exception e) {
				
			}

		} else if (lift_id == 3) {// choice xinyongka (credit card)
			dialogShow();
			try {
				final NameValuePair[] creditcard_orderInfo = {
						new NameValuePair("identity_id", Conet.uid),
						new NameValuePair("identity_type", "2"),
						new NameValuePair("user_ip", Conet.ip),
						new NameValuePair("terminaltype", "0"),
						new NameValuePair("productdesc", "no"),
						new NameValuePair("terminalid", Conet.imei),

						new NameValuePair("way", "YEEPAY"),
						new NameValuePair("phone", Conet.phonenumber),
						new NameValuePair("cash", Conet.money + ""),
						new NameValuePair("game_id", Conet.gid),
						new NameValuePair("server_id", Conet.sid + ""),
						new NameValuePair("server_name",
								URLEncoder.encode(Conet.server_name, "UTF-8")),
						new NameValuePair("channel_id", Conet.qid),
						new NameValuePair("extra", Conet.extra),
						new NameValuePair("to_username", Conet.userName),
						new NameValuePair("device", "android"),
						new NameValuePair("imei", Conet.imei2)

				};
				Thread xinyongkathread = new Thread(new Runnable() {
					@Override
					public void run() {
						yiPayResult = Post.getData(Conet.YeeUrlStr,
								creditcard_orderInfo);
						System.out.println("储蓄卡接口： " + yiPayResult);
						if (yiPayResult != null) {
							try {
								final JSONObject obj = new JSONObject(
										yiPayResult);
								if (obj.has("url")) {
									jumpUrl = obj.getString("url");
									if (obj.has("orderid")) {
										orderId = obj.getString("orderid");
									}
									// Unlike the debit path, a credit card reply with a url also
									// records user state 1 through UserDao before the page opens.
									userDao = new UserDao(getApplicationContext());
									 Util.updataUserState(userDao,
									 Conet.userName, 1);
									Message urlMessage3 = new Message();
									urlMessage3.what = 3;
									handler.sendMessage(urlMessage3);
								} else if(obj.has("msg")) {
									Msg = obj.getString("msg");
									Message urlMessage5 = new Message();
									urlMessage5.what = 5;
									handler.sendMessage(urlMessage5);
								}

							} catch (Exception e) {
								
							}
						} else {
							Message msg1 = new Message();
							msg1.what = 4;
							handler.sendMessage(msg1);
						}

					}
				});
				xinyongkathread.start();
			} catch (Exception e) {
				
			}



		}
	}

	@Override
	public void onClick(View v) {// Choice Pay Way
		// Ids are resolved by name on every click and compared with the tapped view.
		if (v.getId() == Util.getResID(this, "ledi_pay_back", "id")) {
			finish();
			// Leaving by the back arrow tells the host through loadPayBackLinstener, which must be
			// set before this screen opens.
			Operate.loadPayBackLinstener.isPayBack(true);

		} else if (v.getId() == Util.getResID(this, "lift_zhifubao", "id")) {
			// Each option stores its index and marks only its own button with ledi_pay_yes, so
			// exactly one option shows as chosen.
			lift_id = 0;
			lift_zhifubao_img.setBackgroundResource(Util.getResID(this,
					"ledi_pay_yes", "drawable"));
			lift_weixin_img.setBackgroundResource(Util.getResID(this,
					"ledi_pay_no", "drawable"));
			lift_card_img.setBackgroundResource(Util.getResID(this,
					"ledi_pay_no", "drawable"));
			lift_xinyong_card_img.setBackgroundResource(Util.getResID(this,
					"ledi_pay_no", "drawable"));

		} else if (v.getId() == Util.getResID(this, "lift_weixin", "id")) {
			lift_id = 1;
			lift_zhifubao_img.setBackgroundResource(Util.getResID(this,
					"ledi_pay_no", "drawable"));
			lift_weixin_img.setBackgroundResource(Util.getResID(this,
					"ledi_pay_yes", "drawable"));
			lift_card_img.setBackgroundResource(Util.getResID(this,
					"ledi_pay_no", "drawable"));
			lift_xinyong_card_img.setBackgroundResource(Util.getResID(this,
					"ledi_pay_no", "drawable"));
		} else if (v.getId() == Util.getResID(this, "lift_chuxuka_card", "id")) {
			lift_id = 2;
			lift_zhifubao_img.setBackgroundResource(Util.getResID(this,
					"ledi_pay_no", "drawable"));
			lift_weixin_img.setBackgroundResource(Util.getResID(this,
					"ledi_pay_no", "drawable"));
			lift_card_img.setBackgroundResource(Util.getResID(this,
					"ledi_pay_yes", "drawable"));
			lift_xinyong_card_img.setBackgroundResource(Util.getResID(this,
					"ledi_pay_no", "drawable"));
		} else if (v.getId() == Util.getResID(this, "lift_xinyong_card", "id")) {
			lift_id = 3;
			lift_zhifubao_img.setBackgroundResource(Util.getResID(this,
					"ledi_pay_no", "drawable"));
			lift_weixin_img.setBackgroundResource(Util.getResID(this,
					"ledi_pay_no", "drawable"));
			lift_card_img.setBackgroundResource(Util.getResID(this,
					"ledi_pay_no", "drawable"));
			lift_xinyong_card_img.setBackgroundResource(Util.getResID(this,
					"ledi_pay_yes", "drawable"));
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen and notifies like the back arrow; false is returned for
		// every key, so no key event is consumed here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			Operate.loadPayBackLinstener.isPayBack(true);
		}
		return false;
	}

	private void showToast(String s) {
		Toast.makeText(BuyRechargeActivity.this, s, Toast.LENGTH_SHORT).show();

	}

	/**
	 * Created during construction on the main thread, so handleMessage runs there; every message
	 * first closes the wait dialog.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			dialogDismiss();
			switch (msg.what) {
            case 1://新支付宝回调的接口
				try {
					// signinfo is read with getString, so a reply without it throws here, the
					// catch swallows it and no payment starts.
					final JSONObject obj = new JSONObject(alipayResult);
					final String signinfo = obj.getString("signinfo");
					if (obj.has("result")) {
						obj.getBoolean("result");
					}
					if (obj.has("subject")) {
						// An empty subject is replaced by one built from paybean's game name,
						// server name, amount and currency; a missing subject leaves paybean
						// unchanged.
						if (obj.getString("subject").equals("")) {
							paybean.setSubject(paybean.getGame_name()
									+ paybean.getServer_name() + "充值"
									+ paybean.getAmount()
									+ paybean.getCurrency());// 设置商品名称
						} else {
							paybean.setSubject(obj.getString("subject"));// 设置商品名称
						}
					}
					if (obj.has("signinfo")) {
						paybean.setSigninfo(obj.getString("signinfo"));
					}
					Runnable payRunnable = new Runnable() {

						@Override
						public void run() {
							// PayTask.pay blocks until the Alipay flow ends, then its raw result
							// string travels back to the main thread as message 15.
							PayTask alipay = new PayTask(BuyRechargeActivity.this);
							System.out.println("当前支付宝版本号是："+alipay.getVersion());
							// 调用支付接口，获取支付结果
							String result = alipay.pay(signinfo, true);

							Message msg = new Message();
							msg.what = 15;
							msg.obj = result;
							handler.sendMessage(msg);
						}
					};

					// 必须异步调用
					Thread payThread = new Thread(payRunnable);
					payThread.start();

				} catch (Exception e) {

				}
				break;

             case 2:
				showToast("出意外，请重试");//出现错误信息,请重试
				break;

			case 3:// open the card payment page
					// The card page is shown in BuyActivity with the url and orderid saved by the
					// worker thread, and this screen closes.
					user.setState(1);
					Intent card_intent = new Intent(
							BuyRechargeActivity.this,
							BuyActivity.class);
					card_intent.putExtra("url", jumpUrl);
					card_intent.putExtra("orderid", orderId);
					startActivity(card_intent);
					finish();
				break;

             case 4:// card order request failed, notify pay back
				finish();
            	Operate.loadPayBackLinstener.isPayBack(true);
				break;
             case 5:
				showToast(Msg);// show the server message
				break;
             case 6:// notify pay back
				finish();
            	Operate.loadPayBackLinstener.isPayBack(true);
				break;
		
			case 15:// Alipay _ update ui
				
				// Every outcome closes the screen, but only status "9000" calls
				// Operate.payCallBack with the user id and amount.
				PayResult payResult = new PayResult((String) msg.obj);
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(BuyRechargeActivity.this, "支付成功",
							Toast.LENGTH_SHORT).show();
					// 回调方法
					if (Operate.payCallBack != null) {
						Operate.payCallBack.paySuccess(Conet.uid, Conet.money);
					}
					finish();
				} else {
					// “8000”代表支付结果确认中
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(BuyRechargeActivity.this, "支付结果确认中",
								Toast.LENGTH_SHORT).show();

						finish();

					} else {
						// 其他值就判断为支付失败
						Toast.makeText(BuyRechargeActivity.this, "支付失败",
								Toast.LENGTH_SHORT).show();
						finish();
					}
				}
				break;

            case 166:
				dialogDismiss();
				webView_url();
				break;

			default:
				break;
			}
			
		}

		// Builds a WebView with JavaScript and file access enabled and loads the link saved in
		// Conet.WXH5_url.
		private void webView_url() {
			WebView webview = new WebView(mContext);
			WebSettings webSettings = webview.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setAllowFileAccess(true);
			webSettings.setBuiltInZoomControls(true);
			webSettings.setSupportZoom(true);
			webview.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					boolean ret = false;
					if (url == null)
						Toast.makeText(mContext, "网络异常", Toast.LENGTH_SHORT)
								.show();
					if (!url.startsWith("http:") && !url.startsWith("https:")) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri
								.parse(url));
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						intent.setComponent(null);
						startActivity(intent);
						ret = true;

					} else
						view.loadUrl(url);
					return ret;
				}

			});
			webview.setWebChromeClient(new WebChromeClient());
			System.out.println("url  :" + Conet.WXH5_url);
			webview.loadUrl("https:" + Conet.WXH5_url);

		}

	};

	// 显示提示：等待充值dialog
	public static void dialogShow() {
		// Builds a fresh centred dialog from mContext on every call, using the ledi_load_dialog
		// layout and ledi_myDialogTheme style.
		payDialog = new Dialog(mContext, Util.getResID(mContext,
				"ledi_myDialogTheme", "style"));
		payDialog.setContentView(Util.getResID(mContext, "ledi_load_dialog",
				"layout"));
		payDialog.getWindow().setGravity(Gravity.CENTER);
		payDialog.show();
	}

	// 关闭等待dialog
	public static void dialogDismiss() {
		// The null check covers messages that arrive before any dialog was ever shown.
		if (payDialog != null) {
			payDialog.dismiss();
		}

	}

}
