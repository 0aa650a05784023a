/*
 * Callbacks reporting an added task or removed task ids with a result code, and the initial loaded
 * task list.
 */
package com.youku.base.Listener;

import com.youku.base.download.DownloadTaskInfo;

import java.util.List;

public interface IListChangedListener {
	void add(DownloadTaskInfo taskInfo, int notifyType);
	void remove(List<Long> removedTaskIds, int notifyType);
	void init(List<DownloadTaskInfo> taskInfos);
  }
