package com.youku.base.download.impl;

import android.content.Context;
import android.text.TextUtils;

import com.youku.base.Listener.IListChangedListener;
import com.youku.base.Listener.ITaskStateListener;
import com.youku.base.download.BaseDownloadManager;
import com.youku.base.download.DownloadTaskInfo;
import com.youku.base.util.ConfigSharedPreferences;
import com.youku.base.util.DownloadUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * <b>description :</b> 下载管理实例类 @see #getInstance(Context)
 *
 */
public final class YoukuDownloadManager extends BaseDownloadManager {

	/**
	 * Singleton slot; destroy() resets it to null so the next getInstance call builds a fresh
	 * manager.
	 */
	private static YoukuDownloadManager _sInstance;

	private List<IListChangedListener> mListListeners = new ArrayList<IListChangedListener>();
	private List<ITaskStateListener> mStateListeners = new ArrayList<ITaskStateListener>();

	/**
	 * 
	 * <b>description: </b> 获取实例方法
	 * 
	 * @param context
	 *            上下文
	 * @return 具体实例
	 */
	public static YoukuDownloadManager getInstance(Context context) {
		// No lock here, so two threads calling this at the same time on first use can each build
		// an instance; only the last one written is kept.
		if (_sInstance == null) {
			_sInstance = new YoukuDownloadManager(context);
		}
		return _sInstance;
	}

	/**
	 * The constructor is public, so instances made directly bypass the singleton slot and never
	 * get reset by destroy().
	 */
	public YoukuDownloadManager(Context context) {
		super(context);
	}

	/**
	 * <b>description: </b> 设置监听任务状态改变的监听
	 * 
	 * @param l
	 *            任务状态监听器 <b>param ： </b> {@link ITaskStateListener}
	 */
	public void addTaskStateListener(ITaskStateListener l) {
		// Null listeners are ignored and a listener already present is not added twice, so each
		// one is notified at most once per event.
		if (l != null) {
			synchronized (mStateListeners) {
				if (!mStateListeners.contains(l)) {
					mStateListeners.add(l);
				}
			}
		}
	}

	/**
	 * <b>description: </b> 删除监听任务状态改变的监听
	 * 
	 * @param l
	 *            任务状态监听器 <b>param ： </b> {@link ITaskStateListener}
	 */
	public void deleteTaskStateListener(ITaskStateListener l) {
		if (l != null) {
			synchronized (mStateListeners) {
				// Removal goes by index after indexOf so only the first equal entry is dropped; a
				// listener not in the list is a no-op.
				int index = mStateListeners.indexOf(l);
				if (index > -1) {
					mStateListeners.remove(index);
				}
			}
		}
	}

	/**
	 * <b>description: </b> 设置监听任务列表数据改变的监听
	 * 
	 * @param l
	 *            数据改变监听器 <b>param ： </b> {@link IListChangedListener}
	 */
	public void addListChangedListener(IListChangedListener l) {
		if (l != null) {
			synchronized (mListListeners) {
				if (!mListListeners.contains(l)) {
					mListListeners.add(l);
				}
			}
		}
	}

	/**
	 * <b>description: </b> 删除监听任务列表数据改变的监听
	 * 
	 * @param l
	 *            数据改变监听器 <b>param ： </b> {@link IListChangedListener}
	 */
	public void deleteListChangedListener(IListChangedListener l) {
		// Same rules as for state listeners: null is ignored, absent listeners are a no-op.
		if (l != null) {
			synchronized (mListListeners) {
				int index = mListListeners.indexOf(l);
				if (index > -1) {
					mListListeners.remove(index);
				}
			}
		}
	}

	/**
	 * <b>description: </b> 获取所有已完成任务方法
	 * 
	 * @return 任务集合 <b>param ： </b> {@link DownloadTaskInfo}
	 */
	public List<DownloadTaskInfo> getAllCompletedTaskImpl() {
		return getAllCompletedTask();
	}

	/**
	 * <b>description: </b> 获取所有未完成任务方法
	 * 
	 * @return 任务集合 <b>param ： </b> {@link DownloadTaskInfo}
	 */
	public List<DownloadTaskInfo> getAllNotCompletedTaskImpl() {
		return getAllNotCompletedTask();
	}

