/*
 * Bus event wrapping one received Message; MainActivity subscribes to it while resumed.
 */
package com.minonix.iportal.events;

import com.minonix.iportal.db.msg.Message;

/**
 * 收到聊天消息
 */
public class ReceiveChatMsgEvent {

	private Message message;

	public ReceiveChatMsgEvent(Message message) {
		this.message = message;
	}

	public Message getMessage() {
		return message;
	}
}
