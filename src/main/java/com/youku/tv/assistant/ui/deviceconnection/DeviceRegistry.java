/*
 * Holds one shared record of device discovery for the app. It keeps found devices keyed by IP
 * address, lists of scanned, pending and failed devices, and flags for scanning, scan finished and
 * monitoring. containsNode looks up the device stored under a service node's address and checks it
 * in the way that fits the node's service type. Concurrent collections let one thread add devices
 * while another reads them.
 */
package com.youku.tv.assistant.ui.deviceconnection;

import com.alibaba.fastjson.annotation.JSONField;
import com.youku.multiscreensdk.common.servicenode.ServiceNode;
import com.youku.multiscreensdk.common.servicenode.ServiceType;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DeviceRegistry {

	private static DeviceRegistry instance;
	private boolean scanning;
	/**
	 * 扫描到的设备
	 */
	private Map<String, TargetDevice> devicesByAddress;

	/**
	 * 扫描到的设备
	 */
	private Map<String, ServiceNode> serviceNodes;

	/**
	 * 当扫描时，实时扫描到的设备
	 */
	@JSONField(serialize = false, deserialize = false)
	private List<TargetDevice> scannedDevices;
	/**
	 * 正在验证的设备
	 */
	@JSONField(serialize = false, deserialize = false)
	private List<TargetDevice> pendingDevices;
	/**
	 * 连接失败的设备
	 */
	@JSONField(serialize = false, deserialize = false)
	private List<TargetDevice> failedDevices;
	/**
	 * 是否扫描完成
	 */
	private boolean scanFinished;
	
	/**
	 * 是否开始
	 */
	private boolean monitoring;

	public DeviceRegistry() {
		devicesByAddress = new ConcurrentHashMap<String, TargetDevice>();
		serviceNodes = new ConcurrentHashMap<String, ServiceNode>();
		scannedDevices = new CopyOnWriteArrayList<TargetDevice>();
		pendingDevices = new CopyOnWriteArrayList<TargetDevice>();
		failedDevices = new CopyOnWriteArrayList<TargetDevice>();
	}

	/**
	 * Creates the single instance lazily. The lock is taken only while no instance exists, and the
	 * second null check inside it stops two racing callers from each building one.
	 */
	public static DeviceRegistry getInstance() {
		if (instance == null) {
			synchronized (DeviceRegistry.class) {
				if (instance == null) {
					instance = new DeviceRegistry();
				}
			}
		}

		return instance;
	}

	/**
	 * Returns the live list, not a copy. Since it is a CopyOnWriteArrayList, a caller can iterate
	 * it while scan callbacks keep adding to it.
	 */
	public List<TargetDevice> getScannedDevices() {
		return scannedDevices;
	}

	public List<TargetDevice> addScannedDevice(TargetDevice device) {
		this.scannedDevices.add(device);
		return this.scannedDevices;
	}

	public Map<String, TargetDevice> getDevicesByAddress() {
		return devicesByAddress;
	}

	/**
	 * Empties devicesByAddress and the three lists and clears all three flags. serviceNodes keeps
	 * its entries.
	 */
	public void reset() {
		devicesByAddress.clear();
		scannedDevices.clear();
		pendingDevices.clear();
		failedDevices.clear();

		scanning = false;
		scanFinished = false;
		
		monitoring = false;
	}

	public void setScanning(boolean scanning) {
		this.scanning = scanning;
	}

	public boolean isScanning() {
		return scanning;
	}
	
	/**
	 * If no device is stored at the node's address, the get returns null and each lookup throws.
	 * Control then falls through to default, so the method returns false.
	 */
	public boolean containsNode(ServiceNode serviceNode) {
		// on failure each case falls through to the next lookup
		switch (serviceNode.getServiceType()) {

		case SDDP:
			try {
				return devicesByAddress.get(serviceNode.getIpAddress()).isConnected();
			} catch (Exception e) {
				e.printStackTrace();
			}

		case YOUKUPLAY:
			try {
				return devicesByAddress.get(serviceNode.getIpAddress()).getRemoteNodes().contains(serviceNode);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		case DLNA:
			try {
				return devicesByAddress.get(serviceNode.getIpAddress()).getDlnaNodes().contains(serviceNode);
			} catch (Exception e) {
				e.printStackTrace();
			}
		default:
			return false;
		}
	}
	

	public List<TargetDevice> getPendingDevices() {
		return pendingDevices;
	}

	public List<TargetDevice> addPendingDevice(TargetDevice device) {
		this.pendingDevices.add(device);
		return this.pendingDevices;
	}

	public void setScanFinished(boolean finished) {
		this.scanFinished = finished;
	}
	
	public List<TargetDevice> getFailedDevices() {
		return failedDevices;
	}
	
	public void setMonitoring(boolean monitor) {
		this.monitoring = monitor;
	}

	public List<TargetDevice> addFailedDevice(TargetDevice device) {
		failedDevices.add(device);
		return failedDevices;
	}
}
