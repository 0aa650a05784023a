/*
 * Mutable bean that describes one app listing. It holds string fields for package, version, size
 * and download count, plus a state string and a public download id. Equality and hashing use only
 * package_name, so two listings of the same package compare equal whatever their version or state.
 * Hashed collections therefore keep one entry per package.
 */
package com.youku.tv.assistant.models;

import java.util.List;

public class AppInfo {
	private String package_name;
	private List<String> devices;
	private String updated_on;
	private String version;
	private String icon;// app图标
	private String url;// 下载链接
	private String title;// 应用名称
	private String version_code;// 版本号
	private String total_download;
	private String size;
	private String type;
	private String origin_size;
	/**
	 * Starts as the name of AppInfoState.INSTALL. setState accepts any string, so the stored value
	 * is not checked against the enum.
	 */
	private String state = AppInfoState.INSTALL.toString();
	/**
	 * Public and left out of equals, hashCode and the getters; only toString reads it here.
	 */
	public long downLoadId;
	
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null)
			return false;
		if (getClass() != o.getClass())
			return false;
		AppInfo info = (AppInfo) o;
		// Two infos whose package names are both null count as equal; a null name never equals a
		// non-null one.
		if (package_name == null) {
			if (info.package_name != null) {
				return false;
			}
		} else if (!package_name.equals(info.package_name)) {
			return false;
		}
		return true;
	}
	public List<String> getDevices() {
		return devices;
	}
	public String getIcon() {
		return icon;
	}
	public String getOrigin_size() {
		return origin_size;
	}
	public String getPackage_name() {
		return package_name;
	}
	public String getSize() {
		return size;
	}
	public String getState() {
		return state;
	}
	public String getTitle() {
		return title;
	}
	public String getTotal_download() {
		return total_download;
	}
	public String getType() {
		return type;
	}
	public String getUpdated_on() {
		return updated_on;
	}
	public String getUrl() {
		return url;
	}
	public String getVersion() {
		return version;
	}
	public String getVersion_code() {
		return version_code;
	}
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Depends only on package_name, to match equals; a null name hashes to 31 (31 * 1 + 0).
		result = prime * result
				+ ((package_name == null) ? 0 : package_name.hashCode());
		return result;
	}
	public void setDevices(List<String> devices) {
		this.devices = devices;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public void setOrigin_size(String origin_size) {
		this.origin_size = origin_size;
	}
	public void setPackage_name(String package_name) {
		this.package_name = package_name;
	}
	public void setSize(String size) {
		this.size = size;
	}
	public void setState(String state) {
		this.state = state;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setTotal_download(String total_download) {
		this.total_download = total_download;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setUpdated_on(String updated_on) {
		this.updated_on = updated_on;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public void setVersion_code(String version_code) {
		this.version_code = version_code;
	}
	@Override
	public String toString() {
		// Prints only the identifying and state fields, not the size, icon or URL fields.
		return "AppInfo [package_name=" + package_name + ", title=" + title
				+ ", version_code=" + version_code + ", state=" + state
				+ ", downLoadId=" + downLoadId + "]";
	}
	
}
