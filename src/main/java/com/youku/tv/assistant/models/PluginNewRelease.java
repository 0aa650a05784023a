/*
 * New-release show entry that extends ProgramInfo and is stored in the newrelease table, with a
 * row id skipped by fastjson.
 */
package com.youku.tv.assistant.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.baseproject.db.annotation.Table;
import com.baseproject.db.annotation.Transient;

@Table(name = "newrelease")
public class PluginNewRelease extends ProgramInfo {

	private static final long serialVersionUID = -9003185369226043956L;
	@JSONField(serialize = false, deserialize = false)
	private int id;
	/**
	 * preTitle and categorySum are transient, so they stay only on the in-memory object and are
	 * not saved as columns.
	 */
	@Transient
	private String preTitle;

	@Transient
	private int categorySum;

	public int getCategorySum() {
		return categorySum;
	}

	public int getId() {
		return id;
	}

	public String getPreTitle() {
		return preTitle;
	}

	public void setCategorySum(int categorySum) {
		this.categorySum = categorySum;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setPreTitle(String preTitle) {
		this.preTitle = preTitle;
	}

}
