// Stand-in for the Easemob chat SDK event (com.easemob.EMNotifierEvent): carries the new message.
package com.easemob;

public class EMNotifierEvent {
	private final Object data;

	public EMNotifierEvent(Object data) {
		this.data = data;
	}

	public Object getData() {
		return data;
	}
}
