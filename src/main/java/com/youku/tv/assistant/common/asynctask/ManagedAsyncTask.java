/*
 * Holds its target through a WeakReference, so a pending task does not keep it reachable, and
 * forwards each lifecycle hook to a WithTarget variant only while the target still exists. If the
 * target has been collected, doInBackground returns null without doing the work, and the pre, post
 * and cancel hooks do nothing. The base hooks are final, so subclasses override the WithTarget
 * methods.
 */
package com.youku.tv.assistant.common.asynctask;

import java.lang.ref.WeakReference;

public abstract class ManagedAsyncTask<Params, Progress, Result, WeakTarget> extends
		CancellableTask<Params, Progress, Result> {

	protected WeakReference<WeakTarget> target; 
	
	public ManagedAsyncTask(final WeakTarget target){
	    	this.target = new WeakReference<WeakTarget>(target);
	    }
	
	protected abstract Result doInBackgroundWithTarget(WeakTarget target,Params...params); 
	
	@Override
	protected final  Result doInBackground(Params...params){ 
		// The target is fetched once and held strongly for the whole of doInBackgroundWithTarget.
		final WeakTarget result = target.get();
    	return result != null ? doInBackgroundWithTarget(result, params) : null;
	}

	@Override
	protected final void onPreExecute() {
		final WeakTarget result = target.get( );
        if(result != null){
        	onPreExecuteWithTarget(result);
        }
	}
	
	@Override
	protected final void onPostExecute(Result res) {
	    final WeakTarget result = target.get( );
	    if (result != null){
	    	onPostExecuteWithTarget(result, res);
	    }
	}
	
	protected void onPreExecuteWithTarget(WeakTarget target){
		
	}
	
	protected void onPostExecuteWithTarget(WeakTarget target,Result result){
		
	}
	
	protected void onCancelledWithTarget(WeakTarget target,Result result){
		
	}
	
	@Override
	protected final void onCancelled(Result result){
		final WeakTarget theTarget = this.target.get();
		if(theTarget != null){
			onCancelledWithTarget(theTarget, result);
		}
	}
}
