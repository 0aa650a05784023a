/*
 * Turns system intents and notification-button intents into playback commands, and keeps the
 * play-control notification in step with playback. The constructor registers this object with the
 * app broadcast manager for ACTION_NOTIFY_PLAY_VIRTUAL_CONTROLLER. Those internal events arrive in
 * the three-argument onReceive and go to handleUiAction. The Intent-based onReceive handles
 * several cases: screen-off shows a lock-screen activity during playback, and the other actions
 * launch the app or call next, previous or play/pause on the VirtualControllerManager singleton.
 */
package com.youku.tv.assistant.receivers;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.youku.tv.assistant.application.AppContext2;
import com.youku.tv.assistant.common.logger.FileLogger;
import com.youku.tv.assistant.core.broadcast.BroadcastManager;
import com.youku.tv.assistant.manager.DeviceConnectionManager;
import com.youku.tv.assistant.manager.VirtualControllerManager;
import com.youku.tv.assistant.ui.activitys.lockscreen.LockScreenActivity;
import com.youku.tv.assistant.ui.notifications.PlayControlNotification;

public class QuickControlBroadcastReceiver extends BroadcastReceiver implements BroadcastManager.BroadcastCallback{

    private PlayControlNotification notifications = null;

    /**
     * Every construction registers one more internal receiver, so each new instance adds another
     * registration with the broadcast manager.
     */
    public QuickControlBroadcastReceiver() {
        registerPlayReceiver();
    }
    private BroadcastManager getBroadcastManager(){
        return AppContext2.getInstance().getBroadcastManager();
    }
    private void registerPlayReceiver(){
        BroadcastReceiver broadcastReceiver = getBroadcastManager().createReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_NOTIFY_PLAY_VIRTUAL_CONTROLLER");
        getBroadcastManager().register(broadcastReceiver, filter);
    }

    private void handleUiAction(String action){
        // The notification is created on the first UI action, whatever that action is, and reused
        // afterwards so that every update targets the same object.
        if (notifications == null){
            notifications = new PlayControlNotification();
        }
        if ("ui_play_or_pause".equals(action)){
            notifications.updatePlayPauseIcon();
            notifications.show();
        }else if ("ui_dlna_start_play".equals(action)){
            notifications.show();
        }else if ("ui_dlna_stop_play".equals(action)){
            notifications.cancel2();
        }else if ("ui_no_play_next".equals(action)){
        }else if ("ui_no_play_pre".equals(action)){
        }
    }

    private void launchApp() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a non-activity
        // context. RESET_TASK_IF_NEEDED lets an existing task of that app be brought forward.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // The explicit package/class component targets that launcher activity directly instead of
        // resolving MAIN/LAUNCHER across all apps.
        intent.setComponent(ComponentName.unflattenFromString("com.youku.smart.assistant/com.youku.tv.assistant.ui.activitys.LauncherActivity"));
        AppContext2.getInstance().startActivity(intent);
    }

    private void playNextVideo() {
        VirtualControllerManager.getInstance().playNext();
    }


    private void playPreVideo() {
        VirtualControllerManager.getInstance().playPreVideo();
    }


    private void togglePlayPause() {
        VirtualControllerManager virtualControllerManager = VirtualControllerManager.getInstance();
        // The paused state is checked first, so a paused player resumes. If the player is neither
        // paused nor playing, the toggle does nothing.
        if (virtualControllerManager.isPause()) {
            virtualControllerManager.playOrStart();
        } else if (virtualControllerManager.isPlaying()) {
            virtualControllerManager.pause();
        }
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with no intent or an empty action are logged and dropped, so the action
        // comparisons below never see a null.
        if(intent == null || TextUtils.isEmpty(intent.getAction())){
            FileLogger.error("QuickControlBroadcastReceiver", "onReceive intent or action is empty!");
            return;
        }
        String action = intent.getAction();
        FileLogger.debug("QuickControlBroadcastReceiver", "action : " + action);
        if (Intent.ACTION_SCREEN_OFF.equals(action)){
            DeviceConnectionManager dcm = DeviceConnectionManager.getInstance();
            // The lock screen is shown only when a device is connected and playback is either
            // playing or paused.
            if(dcm.getConnectedDevice()==null) return;
            if(!(VirtualControllerManager.getInstance().isPlaying() || VirtualControllerManager.getInstance().isPause())) {
                return;
            }
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            int callState = tm.getCallState();
            FileLogger.debug("QuickControlBroadcastReceiver", "action : " + action + " , callState : " + callState);
            // The activity is launched only in CALL_STATE_IDLE, so it does not open while a call
            // is ringing or in progress.
            if (callState == TelephonyManager.CALL_STATE_IDLE){
                Intent lockIntent = new Intent(context, LockScreenActivity.class);
                // A receiver's context is not an activity, so NEW_TASK is needed to start the lock
                // screen from it.
                lockIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(lockIntent);
            }
        } else if (Intent.ACTION_SCREEN_ON.equals(action)) {

        }else if("ACTION_START_APP".equals(action)){
            launchApp();
        } else if("ACTION_PLAY_NEXT".equals(action)){
            playNextVideo();
        } else if("ACTION_PLAY_PLAY_OR_PAUSE".equals(action)){
            togglePlayPause();
        }else if("ACTION_PLAY_PRE".equals(action)){
            playPreVideo();
        }
    }

    @Override
    public void onReceive(String action, int flag, Bundle data) {
        FileLogger.debug("QuickControlBroadcastReceiver", "inner action : " + action);
        // The UI action comes from the "flag" string extra. If that key is missing, handleUiAction
        // gets null: no branch matches, but the notification is still created.
        if (action.equals("ACTION_NOTIFY_PLAY_VIRTUAL_CONTROLLER") && data != null){
            String uiAction = data.getString("flag");
            handleUiAction(uiAction);
        }
    }
}
