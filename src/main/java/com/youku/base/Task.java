/*
 * Base class for download tasks that run on a thread pool, holding the context, task info, event
 * listener and two progress Timers. updateProgress throttles progress reports separately for the
 * UI and the database. enableDownload decides from the network type and a stored preference
 * whether downloading may go on. TaskManager refreshes the stop stamp on stop and cancel, and sets
 * the force-pause flag.
 */
package com.youku.base;

import android.content.Context;
import android.os.Looper;

import com.youku.base.Listener.ITaskEventListener;
import com.youku.base.download.DownloadTaskInfo;
import com.youku.base.log.LogManager;
import com.youku.base.util.ConfigSharedPreferences;
import com.youku.base.util.NetworkUtil;
import com.youku.base.util.Timer;

import java.io.File;

public abstract class Task implements Runnable, ITask {
	private static final String TAG = "Task";
	protected int connectCount = 1;
	protected Context mContext;
	public ITaskEventListener taskEventListener;
	protected DownloadTaskInfo taskInfo;
	// 时间戳，停止或取消任务时刷新
	private long taskRondom = System.currentTimeMillis();

	private Timer timer_ui;
	private Timer time_db;
	private boolean forcePause;

	@Override
	public void run() {
		// Pool threads have no Looper by default; preparing one lets code on this thread create
		// Handlers, and the check avoids the exception a second prepare would throw.
		if (Looper.myLooper() == null) {
			Looper.prepare();
		}
	}

	@Override
	public boolean updateProgress(Timer time) {
		boolean isAction = true;
		if (time != null) {
			long currentTime = System.currentTimeMillis();
			// The timer judges the time since its last accepted read, e.g. last read at 1000 ms
			// and now 4500 ms passes 3500. Only an accepted read moves the last-read time, so
			// rejected calls keep adding elapsed time.
			isAction = time.action(currentTime - time.getLastReadTime());
			if (isAction) {
				time.refresh();
				time.setLastReadTime(currentTime);
			}
		}
		return isAction;
	};

	public boolean updateProgressOnUI() {
		return updateProgress(getTimer_ui());
	}

	public boolean updateProgressInDB() {
		return updateProgress(getTimer_db());
	}

	boolean hasAvaliableNetwork() {
		return NetworkUtil.hasAvailableNetwork(mContext);
	}

	protected boolean enableDownload(Context context) {
		boolean canDownload = true;
		int netType = NetworkUtil.getNetworkType(context);
		switch (netType) {
		case NetworkUtil.NETWORK_WIFI:
			break;
		case NetworkUtil.NETWORK_MOBILE:
		case NetworkUtil.NETWORK_2G:
		case NetworkUtil.NETWORK_3G:
		case NetworkUtil.NETWORK_4G:
			canDownload = ConfigSharedPreferences.getEnableDownloadForMobileNetwork(context);
			break;
		// Any other type, including no connection, blocks downloading.
		default:
			canDownload = false;
		}
		return canDownload;
	}

	protected void deleteFile() {
		if (taskInfo == null) {
			return;
		}
		try {
			File file = new File(taskInfo.getSaveDirPath(), taskInfo.getSaveFileName());
			file.delete();

		} catch (Exception e) {
			LogManager.printStackTrace(e);
		}
	}

	public void setTaskRondom() {
		this.taskRondom = System.currentTimeMillis();
	}

	public long getTaskRondom() {
		return taskRondom;
	}

	/**
	 * TaskManager sets this when a stop cannot pull the task out of the pool queue, and clears it
	 * when the task is queued again.
	 */
	public void setForcePaused(boolean forcePause) {
		this.forcePause = forcePause;
	}

	public boolean isForcePaused() {
		return forcePause;
	}
	
	public void setConnectCount(int connectCount) {
		this.connectCount = connectCount;
	}

	public int getConnectCount() {
		return connectCount;
	}
	public void setTimer_ui(Timer timer_ui) {
		this.timer_ui = timer_ui;
	}

	public Timer getTimer_ui() {
		return timer_ui;
	}

	public void setTimer_db(Timer time_db) {
		this.time_db = time_db;
	}

	public Timer getTimer_db() {
		return time_db;
	}

	

	public void setTaskEventListener(ITaskEventListener taskEventListener) {
		this.taskEventListener = taskEventListener;
	}

	public ITaskEventListener getTaskEventListener() {
		return taskEventListener;
	}

	public void setContext(Context context) {
		this.mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	public void setTaskInfo(DownloadTaskInfo taskInfo) {
		this.taskInfo = taskInfo;
	}

	public DownloadTaskInfo getTaskInfo() {
		return this.taskInfo;
	}
}
