package com.belvotia.util;

/**
 * 加载跟支付结果重复接口回
 * 
 */

public interface LoadPayCallBackLinstener {
	/**
	 * 加载请求后返回，代表支付通道加载失败并结束支付过程
	 * @param isSuccess 是否支付请求失败   true 代表未能通过请求支付通道  false代表已成功加载支付通道
	 */
	public void isloadBack(boolean isSuccess);

	/**
	 * 支付后返回，代表支付客户端支付等处理已完成并结束支付过程
	 * @param isSuccess 是否已完成由于支付结果的网络请求，无意义。  true 代表支付处理已完成  false代表未完成网络请求
	 */
	public void isPayBack(boolean isSuccess);
}
