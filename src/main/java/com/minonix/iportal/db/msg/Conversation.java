/*
 * ORMLite row for t_m_conversation holding the latest state of one conversation between the
 * signed-in user and a target. That state is the last message id and text, its time, an unread
 * counter and a mute flag. The database generates the id on insert. userId and targetId are fixed
 * by the two-argument constructor; the other fields change through setters.
 */
package com.minonix.iportal.db.msg;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 登录用户(userId)与对方(targetId)的会话
 */
@DatabaseTable(tableName = "t_m_conversation")
public class Conversation {

	/**
	 * With generatedId the value is assigned when the row is inserted, so a new object keeps 0
	 * until it is created through a DAO.
	 */
	@DatabaseField(generatedId = true)
	private long id;
	@DatabaseField
	private long userId;
	@DatabaseField
	private long targetId;
	@DatabaseField
	private String fromName;
	@DatabaseField
	private String lastMessageId;
	@DatabaseField
	private String lastMessageContent;
	@DatabaseField
	private long lastTime;
	@DatabaseField
	private int unreadCount;
	@DatabaseField
	private boolean mute;

	/**
	 * Needed by ORMLite to instantiate objects for rows read back from the table.
	 */
	public Conversation() {
	}

	public Conversation(long userId, long targetId) {
		this.userId = userId;
		this.targetId = targetId;
	}

	public String getFromName() {
		return fromName;
	}

	public void setFromName(String fromName) {
		this.fromName = fromName;
	}

	public String getLastMessageId() {
		return lastMessageId;
	}

	public void setLastMessageId(String lastMessageId) {
		this.lastMessageId = lastMessageId;
	}

	public String getLastMessageContent() {
		return lastMessageContent;
	}

	public void setLastMessageContent(String lastMessageContent) {
		this.lastMessageContent = lastMessageContent;
	}

	public void setLastTime(long lastTime) {
		this.lastTime = lastTime;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}

	public boolean isMute() {
		return mute;
	}

	public void setMute(boolean mute) {
		this.mute = mute;
	}
}
