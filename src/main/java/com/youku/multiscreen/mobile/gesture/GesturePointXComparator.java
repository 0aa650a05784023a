/*
 * Orders gesture points by ascending X, with equal X comparing as equal; GesturePath uses it to
 * find extreme inflections.
 */
package com.youku.multiscreen.mobile.gesture;

import java.util.Comparator;

public final class GesturePointXComparator
  implements Comparator<GesturePoint>
{
  public int compare(GesturePoint first, GesturePoint second)
  {
    if (second.getX() > first.getX()) {
      return -1;
    }
    if (second.getX() == first.getX()) {
      return 0;
    }
    return 1;
  }
}
