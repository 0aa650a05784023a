/*
 * Supplies QQ's OAuth settings and builds the authorization URL for a flow in which the token
 * comes back in the redirect. getAuthParams packages the openid, access token and lifetime that
 * the login page parsed from that redirect into the form that is posted after login. The token,
 * openid and unionid request URLs are null because this flow never calls them.
 */
package com.youku.smart.assistant.sns;

import com.youku.multiscreensdk.common.utils.log.LogManager;
import com.youku.tv.assistant.utils.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

public class QqLoginInfo extends SnsLoginInfo {

	private static final String TAG = QqLoginInfo.class.getSimpleName();

	@Override
	public SnsType getSnsType() {
		return SnsType.TENCENT_QQ;
	}

	@Override
	public String getAppId() {
		return SnsType.TENCENT_QQ.getAppId();
	}

	@Override
	public String getAppKey() {
		return SnsType.TENCENT_QQ.getAppKey();
	}

	@Override
	public String getScope() {
		return "get_user_info";
	}

	@Override
	public String getState() {
		return "tv_assistant";
	}

	@Override
	public String getAuthorizeUrl() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("client_id", getAppId());
		params.put("scope", getScope());
		params.put("response_type", getAuthorizeType());
		params.put("state", getState());
		params.put("redirect_uri", getAuthorizeRedirectUrl());
		String link = NetworkUtils.buildUrl("https://graph.qq.com/oauth2.0/authorize", params);
		LogManager.d(TAG, "AuthorizeURL = " + link);
		return link;
	}

	// 授权重定向uri
	@Override
	public String getAuthorizeRedirectUrl() {
		return "http://www.redirect.example";
	}

	// 授权类型
	@Override
	public String getAuthorizeType() {
		// The "token" response type returns the values in the redirect URL's fragment, and
		// SnsWebLoginActivity splits them out after the '#'.
		return "token";
	}

	// grant_type参数
	@Override
	public String getAuthorizeGrantType() {
		return "authorization_code";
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
	
	
	  @Override
	    public Map<String, String> getAuthParams(){
	        Map<String,String> authParams = new HashMap<String, String>();
	        authParams.put("third_name", SnsType.TENCENT_QQ.getName());
	        authParams.put("openid", getOpenid());
	        authParams.put("access_token", getAccessToken());
	        // expiresIn is an int, so if it was never set this sends "0".
	        authParams.put("expires_in", String.valueOf(getExpiresIn()));
	        return authParams;
	    }

}
