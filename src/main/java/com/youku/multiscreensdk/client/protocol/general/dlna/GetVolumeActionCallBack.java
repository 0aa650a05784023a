/*
 * Requests the renderer's current volume for the device set by setServiceUuid. Construction
 * registers the instance under ON_GET_VOLUME_RESULT, replacing any earlier volume callback.
 * onGetCurrentVolumeResult later calls success with the volume as a string.
 */
package com.youku.multiscreensdk.client.protocol.general.dlna;

import android.util.Log;

import com.youku.multiscreensdk.common.upnp.UpnpDMCService;

public abstract class GetVolumeActionCallBack extends ActionCallBack {
	private static final String TAG = GetVolumeActionCallBack.class
			.getSimpleName();

	private String serviceUuid = null;

	public GetVolumeActionCallBack() {
		Log.d(TAG, "GetVolumeActionCallBack() start");
		ActionResultCallBack.getInstance().addActionCallBack(
				ActionResultType.ON_GET_VOLUME_RESULT, this);
		Log.d(TAG, "GetVolumeActionCallBack() end");
	}

	@Override
	public void _execute() {
		Log.d(TAG, "GetVolumeActionCallBack() _execute() start");

		// Without a uuid no request is sent and neither success nor failure is called, so the
		// caller gets no signal.
		if (null == serviceUuid || "".equals(serviceUuid)) {
			Log.d(TAG, "_execute() serviceUuid is null");
		} else {
			UpnpDMCService.getInstance().getVolumeVideo(serviceUuid);
		}

		Log.d(TAG, "GetVolumeActionCallBack()_execute() end");
	}

	public String getServiceUuid() {
		return serviceUuid;
	}

	public void setServiceUuid(String serviceUuid) {
		this.serviceUuid = serviceUuid;
	}
}
