/*
 * Stands in for the WeChat SDK and the WeChat app (neither can be had here): a plain sign-in service.
 * The WeChat app counts as installed when the system property wechat.installed is "true" (default
 * false). sendReq(SendAuth.Req) plays the app's part: it answers at once by starting
 * <app package>.wxapi.WXEntryActivity (new task) with an Intent holding the answer: a cancel when
 * wechat.auth.cancel is "true", else the auth code of wechat.auth.code, else (no code) a denial;
 * the request's state comes back as sent. handleIntent reads that Intent and calls
 * handler.onResp(SendAuth.Resp) with errCode, code and state; an Intent without an answer is not
 * handled (false).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public final class WXAPIFactory {
    public static final String INSTALLED_PROPERTY = "wechat.installed";
    public static final String CODE_PROPERTY = "wechat.auth.code";
    public static final String CANCEL_PROPERTY = "wechat.auth.cancel";
    static final String EXTRA_ERR_CODE = "wechat.standin.errCode";
    static final String EXTRA_CODE = "wechat.standin.code";
    static final String EXTRA_STATE = "wechat.standin.state";

    private WXAPIFactory() {
    }

    /**
     * appId is ignored, unlike the real SDK, which ties the handle to it.
     */
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInApi(context.getApplicationContext());
    }

    private static class StandInApi implements IWXAPI {
        private final Context context;

        StandInApi(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            // Returns true without contacting WeChat, unlike the real SDK, which registers the app
            // id with the WeChat app.
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            return Boolean.parseBoolean(System.getProperty(INSTALLED_PROPERTY, "false"));
        }

        @Override
        public boolean sendReq(BaseReq req) {
            // Requests other than SendAuth.Req give false here; the real SDK also sends other
            // types, such as shared messages.
            if (!isWXAppInstalled() || !(req instanceof SendAuth.Req)) {
                return false;
            }
            String code = System.getProperty(CODE_PROPERTY);
            int errCode;
            if (Boolean.parseBoolean(System.getProperty(CANCEL_PROPERTY, "false"))) {
                errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
                code = null;
            } else if (code == null || code.length() == 0) {
                errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
            } else {
                errCode = BaseResp.ErrCode.ERR_OK;
            }
            Intent answer = new Intent();
            answer.setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity");
            answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            answer.putExtra(EXTRA_ERR_CODE, errCode);
            answer.putExtra(EXTRA_CODE, code);
            answer.putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
            context.startActivity(answer);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                return false;
            }
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_AUTH_DENIED);
            resp.code = intent.getStringExtra(EXTRA_CODE);
            resp.state = intent.getStringExtra(EXTRA_STATE);
            handler.onResp(resp);
            return true;
        }
    }
}
