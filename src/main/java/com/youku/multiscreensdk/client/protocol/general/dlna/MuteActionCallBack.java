/*
 * Sends a mute command for the device set by setServiceUuid, passing intMute as the value to
 * muteVideo. The constructor registers the instance under ON_MUTE_RESULT, and onMuteResult reports
 * the outcome, calling success with null.
 */
package com.youku.multiscreensdk.client.protocol.general.dlna;

import android.util.Log;

import com.youku.multiscreensdk.common.upnp.UpnpDMCService;

public abstract class MuteActionCallBack extends ActionCallBack {
	private static final String TAG = MuteActionCallBack.class
			.getSimpleName();

	private String serviceUuid = null;
	/**
	 * Defaults to 0 and is sent as given; nothing here checks its range.
	 */
	private int intMute;

	public MuteActionCallBack() {
		Log.d(TAG, "MuteActionCallBack() start");
		ActionResultCallBack.getInstance().addActionCallBack(
				ActionResultType.ON_MUTE_RESULT, this);
		Log.d(TAG, "MuteActionCallBack() end");
	}

	@Override
	public void _execute() {
		Log.d(TAG, "MuteActionCallBack() _execute() start");

		if (null == serviceUuid || "".equals(serviceUuid)) {
			Log.d(TAG, "_execute() serviceUuid is null");
			return;
		}

		UpnpDMCService.getInstance().muteVideo(serviceUuid, intMute);

		Log.d(TAG, "MuteActionCallBack() _execute() end");
	}

	public int getIntMute() {
		return intMute;
	}

	public String getServiceUuid() {
		return serviceUuid;
	}

	public void setIntMute(int intMute) {
		this.intMute = intMute;
	}

	public void setServiceUuid(String serviceUuid) {
		this.serviceUuid = serviceUuid;
	}
}
