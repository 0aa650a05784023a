/*
 * Holds a parsed play-list reply; getData returns the very list the field holds, which may be
 * null.
 */
package com.youku.tv.assistant.models;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of the default play list and of the play list sync: a code, a message and the shows.
 */
public class PlayInfoResult {
	public int code;
	public String msg;
	public ArrayList<PlayInfoBean> data;

	public List<PlayInfoBean> getData() {
		return data;
	}
}
