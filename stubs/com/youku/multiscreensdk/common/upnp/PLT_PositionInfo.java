/* Stands in for the maker's multiscreen SDK (not available): a small working replacement, members the app calls only. */
package com.youku.multiscreensdk.common.upnp;

/** AVTransport GetPositionInfo result, times as "HH:MM:SS". */
public class PLT_PositionInfo {
    private final String rel_time;
    private final String track_duration;

    public PLT_PositionInfo(String relTime, String trackDuration) {
        rel_time = relTime;
        track_duration = trackDuration;
    }

    public String getRel_time() {
        return rel_time;
    }

    public String getTrack_duration() {
        return track_duration;
    }
}
