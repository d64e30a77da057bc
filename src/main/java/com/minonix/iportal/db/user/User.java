/*
 * ORMLite entity for t_m_user, keyed by the server's user id and built from server JSON by
 * fromJson.
 */
package com.minonix.iportal.db.user;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "t_m_user")
public class User {

	@DatabaseField(id = true)
	private long id;
	@DatabaseField
	private String loginName;
	@DatabaseField
	private String userName;
	@DatabaseField
	private String sex;
	@DatabaseField(columnName = "isActivated")
	private boolean activated;
	@DatabaseField
	private boolean hasPhoto;

	/**
	 * 由服务器返回的用户json生成
	 */
	public static User fromJson(JSONObject json) throws JSONException {
		User user = new User();
		// id uses getLong, so a missing or non-numeric id throws JSONException; every other key is
		// optional.
		user.id = json.getLong("id");
		user.loginName = json.optString("loginName");
		user.userName = json.optString("userName");
		// Only sex becomes null when the key is absent. loginName and userName fall back to empty
		// strings, and both flags fall back to false.
		user.sex = json.optString("sex", null);
		user.activated = json.optBoolean("isActivated");
		user.hasPhoto = json.optBoolean("hasPhoto");
		return user;
	}

	public long getId() {
		return id;
	}

	public String getUserName() {
		return userName;
	}

	public String getSex() {
		return sex;
	}

	public boolean isActivated() {
		return activated;
	}

	public boolean isHasPhoto() {
		return hasPhoto;
	}
}
