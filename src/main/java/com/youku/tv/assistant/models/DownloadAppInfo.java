/*
 * Public-field record of one app download: size progress, package identity, title, icon and an
 * integer status.
 */
package com.youku.tv.assistant.models;

public class DownloadAppInfo {
  
  public static final int DOWNLOAD_FORCE = 1;
  
  /**
   * Each non-idle status is a distinct bit (1, 2, 4, 8, 16, 32, 64), so statuses can be tested
   * with masks; IDLE is 0 and has no bit.
   */
  public static final int STATUS_IDLE = 0;

  public static final int STATUS_PENDING = 1;

  public static final int STATUS_RUNNING = 2;

  public static final int STATUS_PAUSED = 1 << 2;

  public static final int STATUS_SUCCESSFUL = 1 << 3;

  public static final int STATUS_FAILED = 1 << 4;
  
  public static final int STATUS_INSTALLED = 1 << 5;
  
  public static final int STATUS_UNINSTALLED = 1 << 6;
  
  public long downloadId;
  
	public String fileName;
	public String downloadUrl;
	public long totalSize;
	public long currentSize;
	public String packageName;
	public String versionName;
	public int versionCode;
	public String title;
	public String appIcon;
	public String mimeType;
	public int forceDownload;
	public int status;
}
