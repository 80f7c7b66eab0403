// Stand-in for ShareSDK's platform (cn.sharesdk.framework.Platform): share() reports completion to the listener.
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {
	public static final int SHARE_WEBPAGE = 4;
	public static final int ACTION_SHARE = 9;
	private final String name;
	private PlatformActionListener listener;

	public Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(ShareParams sp) {
		// Reports success at once and sends nothing; real ShareSDK shares first and may call
		// onError or onCancel.
		if (listener != null) listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
	}

	public static class ShareParams {
		public String title, titleUrl, text, url;
		public int shareType;

		public void setTitle(String s) {
			title = s;
		}

		public void setTitleUrl(String s) {
			titleUrl = s;
		}

		public void setText(String s) {
			text = s;
		}

		public void setUrl(String s) {
			url = s;
		}

		public void setShareType(int t) {
			shareType = t;
		}
	}
}
