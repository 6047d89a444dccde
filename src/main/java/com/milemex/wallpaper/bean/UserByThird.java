/*
 * Holds the result of a third-party login: the provider's user id and access token, display name,
 * avatar URL and a channel string. Each is stored as given behind a plain getter and setter, and
 * stays null until set.
 */
package com.milemex.wallpaper.bean;

/**
 * 第三方登录的用户
 */
public class UserByThird {
	private String uid;
	private String accessToken;
	private String userName;
	private String userIconUrl;
	private String channel;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserIconUrl() {
		return userIconUrl;
	}

	public void setUserIconUrl(String userIconUrl) {
		this.userIconUrl = userIconUrl;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}
}
