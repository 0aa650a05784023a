/*
 * Sends a volume level to the service named by its UUID through the UpnpDMCService singleton,
 * registering itself under ON_SET_VOLUME_RESULT at construction. success and failure are
 * overridden with empty bodies, so subclasses need not supply them. Volume starts at 0, so calling
 * _execute without setVolume sends 0.
 */
package com.youku.multiscreensdk.client.protocol.general.dlna;

import android.util.Log;

import com.youku.multiscreensdk.common.upnp.UpnpDMCService;

public abstract class SetVolumeActionCallBack extends ActionCallBack {

	private final static String TAG = SetVolumeActionCallBack.class
			.getSimpleName();

	private String serviceUuid = null;
	private float volume = 0;

	public SetVolumeActionCallBack() {
		Log.d(TAG, "SetVolumeActionCallBack() start");
		ActionResultCallBack.getInstance().addActionCallBack(
				ActionResultType.ON_SET_VOLUME_RESULT, this);
		Log.d(TAG, "SetVolumeActionCallBack() end");
	}

	public String getServiceUuid() {
		return serviceUuid;
	}

	public void setServiceUuid(String serviceUuid) {
		this.serviceUuid = serviceUuid;
	}

	public float getVolume() {
		return volume;
	}

	/**
	 * 设置音量
	 * 
	 * @param volume
	 *            音量
	 */
	public void setVolume(float volume) {
		this.volume = volume;
	}

	@Override
	public void success(Object result) {
	}

	@Override
	public void failure(String errorCode, String msg) {

	}

	@Override
	public void _execute() {

		Log.d(TAG, "SetVolumeActionCallBack() _execute() start");

		// A null or empty UUID returns before anything is sent, with no callback.
		if (serviceUuid == null || "".equals(serviceUuid)) {
			Log.d(TAG, "_execute() serviceUuid is null");
			return;
		}

		// Runs on the caller's thread, unlike the set-URL action, and its outcome is not reported
		// here.
		UpnpDMCService.getInstance().setVolumeVideo(serviceUuid, volume);

		Log.d(TAG, "SetVolumeActionCallBack() _execute() end");
	}

}
