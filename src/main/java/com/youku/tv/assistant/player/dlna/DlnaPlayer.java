/*
 * Drives playback on a remote device through the multiscreen SDK's DLNA player and turns SDK
 * callbacks into BasePlayer state changes and listener calls. Each command first rebinds the scene
 * to whichever device DeviceConnectionManager reports as connected. play() does not push the URL
 * directly: it stores it as pending and stops the remote player, and the push is scheduled 3 s
 * after onStop arrives, or 3 s after message 101 fires 5 s after stop() if onStop never comes. A
 * seek suppresses position reports until message 100 clears the seeking flag 5 s later.
 */
package com.youku.tv.assistant.player.dlna;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.youku.multiscreensdk.client.api.MultiScreenClientService;
import com.youku.multiscreensdk.client.protocol.general.dlna.IPlayerCallBack;
import com.youku.multiscreensdk.client.engine.scenemodule.player.PlayerClientDlnaScene;
import com.youku.multiscreensdk.common.scene.SceneType;
import com.youku.multiscreensdk.common.scene.player.IPlayer;
import com.youku.multiscreensdk.common.servicenode.ServiceNode;
import com.youku.multiscreensdk.common.servicenode.ServiceType;
import com.youku.smart.assistant.R;
import com.youku.tv.assistant.application.AppContext2;
import com.youku.tv.assistant.common.logger.FileLogger;
import com.youku.tv.assistant.manager.DeviceConnectionManager;
import com.youku.tv.assistant.manager.VirtualControllerManager;
import com.youku.tv.assistant.player.BasePlayer;
import com.youku.tv.assistant.player.PlayerType;
import com.youku.tv.assistant.ui.deviceconnection.TargetDevice;

import java.io.IOException;

public class DlnaPlayer extends BasePlayer {
    /**
     * SDK player taken from the scene for DLNA; the callback object is registered on it once, in
     * the constructor.
     */
    private IPlayer player = null;
    private PlayerClientDlnaScene scene = null;
    /**
     * True from seekTo until message 100 arrives; while true, position callbacks are dropped.
     */
    private boolean seeking = false;
    /**
     * Updated only by onPlayUrlChanged from the device, not by play(), so getPlayUrl returns what
     * the remote side last reported.
     */
    private String playUrl = "";
    /**
     * One-shot flag: set by play() and cleared by the first startPlay call, so onStop and message
     * 101 together trigger a single push.
     */
    private boolean pendingPlay = false;
    /**
     * An empty value means there is nothing to push; startPlayRunnable clears it after sending.
     */
    private String pendingUri = "";
    private String pendingHeader = "";
    /**
     * Last state string reported by the device; it is only stored here.
     */
    private String playerState = null;

    public DlnaPlayer(Context context, PlayerType type) {
        super(context, type);
        scene = (PlayerClientDlnaScene) MultiScreenClientService.getInstance().getMultiScreenSceneBase(SceneType.PLAYER, getServiceNode());
        player = scene.getPlayer(ServiceType.DLNA);
        player.setPlayerCallBackListener(playerCallBack);
    }

    /**
     * Returns null when no device is connected, otherwise that device's default node.
     */
    private ServiceNode getServiceNode() {
        TargetDevice targetDevice = DeviceConnectionManager.getInstance().getConnectedDevice();
        FileLogger.debug(tag, "getServiceNode targetDevice : " + targetDevice);
        ServiceNode node = null;
        if (null == targetDevice) {
            return null;
        } else {
            node = targetDevice.getDefaultNode();
            FileLogger.debug(tag, "targetDevice connectNode : " + node);
            return node;
        }
    }

