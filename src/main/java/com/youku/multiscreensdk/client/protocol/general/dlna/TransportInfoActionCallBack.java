/*
 * Requests transport information for the service named by its UUID, registering itself under
 * ON_GET_TRANSPORTINFO at construction. _execute returns nothing, so the information is not
 * delivered through this method.
 */
package com.youku.multiscreensdk.client.protocol.general.dlna;

import android.util.Log;

import com.youku.multiscreensdk.common.upnp.UpnpDMCService;

public abstract class TransportInfoActionCallBack extends ActionCallBack {

	private final static String TAG = TransportInfoActionCallBack.class.getSimpleName();

	private String serviceUuid = null;

	public TransportInfoActionCallBack() {
		Log.d(TAG, "TransportInfoActionCallBack() start");
		ActionResultCallBack.getInstance().addActionCallBack(
				ActionResultType.ON_GET_TRANSPORTINFO, this);
		Log.d(TAG, "TransportInfoActionCallBack() end");
	}

	public String getServiceUuid() {
		return serviceUuid;
	}

	public void setServiceUuid(String serviceUuid) {
		this.serviceUuid = serviceUuid;
	}

	@Override
	public void _execute() {
		// This method logs nothing on entry or exit, only when the UUID is missing.
		if (serviceUuid == null || "".equals(serviceUuid)) {
			Log.d(TAG, "_execute() serviceUuid is null");
			return;
		}
		
		UpnpDMCService.getInstance().getTransportInfo(serviceUuid);

	}
	
	
}
