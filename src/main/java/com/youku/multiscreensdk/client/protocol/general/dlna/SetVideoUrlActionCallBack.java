/*
 * Points a renderer service at a video URL with its metadata, and reports a failure when the
 * underlying call returns -1. The constructor registers the instance with the ActionResultCallBack
 * singleton under ON_SET_VIDEOURI_RESULT. Callers must set the service UUID, URL and metadata
 * before _execute, which hands the work to a new thread and returns before the result is known.
 */
package com.youku.multiscreensdk.client.protocol.general.dlna;

import android.util.Log;

import com.youku.multiscreensdk.common.upnp.UpnpDMCService;

public abstract class SetVideoUrlActionCallBack extends ActionCallBack {

	private final static String TAG = SetVideoUrlActionCallBack.class
			.getSimpleName();

	private String serviceUuid = null;
	private String videoUrl = null;
	private String meteData = null;

	public SetVideoUrlActionCallBack() {
		Log.d(TAG, "SetVideoUrlActionCallBack() start");
		ActionResultCallBack.getInstance().addActionCallBack(
				ActionResultType.ON_SET_VIDEOURI_RESULT, this);
		Log.d(TAG, "SetVideoUrlActionCallBack() end");
	}

	public String getServiceUuid() {
		return serviceUuid;
	}

	/**
	 * 设置 Service UUID
	 * 
	 * @param serviceUuid
	 */
	public void setServiceUuid(String serviceUuid) {
		this.serviceUuid = serviceUuid;
	}

	/**
	 * 设置 视频的URL
	 * 
	 * @param url
	 */
	public void setVideoUrl(String url) {
		this.videoUrl = url;
	}

	/**
	 * 设置 视频的MeteData
	 * 
	 * @param meteData
	 */
	public void setVideoMeteData(String meteData) {
		this.meteData = meteData;
	}

	@Override
	public void _execute() {

		Log.d(TAG, "SetVideoUrlActionCallBack() _execute() start");

		// Each of the three checks returns without calling failure, so a missing or empty input
		// produces no callback at all.
		if (serviceUuid == null || "".equals(serviceUuid)) {
			Log.d(TAG, "_execute() serviceUuid is null");
			return;
		}

		if (videoUrl == null || "".equals(videoUrl)) {
			Log.d(TAG, "_execute() videoUrl is null");
			return;
		}

		if (meteData == null || "".equals(meteData)) {
			Log.d(TAG, "_execute() meteData is null");
			return;
		}

		// A fresh thread is started on every call; it reads the fields when it runs, so changing
		// them right after _execute can change what is sent.
		new Thread() {
			public void run() {
				int result = UpnpDMCService.getInstance().setVideoUri(
						serviceUuid, videoUrl, meteData);
				Log.d(TAG, "SetVideoUrlActionCallBack()  result = " + result);
				// Only -1 triggers failure; any other return value produces no callback from this
				// method.
				if (result == -1) {
					failure(String.valueOf(result),
							"SetVideoUrlActionCallBack() error");
				}

			};
		}.start();

		Log.d(TAG, "SetVideoUrlActionCallBack() _execute() end");
	}

}
