/*
 * Process-wide singleton that starts third-party logins and forwards their results.
 * createLoginInfo maps a provider to its SnsLoginInfo, or to null for providers it does not
 * handle. login acts only for WeChat, sending an authorization request through a WeChat API object
 * created on first need. broadcastLoginInfo posts a finished login's parameters and then sends a
 * loading-show broadcast.
 */
package com.youku.smart.assistant.sns;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.youku.smart.assistant.R;
import com.youku.tv.assistant.application.AppContext2;
import com.youku.tv.assistant.common.RemoteApi;
import com.youku.tv.assistant.utils.NetworkUtils;

public class SnsLoginManager {

	private static final String TAG = SnsLoginManager.class.getSimpleName();
	private IWXAPI wxApi;

	private static SnsLoginManager instance;

	private SnsLoginManager() {
	}

	/**
	 * Creates the instance on the first call; later calls return the same object.
	 */
	public static SnsLoginManager getInstance() {
		if (instance == null) {
			synchronized (SnsLoginManager.class) {
				if (instance == null) {
					instance = new SnsLoginManager();
				}
			}
		}
		return instance;
	}

	public IWXAPI getWxApi(Context context) {
		if (wxApi == null) {
			initWxApi(context);
		}
		return wxApi;
	}

	public SnsLoginInfo createLoginInfo(SnsType snsType) {
		SnsLoginInfo mSnsLoginInfo = null;
		switch (snsType) {
		case TENCENT_QQ:
			mSnsLoginInfo = new QqLoginInfo();
			break;
		case TENCENT_WECHAT:
			// The WeChat entry is a WechatSnsAuthProvider, which must itself be an SnsLoginInfo to
			// be assigned here.
			mSnsLoginInfo = new WechatSnsAuthProvider();
			break;
		// SINA_WEIBO and TENCENT_WEIBO reach this branch and return null.
		default:// other snsType ...
			break;
		}
		return mSnsLoginInfo;
	}

	public void initWxApi(Context context) {
		if (wxApi == null) {
			// The app is registered once, with the same app ID used to create the API.
			wxApi = WXAPIFactory.createWXAPI(context, SnsType.TENCENT_WECHAT.getAppId());
			wxApi.registerApp(SnsType.TENCENT_WECHAT.getAppId());
		}
	}

	public void login(Context context, SnsType snsType) {
		switch (snsType) {
		case TENCENT_WECHAT:
			authorizeWeChat(context);
			break;
		default:
			break;
		}
	}

	public void broadcastLoginInfo(SnsLoginInfo snsLoginInfo) {
		// A null login info sends nothing and posts nothing.
		if (snsLoginInfo != null) {
			RemoteApi mRemoteApi = new RemoteApi();
			mRemoteApi.postForm(snsLoginInfo.getAuthParams());
			AppContext2.getInstance().getBroadcastManager().send("ACTION_YOUKU_LOADING_SHOW", 1048576, null);
		}

	}

	public void authorizeWeChat(Context context) {
		// The network is checked first, so with no network the WeChat API is not even created.
		if (!NetworkUtils.isNetworkAvailable()) {
			NetworkUtils.showToast(R.string.toast_network_unavailable);
		} else {
			initWxApi(context);
			if (!wxApi.isWXAppInstalled()) {
				NetworkUtils.showToast("请先安装微信！");
			} else {
				SendAuth.Req req = new SendAuth.Req();
				// sendReq hands the request to the WeChat app; this class handles no reply to it.
				req.scope = "snsapi_userinfo";
				wxApi.sendReq(req);
			}
		}
	}

}
