/*
 * Tracks a remote DLNA renderer's playback by reacting to JSON result messages from a service
 * connection and copying what it learns into the shared playerStatus of VirtualControllerManager.
 * A set-URI result resets local state and starts a one-second transport-info poll on the handler.
 * A PLAYING transport state then starts a one-second position poll, and asks for media info until
 * a URL and duration are known. Media-info replies decide when the receiver counts as started;
 * after that, position replies update progress, apply pending seeks and save play records, while
 * STOPPED or TRANSITIONING clears the started flag. Delayed messages run through handleMessage on
 * the looper of the thread that built the listener.
 */
package com.youku.tv.assistant.ui.virtualcontroller;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.youku.multiscreensdk.client.devmanager.serviceconnect.ServiceClientConnection;
import com.youku.multiscreensdk.common.service.ConnectionListener;
import com.youku.tv.assistant.common.logger.a;
import com.youku.tv.assistant.manager.VirtualControllerManager;

/**
 * The handler is built with this instance as its callback, so every poll, seek retry and duration
 * check posted to it comes back through handleMessage below.
 */
public class DLNAConnectionListener implements Handler.Callback, ConnectionListener<ServiceClientConnection> {
    private static final String TAG = "DLNAConnectionListener";
    private static final int REQUEST_PLAYER_STATUS = 100;
    private static final int REQUEST_PLAYER_POSITION_STATUS = 102;

    private static final int TRY_TO_SEEK_AGAIN = 104;
    private static final int TRY_TO_RECTIFY_DURATION = 106;

    private static final String ERROR_MSG = "error msg.";
    private Handler handler;

    /**
     * Static, so the count of consecutive error messages is shared by every instance of this
     * listener.
     */
    private static int errorNum = 0;

    /**
     * passBackUrl and passDuration stay null and 0 until a media-info reply is accepted; while
     * both are unset, a PLAYING transport state keeps requesting media info.
     */
    private String passBackUrl = null;
    private int passDuration = 0;

    /**
     * Each of these guards a one-time step per video and is cleared only by
     * ON_SET_VIDEOURI_RESULT, except tmpIsNewStart, which only the media-info branch sets and
     * clears.
     */
    private boolean isNotifyPlayStart = false;
    private boolean isNofityPosStart = false;
    private boolean isNewVideoStart = false;
    private boolean isRectifyDuration = false;
    private boolean tmpIsNewStart = false;

    private final VirtualControllerManager virtualControllerManager;
    private final VirtualControllerManager.b playerStatus;

    public DLNAConnectionListener() {
        // Looper.myLooper() binds delayed messages to the constructing thread, so that thread
        // needs a Looper for the polling to run.
        handler = new Handler(Looper.myLooper(), this);
        virtualControllerManager = VirtualControllerManager.getInstance();
        playerStatus = virtualControllerManager.getPlayerStatus();
    }

    @Override
    public void onOpen(ServiceClientConnection serviceClientConnection) {
    }

    @Override
    public void onMessage(ServiceClientConnection serviceClientConnection, String msg) {
        if (virtualControllerManager == null || playerStatus == null) {
            return;
        }
        handleOnMessage(serviceClientConnection, msg);
    }

    @Override
    public void onError(ServiceClientConnection serviceClientConnection, Exception e) {
    }

    @Override
    public void onClose(ServiceClientConnection serviceClientConnection) {
    }

