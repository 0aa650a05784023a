/*
 * Supplies the fixed WeChat values for the shared SNS login flow. These are the app id and key
 * from SnsType.TENCENT_WECHAT, the scope, state, response type, grant type and redirect address,
 * and a QR-connect authorize URL built from those getters. The auth parameters pair the WeChat
 * name with the code stored on the base object, which WXEntryActivity fills through setCode before
 * broadcasting. The token, open id and union id URL getters return null here.
 */
package com.youku.smart.assistant.sns;

import com.youku.tv.assistant.utils.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

public class WechatSnsAuthProvider extends SnsLoginInfo{

	@Override
	public SnsType getSnsType() {
		return SnsType.TENCENT_WECHAT;
	}

	@Override
	public String getAppId() {
		return SnsType.TENCENT_WECHAT.getAppId();
	}

	@Override
	public Map<String, String> getAuthParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("third_name", SnsType.TENCENT_WECHAT.getName());
		// The code is whatever getCode returns when this map is built. It is sent together with
		// the WeChat third-party name.
		params.put("code", getCode());
		return params;
	}
	
	
	@Override
	public String getAppKey() {
		return SnsType.TENCENT_WECHAT.getAppKey();
	}

	/**
	 * snsapi_userinfo is the WeChat scope that grants access to the user's profile, not only the
	 * open id.
	 */
	@Override
	public String getScope() {
		return "snsapi_userinfo";
	}

	@Override
	public String getState() {
		return "tv_assistant";
	}

	/**
	 * Each query value comes from this class's own getters, so changing the scope, state, response
	 * type or redirect address here changes the authorize URL as well.
	 */
	@Override
	public String getAuthorizeUrl() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("appid", getAppId());
		params.put("scope", getScope());
		params.put("response_type", getAuthorizeType());
		params.put("state", getState());
		params.put("redirect_uri", getAuthorizeRedirectUrl());
		return NetworkUtils.buildUrl("https://open.weixin.qq.com/connect/qrconnect", params);
	}


	@Override
	public String getAuthorizeType() {
		return "code";
	}

	@Override
	public String getAuthorizeGrantType() {
		return "authorization_code";
	}

	@Override
	public String getAuthorizeRedirectUrl() {
		return "http://www.tvassistant.example";
	}

	@Override
	public String getRequestTokenUrl() {
		return null;
	}

	@Override
	public String getRequestOpenIdUrl() {
		return null;
	}

	@Override
	public String getRequestUnionIdUrl() {
		return null;
	}
}
