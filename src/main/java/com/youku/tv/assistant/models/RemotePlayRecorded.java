/*
 * Pairs a total count, kept apart from the list's size, with a list of PlayRecordItem entries.
 */
package com.youku.tv.assistant.models;

import java.util.List;

public class RemotePlayRecorded implements BaseModel {

	private static final long serialVersionUID = 3078607275910276315L;
	
	public int total;
	public List<PlayRecordItem> items;

}
