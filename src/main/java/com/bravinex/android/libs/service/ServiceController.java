/*
 * Sends one request on a worker thread and reports the result on the main thread. addService
 * builds the outgoing data and picks multipart or plain sending by whether any value is a File. It
 * then posts the outcome to the main looper, where the IServiceLogic stored under "iservice" is
 * called. serverUrl is also used by image loading, so one system property moves every fixed
 * address together.
 */
package com.bravinex.android.libs.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.bravinex.android.libs.util.SystemUtil;
import com.bravinex.commondata.AbstractCommonData;
import com.bravinex.factory.DataConvertFactory;

import java.io.File;

/**
 * 服务控制：后台发送请求，主线程回调IServiceLogic
 */
public class ServiceController {
	public static final String SERVER_PROPERTY = "zenrelin.server";

	/** 设置了服务器地址（系统属性zenrelin.server）时，替换固定地址的协议和主机部分 */
	public static String serverUrl(String url) {
		String server = System.getProperty(SERVER_PROPERTY);
		// Anything other than the two fixed prefixes, or a null url or server, passes through
		// unchanged.
		if (server == null || url == null || !(url.startsWith("http://203.0.113.") || url.startsWith("http://api.map.baidu.com"))) {
			return url;
		}
		int i = url.indexOf('/', "http://".length());
		return server + (i < 0 ? "" : url.substring(i));
	}

	public static void addService(AbstractCommonData acd, final Context context) {
		// The caller must put the callback under "iservice"; it is only read here, never sent.
		final IServiceLogic iservice = (IServiceLogic) acd.getObjectValue("iservice");
		final AbstractCommonData send = DataConvertFactory.getInstanceEmpty();
		boolean hasFile = false;
		for (String key : acd.keySet()) {
			if (key.equals("url") || key.equals("iservice")) continue;
			send.putObjectValue(key, acd.getObjectValue(key));
			// One File value anywhere is enough to switch the whole request to multipart.
			hasFile |= acd.getObjectValue(key) instanceof File;
		}
		send.putStringValue("url", serverUrl(acd.getStringValue("url")));// 地址单独传给发送方法，不作为参数
		final boolean file = hasFile;
		new Thread() {
			public void run() {
				AbstractCommonData back = null;
				try {
					// Any failure, network or parse, leaves back null and goes to the error branch
					// below.
					back = file ? SystemUtil.sendDataAndFileBytes(send) : SystemUtil.sendData(send);
				} catch (Exception e) {
					SystemUtil.printException(e, "w");
				}
				final AbstractCommonData reply = back;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						// String.valueOf turns a missing success key into "null", so a missing key
						// never matches and counts as failure.
						if (reply != null && String.valueOf(reply.getStringValue(SystemUtil.successKey)).equals(SystemUtil.successCode)) {
							iservice.doSuccess(reply);
							return;
						}
						String msg = reply == null ? null : reply.getStringValue("message");
						Toast.makeText(context, msg == null || msg.length() == 0 ? "网络连接失败" : msg, Toast.LENGTH_SHORT).show();
						// doError never gets null; an empty object stands in when no reply
						// arrived.
						iservice.doError(reply == null ? DataConvertFactory.getInstanceEmpty() : reply);
					}
				});
			}
		}.start();
	}
}
