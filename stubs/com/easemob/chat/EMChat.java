// Stand-in for the Easemob chat SDK entry (com.easemob.chat.EMChat): nothing to set up in memory.
package com.easemob.chat;

import android.content.Context;

public class EMChat {
	private static final EMChat instance = new EMChat();

	public static EMChat getInstance() {
		return instance;
	}

	public void init(Context context) {
	}

	public void setDebugMode(boolean debug) {
	}

	public void setAppInited() {
	}
}
