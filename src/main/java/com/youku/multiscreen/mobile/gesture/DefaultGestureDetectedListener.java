/*
 * A no-op gesture listener. Each gesture method, including the swipes with their two motion
 * events, home, menu and key codes, forwards to onGestureCallback, which does nothing. A subclass
 * can override just that hook to react to any gesture, or single methods for specific ones.
 */
package com.youku.multiscreen.mobile.gesture;

import android.view.MotionEvent;

public class DefaultGestureDetectedListener implements OnGestureDetectedListener {

    @Override
    public void onGestureLeft(MotionEvent event1, MotionEvent event2) {

        onGestureCallback();
    }

    @Override
    public void onGestureRight(MotionEvent event1, MotionEvent event2) {

        onGestureCallback();
    }

    @Override
    public void onGestureUp(MotionEvent event1, MotionEvent event2) {

        onGestureCallback();
    }

    @Override
    public void onGestureDown(MotionEvent event1, MotionEvent event2) {

        onGestureCallback();
    }

    @Override
    public void onGestureBack(MotionEvent event1, MotionEvent event2) {

        onGestureCallback();
    }

    @Override
    public void onGestureOK(MotionEvent event1, MotionEvent event2) {

        onGestureCallback();
    }

    /**
     * This empty hook is reached from every other method here. Overriding it observes each gesture
     * but not its events or key code.
     */
    @Override
    public void onGestureCallback() {

    }

    @Override
    public void onGestureHome() {
        onGestureCallback();
    }

    @Override
    public void onGestureMenu() {

        onGestureCallback();
    }

    @Override
    public void onGestureKey(int keyCode) {
        onGestureCallback();
    }
}
