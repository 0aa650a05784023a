/*
 * Models one target device, found by name, that holds two thread-safe lists of service nodes
 * (remote and DLNA), a selected node, a default node, and connected/loaded flags. Equality and
 * hashing use only deviceName, so isCurrentDevice can match any instance with the same name
 * against the manager's connected device. getActiveService and getDisplayName choose a node from
 * these lists in a fixed order of preference, and getDeviceKey joins node names into one string.
 * The static manager reference is set only by create, so create must run before isCurrentDevice is
 * used.
 */
package com.youku.tv.assistant.ui.deviceconnection;

import com.youku.multiscreensdk.common.servicenode.ServiceNode;
import com.youku.multiscreensdk.common.utils.DmrIDUtil;
import com.youku.multiscreensdk.common.utils.log.LogManager;
import com.youku.tv.assistant.manager.DeviceConnectionManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TargetDevice {

	private static final String TAG = TargetDevice.class.getSimpleName();
	/**
	 * Shared by all instances and reassigned on every create call; isCurrentDevice reads it.
	 */
	private static DeviceConnectionManager deviceManager;
	
	private ServiceNode selectedNode;
	/**
	 * Copy-on-write lists let findDefaultNode and getDeviceKey iterate while other threads add or
	 * clear nodes, without a ConcurrentModificationException.
	 */
	private List<ServiceNode> remoteNodes = new CopyOnWriteArrayList<ServiceNode>();
	private List<ServiceNode> dlnaNodes = new CopyOnWriteArrayList<ServiceNode>();
	private String deviceName;
	private ServiceNode defaultNode;
	private boolean connected;
	private boolean remoteLoaded;
	private boolean dlnaLoaded;
	
	public static TargetDevice create(String deviceName) {
		deviceManager = DeviceConnectionManager.getInstance();
		TargetDevice device = new TargetDevice();
		device.setDeviceName(deviceName);
		return device;
	}
	
	/**
	 * Prefers the DLNA node whose id matches the default DMR pattern, else the first DLNA node.
	 */
	private ServiceNode findDefaultNode() {
		for(ServiceNode sn : dlnaNodes) {
			if(DmrIDUtil.matchDefaultPattern(sn.getId()))
				return sn;
		}
		// Reached only when no id matched; an empty list gives null.
		if(!dlnaNodes.isEmpty())
			return dlnaNodes.get(0);
		return null;
	}
	
	public ServiceNode getActiveService() {
		LogManager.d(TAG, "getDefaultDMRService() dlnaNodes.size() = " + (dlnaNodes==null?" 0 ":dlnaNodes.size()));
		//首先取保存的node
		ServiceNode activeNode = null;
		// The saved node comes from the manager's connected device, not from this instance's
		// defaultNode. It is kept only if this device's DLNA list holds it. For example, if the
		// connected default is X and dlnaNodes is [A, B] without X, the result is whichever of A
		// or B matches the DMR pattern, else A.
		TargetDevice currDevice = DeviceConnectionManager.getInstance().getConnectedDevice();
		if(currDevice != null) activeNode = currDevice.getDefaultNode();
		if(activeNode != null) {
			if(!dlnaNodes.contains(activeNode)) activeNode = findDefaultNode();
			else return activeNode;
		}else activeNode = findDefaultNode();
		return activeNode;
	}
	
	public String getDeviceName() {
		return deviceName;
	}
	
	public List<ServiceNode> getRemoteNodes() {
		return remoteNodes;
	}
	public void clearSelectedNode() {
		selectedNode = null;
		connected = false;
	}
	public void setDefaultNode(ServiceNode defaultService) {
		defaultNode = defaultService;
	}
	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}
	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	public boolean isIdle(){
		// True only when not connected and both node lists are empty.
		return !isConnected() && !hasRemoteNodes() && !hasDlnaNodes();
	}
	public ServiceNode getDefaultNode(){
		return defaultNode;
	}
	public String getDisplayName(){
		// Preference order: the active DLNA service name (a null name becomes ""), then the
		// selected node's name, then the first list name, and finally deviceName. If
		// getActiveService returns null, the call below throws; the catch logs it and the code
		// falls through to the later checks.
		try{
			if(dlnaNodes != null && !dlnaNodes.isEmpty()) {
				String serviceName = getActiveService().getServiceName();
				return serviceName != null ? serviceName : "";
			}
		}catch(Exception e){
			e.printStackTrace();
			LogManager.d("TargetDevice", e.getMessage());
		}
		//加非空判断
		if(selectedNode != null){
			if(!selectedNode.getIpAddress().equalsIgnoreCase(selectedNode.getServiceName())){
				return selectedNode.getServiceName();
			}else{
				if(dlnaNodes != null && !dlnaNodes.isEmpty())
					return getActiveService().getServiceName();
				if(remoteNodes != null && !remoteNodes.isEmpty())
					return remoteNodes.get(0).getServiceName();
			}
		}else{
			if(dlnaNodes != null && !dlnaNodes.isEmpty())
				return getActiveService().getServiceName();
			if(remoteNodes != null && !remoteNodes.isEmpty())
				return remoteNodes.get(0).getServiceName();
		}
		return deviceName;
	}
	public List<ServiceNode> getDlnaNodes() {
		return dlnaNodes;
	}
	/**
	 * Clearing also resets the loaded flag, so the list counts as not loaded again.
	 */
	public void clearRemoteNodes(){
		remoteNodes.clear();
		remoteLoaded = false;
	}
	public void setSelectedNode(ServiceNode selectedNode) {
		this.selectedNode = selectedNode;
	}
	public void setRemoteLoaded(boolean remoteLoaded) {
		this.remoteLoaded = remoteLoaded;
	}
	public boolean isDeviceConnected() {
		return isConnected();
	}
	public ServiceNode getSelectedNode() {
		return selectedNode;
	}
	public String getDeviceKey(){
		StringBuilder sb = new StringBuilder();
		if(getSelectedNode() != null){
			// Gives the selected node's name followed by its "key_model_property" value, then
			// every DLNA name in list order. For example, "TV", "M1", and ["A", "B"] give
			// "TVM1AB". StringBuilder appends a null part as "null".
			sb.append(getSelectedNode().getServiceName()).append((String) getSelectedNode().getProperties().get("key_model_property"));
		}
		for(ServiceNode node:getDlnaNodes()){
			sb.append(node.getServiceName());
		}
		return sb.toString();
	}
	
	public void clearDlnaNodes() {
		dlnaNodes.clear();
		dlnaLoaded = false;
	}
	public void setDlnaLoaded(boolean dlnaLoaded) {
		this.dlnaLoaded = dlnaLoaded;
	}
	public boolean isCurrentDevice(){
		return this.equals(deviceManager.getConnectedDevice());
	}
	public boolean isConnected() {
		return connected;
	}
	public boolean hasRemoteNodes() {
		return !remoteNodes.isEmpty();
	}
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashes only deviceName, to match equals; a null name gives 31.
		result = prime * result + ((deviceName == null) ? 0 : deviceName.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		TargetDevice other = (TargetDevice) obj;
		if (deviceName == null) {
			if (other.deviceName != null)
				return false;
		} else if (!deviceName.equals(other.deviceName))
			return false;
		return true;
	}
	public boolean hasDlnaNodes() {
		return !dlnaNodes.isEmpty();
	}
}
