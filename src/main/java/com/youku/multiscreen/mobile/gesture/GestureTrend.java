/*
 * Lists the directions a gesture point's move can take, with UNKNOWN before one is set.
 */
package com.youku.multiscreen.mobile.gesture;

/**
 * The direction in which a gesture moves at one of its points, against the point before it.
 */
public enum GestureTrend {
  UNKNOWN, LEFT_UP, LEFT_DOWN, RIGHT_DOWN, RIGHT_UP, RIGHT
}
