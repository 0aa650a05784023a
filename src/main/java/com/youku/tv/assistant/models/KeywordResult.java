/*
 * Keyword suggestion response: a status code plus keywords, each with an integer weight.
 */
package com.youku.tv.assistant.models;

public class KeywordResult {
	public int code;
	public KeywordItem[] data;
	
	public static class KeywordItem {
		public String keyword;
		public int weight;
	}
}
