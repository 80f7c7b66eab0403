// Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask): answers cancelled (6001) unless a test called setNextResultPaid(true).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static volatile boolean nextPaid;

	public static void setNextResultPaid(boolean paid) {
		nextPaid = paid;
	}

	public PayTask(Activity activity) {
	}

	/** Like the real one: blocks, then gives "resultStatus={9000};memo={...};result={...}" (9000 paid, 6001 cancelled). Call off the main thread. */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		boolean paid = nextPaid;
		nextPaid = false;
		// Answers at once; the real PayTask runs the payment through Alipay.
		return paid ? "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}"
				: "resultStatus={6001};memo={用户取消};result={}";
	}
}
