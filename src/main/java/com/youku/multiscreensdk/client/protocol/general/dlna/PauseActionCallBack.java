/*
 * Sends pause to the device set by setServiceUuid. The constructor registers the instance under
 * ON_PAUSE_RESULT, replacing any earlier pause callback, and onPauseResult reports back, calling
 * success with null.
 */
package com.youku.multiscreensdk.client.protocol.general.dlna;

import android.util.Log;

import com.youku.multiscreensdk.common.upnp.UpnpDMCService;

public abstract class PauseActionCallBack extends ActionCallBack{
	private static final String TAG = PauseActionCallBack.class.getSimpleName();
	private String serviceUuid = null;
	
	public PauseActionCallBack(){
		Log.d(TAG, "PauseActionCallBack() start");
		ActionResultCallBack.getInstance().addActionCallBack(ActionResultType.ON_PAUSE_RESULT, this);
		Log.d(TAG, "PauseActionCallBack() end");
	}

	@Override
	public void _execute() {
		Log.d(TAG, "PauseActionCallBack() _execute() start");
		
		// A missing uuid returns before any request is sent, so no result callback will fire.
		if (null == serviceUuid || "".equals(serviceUuid)) {
			Log.d(TAG, "_execute() serviceUuid is null");
			return;
		}
		
		UpnpDMCService.getInstance().pauseVideo(serviceUuid);
		
		Log.d(TAG, "PauseActionCallBack() _execute() end");
	}
	
	public String getServiceUuid() {
		return serviceUuid;
	}

	public void setServiceUuid(String serviceUuid) {
		this.serviceUuid = serviceUuid;
	}
}
