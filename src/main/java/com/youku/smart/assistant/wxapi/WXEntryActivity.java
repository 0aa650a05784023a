/*
 * Receives WeChat SDK callbacks: onCreate and onNewIntent pass the launching intent to the IWXAPI,
 * which calls back onReq or onResp on this activity. A successful SendAuth response becomes a
 * WeChat SnsLoginInfo carrying the authorization code and is broadcast through SnsLoginManager,
 * while every other result dismisses the loading dialog. onResp finishes the activity in all
 * cases, so each instance handles one response. The remaining methods issue the two GET calls of
 * the WeChat OAuth exchange: code to access token and open id, then token to user info.
 */
package com.youku.smart.assistant.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;

import com.alibaba.fastjson.JSONObject;
import com.baseproject.network.HttpIntent;
import com.baseproject.network.HttpRequestManager;
import com.baseproject.network.IHttpRequest;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.youku.multiscreensdk.common.utils.log.LogManager;
import com.youku.smart.assistant.loading.YoukuLoading;
import com.youku.smart.assistant.sns.SnsLoginInfo;
import com.youku.smart.assistant.sns.SnsLoginManager;
import com.youku.smart.assistant.sns.SnsType;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private static final String TAG = WXEntryActivity.class.getSimpleName();
	private IWXAPI weiXinApi;
	private SnsLoginManager weiXinManager;

	private Button btnLogin, btnLogout, btnShare;
	
	private static final int SHOW_LOADING_PROGRESS = 100;
	private static final int DISSMISS_LOADING_PROGRESS = 200;

	/**
	 * Created on the thread that builds the activity, so SHOW_LOADING_PROGRESS and
	 * DISSMISS_LOADING_PROGRESS show or hide the loading dialog on that thread; any other what
	 * value is ignored.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what) {
			case SHOW_LOADING_PROGRESS:
				YoukuLoading.show3(WXEntryActivity.this);
				break;
			case DISSMISS_LOADING_PROGRESS:
				YoukuLoading.dismiss3();
				break;
			}
		}
	};
	
	/**
	 * initWxApi must run before getWxApi so the API exists, and handleIntent comes last because it
	 * dispatches straight into onReq or onResp.
	 */
	private void initWeixin() {
		weiXinManager = SnsLoginManager.getInstance();
		weiXinManager.initWxApi(this);
		weiXinApi = weiXinManager.getWxApi(this);
		weiXinApi.handleIntent(getIntent(), this);
	}
		
	/**
	 * Chains the two OAuth calls: access_token and openid from the token response feed
	 * requestUnionId, whose user-info response is parsed for open id, nickname, avatar URL and
	 * union id and then logged.
	 */
	private void testWeixinLogin(final String code) {
		
		requestAccessTokenAndOpenId(code, new IHttpRequest.IHttpRequestCallBack<String>() {

			@Override
			public void onFailed(String msg) {
				LogManager.d(TAG, "requestTokenFailed = " + msg);
			}

			@Override
			public void onSuccess(HttpRequestManager<String> httpRequestManager) {
				
				String result = httpRequestManager.getDataString();
				LogManager.d(TAG, "requestToken onSuccess");
				JSONObject jsonObject = JSONObject.parseObject(result);
				
				final String accessToken = jsonObject.getString("access_token");
				String refreshToken = jsonObject.getString("refresh_token");
				String openid = jsonObject.getString("openid");
				int expiresIn = jsonObject.getIntValue("expires_in");
				
				requestUnionId(accessToken, openid, new IHttpRequest.IHttpRequestCallBack<String>() {

					@Override
					public void onFailed(String msg) {
						LogManager.d(TAG, "requestToken onSuccess");
					}

					@Override
					public void onSuccess(HttpRequestManager<String> httpRequestManager) {
						
						String result = httpRequestManager.getDataString();
						LogManager.d(TAG, "requestUnionId onSuccess result = " + result);
						JSONObject jsonObject = JSONObject.parseObject(result);
						
						String openid = jsonObject.getString("openid");
						String nickname = jsonObject.getString("nickname");
						String headimgurl = jsonObject.getString("headimgurl");
						String unionid = jsonObject.getString("unionid");
						
						LogManager.d(TAG, "appid = " + SnsType.TENCENT_WECHAT.getAppId() + 
								" code = " + code + " openid = " + openid + " unionid = " + unionid + " headimgurl = " + headimgurl);
					}
				});
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initWeixin();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent pointing at the newest intent; weiXinApi is only assigned in
		// onCreate, so this relies on onCreate having run for this instance.
		setIntent(intent);
		weiXinApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq baseReq) {
		LogManager.d(TAG, "onRequest: type = " + baseReq.getType() + " baseReq = " + baseReq);
	}

	@Override
	public void onResp(BaseResp resp) {
		LogManager.d(TAG, "wx response code = " + resp.errCode);
		// The code is read only when the response is a SendAuth.Resp, so other successful response
		// types just reach finish.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			// 用户同意授权
			if(resp instanceof SendAuth.Resp) {
				String code = ((SendAuth.Resp) resp).code;
				LogManager.d(TAG, "code = " + code);
				SnsLoginInfo snsLoginInfo = SnsLoginManager.getInstance().createLoginInfo(SnsType.TENCENT_WECHAT);
				snsLoginInfo.setCode(code);
				// This broadcast is the only way the authorization code leaves this activity.
				SnsLoginManager.getInstance().broadcastLoginInfo(snsLoginInfo);
			}
			break;
		// This case has no break and falls through to the denied case, so cancel and deny both
		// dismiss the loading dialog.
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			// 用户取消
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			// 用户拒绝
			YoukuLoading.dismiss3();
			break;
		default:
			YoukuLoading.dismiss3();
			break;
		}
		// Runs after every branch, closing the activity even when nothing was broadcast.
		finish();
	}

	/**
	 * Fills appid, the secret from getAppKey and the code into the access_token URL. The callback
	 * gets the raw body, whose JSON carries access_token, refresh_token, openid and expires_in, as
	 * testWeixinLogin reads them.
	 */
	public void requestAccessTokenAndOpenId(String code, IHttpRequest.IHttpRequestCallBack<String> callBack) {
		/** appid, appsecret, code, grant_type */
		String url = String.format("https://api.weixin.qq.com/sns/oauth2/access_token?appid=%1$s&secret=%2$s&code=%3$s&grant_type=authorization_code", 
				SnsType.TENCENT_WECHAT.getAppId(), SnsType.TENCENT_WECHAT.getAppKey(), code);
		LogManager.d(TAG, "getPlayListInfoDefaultData url = https://api.weixin.qq.com/sns/oauth2/access_token");
		HttpIntent httpIntent = new HttpIntent(url);
		httpIntent.putExtra("method", "GET");
		initIntent(httpIntent);
		HttpRequestManager<String> httpRequest = new HttpRequestManager<String>();
		httpRequest.request(httpIntent, callBack, false, null);
	}
	
	/**
	 * Same request setup as the token call, against the userinfo endpoint with the access token
	 * and open id taken from the token response.
	 */
	public void requestUnionId(String accessToken, String openid, IHttpRequest.IHttpRequestCallBack<String> callBack) {
		String url = String.format("https://api.weixin.qq.com/sns/userinfo?access_token=%1$s&openid=%2$s", 
				accessToken, openid);
		LogManager.d(TAG, "getPlayListInfoDefaultData url = https://api.weixin.qq.com/sns/userinfo");
		HttpIntent httpIntent = new HttpIntent(url);
		httpIntent.putExtra("method", "GET");
		initIntent(httpIntent);
		HttpRequestManager<String> httpRequest = new HttpRequestManager<String>();
		httpRequest.request(httpIntent, callBack, false, null);
	}

	/**
	 * 10 * 1000 gives 10,000 ms for both the connect and read timeouts, and 10 * 60 * 1000 gives
	 * an expires extra of 600,000 ms, ten minutes.
	 */
	private static void initIntent(HttpIntent httpIntent) {
		httpIntent.putExtra("connect_timeout", 10 * 1000);
		httpIntent.putExtra("read_timeout", 10 * 1000);
		httpIntent.putExtra("expires", 10 * 60 * 1000);
	}
	
}
