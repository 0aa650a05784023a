/* Stands in for the maker's multiscreen SDK (not available): a small working replacement, members the app calls only. */
package com.youku.multiscreensdk.common.upnp;

/** AVTransport GetMediaInfo result: the current URI as the renderer holds it and the media duration ("HH:MM:SS"). */
public class PLT_MediaInfo {
    private final String cur_uri;
    private final String media_duration;

    public PLT_MediaInfo(String curUri, String mediaDuration) {
        cur_uri = curUri;
        media_duration = mediaDuration;
    }

    public String getCur_uri() {
        return cur_uri;
    }

    public String getMedia_duration() {
        return media_duration;
    }
}
