/*
 * ORMLite entity for t_m_errorlog. Each row is one recorded error with the user id, the message,
 * timestamp text, and the baseline version, module, app id and app version it came from. The id is
 * generated on insert. Every other column is set through plain setters, so callers fill them in
 * before saving through DBHelper.getErrorDao.
 */
package com.minonix.iportal.db.user;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "t_m_errorlog")
public class ErrorLog {

	@DatabaseField(generatedId = true)
	private long id;
	@DatabaseField
	private long userId;
	@DatabaseField
	private String msg;
	/**
	 * The timestamp is stored as a String, so its format is whatever the caller supplies.
	 */
	@DatabaseField
	private String timestamp;
	@DatabaseField
	private String baselineVersion;
	@DatabaseField
	private String module;
	@DatabaseField
	private String appId;
	@DatabaseField
	private String appVersionId;

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getBaselineVersion() {
		return baselineVersion;
	}

	public void setBaselineVersion(String baselineVersion) {
		this.baselineVersion = baselineVersion;
	}

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppVersionId() {
		return appVersionId;
	}

	public void setAppVersionId(String appVersionId) {
		this.appVersionId = appVersionId;
	}
}
