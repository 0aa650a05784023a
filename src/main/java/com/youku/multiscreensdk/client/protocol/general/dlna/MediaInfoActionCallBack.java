/*
 * Fetches media information for the device set by setServiceUuid, which must be set before
 * execute. Constructing the object registers it under ON_GET_MEDIAINFO, replacing any earlier
 * media-info callback. OnGetMediaInfoResult then passes the PLT_MediaInfo to success when the code
 * is 0.
 */
package com.youku.multiscreensdk.client.protocol.general.dlna;

import android.util.Log;

import com.youku.multiscreensdk.common.upnp.UpnpDMCService;

public abstract class MediaInfoActionCallBack extends ActionCallBack {
	private static final String TAG = MediaInfoActionCallBack.class
			.getSimpleName();

	private String serviceUuid = null;

	public MediaInfoActionCallBack() {
		Log.d(TAG, "MediaInfoActionCallBack() start");
		ActionResultCallBack.getInstance().addActionCallBack(
				ActionResultType.ON_GET_MEDIAINFO, this);
		Log.d(TAG, "PositionActionCallBack() end");
	}

	@Override
	public void _execute() {
		Log.d(TAG, "MediaInfoActionCallBack()  _execute() start");

		// A missing or empty uuid only logs; no request is sent and no callback follows.
		if (null == serviceUuid || "".equals(serviceUuid)) {
			Log.d(TAG, "_execute() serviceUuid is null");
		} else {
			UpnpDMCService.getInstance().getMediaInfo(serviceUuid);
		}

		Log.d(TAG, "MediaInfoActionCallBack() _execute() end");
	}

	public String getServiceUuid() {
		return serviceUuid;
	}

	public void setServiceUuid(String serviceUuid) {
		this.serviceUuid = serviceUuid;
	}
}
