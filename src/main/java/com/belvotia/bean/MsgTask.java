/*
 * One-shot timer task. When its delay is over, it calls Operate.payfinishagain with the order id,
 * key, key index and attempt number. MsgManager schedules it using getDelay.
 */
package com.belvotia.bean;

import com.belvotia.util.Operate;

import java.util.TimerTask;

/**
 * 定时查询订单状态的任务：延时到后再次查询订单
 */
public class MsgTask extends TimerTask {

	private long delay;
	private MsgKey msgKey;
	private String key;
	private String orderid;
	private int attempt;

	public MsgTask(long delay, MsgKey msgKey, String key, String orderid, int attempt) {
		this.delay = delay;
		this.msgKey = msgKey;
		this.key = key;
		this.orderid = orderid;
		this.attempt = attempt;
	}

	public long getDelay() {
		return delay;
	}

	@Override
	public void run() {
		Operate.payfinishagain(orderid, key, msgKey.getIndex(), attempt);
	}
}