    /**
     * 触发推送
     */
    private void startPlay(long delay) {
        FileLogger.debug(tag, "startPlay ... " + pendingPlay + " , delay : " + delay);
        // Only the first caller after play() gets past this check. It clears the flag, cancels the
        // fallback message 101 and any queued push, then schedules one push. For example, if
        // onStop arrives 1 s after stop(), the push runs at 4 s and the 5 s fallback is removed
        // before it fires.
        if (pendingPlay == true) {
            pendingPlay = false;
            handler.removeMessages(101);
            handler.removeCallbacks(startPlayRunnable);
            handler.postDelayed(startPlayRunnable, delay);
        }
    }

    /**
     * Re-reads the connected device on every command, so commands follow a device switch; it
     * always returns true.
     */
    private boolean bindServiceNode() {
        ServiceNode node = getServiceNode();
        scene.setServiceNode(node);
        return true;
    }

    @Override
    public String getPlayUrl() {
        return playUrl;
    }

    @Override
    public void start() throws IllegalStateException {
        FileLogger.debug(tag, "start...");
        bindServiceNode();
        player.start();
    }

    @Override
    public void setVolume(int leftVolume, int rightVolume) {
        // Only the left value is sent to the device; rightVolume is not passed on.
        player.setVolume(leftVolume);
    }

    @Override
    public void play(String url, String playObjectJson, int width, int height, boolean autoPlay, int positionMs) throws IllegalArgumentException,
            IllegalStateException, IOException {
        bindServiceNode();

        FileLogger.debug(tag, "play ... uri : " + url);

        // A second play() before the push overwrites the pending URL and header, so only the
        // latest pair is sent.
        pendingPlay = true;
        pendingHeader = playObjectJson;
        this.pendingUri = url;

        // The pending URL is pushed once playback has stopped (onStop or message 101).
        stop();
    }

    @Override
    public int getCurrentPosition() {
        return 0;
    }

    @Override
    public int getDuration() {
        return 0;
    }

    @Override
    public void pause() throws IllegalStateException {
        FileLogger.debug(tag, "pause...");
        bindServiceNode();
        player.pause();
    }

    @Override
    public void seekTo(int msec) throws IllegalStateException {
        FileLogger.debug(tag, "seekTo... msec : " + msec);
        // Non-positive targets are ignored entirely. Each seek removes the earlier timer, so the
        // suppression window restarts: a seek at 0 s and another at 3 s keep position reports off
        // until 8 s.
        if (msec > 0) {
            bindServiceNode();
            seeking = true;
            handler.removeMessages(100);
            handler.sendEmptyMessageDelayed(100, 5000);
            player.seek(msec);
        }
    }

    public void stop() throws IllegalStateException {
        FileLogger.debug(tag, "stop...");
        bindServiceNode();
        player.stop();
        // Scheduled on every stop(), even with no play pending; in that case the later startPlay
        // call does nothing because pendingPlay is false.
        handler.sendEmptyMessageDelayed(101, 5000);
    }

