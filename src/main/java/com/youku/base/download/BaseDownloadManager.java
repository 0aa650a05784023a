/*
 * Abstract base that connects a subclass to the shared DownloadDelegate singleton. The constructor
 * registers two private adapter listeners. These forward list changes to addNotify, removeNotify
 * and initNotify, and forward progress updates to update. destroy unregisters both listeners and
 * shuts the delegate down. The protected methods pass calls straight through to the delegate.
 */
package com.youku.base.download;

import android.content.Context;

import com.youku.base.Listener.IListChangedListener;
import com.youku.base.Listener.ITaskStateListener;
import com.youku.base.log.LogManager;

import java.util.List;

public abstract class BaseDownloadManager {

    private static final String TAG = "BaseDownloadManager";
    private DownloadDelegate mDownloadDelegate;
    
    /**
     * Most of these calls arrive on the main thread because the delegate posts them through a
     * main-looper Handler. An add rejected for an empty URL is reported on the caller's thread
     * instead.
     */
    private IListChangedListener mListChangedListener = new IListChangedListener() {
        @Override
        public void add(DownloadTaskInfo taskInfo, int notifyType) {
        	addNotify(taskInfo, notifyType);        
        }
        @Override
        public void remove(List<Long> removedTaskIds, int notifyType) {
        	removeNotify(removedTaskIds, notifyType);       	
        }
		@Override
		public void init(List<DownloadTaskInfo> taskInfos) {
			// A null list is only logged and is still passed on, so initNotify implementations
			// must accept null.
			if (taskInfos == null) {
				LogManager.e(TAG, "mListChangedListener init infoList is null ");
			} else {
				LogManager.d(TAG, "mListChangedListener init: " + taskInfos.size());
			}
			initNotify(taskInfos);
		}
    };
    
    private ITaskStateListener mStateListener = new ITaskStateListener() {
        @Override
        public void onUpdate(DownloadTaskInfo taskInfo) {
        	update(taskInfo);
        }
    };
    
    /**
     * Callbacks can reach the subclass from this point until destroy. The delegate ignores a
     * second registration of the same list listener.
     */
    public BaseDownloadManager(Context context) {
		mDownloadDelegate = DownloadDelegate.getInstance(context);
		mDownloadDelegate.addListChangedListener(mListChangedListener);
		mDownloadDelegate.addDownloadListener(mStateListener);
    }
    
    protected void destroy() {
    	mDownloadDelegate.deleteListChangedListener(mListChangedListener);
    	mDownloadDelegate.deleteDownloadListener(mStateListener);
    	// The delegate is a process-wide singleton, so this stops its task manager and clears its
    	// task list for every other holder too. The next getInstance call builds a new delegate.
    	mDownloadDelegate.destory();
    }
  
	protected abstract void update(DownloadTaskInfo taskInfo);
	protected abstract void addNotify(DownloadTaskInfo mDownloadInfo, int ret);
	protected abstract void removeNotify(List<Long> removedTaskIds, int notifyType);
	protected abstract void initNotify(List<DownloadTaskInfo> taskInfos);
	
	/**
	 * These getters return null while the task list is still loading from the database. The
	 * loaded, filtered list then arrives through initNotify.
	 */
	protected List<DownloadTaskInfo> getAllCompletedTask() {
		return mDownloadDelegate.getAllCompletedTask();
	}
	
	protected List<DownloadTaskInfo> getAllNotCompletedTask() {
		return mDownloadDelegate.getAllNotCompletedTask();
	}
	
	protected List<DownloadTaskInfo> getAllTask() {
		return  mDownloadDelegate.getAllTask();
	}
	
    protected List<DownloadTaskInfo> getAllTempTask() {
        return mDownloadDelegate.getAllTempTask();
    }
    
    protected List<DownloadTaskInfo> getAllManageTask() {
        return mDownloadDelegate.getAllManageTask();
    }
    
    
	protected void addDownloadTask(DownloadTaskInfo mDownloadInfo) {
		mDownloadDelegate.addDownloadTask(mDownloadInfo);
	}
	
	protected void stopDownloadTask(long taskId) {
		mDownloadDelegate.stopDownloadTask(taskId);
	}
	
	protected void stopDownloadTask(List<Long> taskIds) {
		mDownloadDelegate.stopDownloadTask(taskIds);
	}
	
	protected void stopAllDownloadTask() {
		mDownloadDelegate.stopAllDownloadTask();
	}
	
	protected void resumeDownloadTask(long taskId) {
		mDownloadDelegate.resumeDownloadTask(taskId);
	}
	
	protected void startAllDownloadTask() {
		mDownloadDelegate.startAllTask();
	}	
	
	protected void deleteDownloadTaskInfo(long taskId) {
		mDownloadDelegate.deleteDownloadTaskInfo(taskId);
	}
	
	protected void deleteDownloadTaskInfo(List<Long> taskIds) {
		mDownloadDelegate.deleteDownloadTaskInfo(taskIds);
	}
	
    protected int readStorageSize(String path) {
        return mDownloadDelegate.readStorageSize(path);
    }

    /**
     * Passes the path as given, without the empty-path fallback that readStorageSize applies.
     */
    protected int readStorageTotalSize(String path) {
        return mDownloadDelegate.readSDcardTotalSize(path);
    }
    
    /**
     * Only unfinished in-memory tasks receive the new network type.
     */
    protected void setDownloadNetworkType(int networkType) {
    	mDownloadDelegate.setDownloadNetworkType(networkType);
    }
}
