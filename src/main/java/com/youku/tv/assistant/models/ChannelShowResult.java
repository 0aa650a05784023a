/*
 * Channel listing response: a code and message, plus a data block with a total and a ShowInfo
 * array.
 */
package com.youku.tv.assistant.models;

public class ChannelShowResult {
	public int code;
	public String msg;
	public ResultData data;
	
	public static class ResultData {
		public int total;
		public ShowInfo[] items;
	}
}
