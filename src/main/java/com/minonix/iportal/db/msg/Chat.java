/*
 * ORMLite entity for t_m_chat. It holds one message, keyed by its string id, with the sender id,
 * the full content and a short summary.
 */
package com.minonix.iportal.db.msg;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 一条聊天消息，id为消息id
 */
@DatabaseTable(tableName = "t_m_chat")
public class Chat {

	@DatabaseField(id = true)
	private String id;
	@DatabaseField
	private long senderId;
	@DatabaseField
	private String content;
	@DatabaseField
	private String summary;

	/**
	 * No-argument constructor that ORMLite uses to build objects from rows read back from the
	 * table.
	 */
	public Chat() {
	}

	public Chat(String id, long senderId, String content, String summary) {
		this.id = id;
		this.senderId = senderId;
		this.content = content;
		this.summary = summary;
	}

	public String getSummary() {
		return summary;
	}
}
