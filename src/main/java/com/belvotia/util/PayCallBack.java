package com.belvotia.util;

/**
 * Result of one payment. Both calls carry the orderid from the recharge request.
 */
public interface PayCallBack {
	/**
	 * 支付成功返回
	 * @param orderid 充值接口返回的orderid
	 * @param type 渠道编号
	 */
	public void paySuccess(String orderid,int type);
	
	/**
	 * 支付失败返回
	 * @param orderid 充值接口返回的orderid
	 */
	public void payFail(String orderid);

}
