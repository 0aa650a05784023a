/*
 * Publishes network-type changes: the broadcast receiver asks NetworkUtil for the current type and
 * hands it to a process-wide Observable, which notifies observers with the new int only when it
 * differs from the last stored one.
 */
package com.youku.base.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Observable;

public class DownloadNetwork{

	public static class NetworkObserverReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			NetworkObservable.getInstance().setCurrentNettype(NetworkUtil.getNetworkType(context));
		}
	}
	
	public static class NetworkObservable extends Observable{
		
		private int currentNettype = -1;
		private static NetworkObservable mInstance;
		private NetworkObservable(){}
		public static synchronized NetworkObservable getInstance(){
			if(mInstance == null){
				mInstance = new NetworkObservable();
			}
			return mInstance;
		}
		
		public void setCurrentNettype(int curNettype){
			// The field starts at -1, so a first report of NETWORK_UNKNOWN, also -1, notifies
			// nobody.
			if(currentNettype != curNettype){
				currentNettype = curNettype;
				setChanged();
				notifyObservers(currentNettype);
			}
		}
		
		/**
		 * Overridden without change; it stays protected, as in Observable.
		 */
		protected void setChanged() {
			super.setChanged();
		}
		
		public int getCurrentNettype(){
			return currentNettype;
		}
	}
	
}
