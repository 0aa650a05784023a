/*
 * Singleton that registers download tasks, runs them on a bounded thread pool and turns their
 * events into state changes. Each task's listener posts its event code to mTaskHandler, so state
 * updates, persistence through the save listener and state-listener notifications run on the
 * Looper thread that built the manager. Paused tasks stay in workQueue, so startTask can queue
 * them again; success or cancel removes them. initApplicationContext must be called before the
 * first getInstance, and shutdown clears the singleton.
 */
package com.youku.base;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.youku.base.Listener.ISaveOrUpdateTaskInfoListener;
import com.youku.base.Listener.ITaskEventListener;
import com.youku.base.Listener.ITaskStateListener;
import com.youku.base.download.DownloadTask;
import com.youku.base.download.DownloadTaskInfo;
import com.youku.base.log.LogManager;
import com.youku.base.util.ConfigSharedPreferences;
import com.youku.base.util.DownloadUtil.EventCode;
import com.youku.base.util.DownloadUtil.TaskState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskManager {
	private static final String TAG = "TaskManager";
	public static final int STOP_FOR_USER = 1;
	public static final int STOP_FOR_AUTO = 2;
	private static TaskManager _sInstance;

	public static TaskManager getInstance() {
		if (_sInstance == null) {
			return _sInstance = new TaskManager();
		} else {
			return _sInstance;
		}
	}

	private TaskManager() {
		// ThreadPoolExecutor rejects a count above maximumPoolSize (5) or below zero with
		// IllegalArgumentException; tasks beyond the core threads wait in the 100-slot queue.
		corePoolSize = ConfigSharedPreferences.getAllowMaxDownloadCount(applicationContext);
		// The field initializers have run by now, so the stored count replaces the default of 2
		// here, and applicationContext must be set through initApplicationContext
		// before the first getInstance call.
		threadPool = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS,
				new ArrayBlockingQueue<Runnable>(maxQueue));
	}

	public static void initApplicationContext(Context context) {
		applicationContext = context;
	}

	private static Context applicationContext;
	/**
	 * Holds every registered task, whether queued, running or paused; the synchronized wrapper
	 * guards each single call.
	 */
	private final List<Task> workQueue = Collections.synchronizedList(new ArrayList<Task>());
	ThreadPoolExecutor threadPool = null;
	private int corePoolSize = 2;
	private final int maximumPoolSize = 5;
	private final long keepAliveTime = 1;
	private final int maxQueue = 100;
	public final int STATE_ISEXIST = -1;
	public final int STATE_QUEUEFULL = -2;

	// 下载状态监听
	private List<ITaskStateListener> mListenerList = new ArrayList<ITaskStateListener>();

	public void addListener(ITaskStateListener listener) {
		if (listener == null) {
			// Null is rejected up front, and a listener already present is not added twice.
			throw new NullPointerException();
		}
		synchronized (this) {
			if (!mListenerList.contains(listener)) {
				mListenerList.add(listener);
			}
		}
	}

	public synchronized void deleteListener(ITaskStateListener listener) {
		mListenerList.remove(listener);
	}

	protected synchronized void deleteListeners() {
		mListenerList.clear();
	}

	private void notifyListener(DownloadTaskInfo info) {
		LogManager.d(TAG,"update state: "+info.getTaskState()+", size: "+info.getDownloadedSize());
		ITaskStateListener[] localTaskListenerArr = null;
		synchronized (this) {
			// Snapshotting under the lock lets listeners register or unregister during onUpdate
			// without disturbing the loop, and keeps the callbacks outside the lock.
			localTaskListenerArr = new ITaskStateListener[mListenerList.size()];
			mListenerList.toArray(localTaskListenerArr);
		}
		if (localTaskListenerArr != null) {
			for (ITaskStateListener listener : localTaskListenerArr) {
				listener.onUpdate(info);
			}
		}
	}

	private void removeTask(Task download) {
		workQueue.remove(download);
	}

	// 定义事件的Handler
	private Handler mTaskHandler = new Handler() {
		// The no-argument Handler binds to the Looper of the thread that constructs the manager,
		// so these callbacks run there; unknown event codes are ignored.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Task task = (Task) msg.obj;
			switch (msg.what) {
			case EventCode.EVENT_RUN:
				onEventRun(task);
				break;
			case EventCode.EVENT_COMPLETED:
				onEventSuccess(task);
				break;
			case EventCode.EVENT_EXCEPTION:
				onEventException(task);
				break;
			case EventCode.EVENT_AUTO_STOP:
				onEventStop(task, STOP_FOR_AUTO);
				break;
			case EventCode.EVENT_UPDATE:
				onEventUpdateProcess(task);
				break;
			}
		}
	};

	private void sendMessage(int event, Task task) {
		if (mTaskHandler != null) {
			Message msg = mTaskHandler.obtainMessage();
			msg.what = event;
			msg.obj = task;
			mTaskHandler.sendMessage(msg);
		}
	}

	public void startTask(DownloadTaskInfo taskInfo) {
		// Null info, or a task already waiting or running, is a no-op, so repeated starts do not
		// queue a task twice.
		if (taskInfo == null || taskInfo.isWaittingOrRunning()) {
			return;
		}
		// A paused task is still registered and is reused; only unknown ids get a new
		// DownloadTask.
		Task task = getTask(taskInfo.getTaskId());
		if (task == null) {
			task = addTask(taskInfo);
		}
		onAdd(task);
	}

	private Task addTask(DownloadTaskInfo taskInfo) {
		DownloadTask downloadTask = new DownloadTask();
		downloadTask.setTaskInfo(taskInfo);
		downloadTask.setContext(applicationContext);
		// Events from worker threads are forwarded through the handler instead of being handled
		// here.
		downloadTask.setTaskEventListener(new ITaskEventListener() {

			@Override
			public void notifyEvent(int eventCode, Task task) {
				sendMessage(eventCode, task);
			}
		});
		workQueue.add(downloadTask);
		return downloadTask;
	}

	private void onAdd(Task task) {
		// The limit is 95 slots (100 * 0.95). At 95 queued runnables the task is marked paused,
		// without saving, instead of being executed.
		if (threadPool.getQueue().size() >= maxQueue * 0.95) {
			modifyState(task.getTaskInfo(), TaskState.TASK_STATE_PAUSED, false);
			return;
		} else {
			modifyState(task.getTaskInfo(), TaskState.TASK_STATE_WAITTING, false);
			// Clears any force-pause left by an earlier stop before the task is queued again.
			task.setForcePaused(false);
			threadPool.execute(task);
		}

	}

	public void stopTask(long id) {
		Task task = getTask(id);
		if (task != null) {
			onEventStop(task, STOP_FOR_USER);
		}
	}

	private void stopAllTask() {
		stopAllTask(STOP_FOR_USER);
	}

	public void autoStopAllTask() {
		stopAllTask(STOP_FOR_AUTO);
	}

	private void stopAllTask(int stopType) {
		if (workQueue == null || workQueue.size() <= 0) {
			return;
		}
		// Stopping does not remove tasks from workQueue, so this loop does not change the list it
		// walks.
		for (Task task : workQueue) {
			DownloadTaskInfo info = task.getTaskInfo();
			if (info != null && info.isWaittingOrRunning()) {
				onEventStop(task, stopType);
			}
		}
	}

	public void cancelTask(long id) {
		Task task = getTask(id);
		if (task != null) {
			onEventCancel(task);
		}
	}

	void cancelTask(String appKey, List<Long> listID) {
		if (listID == null || listID.size() == 0) {
			return;
		}
		for (long id : listID) {
			cancelTask(id);
		}

	}

	Task getTask(long id) {
		for (int i = 0; i < workQueue.size(); i++) {
			Task t = workQueue.get(i);
			DownloadTaskInfo taskInfo = t.getTaskInfo();
			if (taskInfo.getTaskId() == id) {
				return t;
			}
		}
		return null;
	}

	/**
	 * 修改任务状态并通知监听器
	 * 
	 * @param info
	 * @param isSave 是否保存任务信息
	 */
	private void modifyState(DownloadTaskInfo info, int state, boolean isSave) {
		info.setTaskState(state);
		if (isSave) {
			saveTaskInfo(info);
		}
		notifyListener(info);
	}

	// ////////////////////////回调部分
	private void onEventRun(Task task) {
		modifyState(task.getTaskInfo(), TaskState.TASK_STATE_RUNNING, true);
	}

	private void onEventStop(Task task, int stop_type) {
		DownloadTaskInfo info = task.getTaskInfo();
		// The stamp is refreshed before the state check, so even a task that is neither waiting
		// nor running gets a new stamp.
		task.setTaskRondom();
		if (info.isWaitting() || info.isRunning()) {
			// remove succeeds only while the task still sits in the pool queue; once a thread has
			// taken it, the force-pause flag is set instead.
			boolean isSuccess = threadPool.remove(task);
			if (isSuccess == false) {
				task.setForcePaused(true);
			}
			modifyState(info,
					stop_type == STOP_FOR_AUTO ? TaskState.TASK_STATE_AUTO_PAUSED
							: TaskState.TASK_STATE_PAUSED, true);
		}
	}

	private void onEventCancel(Task task) {
		DownloadTaskInfo info = task.getTaskInfo();
		// A running task is no longer in the pool queue, so removal is only tried for the others.
		if (!info.isRunning()) {
			threadPool.remove(task);
		}
		task.setTaskRondom();
		// Cancelling neither saves nor notifies listeners, and the task leaves workQueue, so later
		// lookups by id miss it.
		info.setTaskState(TaskState.TASK_STATE_CANCELED);
		removeTask(task);
	}

	private void onEventSuccess(Task task) {
		modifyState(task.getTaskInfo(), TaskState.TASK_STATE_COMPLETED_FOR_SUCCESS, true);
		removeTask(task);
	}

	private void onEventUpdateProcess(Task task) {
		DownloadTaskInfo info = task.getTaskInfo();
		// Progress for a cancelled task is dropped, so it is neither persisted nor reported.
		if (info.isCanceled()) {
			return;
		}else{
			saveTaskInfo(info);
			notifyListener(info);
		}
	}

	/**
	 * 异常处理
	 */
	private void onEventException(Task task) {
		DownloadTaskInfo info = task.getTaskInfo();
		// Only a waiting or running task is marked failed; an exception after a stop keeps the
		// paused state.
		if (info.isWaitting() || info.isRunning()) {
			modifyState(info, TaskState.TASK_STATE_COMPLETED_FOR_FAIL, true);
		}
	}

	private ISaveOrUpdateTaskInfoListener mSaveOrUpdateInfoListener;

	private void saveTaskInfo(DownloadTaskInfo info) {
		// Without a save listener, state changes are not persisted.
		if (mSaveOrUpdateInfoListener != null) {
			mSaveOrUpdateInfoListener.onAction(info);
		}
		
	}

	public void shutdown() {
		LogManager.e(TAG,"TaskManger shutdown is running ");
		// Stops with the user reason, so active tasks end as paused rather than auto paused.
		stopAllTask();
		//清楚所有的监听
		deleteListeners();
		threadPool.shutdown();
		// The next getInstance builds a new manager and pool.
		_sInstance = null;
	}

	public void setSaveTaskInfoListener(ISaveOrUpdateTaskInfoListener listener) {
		this.mSaveOrUpdateInfoListener = listener;
	}

	boolean IsTaskFull() {
		// Counts registered tasks against maxQueue, not the pool queue that onAdd checks; e.g. 30
		// registered tasks leave 70 free.
		return workQueue.size() >= maxQueue;
	}
	int getFreeTaskCount() {
		return maxQueue - workQueue.size();
	}
	int getTaskSize() {
		return workQueue.size();
	}
}
