/*
 * ORMLite entity for t_m_friend with a generated row id, the friend's user id, sex, and activation
 * and photo flags. The four-argument constructor fills everything except the row id.
 */
package com.minonix.iportal.db.user;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "t_m_friend")
public class Friend {

	@DatabaseField(generatedId = true)
	private long id;
	@DatabaseField
	private long userId;
	@DatabaseField
	private String sex;
	/**
	 * The column is named isActivated while the field is activated; User maps its flag to the same
	 * column name.
	 */
	@DatabaseField(columnName = "isActivated")
	private boolean activated;
	@DatabaseField
	private boolean hasPhoto;

	public Friend() {
	}

	public Friend(long userId, String sex, boolean activated, boolean hasPhoto) {
		this.userId = userId;
		this.sex = sex;
		this.activated = activated;
		this.hasPhoto = hasPhoto;
	}

	public long getUserId() {
		return userId;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public boolean isActivated() {
		return activated;
	}

	public boolean isHasPhoto() {
		return hasPhoto;
	}
}
