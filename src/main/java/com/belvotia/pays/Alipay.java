package com.belvotia.pays;

import android.app.Activity;
import android.content.Context;

import com.alipay.sdk.app.PayTask;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class Alipay {

	public static String getBody(double price) {

			return "";

	}

	/**
	 * Only builds a PayTask on a background thread; nothing else is done with it.
	 */
	public void check(final Activity activity, Context context) {
		Runnable checkRunnable = new Runnable() {
			public void run() {
				// 构造PayTask 对象
				PayTask payTask = new PayTask(activity);

			}
		};

		Thread checkThread = new Thread(checkRunnable);
		checkThread.start();

	}

	/**
	 * Builds the key="value" pairs joined by & for mobile.securitypay.pay. Each value is wrapped
	 * in quotes without escaping, so a value holding a quote or & breaks the string. A price of
	 * 12.5 is written as total_fee="12.5".
	 */
	public static String getOrderInfo(String Partner, String Notify_url,
			String orderId, String sellerID, String info, String subject,
			String body, double price) {
		// 签约合作者身份ID
		String orderInfo = "partner=" + "\"" + Partner + "\"";

		// 签约卖家支付宝账号
		orderInfo += "&" + "seller_id=" + "\"" + sellerID + "\"";


		// 商户网站唯一订单号
		orderInfo += "&" + "out_trade_no=" + "\"" + orderId + "\"";

		// 商品名称
		orderInfo += "&" + "subject=" + "\"" + subject + "\"";

		// 商品详情
		orderInfo += "&" + "body=" + "\"" + body + "\"";

		// 商品金额
		orderInfo += "&" + "total_fee=" + "\"" + price + "\"";

		// 服务器异步通知页面路径
		orderInfo += "&" + "notify_url=" + "\"" + Notify_url + "\"";

		// 服务接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";

		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";

		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";

		// 设置未付款交易的超时时间：30分钟
		orderInfo += "&it_b_pay=\"30m\"";

		// 支付宝处理完请求后，当前页面跳转到商户指定页面的路径
		orderInfo += "&show_url=" + "\"" + "m.alipay.com" + "\"";

		return orderInfo;
	}

	/**
	 * Same layout as the longer overload, but partner and seller_id are always left empty here.
	 */
	public static String getOrderInfo(String subject, String body, double price,
			String notifyurl, String orderId) {

		String orderInfo = "partner=" + "\"" + "" + "\"";

		// 签约卖家支付宝账号
		orderInfo += "&" + "seller_id=" + "\"" + "" + "\"";

		// 商户网站唯一订单号
		orderInfo += "&" + "out_trade_no=" + "\"" + orderId + "\"";

		// 商品名称
		orderInfo += "&" + "subject=" + "\"" + subject + "\"";

		// 商品详情
		orderInfo += "&" + "body=" + "\"" + body + "\"";

		// 商品金额
		orderInfo += "&" + "total_fee=" + "\"" + price + "\"";

		// 服务器异步通知页面路径
		orderInfo += "&" + "notify_url=" + "\"" + notifyurl + "\"";

		// 服务接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";

		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";

		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";

		// 设置未付款交易的超时时间：30分钟
		orderInfo += "&it_b_pay=\"30m\"";

		// 支付宝处理完请求后，当前页面跳转到商户指定页面的路径
		orderInfo += "&show_url=" + "\"" + "m.alipay.com" + "\"";

		return orderInfo;

	}



	/**
	 * Ten date digits, e.g. "0315142530", followed by a random int that may carry a minus sign,
	 * cut to at most 15 characters. Only the first five characters of the random part survive, so
	 * uniqueness is not guaranteed.
	 */
	public static String getOutTradeNo() {
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss",
				Locale.getDefault());
		Date date = new Date();
		String key = format.format(date);

		Random r = new Random();
		key = key + r.nextInt();
		key = key.substring(0, Math.min(key.length(), 15));

		return key;
	}

	/**
	 * The second argument passed to SignUtils.sign is always empty here.
	 */
	public static String sign(String content) {
		return SignUtils.sign(content, "");
	}

	public static String getSignType() {
		return "sign_type=\"RSA\"";
	}
}
