/* Stands in for the maker's multiscreen SDK (not available): a small working replacement, members the app calls only. */
package com.youku.multiscreensdk.common.upnp;

/** AVTransport GetDeviceCapabilities result; only passed through ActionResultCallBack. */
public class PLT_DeviceCapabilities {
    public String play_media = "NETWORK";
}
