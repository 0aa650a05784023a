/*
 * Detail response that pairs a status code with a single ShowInfo.
 */
package com.youku.tv.assistant.models;

public class DetailResult {
	public int code;
	public ShowInfo data;
}
