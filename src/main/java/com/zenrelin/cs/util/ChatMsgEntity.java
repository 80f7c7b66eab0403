/*
 * Holds one chat line as plain mutable fields, set and read through setters and getters; nothing
 * is checked or derived.
 */
package com.zenrelin.cs.util;

/**
 * 聊天记录的一行
 */
public class ChatMsgEntity {
	private String name;
	private String date;
	private String message;
	private String url;
	// true：对方发来的消息，false：自己发出的消息
	private boolean isComMsg = true;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Returns isComMsg, which stays true (a message from the other side) until setMsgType(false)
	 * is called.
	 */
	public boolean getMsgType() {
		return isComMsg;
	}

	public void setMsgType(boolean isComMsg) {
		this.isComMsg = isComMsg;
	}
}
