/*
 * Callback with one method each for success, error and cancellation.
 */
package com.zenrelin.cs.util;

public interface ZhifuResult {
	public void onSuccess();

	public void onError();

	public void onCancel();
}
