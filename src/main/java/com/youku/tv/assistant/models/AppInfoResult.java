/*
 * Result wrapper holding a list of AppInfo entries with a status string and a total count. The
 * total is set on its own and is not derived from the list size.
 */
package com.youku.tv.assistant.models;

import java.util.List;

public class AppInfoResult {

	private List<AppInfo> results;
    private String status;
    private int total;
    public List<AppInfo> getResults() {
		return results;
	}
	public String getStatus() {
		return status;
	}
	public int getTotal() {
		return total;
	}
	public void setResults(List<AppInfo> results) {
		this.results = results;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	
}
