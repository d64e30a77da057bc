/*
 * In-memory message built by fromJson, which copies known keys out of JSON text and uses a default
 * for each missing key. content and xmppType stay mutable, so receivers can rewrite them after
 * parsing.
 */
package com.minonix.iportal.db.msg;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * xmpp或推送收到的消息（不存表）
 */
public class Message {

	private String id;
	private long senderId;
	private String fromName;
	private String content;
	private int contentType;
	/**
	 * Starts as an empty object, and fromJson replaces it only with a non-null one, so
	 * getAttributes never returns null.
	 */
	private JSONObject attributes = new JSONObject();
	private int xmppType;
	private boolean pushed;

	/**
	 * 由消息json生成，json无法解析时抛出IllegalArgumentException
	 */
	public static Message fromJson(String text) {
		try {
			JSONObject json = new JSONObject(text);
			Message message = new Message();
			// Only id falls back to null when missing; the other strings fall back to empty text
			// and the numbers to 0.
			message.id = json.optString("id", null);
			message.senderId = json.optLong("senderId");
			message.fromName = json.optString("fromName");
			message.content = json.optString("content");
			message.contentType = json.optInt("contentType");
			// The JSON key is lowercase xmpptype, unlike the field name.
			message.xmppType = json.optInt("xmpptype");
			JSONObject attributes = json.optJSONObject("attributes");
			if (attributes != null) {
				message.attributes = attributes;
			}
			return message;
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public String getId() {
		return id;
	}

	public long getSenderId() {
		return senderId;
	}

	public String getFromName() {
		return fromName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getContentType() {
		return contentType;
	}

	public JSONObject getAttributes() {
		return attributes;
	}

	public int getXmppType() {
		return xmppType;
	}

	public void setXmppType(int xmppType) {
		this.xmppType = xmppType;
	}

	public void setPushed(boolean pushed) {
		this.pushed = pushed;
	}
}
