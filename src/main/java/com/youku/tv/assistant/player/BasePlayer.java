/*
 * Defines the shared player contract: an integer playback state guarded by a lock, optional
 * listener slots that subclasses fire, and abstract transport operations that each backend
 * implements. Subclasses report backend events through setState, which stores the new value under
 * the lock and then calls the state-changed listener, but only when the value actually differs.
 * The isX helpers go through getState, so they see the latest value written from any thread.
 * Listener fields are plain fields that setters assign and subclasses read without the lock.
 */
package com.youku.tv.assistant.player;

import android.content.Context;

import com.youku.tv.assistant.player.system.VideoView;

import java.io.IOException;

public abstract class BasePlayer {
    protected Context context;
    protected PlayerType playerType;

    /**
     * Timing callbacks; both values are in milliseconds, as the parameter name says.
     */
    public static interface PositionListener {
        /**
         * 播放全长
         * @param msec
         */
        public void onDuration(long msec);

        /**
         * 当前位置
         * @param msec
         */
        public void onPosition(long msec);
    }


    public static interface OnPlayEndListener {
        public void onPlayEnd(BasePlayer player);
    }

    public static interface OnStateListener {
        public void onState(BasePlayer player);
    }

    public static interface OnPlayStartListener {
        public void onPlayStart(BasePlayer player);
    }

    public static interface OnErrorListener {
        public boolean onError(BasePlayer player, int what, int extra);
    }

    public static interface VideoViewListener {
        public void onVideoViewSet(VideoView videoView);
    }

    public static interface VolumeListener {

        /**
         * 音量变化
         * @param volume
         */
        public void onVolumeChanged(int volume);
    }

    public static interface OnStateChangedListener {
        public void onStateChanged(BasePlayer player, int state);
    }

    public static interface OnVideoSizeChangedListener {
        public void onVideoSizeChanged(BasePlayer mp, int width, int height);
    }

    protected OnPlayEndListener onPlayEndListener;
    protected OnErrorListener errorListener;
    protected PositionListener positionListener;
    protected OnPlayStartListener playStartListener;
    protected VideoViewListener viewListener;
    protected OnStateChangedListener stateChangedListener;
    protected VolumeListener volumeListener;
    protected OnVideoSizeChangedListener videoSizeListener;
    protected OnStateListener stateListener;
    protected int errorCode = 0;
    /**
     * Default log tag; the constructor replaces it with the runtime subclass's simple name, for
     * example "DlnaPlayer".
     */
    protected String tag = "BasePlayer";

    protected BasePlayer(Context context, PlayerType type) {
        this.context = context;
        this.playerType = type;
        tag = getClass().getSimpleName();
    }

    /**
     * Guards only the state field; the listener fields and autoPlay are not covered by it.
     */
    private final Object lock = new Object();
    /**
     * Holds one of the STATE_ constants and starts as STATE_INVALID until a subclass reports a
     * backend event.
     */
    private int state = STATE_INVALID;

    public int getState() {
        synchronized (lock) {
            return state;
        }
    }

    /**
     * Always notifies; it is the same as updateState(newState, true).
     */
    public void setState(int newState) {
        updateState(newState, true);
    }

    /**
     * Swaps the value under the lock, then calls the listener after the lock is released, so
     * listener code never runs while holding it. Passing notify false changes the state silently.
     * A repeated value produces no callback: PAUSED followed by PAUSED gives one notification, not
     * two.
     */
    public void updateState(int newState, boolean notify) {
        int oldState;
        synchronized (lock) {
            oldState = state;
            state = newState;
        }

        if (notify && oldState != newState && stateChangedListener != null) {
            stateChangedListener.onStateChanged(this, state);
        }
    }

    public void setOnPlayEndListener(OnPlayEndListener onPlayEndListener) {
        this.onPlayEndListener = onPlayEndListener;
    }

    public void setErrorListener(OnErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setPositionListener(PositionListener positionListener) {
        this.positionListener = positionListener;
    }

    public void setPlayStartListener(OnPlayStartListener playStartListener) {
        this.playStartListener = playStartListener;
    }

    public void setStateChangedListener(OnStateChangedListener onStateChangedListener) {
        this.stateChangedListener = onStateChangedListener;
    }

    public void setVolumeListener(VolumeListener volumeListener) {
        this.volumeListener = volumeListener;
    }

    /**
     * Defaults to true; play() also receives its own autoPlay argument separately from this field.
     */
    protected boolean autoPlay = true;

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /**
     * 取得目前播放地址
     *
     * @return
     */
    public abstract String getPlayUrl();

    public abstract void start() throws IllegalStateException;

    public abstract void setVolume(int leftVolume, int rightVolume);

    public abstract int getVolume();

    public abstract void play(String url, String playObjectJson, int width, int height, boolean autoPlay, int positionMs) throws IllegalArgumentException,
            IllegalStateException, IOException;

    /**
     * State codes stored in the state field; 0 is the initial value.
     */
    public static final int STATE_INVALID = 0;

    public static final int STATE_PREPARING = 1;

    public static final int STATE_LOADING = 2;

    public static final int STATE_PAUSED = 3;

    public static final int STATE_PLAYINT = 4;

    public static final int STATE_PLAYEND = 5;

    /**
     * Each helper compares one snapshot read through getState.
     */
    public boolean isPreparing() {
        return getState() == STATE_PREPARING;
    }

    public boolean isBuffering() {
        return getState() == STATE_LOADING;
    }

    public boolean isPaused() {
        return getState() == STATE_PAUSED;
    }

    public boolean isPlaying() {
        return getState() == STATE_PLAYINT;
    }

    public abstract int getCurrentPosition();

    public abstract int getDuration();

    public abstract void pause() throws IllegalStateException;

    public abstract void seekTo(int msec) throws IllegalStateException;
}
