/*
 * Seeks the device set by setServiceUuid to targetTime. The constructor registers the instance
 * under ON_SEEK_RESULT, replacing any earlier seek callback, and onSeekResult reports the outcome,
 * calling success with null.
 */
package com.youku.multiscreensdk.client.protocol.general.dlna;

import android.util.Log;

import com.youku.multiscreensdk.common.upnp.UpnpDMCService;

public abstract class SeekActionCallBack extends ActionCallBack {
	private static final String TAG = SeekActionCallBack.class
			.getSimpleName();

	private String serviceUuid = null;
	/**
	 * Sent to seekVideo as given; it is not checked before sending, so if setTargetTime was never
	 * called, null is passed.
	 */
	private String targetTime = null;

	public SeekActionCallBack() {
		Log.d(TAG, "SeekActionCallBack() start");
		ActionResultCallBack.getInstance().addActionCallBack(
				ActionResultType.ON_SEEK_RESULT, this);
		Log.d(TAG, "SeekActionCallBack() end");
	}

	@Override
	public void _execute() {
		Log.d(TAG, "SeekActionCallBack() _execute() start");

		// Only the uuid is validated; an empty uuid ends the call with no request and no callback.
		if (null == serviceUuid || "".equals(serviceUuid)) {
			Log.d(TAG, "_execute() serviceUuid is null");
			return;
		}

		UpnpDMCService.getInstance().seekVideo(serviceUuid , targetTime);

		Log.d(TAG, "SeekActionCallBack() _execute() end");
	}

	public String getServiceUuid() {
		return serviceUuid;
	}

	public String getTargetTime() {
		return targetTime;
	}

	public void setServiceUuid(String serviceUuid) {
		this.serviceUuid = serviceUuid;
	}

	public void setTargetTime(String targetTime) {
		this.targetTime = targetTime;
	}
}
