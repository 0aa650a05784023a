/*
 * Process-wide singleton that keeps an in-memory list of download tasks backed by a database,
 * drives the TaskManager and reports list changes to registered listeners. Database reads and
 * writes and file deletion run on new threads. Their results are posted through a main-looper
 * Handler, so add, remove and init callbacks normally reach listeners on the main thread. mLock
 * serializes loading the list with adding tasks, so an existence check and its insert are not
 * interleaved with another add. The class also observes network changes and stops or restarts
 * tasks according to the network type and the mobile-download preference.
 */
package com.youku.base.download;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.youku.base.Listener.IListChangedListener;
import com.youku.base.Listener.ISaveOrUpdateTaskInfoListener;
import com.youku.base.Listener.ITaskStateListener;
import com.youku.base.TaskManager;
import com.youku.base.log.LogManager;
import com.youku.base.util.AppContext;
import com.youku.base.util.ConfigSharedPreferences;
import com.youku.base.util.DownloadAccess;
import com.youku.base.util.DownloadNetwork;
import com.youku.base.util.DownloadUtil;
import com.youku.base.util.DownloadUtil.SelectType;
import com.youku.base.util.DownloadUtil.TaskListChangeCode;
import com.youku.base.util.FileUtil;
import com.youku.base.util.NetworkUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownloadDelegate implements Observer {
    private static final String TAG = "DownloadDelegate";
    private static DownloadDelegate sInstance;
    /**
     * This list is replaced wholesale by initTaskInfoList and read elsewhere without locking.
     * volatile makes each new list visible to other threads, and copy-on-write lets loops iterate
     * a snapshot while other threads add or remove entries.
     */
    private volatile List<DownloadTaskInfo> mTaskInfoList = new CopyOnWriteArrayList<DownloadTaskInfo>();
    /**
     * Guarded by this object's monitor; getListeners copies it so notification loops run without
     * holding the lock.
     */
    private final List<IListChangedListener> mListenerList = new ArrayList<IListChangedListener>();
    private final DownloadAccess mDownloadAccess;
    private DownloadNetwork.NetworkObserverReceiver mNetworkReceiver;
	private final TaskManager mTaskManager;
	private static final int MSG_DELETE_TASK = 1;
	private static final int MSG_ADD_TASK = 2;
	private static final int MSG_INIT_LIST = 3;
	/**
	 * Held for the whole check-and-save in addDownloadTask and during initTaskInfoList. Java
	 * monitors are reentrant, so the nested acquisition when the existence check loads the list
	 * does not block.
	 */
	private final Object mLock = new Object();

	private final ISaveOrUpdateTaskInfoListener mSaveListener =
	new ISaveOrUpdateTaskInfoListener() {
		@Override
		public void onAction(final DownloadTaskInfo taskInfo) {
			// Each call starts its own thread to write the size and state columns, keeping
			// database writes off the caller's thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					mDownloadAccess.update(taskInfo, taskInfo.getColumnNameForDownloadSize(),taskInfo.getColumnNameForTaskState());
				}
			}).start();
		}
	};

	/**
	 * Bound to the main looper, so every notification routed through sendMessage reaches listeners
	 * on the main thread, whichever worker produced it.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == MSG_DELETE_TASK) {
				Object[] objs = (Object[]) msg.obj;
				removeNotify((List<Long>) objs[0], msg.arg1);
			} else if (msg.what == MSG_ADD_TASK) {
				DownloadTaskInfo taskInfo = (DownloadTaskInfo) msg.obj;
				addNotify(taskInfo,msg.arg1);
				// Only newly saved tasks and existing unfinished ones are started, and only when
				// idle. DOWNLOAD_COMPLETED, URL-failure and storage-path results are reported but
				// never started.
				if ((msg.arg1 == TaskListChangeCode.ADD_RESULT_SUCCESS || msg.arg1 == TaskListChangeCode.ADD_RESULT_EXIST ) && !taskInfo.isWaittingOrRunning()) {
					mTaskManager.startTask(taskInfo);
				}
			} else if (msg.what == MSG_INIT_LIST) {
				Object[] objs = (Object[]) msg.obj;
				initNotify((List<DownloadTaskInfo>) objs[0]);
			}
		}
	};

	/**
	 * AppContext is set first because later helpers such as enableDownload and checkSaveDirPath
	 * read it. The task manager likewise gets its application context before getInstance is
	 * called.
	 */
	private DownloadDelegate(Context context) {
		AppContext.init(context.getApplicationContext());
		TaskManager.initApplicationContext(context.getApplicationContext());
		mTaskManager = TaskManager.getInstance();
		mTaskManager.setSaveTaskInfoListener(mSaveListener);
		mDownloadAccess = new DownloadAccess(context, "download_db");
		init(context);
        DownloadNetwork.NetworkObservable.getInstance().addObserver(this);
	}

	/**
	 * The context is used only on the first call; later calls ignore their argument until destory
	 * clears the instance.
	 */
	public static synchronized DownloadDelegate getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new DownloadDelegate(context);
		}
		return sInstance;
	}

	private void init(Context context) {
		mNetworkReceiver = new DownloadNetwork.NetworkObserverReceiver();
		IntentFilter filter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		// Registered on the application context; destory unregisters it through AppContext.
		context.getApplicationContext().registerReceiver(mNetworkReceiver,
				filter);
	}

	void addDownloadListener(ITaskStateListener listener) {
		mTaskManager.addListener(listener);
	}

	void deleteDownloadListener(ITaskStateListener listener) {
		mTaskManager.deleteListener(listener);
	}

	void addListChangedListener(IListChangedListener listener) {
		// Null and already-registered listeners are ignored, so a listener is notified at most
		// once per event.
		if (listener != null) {
			synchronized (this) {
				if (!mListenerList.contains(listener)) {
					mListenerList.add(listener);
				}
			}
		}
	}

	synchronized void deleteListChangedListener(IListChangedListener listener) {
		mListenerList.remove(listener);
	}

	List<DownloadTaskInfo> getAllCompletedTask() {
		return getTaskByType(SelectType.SELECT_COMPLETED);
	}

	List<DownloadTaskInfo> getAllNotCompletedTask() {
		return getTaskByType(SelectType.SELECT_NOT_COMPLETED);
	}

	List<DownloadTaskInfo> getAllTask() {
		return getTaskByType(SelectType.SELECT_ALL);
	}

	List<DownloadTaskInfo> getAllTempTask() {
        return getTaskByType(SelectType.SELECT_ALL_FOR_TEMPORARY);
    }
	
	List<DownloadTaskInfo> getAllManageTask() {
        return getTaskByType(SelectType.SELECT_ALL_FOR_MANAGE);
    }

	private List<DownloadTaskInfo> getTaskByType(final int selectType) {
		// The volatile field is read once, so the size check and the copy use the same list even
		// if initTaskInfoList swaps it meanwhile.
		List<DownloadTaskInfo> taskInfoList = mTaskInfoList;
		if (taskInfoList != null && taskInfoList.size() > 0) {
			return copyList(taskInfoList, selectType);
		} else {
			// list not loaded yet: load it in the background and deliver it via init notification
			new Thread(new Runnable() {
				@Override
				public void run() {
					// If the database is empty too, the stored list stays empty. Every later query
					// then starts another load thread and delivers another init notification.
					List<DownloadTaskInfo> taskInfoList = initTaskInfoList();
					sendMessage(MSG_INIT_LIST, new Object[] { copyList(taskInfoList, selectType) }, 0);
				}
			}).start();
		}
		return null;
	}

	void addDownloadTask(final DownloadTaskInfo info) {
		// This rejection happens synchronously, so the add notification reaches listeners on the
		// caller's thread rather than through the handler.
		if (!checkInfo(info)) {
			addNotify(info, TaskListChangeCode.ADD_RESULT_REQUEST_URL_FAILED);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (mLock) {
					LogManager.d(TAG,"start real addDownloadTask when mLock release; time ="+System.currentTimeMillis());
					// The check and the save both run under mLock, so two adds of the same URL and
					// data1 give one saved task plus one EXIST or DOWNLOAD_COMPLETED result.
					if(!checkTaskInfoExist(info)){
					    saveDownloadInfo(info);
					}
				}
			}
		}).start();
	}

	private boolean checkTaskInfoExist(DownloadTaskInfo info) {
		List<DownloadTaskInfo> taskInfoList = null;
		// An empty in-memory list is treated as not yet loaded, so the database is read first,
		// which also refreshes mTaskInfoList.
		if(mTaskInfoList.size()>0){
		    taskInfoList = mTaskInfoList;
		}else{
		    taskInfoList = initTaskInfoList();
		}
		if(taskInfoList!=null&&taskInfoList.size()>0){
		    DownloadTaskInfo existInfo = getExistTakInfoFromList(taskInfoList, info.getDownloadUrl(),info.getData1());
		    if(existInfo!=null){
		        // A matching task is reported instead of duplicated: completed tasks as
		        // DOWNLOAD_COMPLETED and others as EXIST. The handler then restarts an idle
		        // existing task.
		        if(existInfo.isSuccuss()){
                    sendMessage(MSG_ADD_TASK, existInfo, TaskListChangeCode.ADD_RESULT_DOWNLOAD_COMPLETED);
		        }else{
		            sendMessage(MSG_ADD_TASK, existInfo, TaskListChangeCode.ADD_RESULT_EXIST);		            
		        }
		       return true;
		    }
		}
		return false;
	}

	private void saveDownloadInfo(DownloadTaskInfo info) {
	    String url = info.getDownloadUrl();
	    if (url == null || "".equals(url)) {
          sendMessage(MSG_ADD_TASK, info, TaskListChangeCode.ADD_RESULT_REQUEST_URL_FAILED);
          return;
      }
	    info.setDownloadUrl(url);
	    if (TextUtils.isEmpty(info.getSaveFileName())) {
      // The default file name is the text after the last slash, so a/b/clip.mp4 gives clip.mp4. A
      // URL with no slash gives lastIndexOf -1 plus 1, which is 0, so the whole URL is used.
      info.setSaveFileName(url.substring(url.lastIndexOf("/") + 1));
	    }
	    String saveDirPath = checkSaveDirPath(info.getSaveDirPath());
	    // checkSaveDirPath falls back to the default save dir, so this branch runs only when that
	    // default is empty as well.
	    if(TextUtils.isEmpty(saveDirPath)){
	        sendMessage(MSG_ADD_TASK, info, TaskListChangeCode.ADD_RESULT_INVALID_STORAGE_PATH);
	    }else{
	        info.setSaveDirPath(saveDirPath);
	        // The database id becomes the task id before the task joins the in-memory list, so
	        // lookups by id work once the success message is handled.
	        long taskId = mDownloadAccess.saveTaskInfo(info);
	        info.setTaskId(taskId);
	        addTaskInfo(info);
	        sendMessage(MSG_ADD_TASK, info, TaskListChangeCode.ADD_RESULT_SUCCESS);
	    }
	}

	void stopDownloadTask(long taskId) {
		mTaskManager.stopTask(taskId);
	}

	void stopDownloadTask(List<Long> taskIds) {
		if (taskIds != null) {
			for (long taskId : taskIds) {
				stopDownloadTask(taskId);
			}
		}
	}

	void stopAllDownloadTask() {
		// Only waiting or running tasks are stopped. The loop walks a copy-on-write snapshot, so
		// concurrent adds do not disturb it.
		List<DownloadTaskInfo> allTaskInfos = mTaskInfoList;
		if (allTaskInfos != null) {
			for (DownloadTaskInfo taskInfo : allTaskInfos) {
				if (taskInfo.isWaittingOrRunning()) {
					stopDownloadTask(taskInfo.getTaskId());
				}
			}
		}
	}

	void resumeDownloadTask(long taskId) {
		DownloadTaskInfo taskInfo = getTaskInfoById(taskId);
		// Unknown ids, and tasks already waiting or running, are ignored.
		if (taskInfo != null && !taskInfo.isWaittingOrRunning()) {
			mTaskManager.startTask(taskInfo);
		}
	}

	void startAllTask() {
		startAllTask(false);
	}

	void deleteDownloadTaskInfo(long taskId) {
		List<Long> taskIds = new ArrayList<Long>();
		taskIds.add(taskId);
		deleteDownloadTaskInfo(taskIds);
	}

	/**
	 * Each task is cancelled and dropped from memory right away. Database rows and files are
	 * removed afterwards on a worker thread, and the outcome returns as a remove notification.
	 */
	void deleteDownloadTaskInfo(List<Long> taskIds) {
		if (taskIds != null) {
			for (long taskId : taskIds) {
				deleteTask(taskId);
			}
		}
		deleteTaskInfo(taskIds);
	}

	private void deleteTask(long taskId) {
		DownloadTaskInfo deletedTask = getTaskInfoById(taskId);
		if (deletedTask != null) {
			mTaskManager.cancelTask(taskId);
			removeTaskInfo(deletedTask); 
		}
	}
	
	private void removeTaskInfo(DownloadTaskInfo deletedTask) {
		if(deletedTask!=null && mTaskInfoList!=null && mTaskInfoList.size()>0){
			mTaskInfoList.remove(deletedTask);
		}
	}

	private void deleteTaskInfo(final List<Long> taskIds) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Paths are read before the rows are deleted. If no path is found, or the delete
				// count is zero or less, the whole batch is reported as REMOVE_RESULT_FAILDED and
				// no file is touched.
				List<String> paths = mDownloadAccess.getSavePathByIds(taskIds);
				if (paths != null && paths.size() != 0) {
					int result = mDownloadAccess.deleteCompletedTask(taskIds);
					if (result <= 0) {
						sendMessage(MSG_DELETE_TASK, new Object[] {taskIds }, TaskListChangeCode.REMOVE_RESULT_FAILDED);
					} else {
						// Files are deleted only after the database delete reported at least one
						// row.
						for (String path : paths) {
							File file = new File(path);
							FileUtil.deleteFile(file);
						}
						sendMessage(MSG_DELETE_TASK, new Object[] { taskIds }, TaskListChangeCode.REMOVE_RESULT_SUCCESS);
					}
				} else {
					sendMessage(MSG_DELETE_TASK, new Object[] { taskIds }, TaskListChangeCode.REMOVE_RESULT_FAILDED); 
				}
			}
		}).start();
	}

	private List<DownloadTaskInfo> initTaskInfoList() {
		synchronized (mLock) {
			List<DownloadTaskInfo> taskInfos = mDownloadAccess.getAllTask();
			if (taskInfos != null) {
				for (DownloadTaskInfo taskInfo : taskInfos) {
					// Unfinished tasks loaded from the database are set to paused, whatever state
					// was stored.
					if (!taskInfo.isSuccuss()) {
						taskInfo.setTaskState(DownloadUtil.TaskState.TASK_STATE_PAUSED);
					}
				}
			} else {
				// A null database result becomes an empty list, so this method never returns null.
				taskInfos = new ArrayList<DownloadTaskInfo>();
			}
			// The field gets its own copy-on-write list while the caller receives the original, so
			// later edits to one do not show in the other.
			mTaskInfoList = new CopyOnWriteArrayList<DownloadTaskInfo>(taskInfos);
			return taskInfos;
		}
	}

	// selectType 2 keeps completed tasks, 3 keeps unfinished ones, 4 and 5 keep none
	private List<DownloadTaskInfo> copyList(List<DownloadTaskInfo> taskInfoList, int selectType) {
		List<DownloadTaskInfo> list = null;
		if (taskInfoList != null) {
			// Copying first gives a fixed size and index range even if the source list changes
			// during the loop.
			taskInfoList = new ArrayList<DownloadTaskInfo>(taskInfoList);
			int size = taskInfoList.size();
			list = new ArrayList<DownloadTaskInfo>(size);
			DownloadTaskInfo taskInfo = null;
			for (int i = 0; i < size; i++) {
				taskInfo = taskInfoList.get(i);
				if (selectType == SelectType.SELECT_COMPLETED && !taskInfo.isSuccuss()) {
					continue;
				} else if (selectType == SelectType.SELECT_NOT_COMPLETED && taskInfo.isSuccuss()) {
					continue;
				}else if(selectType == SelectType.SELECT_ALL_FOR_TEMPORARY){
				    continue;
				}else if(selectType == SelectType.SELECT_ALL_FOR_MANAGE){
				    continue;
				}
				list.add(taskInfo);
			}
		}
		// Null is returned only for a null input; otherwise a new list the caller may modify.
		return list;
	}

	public int readSystemSize() {
		File path = Environment.getRootDirectory();
		return FileUtil.readSDcardSize(path.getPath());
	}

	public int readStorageSize(String saveDirPath) {
		if (saveDirPath == null || "".equals(saveDirPath)) {
			// A null or empty path falls back to the external storage root.
			File path = Environment.getExternalStorageDirectory();
			saveDirPath = path.getPath();
		}
		return FileUtil.readSDcardSize(saveDirPath);
	}

	public int readSDcardTotalSize(String saveDirPath) {
		return FileUtil.readSDcardTotalSize(saveDirPath);
	}

	void setDownloadNetworkType(int netWorkType) {
		List<DownloadTaskInfo> allTaskInfoList = mTaskInfoList;
		if (allTaskInfoList != null && allTaskInfoList.size() > 0) {
			// Completed tasks keep their network type, and only in-memory entries change here.
			for (DownloadTaskInfo taskInfo : allTaskInfoList) {
				if (taskInfo.isSuccuss()) {
					continue;
				}
				taskInfo.setNetworkType(netWorkType);
			}
		}
	}

	private DownloadTaskInfo getExistTakInfoFromList(
			List<DownloadTaskInfo> taskList, String url, String data) {
		taskList = new ArrayList<DownloadTaskInfo>(taskList);
		int size = taskList.size();
		DownloadTaskInfo info = null;
		for (int i = 0; i < size; i++) {
			info = taskList.get(i);
			// A match needs an equal, non-empty URL. If the requested data is empty, any URL match
			// counts; otherwise data1 must also be equal. For example, URL U with data D skips a
			// task holding U with data1 E and returns the first task holding U with data1 D.
			if (!TextUtils.isEmpty(url) && url.equals(info.getDownloadUrl())) {
				if (TextUtils.isEmpty(data)) {
					return info;
				} else if (!TextUtils.isEmpty(data)
						&& data.equals(info.getData1())) {
					return info;
				}
			}
		}
		return null;
	}

	private DownloadTaskInfo getTaskInfoById(long taskId) {
		// Linear scan of the in-memory list; it returns null while the list is not yet loaded.
		if (mTaskInfoList != null && mTaskInfoList.size() > 0) {
			for (DownloadTaskInfo info : mTaskInfoList) {
				if (info.getTaskId() == taskId) {
					return info;
				}
			}
		}
		return null;
	}

	private boolean checkInfo(DownloadTaskInfo info) {
		String url = info.getDownloadUrl();
		if (url == null || "".equals(url)) {
			return false;
		}
		return true;
	}

	private void sendMessage(int msgWhat, Object obj, int notifyType) {
		if (mHandler != null) {
			// obtainMessage takes a pooled Message. arg1 carries the result code and obj the
			// payload that handleMessage casts back.
			Message msg = mHandler.obtainMessage();
			msg.what = msgWhat;
			msg.arg1 = notifyType;
			msg.obj = obj;
			mHandler.sendMessage(msg);
		}
	}

	private void addTaskInfo(DownloadTaskInfo info) {
		mTaskInfoList.add(info);
		LogManager.e(TAG, "Add TaskInfo to mTaskInfoList; time ="+System.currentTimeMillis());
	}

	private IListChangedListener[] getListeners() {
		// The array snapshot lets listeners register or unregister inside a callback without
		// disturbing the notification loop.
		synchronized (this) {
			IListChangedListener[] allDownloadStateListeners = new IListChangedListener[mListenerList
					.size()];
			mListenerList.toArray(allDownloadStateListeners);
			return allDownloadStateListeners;
		}
	}
	
	private void initNotify(List<DownloadTaskInfo> list) {
		IListChangedListener[] listeners = getListeners();
		if (listeners != null) {
			for (IListChangedListener listener : listeners) {
				listener.init(list);
			}
		}
	}
	
	private void addNotify(DownloadTaskInfo mDownloadInfo, int ret) {
		IListChangedListener[] listeners = getListeners();
		if (listeners != null) {
			for (IListChangedListener listener : listeners) {
				listener.add(mDownloadInfo,ret);
			}
		}
	}

	private void removeNotify(List<Long> removedTaskIds, int notifyType) {
		IListChangedListener[] listeners = getListeners();
		if (listeners != null) {
			for (IListChangedListener listener : listeners) {
				listener.remove(removedTaskIds,notifyType);
			}
		}
	}
	
	/**
	 * Undoes the constructor's registrations and clears the list. Resetting sInstance makes the
	 * next getInstance build a fresh delegate that reloads from the database.
	 */
	public void destory(){
        DownloadNetwork.NetworkObservable.getInstance().deleteObserver(this);
        AppContext.getContext().unregisterReceiver(mNetworkReceiver);
        mTaskManager.setSaveTaskInfoListener(null);
        mTaskManager.shutdown();
        mTaskInfoList.clear();
        sInstance = null;
	}

    @Override
    public void update(Observable observerble, Object data) {
        if(observerble!=null&&observerble instanceof DownloadNetwork.NetworkObservable){
            updateNetwork(data);
        }
    }
    
    // network type 1 is wifi, 2 to 5 are mobile networks
    private void updateNetwork(Object data){
        // The data only has to be non-null; the network type itself is read from the observable.
        if (data != null) {
            int curNetType = DownloadNetwork.NetworkObservable.getInstance().getCurrentNettype();
            switch (curNetType) {
            case NetworkUtil.NETWORK_WIFI:
                // enableDownload always allows Wi-Fi, so switching to Wi-Fi restarts tasks marked
                // auto-stopped. Other unfinished tasks stay as they are.
                if (enableDownload(NetworkUtil.NETWORK_WIFI)) {
                    startAutoStopTask();
                }
                break;
            case NetworkUtil.NETWORK_MOBILE:
                changeDownloadStateForNetworkType(NetworkUtil.NETWORK_MOBILE);
                break;
            case NetworkUtil.NETWORK_2G:
                changeDownloadStateForNetworkType(NetworkUtil.NETWORK_2G);
                break;
            case NetworkUtil.NETWORK_3G:
                changeDownloadStateForNetworkType(NetworkUtil.NETWORK_3G);
                break;
            case NetworkUtil.NETWORK_4G:
                changeDownloadStateForNetworkType(NetworkUtil.NETWORK_4G);
                break;

            default:
                break;
            }
        }
    }
    
    private void changeDownloadStateForNetworkType(int networkType) {
        // On a mobile network, tasks are only stopped, and only when the mobile-download
        // preference is off. Nothing is restarted here when it is on.
        if (!enableDownload(networkType)) {
            mTaskManager.autoStopAllTask();
        }
    }
    
    private void startAutoStopTask() {
        startAllTask(true);
    }
    
    private void startAllTask(boolean autoStop) {
        List<DownloadTaskInfo> allTask = mTaskInfoList;
        if (allTask != null && allTask.size() > 0) {
            int size = allTask.size();
            DownloadTaskInfo info = null;
            for (int i = 0; i < size; i++) {
                info = allTask.get(i);
                // Completed tasks and tasks already waiting or running are skipped. With autoStop
                // true only tasks marked auto-stopped start; with false every remaining task
                // starts.
                if (info.isSuccuss() || info.isWaittingOrRunning()) {
                    continue;
                }
                if (!autoStop || info.isAutoStopped()) {
                    mTaskManager.startTask(info);
                }
            }
        }
    }
    
    private boolean enableDownload(int curNetType) {
        boolean enableDownload = false;
        switch (curNetType) {
        case NetworkUtil.NETWORK_WIFI:
            enableDownload = true;
            break;
        case NetworkUtil.NETWORK_MOBILE:
        case NetworkUtil.NETWORK_2G:
        case NetworkUtil.NETWORK_3G:
        case NetworkUtil.NETWORK_4G:
            enableDownload = ConfigSharedPreferences
                    .getEnableDownloadForMobileNetwork(AppContext.getContext());
            break;
        // Any unlisted network type disallows downloading.
        default:
            break;
        }
        return enableDownload;
    }
    
    private String checkSaveDirPath(String saveDirPath) {
        // Starts from the default dir and replaces it only with a path that exists or can be
        // created: the request's own dir if given, otherwise the stored global dir. For example, a
        // non-empty request that mkdirs cannot create yields the default dir.
        String desSaveDir = DownloadUtil.getDefaultSaveDir(AppContext.getContext());
        if (TextUtils.isEmpty(saveDirPath)) {
            String globleSavePath = ConfigSharedPreferences.getSaveDirPath(AppContext.getContext());
            if (!TextUtils.isEmpty(globleSavePath)) {
                File savePath = new File(globleSavePath);
                if (!savePath.exists()) {
                    if (savePath.mkdirs()) {
                        desSaveDir = globleSavePath;
                    }
                }else{
                    desSaveDir = globleSavePath;
                }
            }
        }else{
            File savePath = new File(saveDirPath);
            if (!savePath.exists()) {
                if (savePath.mkdirs()) {
                    desSaveDir = saveDirPath;
                }
            } else {
                desSaveDir = saveDirPath;
            }
        }
        return desSaveDir;
    }
}
