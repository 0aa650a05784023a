/*
 * Base class for a third-party login. Subclasses supply one provider's fixed OAuth settings, and
 * this class holds the account values gathered during the login flow. The login page writes the
 * access token, lifetime and openid through the setters, and getAuthParams reads them back to
 * build the request sent after login. Because it is Serializable, an instance can be put into an
 * Intent or Bundle.
 */
package com.youku.smart.assistant.sns;

import java.io.Serializable;
import java.util.Map;

/**
 * 第三方登录信息实体对象
 */

public abstract class SnsLoginInfo implements Serializable {

	// ============================== Sns Account ==============================
	private String code;
	/**
	 * Null until the authorization redirect has been parsed.
	 */
	private String accessToken;
	/**
	 * Filled through Integer.valueOf from the redirect's expires_in value; stays 0 until set.
	 */
	private int expiresIn;
	/**
	 * refreshToken and unionid have getters but no setters in this class.
	 */
	private String refreshToken;
	private String openid;
	private String unionid;

	// ============================== Sns OAuth Parameter ==============================
	public abstract SnsType getSnsType();

	public abstract String getAppId();

	public abstract String getAppKey();

	// 应用授权作用域，例如“get_user_info”
	public abstract String getScope();

	// state参数，例如"tv_assistant"
	public abstract String getState();

	// 授权重定向uri
	public abstract String getAuthorizeRedirectUrl();

	// response_type，例如：token
	public abstract String getAuthorizeType();

	// grant_type，例如：authorization_code
	public abstract String getAuthorizeGrantType();

	// ============================== Request URL and Params ==============================
	// 授权URL   | https://graph.qq.com/oauth2.0/authorize
	public abstract String getAuthorizeUrl();

	// 请求AccessToken的URL
	public abstract String getRequestTokenUrl();

	// 请求OpenId的URL
	public abstract String getRequestOpenIdUrl();

	// 请求UnionID的URL
	public abstract String getRequestUnionIdUrl();

	// 授权接口调用成功后，登录用户的参数值              
    public abstract Map<String, String> getAuthParams();
	// ============================== Account getter setter ==============================

	public String getCode() {
		return code;
	}

	public String getOpenid() {
		return openid;
	}

	public String getUnionid() {
		return unionid;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public int getExpiresIn() {
		return expiresIn;
	}

	public void setAccessToken(String access_token) {
		this.accessToken = access_token;
	}

	public void setExpiresIn(int expires_in) {
		this.expiresIn = expires_in;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setOpenid(String openId) {
		this.openid = openId;
	}
	// ============================== toString ==============================

	@Override
	public String toString() {
		// Calls every abstract getter, including getAuthorizeUrl, so printing a QqLoginInfo also
		// builds the URL and writes its debug log line.
		return "SnsLoginInfo [code=" + code
				+ ", access_token=" + accessToken
				+ ", expires_in=" + expiresIn
				+ ", refreshToken=" + refreshToken
				+ ", openid=" + openid
				+ ", unionid=" + unionid
				+ ", getSnsType()=" + getSnsType()
				+ ", getAppId()=" + getAppId()
				+ ", getAppKey()=" + getAppKey()
				+ ", getScope()=" + getScope()
				+ ", getState()=" + getState()
				+ ", getAuthorizeURL()=" + getAuthorizeUrl()
				+ ", getAuthorizeType()=" + getAuthorizeType()
				+ ", getAuthorizeGrantType()=" + getAuthorizeGrantType()
				+ ", getAuthorizeRedirectURL()=" + getAuthorizeRedirectUrl()
				+ ", getRequestTokenURL()=" + getRequestTokenUrl()
				+ ", getRequestOpenIdURL()=" + getRequestOpenIdUrl()
				+ ", getRequestUnionIdURL()=" + getRequestUnionIdUrl()
				+ ", getCode()=" + getCode()
				+ ", getOpenid()=" + getOpenid()
				+ ", getUnionid()=" + getUnionid()
				+ ", getAccess_token()=" + getAccessToken()
				+ ", getRefreshToken()=" + getRefreshToken()
				+ ", getExpires_in()=" + getExpiresIn() + "]";
	}

}
