/*
 * Plays a URL through Android's MediaPlayer behind the BasePlayer interface and turns player
 * callbacks into state changes and listener calls. play stores the request. When errorCode is 0 it
 * builds a SystemVideoView and defers preparing until that view's surface exists; otherwise it
 * prepares at once with no display. prepareWhenReady builds a fresh MediaPlayer, sets the source
 * on a background thread, then prepares it either blocking or asynchronously. The async path arms
 * a timed message that resets and reports an error if preparing has not ended. mMediaPlayer,
 * mDataSourceThread and mPreparing are shared between the calling thread, the source thread and
 * the retry thread.
 */
package com.youku.tv.assistant.player.system;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;

import com.youku.base.log.LogManager;
import com.youku.tv.assistant.application.AppContext2;
import com.youku.tv.assistant.player.BasePlayer;
import com.youku.tv.assistant.player.PlayerType;

import java.io.IOException;

public class SystemPlayer extends BasePlayer{
    /**
     * Replaced by initPlayer on every prepareWhenReady, so a reference kept from an earlier call
     * points at a released player.
     */
    private MediaPlayer mMediaPlayer;
    private SystemVideoView mVideoView;
    /**
     * The last play request, kept so prepareWhenReady can run later from surfaceCreated;
     * mSeekPosition is also overwritten with the current position when the surface is destroyed.
     */
    private String mPath;
    private int mSeekPosition;
    private int mVideoType;
    private boolean mUseAsyncPrepare;
    private int mDecodeType;//解码类型
    /**
     * Start offset handed over by setDataSource; onPrepared applies it only when it is above 0 and
     * autoPlay is set, then clears it.
     */
    private int mPendingSeekMs = 0;
    /**
     * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
     * creates the player; message 20001 triggers checkPrepareTimeout.
     */
    Handler mTimeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 20001:
                checkPrepareTimeout();
                break;
            default:
                break;
            }
        }
    };
    /**
     * Set true by resetPlayer and cleared only when the background setDataSource succeeds; while
     * true, getDuration2 reports 0.
     */
    boolean mPreparing = false;

    final MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(final MediaPlayer mp) {
            // The playStart listener sees STATE_LOADING, before the state moves on to playing or
            // paused.
            setState(STATE_LOADING);
            if (playStartListener != null) {
                playStartListener.onPlayStart(SystemPlayer.this);
            }
            LogManager.d("SystemPlayer", "onPrepared, autoPlay:" + autoPlay);
            if (autoPlay) {
                if (mPendingSeekMs > 0) {
                    // Seeking before start makes playback begin at the offset; seekTo drops the
                    // offset if it exceeds getDuration2, and clearing it stops a later prepare
                    // from reusing it.
                    seekTo(mPendingSeekMs);
                    mPendingSeekMs = 0;
                }
                start();
            } else {
                setState(STATE_PAUSED);
            }

        }
    };

    final MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(final MediaPlayer mp) {
            LogManager.d("SystemPlayer", "onCompletion");
            // The end listener runs before STATE_PLAYEND is set, so it still sees the previous
            // state.
            if (onPlayEndListener != null) {
                onPlayEndListener.onPlayEnd(SystemPlayer.this);
            }
            setState(STATE_PLAYEND);
        }
    };

    final MediaPlayer.OnBufferingUpdateListener mBufferingListener = new MediaPlayer.OnBufferingUpdateListener() {

        @Override
        public void onBufferingUpdate(final MediaPlayer mp, final int percent) {
            // Buffering progress is only logged; it changes no state.
            LogManager.d("SystemPlayer", "onBufferingUpdate, percent:" + percent);

        }
    };

    final MediaPlayer.OnSeekCompleteListener mSeekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {

        @Override
        public void onSeekComplete(final MediaPlayer mp) {
            LogManager.d("SystemPlayer", "onSeekComplete");
            // The state listener is told the seek finished, but the state itself is not changed
            // here.
            if (stateListener != null) {
                stateListener.onState(SystemPlayer.this);
            }
        }
    };

    final MediaPlayer.OnVideoSizeChangedListener mVideoSizeListener = new MediaPlayer.OnVideoSizeChangedListener() {

        @Override
        public void onVideoSizeChanged(final MediaPlayer mp, final int width, final int height) {
            LogManager.d("SystemPlayer", "onVideoSizeChanged, width:" + width + ", height:" + height);
            // The view resizes itself first, then the outside listener gets the same size.
            if (mVideoView != null) {
                mVideoView.onVideoSizeChanged(SystemPlayer.this, width, height);
            }
            if (videoSizeListener != null) {
                videoSizeListener.onVideoSizeChanged(SystemPlayer.this, width, height);
            }
        }
    };

    final MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(final MediaPlayer mp, final int what, final int extra) {
            LogManager.d("SystemPlayer", "onError, what:" + what + ", extra:" + extra);
            // The player is reset before listeners run, so they see it already back at idle.
            // Returning true without a listener marks the error handled, and MediaPlayer then
            // skips onCompletion.
            resetPlayer();
            if (errorListener != null) {
                return errorListener.onError(SystemPlayer.this, what, extra);
            }
            return true;
        }
    };

    public SystemPlayer(final Context context, final PlayerType type) {
        super(context, type);
        // A player exists from construction, so setters such as setVolume work before play is
        // called.
        initPlayer();
    }

    private void startPrepareTimeout() {
        LogManager.d("SystemPlayer", "startPrepareAsyncTimeOutMonitor");
        // Clearing first keeps at most one timeout pending; it fires 10000 ms after the latest
        // async prepare.
        removeTimeoutMessage();
        mTimeoutHandler.sendEmptyMessageDelayed(20001, 10000L);
    }

    private void removeTimeoutMessage() {
        if (mTimeoutHandler.hasMessages(20001)) {
            LogManager.d("SystemPlayer", "remove MSG_PREPARE_ASYNC_TIME_OUT message");
            mTimeoutHandler.removeMessages(20001);
        }
    }

    private void checkPrepareTimeout() {
        LogManager.d("SystemPlayer", "prepareAsyncTimeOutMonitor :: isPreparing() : " + isPreparing());
        // Reports an error only if preparing is still under way when the delay expires; otherwise
        // the message does nothing.
        if (isPreparing()) {
            LogManager.e("SystemPlayer", "prepareAsyncTimeOutMonitor, playerError! ");
            handleError();
        }
    }

    private void initPlayer() {
        // Each prepare builds a new player, so the one it replaces is released.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnBufferingUpdateListener(mBufferingListener);
        mMediaPlayer.setOnCompletionListener(mCompletionListener);
        mMediaPlayer.setOnErrorListener(mErrorListener);
        mMediaPlayer.setOnPreparedListener(mPreparedListener);
        mMediaPlayer.setOnSeekCompleteListener(mSeekCompleteListener);
        mMediaPlayer.setOnVideoSizeChangedListener(mVideoSizeListener);
    }

    private void handleError() {
        // Reports the fixed codes 1 and -1004 after resetting; the listener's return value is
        // ignored here.
        resetPlayer();
        if (errorListener != null) {
            errorListener.onError(SystemPlayer.this, 1, -1004);
        }
    }

    @Override
    public String getPlayUrl() {
        return null;
    }

    @Override
    public void start() throws IllegalStateException {
        LogManager.d("SystemPlayer", "start");
        // Calling start again while playing does nothing; MediaPlayer throws IllegalStateException
        // if it is not prepared.
        if (!isPlaying()) {
            mMediaPlayer.start();
            setState(STATE_PLAYINT);
        }
    }

    @Override
    public void setVolume(final int left, final int right) {
        // The int arguments are widened to the float gains MediaPlayer takes.
        mMediaPlayer.setVolume(left, right);
    }

    public void setDisplay(final SurfaceHolder surfaceHolder) {
        mMediaPlayer.setDisplay(surfaceHolder);
    }

    public void setDataSource(final String path, final int startPos, final String savepath, final int videotype, final int decodetype)
            throws IllegalArgumentException, IllegalStateException, IOException {
        // savepath, videotype and decodetype are only logged; only path and startPos affect
        // playback.
        LogManager.d("SystemPlayer", "path:" + path + ",startPos:" + startPos + ",videoType:" + videotype + ",decodeType:" + decodetype);
        LogManager.d("SystemPlayer", "path:" +path);
        // The source is set on a background thread, so this returns before it is set.
        // Failures are only logged; prepare and the async retry wait for this thread to end.
        mDataSourceThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mMediaPlayer.setDataSource(path);
                    mPreparing = false;
                } catch (IllegalArgumentException e) {
                    LogManager.d("news_test", e.getMessage());
                } catch (IllegalStateException e) {
                    LogManager.d("news_test", e.getMessage());
                } catch (IOException e) {
                    LogManager.d("news_test", e.getMessage());
                }
            }
        });
        mDataSourceThread.start();
        // Set on the calling thread right after the worker starts; onPrepared reads it later.
        mPendingSeekMs = startPos;
    }

    @Override
    public void play(final String path, final String savepath, final int startpos, final int videoType, final boolean useAsyncPrepare,
            final int decodeType) throws IllegalArgumentException, IllegalStateException, IOException {
        mPath = path;
        mSeekPosition = startpos;
        mVideoType = videoType;
        mDecodeType = decodeType;
        mUseAsyncPrepare = useAsyncPrepare;
        // Stays true until the surface is destroyed, so the first surfaceCreated after play
        // triggers preparing.
        mPendingPrepare = true;
        if (errorCode == 0) {
            // The view is built on the application context and appears only once viewListener adds
            // it to a layout; preparing waits for its surface.
            SystemVideoView videoView = new SystemVideoView(AppContext2.getInstance());
            videoView.getHolder().addCallback(mSurfaceCallback);
            mVideoView = videoView;
            if (viewListener != null) {
                viewListener.onVideoViewSet(videoView);
            }
        } else {
            // With errorCode not 0, prepareWhenReady skips setDisplay, so playback runs with no
            // surface.
            prepareWhenReady();
        }
    }

    @Override
    public int getDuration() {
        // Gives 0 unless the state is playing, paused or buffering and mPreparing is false.
        return getDuration2();
    }

    @Override
    public void pause() throws IllegalStateException {
        LogManager.d("SystemPlayer", "pause");
        // Pausing is skipped unless playing, so pausing twice is harmless.
        if (isPlaying()) {
            mMediaPlayer.pause();
            setState(STATE_PAUSED);
        }
    }

    @Override
    public void seekTo(final int msec) throws IllegalStateException {
        LogManager.d("SystemPlayer", "seekTo, msec:" + msec);
        // Offsets beyond the duration are dropped silently: with a duration of 60000,
        // seekTo(90000) does nothing, and while getDuration2 returns 0, any positive offset is
        // dropped.
        if (msec <= getDuration2()) {
            mMediaPlayer.seekTo(msec);
        }
    }

    public void setScreenOn(final boolean screenOn) {
        mMediaPlayer.setScreenOnWhilePlaying(screenOn);
    }

    @Override
    public int getVolume() {
        // Always reports 0, whatever was passed to setVolume.
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        return getCurrentPosition2();
    }

    /**
     * Returns MediaPlayer to idle, ignoring any exception it throws. It then marks mPreparing,
     * restores autoPlay and cancels a pending timeout so that timeout cannot report again after
     * the reset.
     */
    public void resetPlayer() {
        try {
            mMediaPlayer.reset();
            mPreparing = true;
        } catch (Exception e) {
            LogManager.d("SystemPlayer", e.getMessage());
        }
        setAutoPlay(true);
        updateState(0, false);
        removeTimeoutMessage();
    }

    /**
     * Blocking prepare: no timeout is started, and startPosition is only logged. It waits for the
     * background setDataSource to end first.
     */
    public void prepare(int startPosition) throws IOException, IllegalStateException {
        LogManager.d("SystemPlayer", "prepare, sec:" + startPosition);
        setState(STATE_PREPARING);
        try {
            // If interrupted, the join gives up and prepare may then throw IllegalStateException
            // because no source is set yet.
            mDataSourceThread.join();
        } catch (InterruptedException e) {
            LogManager.d("SystemPlayer", e.getMessage());
        }
        mMediaPlayer.prepare();
    }

    /**
     * Thread started by the latest setDataSource; it stays null until setDataSource first runs.
     */
    private Thread mDataSourceThread;

    private boolean mPendingPrepare = false;
    void prepareWhenReady() {
        // The order matters: a new player, then the source, display, stream type and screen flag,
        // then prepare, because MediaPlayer takes the stream type only before preparing.
        initPlayer();
        boolean prepared = true;
        try {
            setDataSource(mPath, mSeekPosition, null, mVideoType, mDecodeType);
            if (errorCode == 0) {
                // mVideoView's holder is usable here because, in this branch, the call comes from
                // surfaceCreated.
                setDisplay(mVideoView.getHolder());
            }
            setAudioStreamType(AudioManager.STREAM_MUSIC);

            setScreenOn(true);

            if (mUseAsyncPrepare) {
                prepareAsync(mSeekPosition);
            } else {
                prepare(mSeekPosition);
            }
        } catch (IllegalArgumentException e) {
            prepared = false;
            e.printStackTrace();
        } catch (IllegalStateException e) {
            prepared = false;
            e.printStackTrace();
        } catch (IOException e) {
            prepared = false;
            e.printStackTrace();
        }

        // Only exceptions thrown during this call land here; async failures arrive through onError
        // or the timeout.
        if (!prepared) {
            resetPlayer();
            if (errorListener != null) {
                errorListener.onError(SystemPlayer.this, 0, 0);
            }
        }
    }

    private SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            LogManager.d("SystemPlayer", "surfaceCreated");
            // Without a pending request, a new surface does not prepare anything.
            if (mPendingPrepare) {
                prepareWhenReady();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                int height) {
            LogManager.d("SystemPlayer", "surfaceChanged, width:" + width
                    + ", height:" + height);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            LogManager.d("SystemPlayer", "surfaceDestroyed");
            // Saves where playback was, so a later prepareWhenReady resumes there; this is 0 when
            // not playing, paused or buffering.
            mSeekPosition = getCurrentPosition2();
            mPendingPrepare = false;
        }
    };

    /**
     * startPositionMs is only logged; the offset actually used is the one setDataSource stored.
     * The timeout is armed before the call, so it also covers the retry path.
     */
    public void prepareAsync(int startPositionMs) throws IllegalStateException {
        LogManager.d("SystemPlayer", "prepareAsync, sec:"+startPositionMs);
        setState(STATE_PREPARING);
        startPrepareTimeout();
        try {
            // Throws IllegalStateException when the background thread has not set the source yet,
            // which sends control to the retry below.
            mMediaPlayer.prepareAsync();
        } catch (IllegalStateException e) {
            // The data source is set on another thread; retry once it is ready.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Polls once a second until the background setDataSource has ended, then calls
                    // prepareAsync again; after a failed one that throws and the timeout reports it.
                    while (true) {
                        if (!mDataSourceThread.isAlive()) {
                            break;
                        }
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            LogManager.d("news_test", e.getMessage());
                        }
                    }
                    try {
                        mMediaPlayer.prepareAsync();
                    } catch (IllegalStateException e1) {
                        e1.printStackTrace();
                    }
                }
            }).start();
        }
    }

    public int getCurrentPosition2() {
        // Gives 0 outside the playing, paused and buffering states, so callers never query
        // MediaPlayer before it is prepared.
        return (isPlaying() || isPaused() || isBuffering()) ? mMediaPlayer.getCurrentPosition() : 0;
    }

    public void setAudioStreamType(int audioStream) {
        mMediaPlayer.setAudioStreamType(audioStream);
    }

    public int getDuration2() {
        // Same state check as getCurrentPosition2, plus 0 while mPreparing is set after a reset.
        return ((isPlaying()) || isPaused() || isBuffering()) && !mPreparing ? mMediaPlayer.getDuration() : 0;
    }
}
