/*
 * Stand-in for the Alipay SDK's PayTask (a billing service, not rebuilt here). Every payment
 * answers unpaid (resultStatus 6001, cancelled by the user) unless a test's own call to
 * setNextResultPaid(true) makes the next payment succeed (resultStatus 9000).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static boolean nextPaid = false;
	private static String lastOrderInfo;

	public PayTask(Activity activity) {
	}

	public String getVersion() {
		return "stand-in-1.0";
	}

	/** Answers in the SDK's form resultStatus={..};result={..};memo={..}. */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		boolean paid;
		synchronized (PayTask.class) {
			lastOrderInfo = orderInfo;
			paid = nextPaid;
			nextPaid = false;
		}
		// Unlike the real SDK, nothing is paid, and isShowPayLoading is ignored.
		if (paid) {
			return "resultStatus={9000};result={" + orderInfo + "&success=\"true\"};memo={}";
		}
		return "resultStatus={6001};result={};memo={用户取消}";
	}

	/** For tests only: the next payment is answered as paid. */
	public static synchronized void setNextResultPaid(boolean paid) {
		nextPaid = paid;
	}

	/** For tests only: the order text of the last payment. */
	public static synchronized String lastOrderInfo() {
		return lastOrderInfo;
	}
}
