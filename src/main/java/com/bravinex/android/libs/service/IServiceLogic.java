/*
 * Callback pair that ServiceController runs on the main thread once a request ends.
 */
package com.bravinex.android.libs.service;

import com.bravinex.commondata.AbstractCommonData;

/**
 * 服务回调：在主线程中执行
 */
public interface IServiceLogic {
	/**
	 * ServiceController ignores the returned value.
	 */
	AbstractCommonData doSuccess(AbstractCommonData acd);

	/**
	 * Gets the server's reply, or empty data when there was no reply.
	 */
	AbstractCommonData doError(AbstractCommonData acd);
}
