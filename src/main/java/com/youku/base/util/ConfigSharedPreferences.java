/*
 * Reads and writes the download settings, each as a typed entry in one private preferences file
 * named by CONFIG. Every setter commits synchronously and every getter supplies its own default
 * when the key is absent.
 */
package com.youku.base.util;

import android.content.Context;
import android.content.SharedPreferences;

public class ConfigSharedPreferences {

	/**
	 * 是否允许在移动网络下下载
	 */
	public static final String ENABLE_DOWNLOAD_FOR_MOBILE_NETWORK = "enable_download_for_mobile_download";
	/**
	 * 是否输出错误日志信息
	 */
	public static final String ENABLE_DOWNLOAD_LOG = "enable_download_log";

	/**
	 * 最大同时下载线程数
	 */
	public static final String ALLOW_MAX_DOANLOAD_COUNT = "allow_max_download_count";
	/**
	 * 文件保存路径
	 */
	public static final String FILE_SAVE_DIR_PATH = "file_save_dir_path";

	public static final String CONFIG = "config";

	public static void setEnableDownloadForMobileNetwork(Context context, boolean enable) {
		SharedPreferences sp = context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
		sp.edit().putBoolean(ENABLE_DOWNLOAD_FOR_MOBILE_NETWORK, enable).commit();
	}

	/**
	 * Defaults to true, so mobile-network downloads are allowed until they are explicitly
	 * disabled.
	 */
	public static boolean getEnableDownloadForMobileNetwork(Context context) {
		SharedPreferences sp = context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
		return sp.getBoolean(ENABLE_DOWNLOAD_FOR_MOBILE_NETWORK, true);
	}

	public static void setEnableDownloadLog(Context context, boolean enable) {
		SharedPreferences sp = context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
		sp.edit().putBoolean(ENABLE_DOWNLOAD_LOG, enable).commit();
	}

	public static boolean getEnableDownloadLog(Context context) {
		SharedPreferences sp = context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
		// Logging stays off until it is enabled.
		return sp.getBoolean(ENABLE_DOWNLOAD_LOG, false);
	}

	public static void setAllowMaxDownloadCount(Context context, int maxCount) {
        // Values outside 1 to 5 are dropped silently and the stored count stays as it was; for
        // example 6 leaves a prior 3, or the default 2 returned by getAllowMaxDownloadCount, in
        // place.
        if (maxCount >= 1 && maxCount <= 5) {	
    		SharedPreferences sp = context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
    		sp.edit().putInt(ALLOW_MAX_DOANLOAD_COUNT, maxCount).commit();
        }
	}

	public static int getAllowMaxDownloadCount(Context context) {
		SharedPreferences sp = context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
		return sp.getInt(ALLOW_MAX_DOANLOAD_COUNT, 2);
	}

	public static void setSaveDirPath(Context context, String dirPath) {
		SharedPreferences sp = context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
		sp.edit().putString(FILE_SAVE_DIR_PATH, dirPath).commit();
	}
	
	public static String getSaveDirPath(Context context){
		SharedPreferences sp = context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
		// When no path has been stored, the default given here is returned rather than null.
		return sp.getString(FILE_SAVE_DIR_PATH, "");
	}
}
