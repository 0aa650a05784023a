/*
 * Response envelope returning search matches as an array of ShowInfo.
 */
package com.youku.tv.assistant.models;

public class SearchResult {
	public int code;
	public String msg;
	public ShowInfo[] data;
}
