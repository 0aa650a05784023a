/*
 * Callbacks that GesturePath.performGesture fires for recognised gestures, passing the start and
 * end motion events. onGestureMenu takes no events, and performGesture calls none of
 * onGestureHome, onGestureKey or onGestureCallback.
 */
package com.youku.multiscreen.mobile.gesture;

import android.view.MotionEvent;

public abstract interface OnGestureDetectedListener
{
  public abstract void onGestureBack(MotionEvent fromEvent, MotionEvent toEvent);
  
  public abstract void onGestureCallback();
  
  public abstract void onGestureDown(MotionEvent fromEvent, MotionEvent toEvent);
  
  public abstract void onGestureHome();
  
  public abstract void onGestureKey(int keyCode);
  
  public abstract void onGestureLeft(MotionEvent fromEvent, MotionEvent toEvent);
  
  public abstract void onGestureMenu();
  
  public abstract void onGestureOK(MotionEvent fromEvent, MotionEvent toEvent);
  
  public abstract void onGestureRight(MotionEvent fromEvent, MotionEvent toEvent);
  
  public abstract void onGestureUp(MotionEvent fromEvent, MotionEvent toEvent);
}
