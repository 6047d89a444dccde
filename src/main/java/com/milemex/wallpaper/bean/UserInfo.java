/*
 * Profile data for the signed-in user: counters for collects, shares and uploads, points, names,
 * sex, avatar URL and three account-binding flags, all held as strings exactly as set. Being
 * Serializable with a fixed serialVersionUID, it can be put in an Intent extra or Bundle and read
 * back by the same class.
 */
package com.milemex.wallpaper.bean;

import java.io.Serializable;

/**
 * 用户资料
 */
public class UserInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The counts are strings, so arithmetic needs parsing first, and callers must handle null or
	 * non-numeric values.
	 */
	private String collectSum;
	private String nickName;
	private String sex;
	private String shareSum;
	private String uploadSum;
	private String userName;
	private String userPoint;
	private String userIconUrl;
	/**
	 * Binding flags for QQ, Sina and WeChat accounts, kept as raw strings. This class does not
	 * interpret their values.
	 */
	private String isBindQq;
	private String isBindSina;
	private String isBindWeixin;

	public String getCollectSum() {
		return collectSum;
	}

	public void setCollectSum(String collectSum) {
		this.collectSum = collectSum;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getShareSum() {
		return shareSum;
	}

	public void setShareSum(String shareSum) {
		this.shareSum = shareSum;
	}

	public String getUploadSum() {
		return uploadSum;
	}

	public void setUploadSum(String uploadSum) {
		this.uploadSum = uploadSum;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPoint() {
		return userPoint;
	}

	public void setUserPoint(String userPoint) {
		this.userPoint = userPoint;
	}

	public String getUserIconUrl() {
		return userIconUrl;
	}

	public void setUserIconUrl(String userIconUrl) {
		this.userIconUrl = userIconUrl;
	}

	public String getIsBindQq() {
		return isBindQq;
	}

	public void setIsBindQq(String isBindQq) {
		this.isBindQq = isBindQq;
	}

	public String getIsBindSina() {
		return isBindSina;
	}

	public void setIsBindSina(String isBindSina) {
		this.isBindSina = isBindSina;
	}

	public String getIsBindWeixin() {
		return isBindWeixin;
	}

	public void setIsBindWeixin(String isBindWeixin) {
		this.isBindWeixin = isBindWeixin;
	}
}
