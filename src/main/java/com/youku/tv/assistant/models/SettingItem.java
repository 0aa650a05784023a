/*
 * A plain settings-row bean: an id, a title, a description and a guide image id, each set and read
 * through its own accessor with no checks.
 */
package com.youku.tv.assistant.models;

/**
 * One row of the settings list. guideImageId is a drawable id, 0 for none.
 */
public class SettingItem {

	/**
	 * Fields stay 0 or null until they are set, so an unset guide image reads as none.
	 */
	private int id;
	private String title;
	private String desc;
	private int guideImageId;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getGuideImageId() {
		return guideImageId;
	}

	public void setGuideImageId(int guideImageId) {
		this.guideImageId = guideImageId;
	}
}
