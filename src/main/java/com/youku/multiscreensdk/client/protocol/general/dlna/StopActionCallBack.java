/*
 * Stops playback on the service named by its UUID through UpnpDMCService, registering itself under
 * ON_STOP_RESULT when built. setServiceUuid must be called before _execute, or the stop request is
 * skipped.
 */
package com.youku.multiscreensdk.client.protocol.general.dlna;

import android.util.Log;

import com.youku.multiscreensdk.common.upnp.UpnpDMCService;

public abstract class StopActionCallBack extends ActionCallBack {

	private final static String TAG = StopActionCallBack.class.getSimpleName();

	private String serviceUuid = null;

	public StopActionCallBack() {
		Log.d(TAG, "StopActionCallBack() start");
		ActionResultCallBack.getInstance().addActionCallBack(
				ActionResultType.ON_STOP_RESULT, this);
		Log.d(TAG, "StopActionCallBack() end");
	}

	public String getServiceUuid() {
		return serviceUuid;
	}

	public void setServiceUuid(String serviceUuid) {
		this.serviceUuid = serviceUuid;
	}

	@Override
	public void _execute() {

		Log.d(TAG, "StopActionCallBack() _execute() start");

		if (serviceUuid == null || "".equals(serviceUuid)) {
			Log.d(TAG, "_execute() serviceUuid is null");
			return;
		}

		// Called on the caller's thread; nothing here reports success or failure.
		UpnpDMCService.getInstance().stopVideo(serviceUuid);

		Log.d(TAG, "StopActionCallBack() _execute() end");
	}

}
