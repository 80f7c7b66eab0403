// Stand-in for the Easemob chat SDK message (com.easemob.chat.EMMessage): text and image messages in memory.
package com.easemob.chat;

public class EMMessage {
	/**
	 * Only two kinds, unlike the SDK's enum, which also has voice, video, location, file and
	 * command.
	 */
	public enum Type { TXT, IMAGE }

	Type type;
	String from, to;
	long msgTime = System.currentTimeMillis();
	MessageBody body;

	public static EMMessage createSendMessage(Type type) {
		EMMessage m = new EMMessage();
		m.type = type;
		m.from = EMChatManager.getInstance().getCurrentUser();
		return m;
	}

	public static EMMessage createReceiveMessage(Type type) {
		EMMessage m = new EMMessage();
		m.type = type;
		m.to = EMChatManager.getInstance().getCurrentUser();
		return m;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public MessageBody getBody() {
		return body;
	}

	public void setReceipt(String to) {
		this.to = to;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public long getMsgTime() {
		return msgTime;
	}
}
