/*
 * Starts playback on the device set by setServiceUuid at the value in position. The request runs
 * on a new thread. A -1 return is reported directly through failure on that thread; other outcomes
 * arrive through onPlayResult, since the constructor registered this instance under
 * ON_PLAY_RESULT.
 */
package com.youku.multiscreensdk.client.protocol.general.dlna;

import android.util.Log;

import com.youku.multiscreensdk.common.upnp.UpnpDMCService;

public abstract class PlayActionCallBack extends ActionCallBack{
	private static final String TAG = PlayActionCallBack.class.getSimpleName();
	private String serviceUuid = null;
	/**
	 * Passed to playVideo unchanged; it is 0 unless setPosition was called.
	 */
	private int position = 0;
	
	public PlayActionCallBack(){
		Log.d(TAG, "PlayActionCallBack() start");
		ActionResultCallBack.getInstance().addActionCallBack(ActionResultType.ON_PLAY_RESULT, this);
		Log.d(TAG, "PlayActionCallBack() end");
	}

	@Override
	public void _execute() {
		Log.d(TAG, "PlayActionCallBack() _execute() start");
		
		if (null == serviceUuid || "".equals(serviceUuid)) {
			Log.d(TAG, "_execute() serviceUuid is null");
			return;
		}
		
		// playVideo blocks, so it runs off the caller's thread
		new Thread(){
        	@Override
        	public void run() {
        		int result = UpnpDMCService.getInstance().playVideo(serviceUuid , position);
        		Log.d(TAG, "PlayActionCallBack() result = " + result);
        		
        		// Only -1 is treated as an immediate error. failure then runs on the worker
        		// thread, not the caller's, so implementations that touch thread-bound state must
        		// hand off themselves.
        		if (result == -1) {
        			failure(String.valueOf(result), "PlayActionCallBack() error");
				}
        	}
        }.start();
		
		
		// Logged as soon as the thread is started, before playVideo returns.
		Log.d(TAG, "PlayActionCallBack() _execute() end");
	}
	
	public int getPosition() {
		return position;
	}

	public String getServiceUuid() {
		return serviceUuid;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setServiceUuid(String serviceUuid) {
		this.serviceUuid = serviceUuid;
	}
}
