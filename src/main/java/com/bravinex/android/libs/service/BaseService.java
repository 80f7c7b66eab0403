/*
 * Background service that can only be started, never bound.
 */
package com.bravinex.android.libs.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 基础后台服务
 */
public class BaseService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null from onBind tells Android that clients cannot bind.
		return null;
	}
}
