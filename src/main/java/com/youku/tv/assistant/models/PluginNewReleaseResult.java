/*
 * New-release response that groups PluginNewRelease items by channel, with counts and an integer
 * update value.
 */
package com.youku.tv.assistant.models;

import java.util.List;

public class PluginNewReleaseResult{
	public int code;
	public String msg;
	public Data data;
	
	/**
	 * Non-static inner classes, so each instance holds a reference to its enclosing object.
	 */
	public class Data{
		public int update;
		public int count;
		public List<ChannelShow> channel_shows;
		
		public class ChannelShow{
			public int count;
			public String name;
			public List<PluginNewRelease> items;
		}
	}
	
}
