/* Stands in for the WeChat SDK (it can't be had): a request to the WeChat app, members the app calls only. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public abstract int getType();
}
