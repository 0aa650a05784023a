/*
 * Wraps one DbUtils database, created with the given name at schema version 1, to store, query,
 * update and delete DownloadTaskInfo rows. No method throws a DbException: each catches and logs
 * it and reports failure as -1, null or a lower count, so callers must check the return value.
 */
package com.youku.base.util;

import android.content.Context;

import com.baseproject.db.DbUtils;
import com.baseproject.db.exception.DbException;
import com.baseproject.db.sqlite.Selector;
import com.youku.base.download.DownloadTaskInfo;
import com.youku.base.log.LogManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadAccess {

	private static final String TAG = "DownloadAccess";

	private DbUtils mDbUtil;
	private Context mContext;
	
	public DownloadAccess(Context context, String dataBaseName) {
		mContext = context;
		mDbUtil = DbUtils.create(context, dataBaseName, 1, null);
	}

	/*
	 * 添加新任务后直接返回该任务的ID
	 */
	public long saveTaskInfo(DownloadTaskInfo task) {
		// 初始化返回值,若保存失败，直接返回该值
		long downloadTaskId = -1L;

		try {
			// The id is read back from the task only when the save reports success; on false or a
			// DbException the -1 sentinel is returned.
			boolean flag = mDbUtil.saveBindingId(task);
			LogManager.d(TAG, "saveTaskInfo --> flag=" + flag);
			if (flag) {
				downloadTaskId = task.getTaskId();
			}
		} catch (DbException e) {
			LogManager.printStackTrace(e);
		}

		return downloadTaskId;
	}

	/**
	 * Returns null, not an empty list, when nothing matches or the query fails.
	 */
	public List<String> getSavePathByIds(List<Long> ids) {
		Selector selecotr = Selector.from(DownloadTaskInfo.class).where("id", "in", ids.toArray(new Long[ids.size()]));
		List<DownloadTaskInfo> tasks = null;
		List<String> savePaths = null;

		try {
			tasks = mDbUtil.findAll(selecotr);
			if (tasks != null && tasks.size() > 0) {
				savePaths = new ArrayList<String>();
				for (DownloadTaskInfo task : tasks) {
					// Each path joins directory and file name through File, so directory
					// "/sdcard/dl" with name "a.mp4" gives "/sdcard/dl/a.mp4"; order follows the
					// query result.
					savePaths.add(new File(task.getSaveDirPath(), task.getSaveFileName()).getPath());
				}
			}
		} catch (DbException e) {
			LogManager.printStackTrace(e);
		}

		return savePaths;
	}

	/**
	 * @param taskIds
	 * @return 删除成功的任务个数
	 */
	public int deleteCompletedTask(List<Long> taskIds) {
		int successCount = 0;
		// Each id is deleted on its own, so one failing delete is logged and skipped while the
		// rest still run; the count includes every delete that returned without an exception.
		for (int i = 0; i < taskIds.size(); i++) {
			try {
				mDbUtil.deleteById(DownloadTaskInfo.class, taskIds.get(i));
				successCount += 1;
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		return successCount;
	}

	public List<DownloadTaskInfo> getAllTask() {
		// 查询结果仅含一条空记录时视为无数据，否则重新查询
		try {
			List<DownloadTaskInfo> list = mDbUtil.findAll(Selector.from(DownloadTaskInfo.class));
			// An empty result passes this test and is returned from the second query; only a null
			// result or a list holding exactly one null entry leads to null.
			if (list != null && (list.size() != 1 || list.get(0) != null)) {
				return mDbUtil.findAll(Selector.from(DownloadTaskInfo.class));
			}
		} catch (DbException e) {
			LogManager.printStackTrace(e);
		}
		return null;
	}

	// 获取所有未下载完成的任务列表
	public List<DownloadTaskInfo> getAllNotCompletedTask() {
		try {
			// State is compared as a string, so this matches every row whose mTaskState is not
			// "5", including paused, failed and auto-paused tasks.
			List<DownloadTaskInfo> list = mDbUtil.findAll(Selector.from(DownloadTaskInfo.class).where("mTaskState", "<>", String.valueOf(DownloadUtil.TaskState.TASK_STATE_COMPLETED_FOR_SUCCESS)));
			return list;
		} catch (DbException ex) {
			LogManager.printStackTrace(ex);
		}
		return null;
	}

	// 获取所有已下载完成的任务列表
	public List<DownloadTaskInfo> getAllCompletedTask() {
		try {
			List<DownloadTaskInfo> list = mDbUtil.findAll(Selector.from(DownloadTaskInfo.class).where("mTaskState", "=", String.valueOf(DownloadUtil.TaskState.TASK_STATE_COMPLETED_FOR_SUCCESS)));
			return list;
		} catch (DbException ex) {
			LogManager.printStackTrace(ex);
		}
		return null;
	}

	public List<DownloadTaskInfo> getTaskByUrl(String url) {
		try {
			// Can return several rows when the same URL was stored more than once.
			List<DownloadTaskInfo> list = mDbUtil.findAll(Selector.from(DownloadTaskInfo.class).where("mDownlaodUrl", "=", url));
			return list;
		} catch (DbException ex) {
			LogManager.printStackTrace(ex);
		}
		return null;
	}

	/**
	 * 
	 * @param ti
	 * @param updateColumnNames
	 * @return 1=成功; -1=失败
	 */
	public int update(DownloadTaskInfo ti, String... updateColumnNames) {
		int result = -1;
		try {
			// Column names pass straight through to DbUtils.update; the result is 1 whenever no
			// DbException is thrown.
			mDbUtil.update(ti, updateColumnNames);
			result = 1;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 
	 * @param id
	 * @return 1=成功; -1=失败
	 */
	public int deleteTaskById(long id) {
		int ret = -1;
		try {
			mDbUtil.deleteById(DownloadTaskInfo.class, id);
			ret = 1;
		} catch (Exception ex) {
			LogManager.printStackTrace(ex);
		}
		return ret;
	}

}
