/*
 * Requests position information for the device set by setServiceUuid. The instance registers under
 * ON_GET_POSITIONINFO at construction, and OnGetPositionInfoResult hands the PLT_PositionInfo to
 * success when the code is 0.
 */
package com.youku.multiscreensdk.client.protocol.general.dlna;

import android.util.Log;

import com.youku.multiscreensdk.common.upnp.UpnpDMCService;

public abstract class PositionActionCallBack extends ActionCallBack{
	private static final String TAG = PositionActionCallBack.class.getSimpleName();
	
	private String serviceUuid = null;
	
	public PositionActionCallBack(){
		Log.d(TAG, "PositionActionCallBack() start");
		ActionResultCallBack.getInstance().addActionCallBack(ActionResultType.ON_GET_POSITIONINFO, this);
		Log.d(TAG, "PositionActionCallBack() end");
	}

	@Override
	public void _execute() {
		
		// An empty or missing uuid returns without a request, so no callback fires.
		if (null == serviceUuid || "".equals(serviceUuid)) {
			Log.d(TAG, "_execute() serviceUuid is null");
			return;
		}
		
		UpnpDMCService.getInstance().getPositionInfo(serviceUuid);
	}
	
	public String getServiceUuid() {
		return serviceUuid;
	}

	public void setServiceUuid(String serviceUuid) {
		this.serviceUuid = serviceUuid;
	}
}
