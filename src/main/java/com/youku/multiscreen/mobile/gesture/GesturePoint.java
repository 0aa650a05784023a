/*
 * Holds one gesture point: fixed coordinates plus a mutable trend, which stays UNKNOWN until the
 * path classifies the move that reached the point.
 */
package com.youku.multiscreen.mobile.gesture;

/**
 * One touch point of a gesture path, with the trend of the move that reached it.
 */
public final class GesturePoint {

  private final float x;
  private final float y;
  /**
   * Mutable so the trend can be set after the point is created, once the previous point is known.
   */
  private GestureTrend gestureTrend = GestureTrend.UNKNOWN;

  private GesturePoint(float x, float y) {
    this.x = x;
    this.y = y;
  }

  public static GesturePoint newInstance(float x, float y) {
    return new GesturePoint(x, y);
  }

  /** A scroll step's point; the path measures its own distances from the points. */
  public static GesturePoint newInstance(float x, float y, float distanceX, float distanceY) {
    return new GesturePoint(x, y);
  }

  public float getX() {
    return x;
  }

  public float getY() {
    return y;
  }

  public GestureTrend getGestureTrend() {
    return gestureTrend;
  }

  public void setGestureTrend(GestureTrend gestureTrend) {
    this.gestureTrend = gestureTrend;
  }
}
