/*
 * Routes results of UPnP control actions to the ActionCallBack waiting for them, and evented state
 * changes to one IPlayerCallBack. Callbacks are kept in a map keyed by ActionResultType strings,
 * one per type. Each result handler looks up its key, then calls success with the payload when the
 * result code is 0 and failure with the code otherwise. Entries are not removed after they fire,
 * so a later result of the same type reaches the same callback again until another registration
 * replaces it. Callers share one instance obtained from getInstance.
 */
package com.youku.multiscreensdk.client.protocol.general.dlna;

import com.youku.multiscreensdk.common.upnp.PLT_DeviceCapabilities;
import com.youku.multiscreensdk.common.upnp.PLT_MediaInfo;
import com.youku.multiscreensdk.common.upnp.PLT_PositionInfo;
import com.youku.multiscreensdk.common.upnp.PLT_TransportInfo;
import com.youku.multiscreensdk.common.upnp.PLT_TransportSettings;
import com.youku.multiscreensdk.common.utils.DlnaUtils;
import com.youku.multiscreensdk.common.utils.log.LogManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ActionResultCallBack {
	private static final String TAG = ActionResultCallBack.class
			.getSimpleName();
	/**
	 * Created on the first getInstance call and never reset here, so the callback map and the
	 * player listener are shared by every caller.
	 */
	private static ActionResultCallBack callBackInstance = null;
	/**
	 * Receives the state changes passed to onServiceStateChanged; while it is null those events
	 * are only logged.
	 */
	private IPlayerCallBack playerCallBackListener = null;
	
	/**
	 * Holds at most one callback per action type, and registering another for the same type
	 * replaces the old one.
	 */
	private Map<String, ActionCallBack> actionCallBackMap = new HashMap<String, ActionCallBack>();
	/**
	 * Fixed text sent with every failure; the only specific detail a caller gets is the numeric
	 * code as a string, so result 714 arrives as errCode "714".
	 */
	private static final String ERROR_MSG = "error msg.";
	
	private ActionResultCallBack(){
		
	}
	
	/**
	 * Builds the instance on the first call and returns that same instance on every later call.
	 */
	public static ActionResultCallBack getInstance(){
		if (callBackInstance == null) {
			callBackInstance = new ActionResultCallBack();
		}
		
		return callBackInstance;
	}
	
	/**
	 * A result arriving before any callback of this type is registered is ignored.
	 */
	public void OnGetCurrentTransportActionsResult(int result, String[] actions) {
		LogManager.d(TAG, "OnGetCurrentTransportActionsResult start");
		ActionCallBack actionCallBack = actionCallBackMap.get(ActionResultType.ON_GET_CURRENT_TRANSPORT_ACTIONS);
		
		if (null == actionCallBack) {
			return;
		}
		
		// Zero is the only code treated as success; any other value, negative or positive, goes to
		// failure.
		if (result == 0) {
			actionCallBack.success(actions);
		}else {
			actionCallBack.failure(String.valueOf(result), ERROR_MSG);
		}
		
		LogManager.d(TAG, "OnGetCurrentTransportActionsResult end");
	}

	/**
	 * Same lookup and dispatch as the handler above; the capabilities object is passed to success
	 * unchanged.
	 */
	public void OnGetDeviceCapabilitiesResult(int result,
			PLT_DeviceCapabilities capabilities) {
		LogManager.d(TAG, "OnGetDeviceCapabilitiesResult start");
		ActionCallBack actionCallBack = actionCallBackMap.get(ActionResultType.ON_GET_DEVICE_CAPABILITIES);
		
		if (null == actionCallBack) {
			return;
		}
		
		if (result == 0) {
			actionCallBack.success(capabilities);
		}else {
			actionCallBack.failure(String.valueOf(result), ERROR_MSG);
		}
		
		LogManager.d(TAG, "OnGetDeviceCapabilitiesResult end");
	}

	public void OnGetMediaInfoResult(int result, PLT_MediaInfo info) {
		LogManager.d(TAG, "OnGetMediaInfoResult start");
		ActionCallBack actionCallBack = actionCallBackMap.get(ActionResultType.ON_GET_MEDIAINFO);
		
		if (null == actionCallBack) {
			return;
		}
		
		if (result == 0) {
			actionCallBack.success(info);
		}else {
			actionCallBack.failure(String.valueOf(result), ERROR_MSG);
		}
		
		LogManager.d(TAG, "OnGetMediaInfoResult end");
	}

	public void OnGetPositionInfoResult(int result, PLT_PositionInfo info) {
		LogManager.d(TAG, "OnGetPositionInfoResult start");
		ActionCallBack actionCallBack = actionCallBackMap.get(ActionResultType.ON_GET_POSITIONINFO);
		
		if (null == actionCallBack) {
			return;
		}
		
		if (result == 0) {
			actionCallBack.success(info);
		}else {
			actionCallBack.failure(String.valueOf(result), ERROR_MSG);
		}
		
		LogManager.d(TAG, "OnGetPositionInfoResult end");
	}

	public void OnGetTransportInfoResult(int result, PLT_TransportInfo info) {
		LogManager.d(TAG, "OnGetTransportInfoResult start");
		ActionCallBack actionCallBack = actionCallBackMap.get(ActionResultType.ON_GET_TRANSPORTINFO);
		
		if (null == actionCallBack) {
			return;
		}
		
		if (result == 0) {
			actionCallBack.success(info);
		}else {
			actionCallBack.failure(String.valueOf(result), ERROR_MSG);
		}
		
		// Logging reads info after the callback has run, and the null check keeps a null info from
		// throwing here.
		if (null != info) {
			LogManager.d(TAG, "OnGetTransportInfoResult "+info.getCur_transport_state());
		}
		
		LogManager.d(TAG, "OnGetTransportInfoResult end");
	}

	public void OnGetTransportSettingsResult(int result,
			PLT_TransportSettings settings) {
		LogManager.d(TAG, "OnGetTransportSettingsResult start");
		ActionCallBack actionCallBack = actionCallBackMap.get(ActionResultType.ON_GET_TRANSPORTSETTINGS);
		
		if (null == actionCallBack) {
			return;
		}
		
		if (result == 0) {
			actionCallBack.success(settings);
		}else {
			actionCallBack.failure(String.valueOf(result), ERROR_MSG);
		}
		
		LogManager.d(TAG, "OnGetTransportSettingsResult end");
	}
	
	/**
	 * Dispatches evented state variables by name. Only CurrentMediaDuration and AVTransportURI
	 * reach the player listener. TransportState, RalativeTimePosition, Volume and
	 * CurrentTransportActions produce no callback, and any other name falls through without
	 * effect. lastChange, transportState and serviceID are not read.
	 */
	public void onServiceStateChanged(String state, String value, String lastChange, String transportState, String serviceID){
		LogManager.d(TAG, "onServiceStateChanged stateName : "+state + " , stateValue : " +value);
    	String curDuration = null;
    	int intDuration;
    	
    	// state and value are dereferenced only inside the else branch, so with no listener a null
    	// state is harmless; with a listener set, a null state throws NullPointerException on the
    	// first equals.
    	if (null == playerCallBackListener) {
    		LogManager.d(TAG, "onServiceStateChanged playerCallBackListener is null");
		}else {
			if(state.equals("TransportState") || state.equals("RalativeTimePosition")){
				
			}else if (state.equals("CurrentMediaDuration")) {
				// Every ".000" is removed before conversion, so "00:05:30.000" becomes "00:05:30".
				// curDuration then holds the trimmed text; when there is no ".000" it stays null
				// and only the converted number carries the value.
				if (value.contains(".000")) {
					curDuration = value.replace(".000", "");
					intDuration = DlnaUtils.formatIntTime(curDuration);
				} else {
					intDuration = DlnaUtils.formatIntTime(value);
				}
				
				LogManager.d(TAG, "onServiceStateChanged,stateValue="+value+ ", intDuration="+intDuration+ ", onDurationChanged="+curDuration);
				// The string argument is null unless ".000" was found, so listeners should rely on
				// the int.
				playerCallBackListener.onDurationChanged(intDuration, curDuration);
			}else if (state.equals("AVTransportURI")) {
				LogManager.d(TAG, "onServiceStateChanged, onPlayUrlChanged="+value);
				playerCallBackListener.onPlayUrlChanged(value);
			}else if (state.equals("Volume")) {
				LogManager.d(TAG, "onServiceStateChanged, onVolumeChange="+value);
			}else if (state.equals("CurrentTransportActions")) {
				
			}
		}
    	
		LogManager.d(TAG, "onServiceStateChanged end");
	}
	
	/**
	 * If this exact instance is already stored under actionType, nothing changes. Otherwise any
	 * existing entry for that key is dropped and the new one is stored, so the last registration
	 * wins. For example, constructing two PlayActionCallBack objects leaves only the second under
	 * ON_PLAY_RESULT.
	 */
	public void addActionCallBack(String actionType , ActionCallBack actionCallBack){
		LogManager.d(TAG, "addActionCallBack start actionType = "+actionType);
		
		if (null == actionCallBackMap) {
			LogManager.d(TAG, "addActionCallBack actionCallBackMap is null");
			return;
		}
		
		if (actionCallBack == actionCallBackMap.get(actionType)) {
			LogManager.d(TAG, actionType+" is already in actionCallBackMap");
		}else {
		
			for (Iterator<String> iterator = actionCallBackMap.keySet().iterator(); iterator.hasNext();) {
				String key = iterator.next();
				
				if (actionType.equals(key)) {
					iterator.remove();
					
					actionCallBackMap.remove(actionType);
				}
			}
			
			actionCallBackMap.put(actionType, actionCallBack);
		}
		
		LogManager.d(TAG, "addActionCallBack end");
	}
	
	/**
	 * Replaces any previous listener; passing null stops forwarding, so onServiceStateChanged then
	 * only logs.
	 */
	public void setPlayerCallBackListener(IPlayerCallBack iPlayerCallBack){
		playerCallBackListener = iPlayerCallBack;
	}

	public void onMuteResult(int result){
		LogManager.d(TAG, "onMuteResult start");
		ActionCallBack actionCallBack = actionCallBackMap.get(ActionResultType.ON_MUTE_RESULT);

		if (null == actionCallBack) {
			return;
		}

		if (result == 0) {
			// Command results such as mute carry no payload, so success receives null.
			actionCallBack.success(null);
		}else {
			actionCallBack.failure(String.valueOf(result), ERROR_MSG);
		}

		LogManager.d(TAG, "onMuteResult end");
	}
	
	public void onPauseResult(int result){
		LogManager.d(TAG, "onPauseResult start");
		ActionCallBack actionCallBack = actionCallBackMap.get(ActionResultType.ON_PAUSE_RESULT);
		
		// As in the other handlers, a missing callback here makes the method return
		// without doing anything.
		if (null == actionCallBack) {
			return;
		}
		
		if (result == 0) {
			actionCallBack.success(null);
		}else {
			actionCallBack.failure(String.valueOf(result), ERROR_MSG);
		}
		
		LogManager.d(TAG, "onPauseResult end");
	}
	
	public void onPlayResult(int result){
		LogManager.d(TAG, "onPlayResult start");
		ActionCallBack actionCallBack = actionCallBackMap.get(ActionResultType.ON_PLAY_RESULT);
		
		if (null == actionCallBack) {
			return;
		}
		
		if (result == 0) {
			actionCallBack.success(null);
		}else {
			actionCallBack.failure(String.valueOf(result), ERROR_MSG);
		}
		
		LogManager.d(TAG, "onPlayResult end");
	}
	
	public void onNextResult(int result){
		LogManager.d(TAG, "onPreviousResult start");
		ActionCallBack actionCallBack = actionCallBackMap.get(ActionResultType.ON_PREVIOUS_RESULT);
		
		if (null == actionCallBack) {
			return;
		}
		
		if (result == 0) {
			actionCallBack.success(null);
		}else {
			actionCallBack.failure(String.valueOf(result), ERROR_MSG);
		}
		
		LogManager.d(TAG, "onPreviousResult end");
	}

	public void onPreviousResult(int result){
		LogManager.d(TAG, "onPreviousResult start");
		ActionCallBack actionCallBack = actionCallBackMap.get(ActionResultType.ON_PREVIOUS_RESULT);
		
		if (null == actionCallBack) {
			return;
		}
		
		if (result == 0) {
			actionCallBack.success(null);
		}else {
			actionCallBack.failure(String.valueOf(result), ERROR_MSG);
		}
		
		LogManager.d(TAG, "onPreviousResult end");
	}
	
	public void onSeekResult(int result){
		LogManager.d(TAG, "onSeekResult start");
		ActionCallBack actionCallBack = actionCallBackMap.get(ActionResultType.ON_SEEK_RESULT);
		
		if (null == actionCallBack) {
			return;
		}
		
		if (result == 0) {
			actionCallBack.success(null);
		}else {
			actionCallBack.failure(String.valueOf(result), ERROR_MSG);
		}
		
		LogManager.d(TAG, "onSeekResult end");
	}
	
	public void onGetCurrentVolumeResult(int result, int currentVolume){
		LogManager.d(TAG, "onGetCurrentVolumeResult start" + " , result = "+result+ " , currentVolume = "+currentVolume);
		ActionCallBack actionCallBack = actionCallBackMap.get(ActionResultType.ON_GET_VOLUME_RESULT);
		
		if (null == actionCallBack) {
			return;
		}
		
		if (result == 0) {
			// The volume is passed as a decimal string, so 35 arrives as "35" and success must
			// parse it to get a number.
			actionCallBack.success(String.valueOf(currentVolume));
		}else {
			actionCallBack.failure(String.valueOf(result), ERROR_MSG);
		}
		
		LogManager.d(TAG, "onGetCurrentVolumeResult end");
	}
	
	public void onSetAVTransportURIResult(int result){
		LogManager.d(TAG, "onSetAVTransportURIResult start");
		ActionCallBack actionCallBack = actionCallBackMap.get(ActionResultType.ON_SET_VIDEOURI_RESULT);
		
		if (null == actionCallBack) {
			return;
		}
		
		if (result == 0) {
			actionCallBack.success(null);
		}else {
			actionCallBack.failure(String.valueOf(result), ERROR_MSG);
		}
		
		LogManager.d(TAG, "onSetAVTransportURIResult end");
	}
	
	public void onVolumeResult(int result){
		LogManager.d(TAG, "onVolumeResult start");
		// Uses the set-volume key, which is separate from ON_GET_VOLUME_RESULT, so a pending get
		// and a pending set do not replace each other.
		ActionCallBack actionCallBack = actionCallBackMap.get(ActionResultType.ON_SET_VOLUME_RESULT);
		
		if (null == actionCallBack) {
			return;
		}
		
		if (result == 0) {
			actionCallBack.success(null);
		}else {
			actionCallBack.failure(String.valueOf(result), ERROR_MSG);
		}
		
		LogManager.d(TAG, "onVolumeResult end");
	}
	
	public void onStopResult(int result){
		LogManager.d(TAG, "onStopResult start");
		ActionCallBack actionCallBack = actionCallBackMap.get(ActionResultType.ON_STOP_RESULT);
		
		if (null == actionCallBack) {
			return;
		}
		
		if (result == 0) {
			actionCallBack.success(null);
		}else {
			actionCallBack.failure(String.valueOf(result), ERROR_MSG);
		}
		
		LogManager.d(TAG, "onStopResult end");
	}
}