	/**
	 * <b>description: </b> 获取所以任务方法（包括缓存任务和已经管理的任务）
	 * 
	 * @return 任务集合 <b>param ： </b> {@link DownloadTaskInfo}
	 */
	public List<DownloadTaskInfo> getAllTaskImpl() {
		return getAllTask();
	}

	/**
	 * <b>description: </b> 获取所有缓存任务（当前缓存任务，也就是即将下载任务）
	 * 
	 * @return 任务集合 <b>param ： </b> {@link DownloadTaskInfo}
	 */
	public List<DownloadTaskInfo> getAllTempTaskImpl() {
		return getAllTempTask();
	}

	/**
	 * <b>description: </b> 获取所有已经添加任务集合（当前任务状态已经受到控制，也就是已经添加到系统下载队列）
	 * 
	 * @return 任务集合
	 */
	public List<DownloadTaskInfo> getAllManageTaskImpl() {
		return getAllManageTask();
	}

	/**
	 * <b>description: </b> 添加具体任务
	 * 
	 * @param info
	 *            任务信息 <b>param ： </b> {@link DownloadTaskInfo}
	 */
	@Override
	public void addDownloadTask(DownloadTaskInfo info) {
		super.addDownloadTask(info);
	}

	/**
	 * <b>description: </b> 停止当前任务
	 * 
	 * @param taskId
	 *            任务id
	 */
	public void stopDownloadTaskImpl(long taskId) {
		stopDownloadTask(taskId);
	}

	/**
	 * <b>description: </b> 停止任务方法的集合
	 * 
	 * @param taskIdList
	 *            任务id集合
	 */
	public void stopDownloadTaskImpl(List<Long> taskIdList) {
		stopDownloadTask(taskIdList);
	}

	/**
	 * <b>description: </b> 停止所有任务
	 */
	public void stopAllDownloadTaskImpl() {
		stopAllDownloadTask();
	}

	/**
	 * <b>description: </b> 恢复下载任务
	 * 
	 * @param taskId
	 *            任务id
	 */
	public void resumeDownloadTaskImpl(long taskId) {
		resumeDownloadTask(taskId);
	}

	/**
	 * <b>description: </b> 开始所有任务
	 */
	public void startAllDownloadTaskImpl() {
		startAllDownloadTask();
	}

	/**
	 * <b>description: </b> 删除任务
	 * 
	 * @param taskId
	 *            任务id
	 */
	public void deleteDownloadTask(long taskId) {
		deleteDownloadTaskInfo(taskId);
	}

	/**
	 * <b>description: </b> 删除任务
	 * 
	 * @param taskIdList
	 *            任务id 集合
	 */
	public void deleteDownloadTask(List<Long> taskIdList) {
		deleteDownloadTaskInfo(taskIdList);
	}

	/**
	 * <b>description: </b> 销毁任务管理实例
	 */
	@Override
	public void destroy() {
		// The base class is torn down first; listeners are then cleared so no callbacks reach them
		// during the stop that follows.
		super.destroy();
		// The clears are done without taking the list locks used by add, delete and notify.
		if (mListListeners != null) {
			mListListeners.clear();
		}
		if (mStateListeners != null) {
			mStateListeners.clear();
		}
		// Tasks are stopped after the base destroy and the listener clear, so their state changes
		// are not announced to anyone.
		stopAllDownloadTask();
		// Clearing the slot lets getInstance create a new manager afterwards.
		_sInstance = null;
	}

	@Override
	protected void addNotify(DownloadTaskInfo obj, int code) {
		// The size check is read outside the lock; a listener added after the check but before the
		// loop is still notified because the loop runs under the lock.
		if (obj != null && mListListeners != null && mListListeners.size() > 0) {
			synchronized (mListListeners) {
				// Callbacks run while holding the list lock, so a listener that adds or deletes
				// listeners from another thread waits until the loop ends; doing it from the same
				// thread during the loop modifies the list mid-iteration.
				for (IListChangedListener l : mListListeners) {
					l.add(obj, code);
				}
			}
		}
	}

