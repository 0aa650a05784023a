/* Stands in for the WeChat SDK (it can't be had): the WeChat app's answer, members the app calls only. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public int errCode;

    /** Compile-time constants: the app switches on them. */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }
}
