/* Stands in for the maker's multiscreen SDK (not available): a small working replacement, members the app calls only. */
package com.youku.multiscreensdk.common.upnp;

/** AVTransport GetTransportInfo result: PLAYING, PAUSED_PLAYBACK, STOPPED, TRANSITIONING or NO_MEDIA_PRESENT. */
public class PLT_TransportInfo {
    private final String cur_transport_state;

    public PLT_TransportInfo(String state) {
        cur_transport_state = state;
    }

    public String getCur_transport_state() {
        return cur_transport_state;
    }
}
