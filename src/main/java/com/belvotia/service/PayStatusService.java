/*
 * A started service that hands the orderid extra of each start intent to Operate.payfinish. It
 * returns no binder and asks not to be restarted.
 */
package com.belvotia.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.belvotia.util.Operate;

/**
 * 卡支付页返回后查询订单状态（action com.test.intentservice，参数 orderid）
 */
public class PayStatusService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A start with no intent or no orderid extra does nothing.
		if (intent != null && intent.getStringExtra("orderid") != null) {
			Operate.payfinish(intent.getStringExtra("orderid"));
		}
		return START_NOT_STICKY;
	}
}
