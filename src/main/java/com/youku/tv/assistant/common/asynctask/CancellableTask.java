/*
 * Runs a task's background work on a thread pool and delivers its result on the main thread
 * through one static handler. execute moves the status from PENDING to RUNNING, calls onPreExecute
 * on the calling thread, stores params in the worker and submits the FutureTask. The worker runs
 * doInBackground and posts its result. If the future is cancelled before the worker starts, done
 * posts null instead, and the taskInvoked flag keeps a result from being posted twice. On the main
 * looper, finish calls onCancelled or onPostExecute, tells the callback, then marks the task
 * FINISHED.
 */
package com.youku.tv.assistant.common.asynctask;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import com.youku.tv.assistant.common.logger.FileLogger;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs doInBackground on an executor and delivers the result on the main looper to onPostExecute
 * or onCancelled, then to the TaskCallback. Each instance can be executed only once.
 */
public abstract class CancellableTask<Params, Progress, Result> {
	
	public enum TaskStatus {PENDING, RUNNING, FINISHED;}
	/**
	 * volatile because execute writes RUNNING on the caller's thread and finish writes FINISHED on
	 * the main thread, while getStatus may be read from either.
	 */
	private volatile TaskStatus status = TaskStatus.PENDING;
	
	/**
	 * Set by cancel before the future is cancelled, and read by finish to choose the cancel or
	 * completion hooks.
	 */
	private final AtomicBoolean cancelled = new AtomicBoolean();
	private final AtomicBoolean taskInvoked = new AtomicBoolean();
	
	private TaskCallback listener;
	
	private static int CPU_COUNT = Runtime.getRuntime().availableProcessors() ;
	private static final ThreadFactory sThreadFactory = new ThreadFactory() {
		
		private final AtomicInteger count = new AtomicInteger(1);
		
		@Override
		public Thread newThread(Runnable r) {
			return new Thread(r, "AsyncTask #" + count.getAndIncrement());
		}
	};
	
	private static final BlockingQueue<Runnable> sPoolWorkQueue = new SynchronousQueue<Runnable>();
	
	public static final ThreadPoolExecutor THREAD_POOL_EXECUTOR;
	
	static{
		FileLogger.info("AsyncTask","CPU ： " + CPU_COUNT);
		// Keeps a core of 2 threads with no upper bound; extra threads idle for 5 seconds are
		// ended. The SynchronousQueue holds no tasks, so any submission with no idle thread starts
		// a new thread.
		THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(2, Integer.MAX_VALUE, 5L,TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory);
	}
	
	/**
	 * Limits how many tasks it runs on THREAD_POOL_EXECUTOR at once to the CPU count and queues
	 * the rest; execute does not use it unless it is passed to executeOnExecutor.
	 */
	public static final Executor SERIAL_EXECUTOR = new SerialExecutor();
	
	private static final int MESSAGE_POST_RESULT = 0x1;
	private static final int MESSAGE_POST_PROGRESS = 0x2;

	protected static InternalHandler sHandler;
	/**
	 * execute uses the thread pool directly, not SERIAL_EXECUTOR.
	 */
	private static volatile Executor sDefaultExecutor = THREAD_POOL_EXECUTOR;
	static{
		// When the class loads off the main thread, the handler is bound to the main looper
		// explicitly; otherwise the no-argument Handler takes the current thread's looper, which
		// is the main one.
		if(Looper.myLooper() != Looper.getMainLooper()){
			sHandler = new InternalHandler(Looper.getMainLooper());
		}else{
			sHandler = new InternalHandler();
		}
	}
	
	private final Worker<Params,Result> worker = new Worker<Params,Result>() {

		@Override
		public Result call() throws Exception {
			// Set before doInBackground, so done sees the worker ran and does not post a second
			// result.
			taskInvoked.set(true);
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			// postResult returns its argument, so the future stores the same value that was sent
			// to the handler.
			return postResult(doInBackground(params));
		}
		
	};
	
	private final FutureTask<Result> future = new FutureTask<Result>(worker){

		@Override
		protected void done() {
			try{
				// After a normal run taskInvoked is true, so this posts nothing; it posts only
				// when the future ended without the worker having started.
				postResultIfNotInvoked(get());
			}catch(InterruptedException e){
				Log.w("AsyncTask", e);
			}catch(ExecutionException e){
				throw new RuntimeException("An error occured while executing doInBackground()", e.getCause());
			}catch(CancellationException e){
				postResultIfNotInvoked(null);
			}
		}
	};
	
	private Result postResult(Result result){
		@SuppressWarnings("unchecked")
		Message message = sHandler.obtainMessage(MESSAGE_POST_RESULT, new TaskResult<Result>(this,result));
		message.sendToTarget();
		return result;
	}
	
	private void postResultIfNotInvoked(Result result){
		final boolean wasTaskInvoked = taskInvoked.get();
		if(!wasTaskInvoked){
			postResult(result);
		}
	}
	
	private void finish(Result result){
		// The cancelled flag decides which hook runs, even when doInBackground completed.
		if(isCancelled()){
			onCancelled(result);
			if(this.listener != null){
				this.listener.onTaskCancelled();
			}
		}else{
			onPostExecute(result);
			if(this.listener != null){
				this.listener.onTaskCompleted();
			}
		}
		// Set only after the hooks and callback, so getStatus still reports RUNNING inside them.
		status = TaskStatus.FINISHED;
	}
	
