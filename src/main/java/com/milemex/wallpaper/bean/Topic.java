/*
 * One topic entry: id, image URL, name and short description, all strings. SpecialtopicAdapter
 * shows the image, name and brief in each list row.
 */
package com.milemex.wallpaper.bean;

/**
 * 一个专题
 */
public class Topic {
	private String topicId;
	private String topicUrl;
	private String name;
	private String brief;

	public String getTopicId() {
		return topicId;
	}

	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}

	public String getTopicUrl() {
		return topicUrl;
	}

	public void setTopicUrl(String topicUrl) {
		this.topicUrl = topicUrl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}
}
