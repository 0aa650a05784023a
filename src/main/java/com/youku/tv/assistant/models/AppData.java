/*
 * Plain holder pairing an action string and a data string with a list of download records.
 */
package com.youku.tv.assistant.models;

import java.util.List;

public class AppData {

	public String action;
	public String data;
	public List<DownloadAppInfo> downloads;

}
