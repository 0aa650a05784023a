/*
 * Contract for a download task: timer-gated progress checks and exception callbacks, plus shared
 * buffer size, refresh-interval and stop-reason constants.
 */
package com.youku.base;

import com.youku.base.util.Timer;

public interface ITask {
	public static final int CACHE_SIZE = 100 * 1024;
	public static final int PROGRESS_TIME_FRESH = 3 * 1000;
	public static final int PROGRESS_DB_TIME_FRESH = 3 * 2 * 1000;

	boolean updateProgress(Timer time);

	/**
	 * 异常处理
	 */
	public void onException(int exception_type);

	public static final String STOP_AUTO = "stop_auto";
	public static final String STOP_MAN_MADE = "stop_man_made";
}
