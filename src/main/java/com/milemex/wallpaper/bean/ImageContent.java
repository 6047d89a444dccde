/*
 * One wallpaper as received from the server: id, thumbnail URL for grids, full source URL for
 * viewing and downloading, collect count and collect flag, all kept as strings. It is Serializable
 * with a fixed version id, so it can be put in Intent extras.
 */
package com.milemex.wallpaper.bean;

import java.io.Serializable;

/**
 * 一张壁纸
 */
public class ImageContent implements Serializable {
	private static final long serialVersionUID = 1L;

	private String contentId;
	private String thumbUrl;
	private String sourceUrl;
	private String collectSum;
	/**
	 * The viewer treats "1" as collected and sets "0" after an uncollect.
	 */
	private String ifCollect;

	public String getContentId() {
		return contentId;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public String getSourceUrl() {
		return sourceUrl;
	}

	public void setSourceUrl(String sourceUrl) {
		this.sourceUrl = sourceUrl;
	}

	public void setCollectSum(String collectSum) {
		this.collectSum = collectSum;
	}

	public String getIfCollect() {
		return ifCollect;
	}

	public void setIfCollect(String ifCollect) {
		this.ifCollect = ifCollect;
	}
}
