// Stand-in for ShareSDK (cn.sharesdk.framework.ShareSDK): platforms by name, nothing leaves the machine.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	public static void initSDK(Context context) {
	}

	public static Platform getPlatform(String name) {
		return new Platform(name);
	}
}
