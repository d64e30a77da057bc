/*
 * Turns a JSON text into a Command when it has a command field, and into null for anything else,
 * including malformed JSON.
 */
package com.minonix.iportal.service.xmpp;

import com.minonix.iportal.broadcast.Command;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageParser {

	private static final MessageParser INSTANCE = new MessageParser();

	public static MessageParser getInstance() {
		return INSTANCE;
	}

	/**
	 * {"command": 名称, "content": 内容}，不是命令时返回null
	 */
	public Command parseCommand(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			if (!obj.has("command")) {
				return null;
			}
			// A missing content field becomes an empty string, so an object with only command set
			// to offline yields a command named offline with empty content.
			return new Command(obj.getString("command"), obj.optString("content"));
		} catch (JSONException e) {
			return null;
		}
	}
}