	@Override
	protected void removeNotify(List<Long> taskIdList, int code) {
		// Unlike addNotify, a null id list is passed through to listeners unchanged.
		if (mListListeners != null && mListListeners.size() > 0) {
			synchronized (mListListeners) {
				for (IListChangedListener l : mListListeners) {
					l.remove(taskIdList, code);
				}
			}
		}
	}

	@Override
	protected void initNotify(List<DownloadTaskInfo> list) {
		// The list is handed to every listener as is; a null list is also passed on.
		if (mListListeners != null && mListListeners.size() > 0) {
			synchronized (mListListeners) {
				for (IListChangedListener l : mListListeners) {
					l.init(list);
				}
			}
		}
	}

	@Override
	protected void update(DownloadTaskInfo task) {
		// A null task is never forwarded to state listeners.
		if (task != null && mStateListeners != null && mStateListeners.size() > 0) {
			synchronized (mStateListeners) {
				for (ITaskStateListener l : mStateListeners) {
					l.onUpdate(task);
				}
			}
		}
	}

	/**
	 * <b>description: </b> 获取指定路径的存储大小
	 * 
	 * @param path
	 *            路径
	 * @return 存储大小
	 */
	@Override
	public int readStorageSize(String path) {
		return super.readStorageSize(path);
	}

	/**
	 * <b>description: </b> 获取指定路径的存储总大小
	 * 
	 * @param path
	 *            路径
	 * @return 存储总大小
	 */
	@Override
	public int readStorageTotalSize(String path) {
		return super.readStorageTotalSize(path);
	}
	
    /**
	 * <b>description: </b> 设置是否使用移动网络制作下载

	 * @param context 上下文
	 * @param isEnable 是否需要设置
	 */
    public void setEnableDownloadForMobileNetwork(Context context, boolean isEnable){
    	ConfigSharedPreferences.setEnableDownloadForMobileNetwork(context, isEnable);
    }
    
    /**
	 * <b>description: </b> 是否使用移动网络制作下载

	 * @param context 上下文
	 * @return boolean
	 */
    public boolean getEnableDownloadForMobileNetwork(Context context){
    	return ConfigSharedPreferences.getEnableDownloadForMobileNetwork(context);
    }
    
    /**
	 * <b>description: </b> 设置日志开关

	 * @param context 上下文
	 * @param isEnable 是否需要设置
	 */
    public void setEnableDownloadLog(Context context, boolean isEnable){
        ConfigSharedPreferences.setEnableDownloadLog(context, isEnable);
    }
    
    /**
	 * <b>description: </b> 获取日志开关 <br/>
	 * 
	 * @param context context
	 * @return 日志开关状态
	 */
    public boolean getEnableDownload(Context context){
        return ConfigSharedPreferences.getEnableDownloadLog(context);
    }
    
    /**
	 * <b>description: </b> 设置允许最大的下载数目

	 * @param context 上下文
	 * @param MaxCount 下载数目
	 */
    public void setAllowMaxDownloadCount(Context context, int MaxCount){
        ConfigSharedPreferences.setAllowMaxDownloadCount(context, MaxCount);
    }
    
    /**
	 * <b>description: </b> 获取允许最大的下载数目

	 * @param context 上下文
	 * @return int 数量
	 */
    public int getAllowMaxDownloadCount(Context context){
    	return ConfigSharedPreferences.getAllowMaxDownloadCount(context);
    }
    
    /**
	 * <b>description: </b> 设置文件保存路径 <br/>
	 * 如果没有根据此方法设置保存路径，会全部保存到默认路径
	 * 
	 * @param context 上下文
	 * @param dirPath 路径
     *
	 */
    public void setFileSaveDirPath(Context context, String dirPath){
    	ConfigSharedPreferences.setSaveDirPath(context, dirPath);
    }
    
    /**
	 * <b>description: </b> 获取文件保存路径 <br/>
	 * 
	 * @param context 上下文
	 * @return 文件保存路径，未设置时为默认路径
	 */
    public String getFileSaveDirPath(Context context){
        // An empty or unset stored path falls back to the default save dir, so this never returns
        // an empty string from preferences.
        String pathStr = ConfigSharedPreferences.getSaveDirPath(context);
        if(TextUtils.isEmpty(pathStr)){
            pathStr = DownloadUtil.getDefaultSaveDir(context);
        }
        return pathStr;
    }
}
