/*
 * Holds one image URL, which a list item carries for its row.
 */
package com.youku.tv.assistant.test.volley;

public class ImageItem {
   private String url;
   
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
