/*
 * Response envelope whose data lists named channel groups of ReputationInfo, plus overall count
 * and update values.
 */
package com.youku.tv.assistant.models;

import java.util.List;

public class ReputationResult {
	public int code;
	public String msg;
	public Data data;

	/**
	 * Data and ChannelShow are inner, not static, classes, so each instance needs an enclosing
	 * instance to be created.
	 */
	public class Data {
		public class ChannelShow {
			public String name;
			public int count;
			public List<ReputationInfo> items;
		}
		public List<ChannelShow> channel_shows;
		public int count;
		public int update;
	}
}
