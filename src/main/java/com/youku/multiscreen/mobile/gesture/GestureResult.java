/*
 * Classifications of a gesture; UNDEFINED means no pattern matched.
 */
package com.youku.multiscreen.mobile.gesture;

public enum GestureResult
{
  LEFT,  UP,  RIGHT,  DOWN,  SINGLE_CLICK,  BACK,  MENU,  UNDEFINED;
  
  private GestureResult() {}
}
