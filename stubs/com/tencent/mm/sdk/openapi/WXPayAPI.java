// Stand-in for the WeChat Pay SDK (com.tencent.mm.sdk.openapi IWXAPI.sendReq + the WXPayEntryActivity answer): sendReq
// gives the errCode directly: -2 (cancelled) unless a test called setNextResultPaid(true), then 0 (paid).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXPayAPI {
	public static final int ERR_OK = 0, ERR_USER_CANCEL = -2;
	private static volatile boolean nextPaid;

	public static void setNextResultPaid(boolean paid) {
		nextPaid = paid;
	}

	public WXPayAPI(Context context) {
	}

	public int sendReq(PayReq req) {
		boolean paid = nextPaid;
		nextPaid = false;
		return paid ? ERR_OK : ERR_USER_CANCEL;
	}
}