    IPlayerCallBack playerCallBack = new IPlayerCallBack() {

        @Override
        public void onDurationChanged(int intDuration, String strDuration) {
            FileLogger.debug(tag, "onDurationChanged intDuration : " + intDuration + " , strDuration : " + strDuration);
            if (positionListener != null) {
                positionListener.onDuration(intDuration);
            }
        }

        @Override
        public void onError(String action, String errorCode, String errorMsg) {
            FileLogger.debug(tag, "onError action = " + action + " , errorCode = " + errorCode + " , errorMsg = " + errorMsg);
            // Only failures while setting the URL or starting playback are broadcast as push
            // errors and reported to VirtualControllerManager with the current show and video ids;
            // other errors are only logged.
            if ((action != null) && (action.equals("ON_SET_VIDEOURI_RESULT") || action.equals("ON_PLAY_RESULT"))) {
                AppContext2.getInstance().getBroadcastManager().send("ACTION_PUSH_ERROR", 1048576);
                VirtualControllerManager.getInstance().notifyUpdateDlnaStopPlay(VirtualControllerManager.getInstance().getPlayInfo().showId, VirtualControllerManager.getInstance().getPlayInfo().videoId);
            }
        }

        @Override
        public void onLoading() {
            FileLogger.debug(tag, "onLoading");
        }

        @Override
        public void onMute(boolean isMute) {
            FileLogger.debug(tag, "onMute isMute : " + isMute);
        }

        @Override
        public void onPause() {
            FileLogger.debug(tag, "onPause");
            setState(STATE_PAUSED);
        }

        @Override
        public void onPlay() {
            FileLogger.debug(tag, "onPlay");
            setState(STATE_PLAYINT);
        }

        // The listener runs before the state becomes STATE_PLAYEND, so getState inside it still
        // returns the previous state.
        @Override
        public void onPlayEnd() {
            FileLogger.debug(tag, "onPlayEnd");
            if (onPlayEndListener != null)
                onPlayEndListener.onPlayEnd(DlnaPlayer.this);
            setState(STATE_PLAYEND);
        }

        @Override
        public void onPlayNext() {
            FileLogger.debug(tag, "onPlayNext");
        }

        // The state is set first, so the listener already sees STATE_PLAYINT.
        @Override
        public void onPlayStart() {
            FileLogger.debug(tag, "onPlayStart");
            setState(STATE_PLAYINT);
            if (playStartListener != null) {
                playStartListener.onPlayStart(DlnaPlayer.this);
            }
        }

        @Override
        public void onPlayUrlChanged(String playUrl) {
            FileLogger.debug(tag, "onPlayUrlChanged playUrl : " + playUrl);
            DlnaPlayer.this.playUrl = playUrl;
        }

        @Override
        public void onPlayerStateChanged(String currentPlayerState) {
            FileLogger.debug(tag, "onPlayerStateChanged currentPlayerState : " + currentPlayerState);
            if (!currentPlayerState.equals(playerState)) {
                playerState = currentPlayerState;
            }
        }

        @Override
        public void onPositionChange(int intCurrentPosition, String strCurrentPosition) {

            // Zero positions are dropped, as are all positions during the seek window.
            if (positionListener != null && !seeking && intCurrentPosition > 0) {
                positionListener.onPosition(intCurrentPosition);
            }

        }

        @Override
        public void onStop() {
            FileLogger.debug(tag, "onStop startPlay : " + pendingPlay);
            // With no push pending and play info present, the stop is not one requested by play():
            // the state resets and a toast is shown. When play() is waiting, this stop is the one
            // it asked for, so no toast appears and startPlay schedules the push.
            if (!pendingPlay && VirtualControllerManager.getInstance().getPlayInfo() != null) {
                setState(STATE_INVALID);
                Toast toast = Toast.makeText(AppContext2.getInstance(), AppContext2.getInstance().getResources()
                        .getString(R.string.playlistfragment_tvserver_stop), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            startPlay(3000);
        }

        @Override
        public void onVolumeChange(int volumn) {
            FileLogger.debug(tag, "onVolumeChange volumn : " + volumn);

            if (volumeListener != null) {
                volumeListener.onVolumeChanged(volumn);
            }
        }
    };

    /**
     * Bound to the main looper, so the timer messages and startPlayRunnable both run on the main
     * thread, and the removeMessages and removeCallbacks calls all act on this one queue.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // seek guard expired: position updates are reported again
                case 100:
                    seeking = false;
                    break;
                // no onStop arrived in time: push the pending URL anyway
                case 101:
                    startPlay(3000);
                    break;
            }
        }
    };

    @Override
    public int getVolume() {
        int volume = player.getVolume();
        return 0;
    }

    /**
     * Sends the pending URL and JSON header through setVideoUrl, then clears both, so a repeated
     * run without a new play() sends nothing.
     */
    Runnable startPlayRunnable = new Runnable() {

        @Override
        public void run() {
            if (!TextUtils.isEmpty(pendingUri)) {
                FileLogger.debug(tag, "START PLAY URL ");
                player.setVideoUrl(pendingUri, pendingHeader);
                pendingUri = "";
                pendingHeader = "";
            }
        }

    };

}
