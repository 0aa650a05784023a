/*
 * Lists the login providers, each carrying a name, an app ID and an app key. SnsLoginManager
 * builds login info only for the two Tencent entries, and QQ sends getName as third_name.
 */
package com.youku.smart.assistant.sns;

/**
 * 目前支持第三方登录：QQ登录和微信登录
 * 
 */
public enum SnsType {

	TENCENT_QQ("qq", "YOUR_QQ_APP_ID", ""),
	TENCENT_WECHAT("wechat", "YOUR_WECHAT_APP_ID", ""),
	SINA_WEIBO("sina_weibo", "", ""),
	TENCENT_WEIBO("tencent_weibo", "", "");

	private SnsType(String name, String appId, String appKey) {
		this.name = name;
		this.appId = appId;
		this.appKey = appKey;
	}

	private String name;
	private String appId;
	private String appKey;

	public String getName() {
		return name;
	}

	public String getAppId() {
		return appId;
	}

	public String getAppKey() {
		return appKey;
	}

}
