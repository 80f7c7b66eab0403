// Stand-in for the JPush SDK (cn.jpush.android.api.JPushInterface): no pushes; a fixed registration id.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}

	public static String getRegistrationID(Context context) {
		// Fixed here; real JPush returns the device's own id.
		return "standin0jpush0regid";
	}
}
