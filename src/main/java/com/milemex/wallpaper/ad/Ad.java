/*
 * Plain data holder for one recommended app: content text, numeric id, icon, name, size, URL and
 * version, each behind a getter and setter that store the value with no checks. Strings stay null
 * and numbers 0 until set.
 */
package com.milemex.wallpaper.ad;

/**
 * 推荐应用
 */
public class Ad {
	private String adContent;
	private int adId;
	private String adIcon;
	private String adName;
	private int adSize;
	private String adUrl;
	private String adVersion;

	public String getAdContent() {
		return adContent;
	}

	public void setAdContent(String adContent) {
		this.adContent = adContent;
	}

	public int getAdId() {
		return adId;
	}

	public void setAdId(int adId) {
		this.adId = adId;
	}

	public String getAdIcon() {
		return adIcon;
	}

	public void setAdIcon(String adIcon) {
		this.adIcon = adIcon;
	}

	public String getAdName() {
		return adName;
	}

	public void setAdName(String adName) {
		this.adName = adName;
	}

	public int getAdSize() {
		return adSize;
	}

	public void setAdSize(int adSize) {
		this.adSize = adSize;
	}

	public String getAdUrl() {
		return adUrl;
	}

	public void setAdUrl(String adUrl) {
		this.adUrl = adUrl;
	}

	public String getAdVersion() {
		return adVersion;
	}

	public void setAdVersion(String adVersion) {
		this.adVersion = adVersion;
	}
}
