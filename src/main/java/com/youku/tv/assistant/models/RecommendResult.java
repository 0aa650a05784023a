/*
 * Response envelope whose data wraps an array of ShowInfo items in a static nested class.
 */
package com.youku.tv.assistant.models;

public class RecommendResult {
	public int code;
	public String msg;
	public Data data;

	public static class Data {
		public ShowInfo[] items;
	}
}
