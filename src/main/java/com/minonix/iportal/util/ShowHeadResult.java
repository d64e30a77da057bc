/*
 * Plain holder for the user fields used when showing an avatar: user id, whether the account is
 * activated, whether a photo exists, and sex, each with a getter and setter.
 */
package com.minonix.iportal.util;

/**
 * 头像显示所需的用户信息
 */
public class ShowHeadResult {

	private long userId;
	private boolean activated;
	private boolean hasPhoto;
	private String sex;

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public boolean isActivated() {
		return activated;
	}

	public void setActivated(boolean activated) {
		this.activated = activated;
	}

	public boolean isHasPhoto() {
		return hasPhoto;
	}

	public void setHasPhoto(boolean hasPhoto) {
		this.hasPhoto = hasPhoto;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}
}