    private void handleOnMessage(ServiceClientConnection serviceClientConnection, String msg) {
        // Twenty error messages in a row (counter 20) reset the count and move on with playNext;
        // any other message breaks the run and resets the count to 0.
        if (ERROR_MSG.equals(msg)) {
            errorNum++;
            if (errorNum >= 20) {
                errorNum = 0;
                virtualControllerManager.playNext();
            }
        } else {  // ERROR_MSG.equals(msg) == false
            errorNum = 0;
        }

        // The error text itself is not JSON, so its parse fails here, jsonObject stays null and
        // the method returns at the type check below.
        JSONObject jsonObject = null;
        try {
            jsonObject = JSON.parseObject(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String ACTION_RESULT_TYPE = null;
        if (jsonObject != null) {
            ACTION_RESULT_TYPE = jsonObject.getString("ACTION_RESULT_TYPE");
        }
        // Past this check jsonObject is known to be non-null, which the branches below rely on
        // when they read fields without a null test.
        if (ACTION_RESULT_TYPE == null || "".equals(ACTION_RESULT_TYPE)) {
            return;
        }

        if (ACTION_RESULT_TYPE.equals("ON_SET_VIDEOURI_RESULT")) {
            // Drops every queued poll, seek retry and duration check from the previous video
            // before polling starts again for the new URI.
            resetHandler();
            a.a(TAG, "ON_SET_VIDEOURI_RESULT ....");

            // c_3 is what keeps the REQUEST_PLAYER_STATUS loop running; b_3 is set back to false
            // so the next PLAYING state starts the position poll again.
            playerStatus.a_5 = true;
            playerStatus.c_3 = true;
            playerStatus.b_3 = false;

            passBackUrl = null;
            passDuration = 0;
            isNotifyPlayStart = false;
            isNofityPosStart = false;
            isNewVideoStart = false;
            isRectifyDuration = false;

            playerStatus.b = 0;


            if (virtualControllerManager.getDlnaScene() != null) {
                virtualControllerManager.getDlnaScene().start();
            }

            // removeMessages before sending keeps a single transport-info loop alive instead of
            // stacking a second one.
            if (handler != null) {
                handler.removeMessages(REQUEST_PLAYER_STATUS);
                handler.sendEmptyMessage(REQUEST_PLAYER_STATUS);
            }
        } else if (ACTION_RESULT_TYPE.equals("ON_SET_VOLUME_RESULT")) {
        } else if (ACTION_RESULT_TYPE.equals("ON_MUTE_RESULT")) {
        } else if (ACTION_RESULT_TYPE.equals("ON_PLAY_RESULT")) {
        } else if (ACTION_RESULT_TYPE.equals("ON_PAUSE_RESULT")) {
        } else if (ACTION_RESULT_TYPE.equals("ON_SEEK_RESULT")) {
        } else if (ACTION_RESULT_TYPE.equals("ON_STOP_RESULT")) {
            a.b(TAG, "kkll  &&&&&&&&&&&&&&&&&&&&&&&&&&&&&  onStopResult");

            String showId = virtualControllerManager.getLastShowId();
            String videoId = virtualControllerManager.getLastVideoId();

            virtualControllerManager.notifyUpdateDlnaStopPlay(showId, videoId);

            Bundle b = new Bundle();
            b.putString("data", showId);
            com.youku.tv.assistant.application.a.a_5().a().a("ACTION_PLAY_RECORDED", 1048580, b);

            // Resetting playerStatus.b and e_2 after a stop means later position replies are
            // ignored until a media-info reply marks the receiver started again.
            playerStatus.b = 0;
            playerStatus.e_2 = false;
            passDuration = 0;
            passBackUrl = null;
        } else if (ACTION_RESULT_TYPE.equals("ON_GET_POSITIONINFO")) {
            String state = "";
            if (playerStatus.b_5 != null) {
                state = playerStatus.b_5;
            }
            if ("PLAYING".equals(state)) {
                // jsonObject cannot be null here because the action type was read from it.
                int pPostion = jsonObject.getIntValue("ACTION_RESULT_GET_POSITION");
                a.a(TAG, "ON_GET_POSITIONINFO pos=" + pPostion + " , playerStatus.maxPos=" + playerStatus.b + " , playerStatus.duration=" + playerStatus.c + " , playerStatus.isStartReceiver=" + playerStatus.e_2);
                if (playerStatus.e_2) {

                    // playerStatus.b only rises, and only to positions within playerStatus.c; for
                    // example, with b=100 and c=3600, a reply of 250 sets b to 250, while 4000 or
                    // 90 leaves it at 100.
                    if (pPostion > playerStatus.b && pPostion <= playerStatus.c) {
                        playerStatus.b = pPostion;
                    }

                    // These checks run only once media info has marked a new video as started.
                    if (isNewVideoStart) {
                        if (isNofityPosStart == false) {
                            isNofityPosStart = true;
                            virtualControllerManager.setLastVideoId(virtualControllerManager.getVideoId());
                            virtualControllerManager.setLastShowId(virtualControllerManager.getShowId());
                            virtualControllerManager.notifyUpdateDlnaStartPlay(virtualControllerManager.getShowId(), virtualControllerManager.getVideoId());
                            playerStatus.f_2 = true;
                            if (handler != null && isRectifyDuration == false) {
                                // The delayed duration check is queued at most once per video
                                // because isRectifyDuration stays true until the next set-URI
                                // result.
                                handler.sendEmptyMessageDelayed(TRY_TO_RECTIFY_DURATION, 30 * 1000); // 30秒后校验
                                isRectifyDuration = true;
                            }
                        }
                        // 同步进度
                        if (playerStatus.d_2 && playerStatus.f > 0 && playerStatus.f < playerStatus.c) {
                            // d_2 allows this immediate seek only once, and only when the target
                            // playerStatus.f is strictly between 0 and playerStatus.c.
                            virtualControllerManager.getDlnaScene().seek(playerStatus.f);
                            playerStatus.d_2 = false;
                        }
                        // The hasMessages check keeps at most one delayed seek retry queued at a
                        // time, and it is queued before the check below returns.
                        if (handler.hasMessages(TRY_TO_SEEK_AGAIN) == false && playerStatus.f > 0 && playerStatus.f < passDuration) {   // post a lazy seek
                            Message message = handler.obtainMessage();
                            message.what = TRY_TO_SEEK_AGAIN;
                            handler.sendMessageDelayed(message, 1200); // 1.2秒后再次尝试seek
                        }

                        // Example: target f=600 and reported position 5 differ by 595, so the
                        // method returns before playerStatus.a is updated, and the pre-seek
                        // position is not saved; playerStatus.b was already updated above.
                        if (playerStatus.f > 0 && Math.abs(playerStatus.f - pPostion) >= 30) { // seek 没有生效，返回等待再次seek成功
                            a.a(TAG, "ON_GET_POSITIONINFO , no seek , will return");
                            return;
                        }
                    }

                    // Position 0 or a value past playerStatus.c never overwrites playerStatus.a.
                    if (pPostion > 0 && pPostion <= playerStatus.c && isNewVideoStart) {
                        int oldPos = playerStatus.a;
                        playerStatus.a = pPostion;
                        // The notify and save run only when the position actually changed, so
                        // repeated identical replies do not save the record again.
                        if (oldPos != playerStatus.a) {
                            virtualControllerManager.notifyUpdatePosition();
                            virtualControllerManager.saveOrUpdatePlayRecord(false);
                        }
                    }
                }
            }
        } else if (ACTION_RESULT_TYPE.equals("ON_GET_MEDIAINFO")) {
            String pBackUrl = jsonObject.getString("ACTION_RESULT_GET_MEDIAURL");
            int pDuration = jsonObject.getIntValue("ACTION_RESULT_GET_MEDIADURATION");
            a.b(TAG, "ON_GET_MEDIAINFO , playerStatus.curUrl=" + playerStatus.a_3 + " , pBackUrl=" + pBackUrl);
            boolean isStartReceiver = false;
            // First way to start: the renderer reports the same URL as playerStatus.a_3.
            if (pBackUrl != null && pBackUrl.equals(playerStatus.a_3)) { // 一个信号
                passBackUrl = playerStatus.a_3;
                isStartReceiver = true;
            }

            a.b(TAG, "ON_GET_MEDIAINFO , playerStatus.duration=" + playerStatus.c + " , pDuration=" + pDuration);
            // Second way: a positive duration that differs from playerStatus.c, which also
            // corrects c, for example when the 30-second rectify check brings back a new value.
            if (playerStatus.c != pDuration && pDuration > 0) { // 又一个信号
                passDuration = pDuration;
                playerStatus.c = pDuration;
                virtualControllerManager.notifyUpdateDuration();
                isStartReceiver = true;
            }

            // A zero duration marks that the renderer is between videos, which arms the third way
            // below.
            if (pDuration == 0) {
                tmpIsNewStart = true;
            }

            // Third way: after a zero-duration report, the same nonzero duration seen again counts
            // as a restart, even though it equals the stored playerStatus.c.
            if (playerStatus.c == pDuration && pDuration != 0 && tmpIsNewStart && isStartReceiver == false) { // 重新开始播放一个视频
                tmpIsNewStart = false;
                passDuration = pDuration;
                playerStatus.c = pDuration;
                virtualControllerManager.notifyUpdateDuration();
                isStartReceiver = true;
            }

            if (isStartReceiver) {
                playerStatus.e_2 = true;
                // startReceiver
                int newpDuration = jsonObject.getIntValue("ACTION_RESULT_GET_MEDIADURATION");
                isNewVideoStart = true;
                // isNotifyPlayStart limits the start notification, volume request and record save
                // to the first accepted reply for this video.
                if (isNotifyPlayStart == false) {   //  更换视频
                    isNotifyPlayStart = true;
                    virtualControllerManager.setLastVideoId(virtualControllerManager.getVideoId());
                    virtualControllerManager.setLastShowId(virtualControllerManager.getShowId());

                    playerStatus.f_2 = true;
                    playerStatus.c = newpDuration;

                    // 获取音量
                    virtualControllerManager.getDlnaScene().getVolume();

                    virtualControllerManager.notifyUpdateDuration();
                    virtualControllerManager.notifyUpdateDlnaStartPlay(virtualControllerManager.getShowId(), virtualControllerManager.getVideoId());
                    virtualControllerManager.saveOrUpdatePlayRecord(true);
                }
            }

        } else if (ACTION_RESULT_TYPE.equals("ON_GET_TRANSPORTINFO")) {
            String lastStatus = playerStatus.b_5;
            String curStatus = jsonObject.getString("ACTION_RESULT_GET_STATE");
            playerStatus.b_5 = curStatus;
            a.b(TAG, "ON_GET_TRANSPORTINFO , status : " + curStatus + ",lastStatus = " + lastStatus + " , isStartReceiver = " + playerStatus.e_2);

            // The position poll starts only once per set-URI, when c_3 is set and b_3 is still
            // false; removeMessages keeps it a single loop.
            if ("PLAYING".equals(playerStatus.b_5)) {
                if (playerStatus.b_3 == false && playerStatus.c_3) {
                    playerStatus.b_3 = true;
                    if (handler != null) {
                        handler.removeMessages(REQUEST_PLAYER_POSITION_STATUS);
                        handler.sendEmptyMessage(REQUEST_PLAYER_POSITION_STATUS);
                    }
                }

                if (passBackUrl == null && passDuration == 0) { // 尚未取得地址和时长时才请求媒体信息
                    virtualControllerManager.getDlnaScene().getMediaInfo();
                }
            }

            // Until a media-info reply sets e_2, state changes are stored but trigger no
            // notifications or saves.
            if (playerStatus.e_2 == false) { // 未启动
                return;
            }

            if ("PLAYING".equals(playerStatus.b_5)) { // 播放状态

                // Notifications and saves happen only on a change of state; an empty previous
                // state means no play/pause notice, but the record is still saved.
                if (playerStatus.b_5.equals(lastStatus) == false) {
                    if (lastStatus.equals("") == false) {
                        virtualControllerManager.notifyUpdatePlayOrPause();
                    }
                    virtualControllerManager.saveOrUpdatePlayRecord(true);
                }

            } else if ("PAUSED_PLAYBACK".equals(playerStatus.b_5)) { // 暂停状态

                if (playerStatus.b_5.equals(lastStatus) == false) {
                    if (lastStatus.equals("") == false) {
                        virtualControllerManager.notifyUpdatePlayOrPause();
                    }
                    virtualControllerManager.saveOrUpdatePlayRecord(true);
                }

            } else if ("NO_MEDIA_PRESENT".equals(playerStatus.b_5)) {  // 中止

            } else if ("STOPPED".equals(playerStatus.b_5)) {   // 停止

                if (playerStatus.b_5.equals(lastStatus) == false) {

                    a.b(TAG, "kkll stop stop  inner ...... saveOrUpdatePlayRecord");

                    String showId = virtualControllerManager.getLastShowId();
                    String videoId = virtualControllerManager.getLastVideoId();

                    virtualControllerManager.notifyUpdateDlnaStopPlay(showId, videoId);

                    Bundle b = new Bundle();
                    b.putString("data", showId);
                    com.youku.tv.assistant.application.a.a_5().a().a("ACTION_PLAY_RECORDED", 1048580, b);

                    // Reaching 96% counts as finished; example: with c=1000 the limit is 960.0, so
                    // b=970 calls playNext and b=900 does not.
                    if (playerStatus.b >= playerStatus.c * 0.96) {
                        a.d(TAG, " playNext.... playNext .... playNext ....");
                        virtualControllerManager.playNext();
                    }
                    playerStatus.b = 0;
                }

                // These are cleared on every STOPPED reply, so the next PLAYING state requests
                // media info again and must be accepted before the receiver counts as started.
                playerStatus.e_2 = false;
                passDuration = 0;
                passBackUrl = null;

            } else if ("TRANSITIONING".equals(playerStatus.b_5)) {     // 转换中

                if (playerStatus.b_5.equals(lastStatus) == false) {
                }

                // TRANSITIONING clears the same state as STOPPED but sends no stop notice and
                // never moves to the next video.
                playerStatus.e_2 = false;
                passDuration = 0;
                passBackUrl = null;
            }


        } else if (ACTION_RESULT_TYPE.equals("ON_GET_VOLUME_RESULT")) {
            String strVolume = jsonObject.getString("ACTION_RESULT_GET_VOLUME");
            AudioManager am = (AudioManager) com.youku.tv.assistant.application.a.a_5().getSystemService(Context.AUDIO_SERVICE);
            int nMaxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

            int inVolume = Integer.parseInt(strVolume);
            // Integer math scales a 0–100 remote volume to the local music stream range; for
            // example, a maximum of 15 and a remote value of 60 give 15*60/100 = 9.
            playerStatus.d = nMaxVolume * inVolume / 100;
            a.a(TAG, "getVolumeCallBack success strVolume = " + strVolume + " , playerStatus.volume = " + playerStatus.d);
        }

    }

    private void resetHandler() {
        if (handler != null) {
            // A null token removes every pending message and callback on this handler.
            handler.removeCallbacksAndMessages(null);
        }
        // A fresh handler on the current looper replaces the cleared one; messages already being
        // handled are not affected.
        handler = new Handler(Looper.myLooper(), this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (virtualControllerManager == null || playerStatus == null) {
            // Returning true marks every message as handled, including ones dropped here.
            return true;
        }
        if (msg.what == REQUEST_PLAYER_STATUS) {
            // The loop sends one request and reschedules itself every second, and it stops on its
            // own once c_3 is false or no DLNA scene is available.
            if (playerStatus.c_3 && virtualControllerManager.getDlnaScene() != null) {
                virtualControllerManager.getDlnaScene().getTransportInfo();
                if (handler != null) {
                    handler.sendEmptyMessageDelayed(REQUEST_PLAYER_STATUS, 1000); // 1秒获取TransportInfo
                }
            }

        } else if (msg.what == REQUEST_PLAYER_POSITION_STATUS) {
            // Same self-rescheduling pattern, controlled by b_3, which set-URI clears and the
            // first PLAYING state sets.
            if (playerStatus.b_3 && virtualControllerManager.getDlnaScene() != null) {
                virtualControllerManager.getDlnaScene().getPositionInfo();

                if (handler != null) {
                    handler.sendEmptyMessageDelayed(REQUEST_PLAYER_POSITION_STATUS, 1000); // 1秒获取getPositionInfo
                }
            }
        } else if (msg.what == TRY_TO_SEEK_AGAIN) {


            final String state = playerStatus.b_5;
            if (state != null && state.equals("PLAYING")) {
                a.a(TAG, "TRY_TO_SEEK_AGAIN seekToPosition :  " + playerStatus.f);
                if (virtualControllerManager.getDlnaScene() != null) {
                    // The retry seeks only if playerStatus.a is still 30 or more seconds from the
                    // target, for example target 600 and position 580 skips the seek.
                    if (Math.abs(playerStatus.f - playerStatus.a) >= 30) { // 还是没有seek成功
                        virtualControllerManager.getDlnaScene().seek(playerStatus.f);
                    }
                }
                // Clearing f ends all seek syncing for this target, but only when the state was
                // PLAYING; in any other state f stays set.
                playerStatus.f = 0;
            }
        } else if (msg.what == TRY_TO_RECTIFY_DURATION) {
            if (virtualControllerManager.getDlnaScene() != null) {
                // The reply goes through the ON_GET_MEDIAINFO branch, where a changed positive
                // duration updates playerStatus.c.
                virtualControllerManager.getDlnaScene().getMediaInfo(); // 重新获取媒体时长
            }
        }

        return true;
    }
}
