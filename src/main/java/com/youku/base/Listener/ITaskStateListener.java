package com.youku.base.Listener;

import com.youku.base.download.DownloadTaskInfo;

/**
 * Called by the task manager whenever a task's download progress changes.
 */
public interface ITaskStateListener {
    /**
	 * when task downloadprogress update will call
	 */
	void onUpdate(DownloadTaskInfo taskInfo);
}
