// Stand-in for the Easemob chat SDK conversation (com.easemob.chat.EMConversation): one peer's messages and unread count.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
	private final List<EMMessage> messages = new ArrayList<EMMessage>();
	int unread;

	public void addMessage(EMMessage message) {
		if (!messages.contains(message)) messages.add(message);
	}

	public List<EMMessage> getAllMessages() {
		return messages;
	}

	public int getUnreadMsgCount() {
		return unread;
	}

	public void markAllMessagesAsRead() {
		unread = 0;
	}
}
