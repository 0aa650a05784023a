/*
 * Builds a lock-screen control panel from VirtualControllerManager's current play info and turns
 * each button tap into a broadcast for whatever handles play control.
 */
package com.youku.tv.assistant.ui.activitys.lockscreen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.youku.smart.assistant.R;
import com.youku.tv.assistant.manager.VirtualControllerManager;

/**
 * Shown over the lock screen while a video plays on the TV: the title that plays, and play/pause,
 * previous and next, which send the same actions as the play-control notification's buttons.
 */
public class LockScreenActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SHOW_WHEN_LOCKED lets this window show over the keyguard without the phone being
        // unlocked.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.activity_lock_screen);
        // The title is read once, at creation. With no play info the title view gets null and
        // shows nothing, and it does not follow later changes.
        VirtualControllerManager.PlayInfo playInfo = VirtualControllerManager.getInstance().getPlayInfo();
        ((TextView) findViewById(R.id.lock_screen_title)).setText(playInfo == null ? null : playInfo.videoTitle);
        findViewById(R.id.lock_screen_pre).setOnClickListener(this);
        findViewById(R.id.lock_screen_play_or_pause).setOnClickListener(this);
        findViewById(R.id.lock_screen_next).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.lock_screen_pre) {
            // Context.sendBroadcast goes through the system, so these actions reach receivers
            // registered on a Context, not those on the in-process event bus.
            sendBroadcast(new Intent("ACTION_PLAY_PRE"));
        } else if (v.getId() == R.id.lock_screen_next) {
            sendBroadcast(new Intent("ACTION_PLAY_NEXT"));
        } else {
            // Only three views get this listener, so this fallback branch serves the play/pause
            // button.
            sendBroadcast(new Intent("ACTION_PLAY_PLAY_OR_PAUSE"));
        }
    }
}
