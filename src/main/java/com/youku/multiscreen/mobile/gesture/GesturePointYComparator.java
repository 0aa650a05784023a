/*
 * Orders gesture points by ascending Y, with equal Y comparing as equal; GesturePath uses it to
 * find extreme inflections.
 */
package com.youku.multiscreen.mobile.gesture;

import java.util.Comparator;

public final class GesturePointYComparator
  implements Comparator<GesturePoint>
{
  public int compare(GesturePoint first, GesturePoint second)
  {
    if (second.getY() > first.getY()) {
      return -1;
    }
    if (second.getY() == first.getY()) {
      return 0;
    }
    return 1;
  }
}
