package com.belvotia.util;

/**
 * 支付成功后通知cp的接口
 * 
 */

public interface OperateGame {
	/**
	 * 支付后结果回调
	 * 
	 */
	public void payFinish(String result);
}
