// Stand-in for the Easemob chat SDK options (com.easemob.chat.EMChatOptions): settings are kept, not acted on.
package com.easemob.chat;

public class EMChatOptions {
	public boolean noticedByVibrate, acceptInvitationAlways, showNotificationInBackgroud, useRoster;
	public OnMessageNotifyListener notifyListener;

	public void setNoticedByVibrate(boolean b) {
		noticedByVibrate = b;
	}

	public void setAcceptInvitationAlways(boolean b) {
		acceptInvitationAlways = b;
	}

	public void setShowNotificationInBackgroud(boolean b) {
		showNotificationInBackgroud = b;
	}

	public void setUseRoster(boolean b) {
		useRoster = b;
	}

	public void setNotifyText(OnMessageNotifyListener l) {
		notifyListener = l;
	}
}
