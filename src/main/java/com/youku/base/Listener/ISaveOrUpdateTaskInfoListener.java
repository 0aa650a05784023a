/*
 * A single callback taking a task info; the download delegate uses it to persist download size and
 * state.
 */
package com.youku.base.Listener;

import com.youku.base.download.DownloadTaskInfo;

public interface ISaveOrUpdateTaskInfoListener {
    /**
	 * need to update 
	 */
	void onAction(final DownloadTaskInfo taskInfo);
}
