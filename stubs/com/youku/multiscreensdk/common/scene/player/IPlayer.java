/* Stands in for the maker's multiscreen SDK (not available): a small working replacement, members the app calls only. */
package com.youku.multiscreensdk.common.scene.player;

import com.youku.multiscreensdk.client.protocol.general.dlna.IPlayerCallBack;

public interface IPlayer {
    void setPlayerCallBackListener(IPlayerCallBack callBack);

    /** Pushes the URL with its DIDL-Lite metadata and starts playing it. */
    void setVideoUrl(String url, String metadata);

    void start();

    void pause();

    void stop();

    void seek(int seconds);

    void setVolume(int volume);

    /** The last known volume; the current one arrives as onVolumeChange. */
    int getVolume();
}
