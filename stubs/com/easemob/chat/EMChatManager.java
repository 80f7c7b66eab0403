// Stand-in for the Easemob chat SDK manager (com.easemob.chat.EMChatManager): in memory; tests deliver incoming messages with receiveMessage.
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {
	private static final EMChatManager instance = new EMChatManager();
	private final EMChatOptions options = new EMChatOptions();
	private final Map<String, EMConversation> conversations = new HashMap<String, EMConversation>();
	private final List<EMEventListener> listeners = new ArrayList<EMEventListener>();
	private String currentUser;

	public static EMChatManager getInstance() {
		return instance;
	}

	public EMChatOptions getChatOptions() {
		return options;
	}

	/**
	 * Ignores the password and succeeds at once; real Easemob checks the login with its server and
	 * may call onError.
	 */
	public void login(String user, String password, EMCallBack callBack) {
		currentUser = user;
		callBack.onSuccess();
	}

	public String getCurrentUser() {
		return currentUser;
	}

	public void loadAllConversations() {
	}

	public EMConversation getConversation(String user) {
		EMConversation c = conversations.get(user);
		if (c == null) conversations.put(user, c = new EMConversation());
		return c;
	}

	public void registerEventListener(EMEventListener listener) {
		listeners.add(listener);
	}

	public void unregisterEventListener(EMEventListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Succeeds at once; real Easemob sends over the network and may call onError.
	 */
	public void sendMessage(EMMessage message, EMCallBack callBack) {
		getConversation(message.to).addMessage(message);
		callBack.onSuccess();
	}

	/** Delivers an incoming message: stored (unread) in the sender's conversation, then told to every registered listener. */
	public void receiveMessage(EMMessage message) {
		EMConversation c = getConversation(message.from);
		c.addMessage(message);
		c.unread++;
		for (EMEventListener l : new ArrayList<EMEventListener>(listeners)) l.onEvent(new EMNotifierEvent(message));
	}

	/** For tests: forgets conversations, listeners and the login, as on a fresh install. */
	public void reset() {
		conversations.clear();
		listeners.clear();
		currentUser = null;
	}

	public EMMessage receiveMessage(String from, String text) {
		EMMessage m = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		m.setFrom(from);
		m.addBody(new TextMessageBody(text));
		receiveMessage(m);
		return m;
	}
}
