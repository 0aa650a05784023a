/*
 * Supplies the default download directory plus groups of int codes for task states, events,
 * list-change results, errors, network modes, query selections and task types. The directory path
 * is built under external storage from the package name and created on demand.
 */
package com.youku.base.util;

import android.content.Context;
import android.os.Environment;

import com.youku.base.log.LogManager;

import java.io.File;

public class DownloadUtil {

	public static String getDefaultSaveDir(Context context) {
		String packageName = "";
		if (context != null) {
			packageName = context.getPackageName();
		}
		// With a null context the package segment is left blank; the returned path always ends
		// with a slash.
		String saveDir = Environment.getExternalStorageDirectory() + "/Android/data/" + packageName + "/download/";
		LogManager.d("save_dir", "Default save dir --> saveDir=" + saveDir);
		File file = new File(saveDir);

		if (!file.exists()) {
			// The mkdirs result is not checked, so the path is returned even if the directory
			// could not be created.
			file.mkdirs();
		}
		return saveDir;
	}
	
	/**
	 * 	//// Task States 
	 * 
	 */
	public static class TaskState {
		public static final int TASK_STATE_WAITTING = 1;
		public static final int TASK_STATE_RUNNING = 2;
		public static final int TASK_STATE_PAUSED = 3;
		public static final int TASK_STATE_CANCELED = 4;
		/**
		 * DownloadAccess splits tasks on this value: equal means completed, anything else means
		 * not completed.
		 */
		public static final int TASK_STATE_COMPLETED_FOR_SUCCESS = 5;
		public static final int TASK_STATE_COMPLETED_FOR_FAIL = 6;
		/*
		 * 下载过程中因异常自动停止
		 * 包含异常原因：
		 * 1.网络不可用
		 * 2.文件存储路径不存在
		 * 3.存储空间不足
		 * 4.通用异常
		 */
		public static final int TASK_STATE_AUTO_PAUSED = 7;
	}
	
	/**
	 * 	//// Event code. 
	 * 
	 */
	public static class EventCode {
		/* 一个任务下载完成通知 */
		public static final int EVENT_COMPLETED = 1;
		/* 一个任务进度变化通知 */
		public static final int EVENT_UPDATE = 2;
		public static final int EVENT_RUN = 3;
		public static final int EVENT_EXCEPTION = 4;
		public static final int EVENT_AUTO_STOP = 5;
	}
	
	/**
	 * 	//// Notification type. 
	 * 
	 */
	public static class TaskListChangeCode{
		/**
		 * Results 1 to 6 describe adding a task and 7 to 8 removing one, so the two ranges never
		 * overlap.
		 */
		public static final int ADD_RESULT_SUCCESS = 1;
		/** 添加失败:任务在任务列表中已存在 */
		public static final int ADD_RESULT_EXIST = 2;
		/** 添加失败:任务已下载完成 */
		public static final int ADD_RESULT_DOWNLOAD_COMPLETED = 3;
		/** 添加失败:任务链接下载请求失败 */
		public static final int ADD_RESULT_REQUEST_URL_FAILED = 4;
		/** 添加失败:非可下载文件类型 */
		public static final int ADD_RESULT_NO_SUPPORTED = 5;
		/** 添加失败:任务存储路径校验失败 */
		public static final int ADD_RESULT_INVALID_STORAGE_PATH = 6;
		
		public static final int REMOVE_RESULT_SUCCESS = 7;
		public static final int REMOVE_RESULT_FAILDED = 8;
	}
	
	/**
	 * 	//// Exception code. 
	 * 
	 */
	public static class DownloadExceptionCode {
		/* 任务下载地址为null */
		public static final int CODE_FOR_DOWNLOAD_URL_IS_NULL = 1001;
		/* 文件保存路径不存在*/
		public static final int CODE_FOR_SAVE_DIR_PATH_IS_NOT_EXIST = 1002;
		/* 存储空间不足*/
		public static final int CODE_FOR_STORAGE_SPACE_NOT_ENOUGH = 1003;
		/* 无网络条件 */
		public static final int CODE_FOR_NETWORK_UNAVAILABLE = 1004;
		/* Http请求响应码异常*/
		public static final int CODE_FOR_SERVER_RESPONSE_ERROR = 1005;
		/* Http请求响应内容类型错误*/
		public static final int CODE_FOR_NETWORK_CONTENT_TYPE_ERROR = 1006;
		/* Http请求文件长度为负数 */
		public static final int CODE_FOR_HTTP_REQUEST_FILE_LENGTH_ERROR = 1007;
		/* 文件大小有误*/
		public static final int CODE_FOR_FILE_SIZE_ERROR = 1008;
		/* 其他未知异常 */
		public static final int CODE_FOR_UNKNOWN_ERROR = 1009;
	}
	
	public static class NetworkType{
		
		/**
		 * Three download modes, where 3 allows both wifi and mobile networks.
		 */
		public static final int DOWNLOAD_ONLY_WIFI_NETWORK = 1;
		public static final int DOWNLOAD_ONLY_MOBILE_NETWORK = 2;
		public static final int DOWNLOAD_WIFI_AND_MOBILE_NETWORK = 3;
	}
	
	
	public static class SelectType{
		public static final int SELECT_ALL = 1;
		public static final int SELECT_COMPLETED = 2;
		public static final int SELECT_NOT_COMPLETED = 3;
		public static final int SELECT_ALL_FOR_TEMPORARY = 4;
		public static final int SELECT_ALL_FOR_MANAGE = 5;
	}
	
	public static class TaskType{
		public static int TASK_TYPE_AVAILABLE_MANAGE = 1;/*可离线管理的任务*/
		public static int TASK_TYPE_TEMPORARY = 2;/*用于下载使用过后马上删除的临时文件*/
	}
	
	
}