	public final void setTaskCallback(TaskCallback listener){
		this.listener = listener;
	}
	
	public final CancellableTask.TaskStatus getStatus(){
		return status;
	}
	
	public final CancellableTask<Params,Progress,Result> executeOnExecutor(Executor exec,Params...params){
		switch(status){
		case RUNNING :
			throw new IllegalStateException("Cannot execute task: the task is already running."); 
		case PENDING : break;
		case FINISHED :
			throw new IllegalStateException("Cannot execute task: the task has already been executed "
											+ "(a task can be executed only once)");
		}
		status = TaskStatus.RUNNING;
		onPreExecute();
		
		// Stored before submission, because the worker reads params only when the pool calls it.
		worker.params = params;
		exec.execute(future);
		
		return this;
	}
	
	public final CancellableTask<Params,Progress,Result> execute(Params...params){
		return executeOnExecutor(sDefaultExecutor, params);
	}
	
	protected abstract Result doInBackground(Params...params);
	
	protected void onPreExecute(){
		
	}
	
	protected void onPostExecute(Result result){
		
	}
	
	protected void onProgressUpdate(Progress...values){
		
	}
	
	public final boolean isCancelled(){
		return cancelled.get();
	}
	
	/**
	 * The flag is set even when future.cancel returns false, for example after completion, so a
	 * result still waiting on the handler goes to onCancelled.
	 */
	public final boolean cancel(boolean mayInterrupt){
		cancelled.set(true);
		return future.cancel(mayInterrupt);
	}
	
	protected void onCancelled(){
		
	}
	protected void onCancelled(Result result){
		onCancelled();
	}
	
	public interface TaskCallback {
		void onTaskCancelled();

		void onTaskCompleted();
	}
	
	private static abstract class Worker<Params,Result> implements Callable<Result>{
		Params[] params;
	}
	
	private static class InternalHandler extends Handler{
		
		public InternalHandler(){
			
		}
		
		public InternalHandler(Looper looper){
			super(looper);
		}

		@SuppressWarnings({"rawtypes","unchecked"})
		@Override
		public void handleMessage(Message msg) {
			TaskResult result = (TaskResult)msg.obj;
			switch(msg.what){
			case MESSAGE_POST_RESULT :
				result.task.finish(result.data[0]);
				break;
			case MESSAGE_POST_PROGRESS :
				result.task.onProgressUpdate(result.data);
				break;
			}
		}
		
	}
	
	private static class TaskResult<Data> {
		final CancellableTask task;
		final Data[] data;
		
		TaskResult(CancellableTask task,Data... data){
			this.task =task;
			this.data = data;
		}
	}
	
	/**
	 * Each wrapper runs its command and then calls scheduleNext, which frees its slot and starts
	 * one waiting wrapper, the newest first under LIFO. execute and scheduleNext are synchronized,
	 * so active and the deque change under one lock.
	 */
	private static class SerialExecutor implements Executor {
		private CircularDeque<Runnable> tasks;
		private static int maxThreads;
		private static int maxQueueSize;
		private QueueOrder order;
		private int threadCount = CPU_COUNT;
		private int active;

		private enum QueueOrder
		{
		  LIFO, FIFO
		}
		
		public SerialExecutor()
		{
	    	order = QueueOrder.LIFO;
	    	tasks = new CircularDeque<Runnable>(maxQueueSize);
	    	configureThreads(CPU_COUNT);
	    } 
		
		private void configureThreads(int cpuCount)
		{
			this.threadCount = cpuCount;
			maxThreads = cpuCount;
			// For example, 4 CPUs give maxThreads 4 and maxQueueSize (4 + 3) * 16 = 112.
			maxQueueSize = (cpuCount + 3) * 16;   
		}
		
		public synchronized void scheduleNext()
		{
		    Runnable run = null;
		    // The finished wrapper gives up its slot first; the count rises again only if a queued
		    // wrapper is started.
		    active--;
		     
		    switch (order)
		    {
			case LIFO :
			{
				run = tasks.pollLast();   
				break;
			}
			case FIFO :
			{
			
				run = tasks.pollFirst();
				break;
			}
			default:
			{
				run = tasks.pollLast();   
				break;
			}
		    }
		     
		    if(run != null)
		    {
		    	active++;
		    	THREAD_POOL_EXECUTOR.execute(run);
		    }
		    
		 }
		
		@Override
		public synchronized void execute(final Runnable command) 
		{  
		    Runnable wrapper = new Runnable()
		    {
		      public void run()
		      {
		        command.run();
		  
		        SerialExecutor.this.scheduleNext();
		      }
		    };  
		  
		    // While fewer than maxThreads wrappers are active, the new one goes straight to the
		    // pool.
		    if (active < maxThreads)
		    {
		      active++;
		      THREAD_POOL_EXECUTOR.execute(wrapper);
		    }
		    else
		    {
		      // When the queue is full, the oldest waiting wrapper is removed and its command is
		      // never run.
		      if (tasks.size() >= maxQueueSize)
		      {
		        tasks.pollFirst();
		      }
		         
		      tasks.add(wrapper);
		    }
		}

	}
}
