/*
 * Collects the touch points of one gesture and turns them into a remote-control command. Each add
 * labels the new point with its direction relative to the previous point and records an inflection
 * point whenever that direction changes. clear or clearAndAddFirst must start each new gesture so
 * that this tracking begins fresh. getGestureResult rejects paths with too many turns, then tests
 * for the back shape, and otherwise classifies by the net offset between two motion events and the
 * turn angle at the first inflection. performGesture sends the result to an optional listener and
 * to the remote control, and reports some actions to statistics.
 */
package com.youku.multiscreen.mobile.gesture;

import android.content.Context;
import android.view.MotionEvent;

import com.youku.multiscreensdk.client.engine.scenemodule.remotecontroller.RemoteControllerClientScene;
import com.youku.multiscreensdk.common.scene.remotectrl.IRemoteControl;
import com.youku.multiscreensdk.common.statistics.EventType;
import com.youku.multiscreensdk.common.statistics.StatisManager;
import com.youku.multiscreensdk.common.utils.log.LogManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GesturePath
  extends ArrayList<GesturePoint>
{
  private static final int MAX_INFLECTION_POINTS = 5;
  private static final int MAX_INFLECTION_POINTS_SIMPLE_GESTURE = 2;
  private static final float MIN_COMPLEX_GESTURE_DISTANCE_X = 100.0F;
  private static final float MIN_COMPLEX_GESTURE_DISTANCE_Y = 100.0F;
  private static final long MIN_GESTURE_TIME = 500L;
  /**
   * Measured in degrees: a straight path approaches 180, so values above this count as nearly
   * straight.
   */
  private static final float MIN_SIMPLE_GESTURE_ANGLE = 145.0F;
  private static final float MIN_SIMPLE_GESTURE_DISTANCE = 60.0F;
  private static final boolean MODE_RIGHT_HAND = true;
  private static final float SINGLE_CLICK_RANGE = 10.0F;
  private static final String TAG = "GesturePath";
  private static final long serialVersionUID = 4406843456185812119L;
  private GesturePoint endPoint;
  /**
   * Filled by checkInflectionPoints in arrival order; only clear empties it.
   */
  private List<GesturePoint> inflectionPoints = new ArrayList<GesturePoint>(8);
  RemoteControllerClientScene scene;
  private Context mContext;
  private IRemoteControl mRemoteControl = null;
  /**
   * Holds the last point passed through add and serves as the reference for the next point's
   * trend; it is null at the start of each gesture.
   */
  private GesturePoint previousPoint;
  private GesturePoint startPoint;
  
  /**
   * Private, so instances come only from newInstance.
   */
  private GesturePath(Context context, IRemoteControl remoteController)
  {
    this.mContext = context;
    this.mRemoteControl = remoteController;
  }
  
  public IRemoteControl getRemoteController()
  {
    return this.mRemoteControl;
  }
  
  public static GesturePath newInstance(Context context, IRemoteControl remoteController)
  {
    return new GesturePath(context, remoteController);
  }
  
  public GesturePoint getStartPoint()
  {
    // Lazily caches the first point and returns null while the path is empty.
    if ((this.startPoint == null) && (!isEmpty())) {
      this.startPoint = get(0);
    }
    return this.startPoint;
  }
  
  public GesturePoint getEndPoint()
  {
    // Caches whichever point is last at the first call, so later adds do not change the end point
    // until clear resets the cache.
    if ((this.endPoint == null) && (!isEmpty())) {
      this.endPoint = get(-1 + size());
    }
    return this.endPoint;
  }
  
  public List<GesturePoint> getInflectionPoints()
  {
    return this.inflectionPoints;
  }
  
  public GesturePoint getInflectionPointFirst()
  {
    return this.inflectionPoints.size() > 0 ? this.inflectionPoints.get(0) : null;
  }
  
  public GesturePoint getInflectionPointLast()
  {
    return this.inflectionPoints.size() > 0 ? this.inflectionPoints.get(-1 + this.inflectionPoints.size()) : null;
  }
  
  /**
   * This method and the three below return the inflection point with the extreme coordinate, or
   * null when no turn has been recorded.
   */
  public GesturePoint getInflectionPointMinX()
  {
    return this.inflectionPoints.size() > 0 ? Collections.min(this.inflectionPoints, new GesturePointXComparator()) : null;
  }
  
  public GesturePoint getInflectionPointMaxX()
  {
    return this.inflectionPoints.size() > 0 ? Collections.max(this.inflectionPoints, new GesturePointXComparator()) : null;
  }
  
  public GesturePoint getInflectionPointMinY()
  {
    return this.inflectionPoints.size() > 0 ? Collections.min(this.inflectionPoints, new GesturePointYComparator()) : null;
  }
  
  public GesturePoint getInflectionPointMaxY()
  {
    return this.inflectionPoints.size() > 0 ? Collections.max(this.inflectionPoints, new GesturePointYComparator()) : null;
  }
  
  /**
   * Appends without any trend check and returns the field's own list, so callers can modify it.
   */
  public List<GesturePoint> addInflectionPoint(GesturePoint gesturePoint)
  {
    this.inflectionPoints.add(gesturePoint);
    return this.inflectionPoints;
  }
  
  // Assigns a movement trend to the point and records it as an inflection point when the trend changes.
  private void checkInflectionPoints(GesturePoint currentPoint)
  {
    if (this.previousPoint != null)
    {
      LogManager.d(TAG, "---> currentX = " + currentPoint.getX() + " previousX = " + this.previousPoint.getX() + "--- currentY = " + currentPoint.getY() + " previousY = " + this.previousPoint.getY());
      // Screen Y grows downward, so "up" means Y did not increase. Ties go to the earliest
      // matching branch: a move straight right (larger X, equal Y) fails the first two tests and
      // becomes RIGHT_DOWN, and a repeated identical point becomes LEFT_UP.
      if ((currentPoint.getX() <= this.previousPoint.getX()) && (currentPoint.getY() <= this.previousPoint.getY())) {
        currentPoint.setGestureTrend(GestureTrend.LEFT_UP);
      } else if ((currentPoint.getX() <= this.previousPoint.getX()) && (currentPoint.getY() >= this.previousPoint.getY())) {
        currentPoint.setGestureTrend(GestureTrend.LEFT_DOWN);
      } else if ((currentPoint.getX() >= this.previousPoint.getX()) && (currentPoint.getY() >= this.previousPoint.getY())) {
        currentPoint.setGestureTrend(GestureTrend.RIGHT_DOWN);
      } else if ((currentPoint.getX() >= this.previousPoint.getX()) && (currentPoint.getY() <= this.previousPoint.getY())) {
        currentPoint.setGestureTrend(GestureTrend.RIGHT_UP);
      } else if (currentPoint.getX() >= this.previousPoint.getX()) {
        currentPoint.setGestureTrend(GestureTrend.RIGHT);
      }
      // The first point has no predecessor, so it takes the second point's trend. Because
      // previousPoint is that same first point, the test below then sees equal trends, so the
      // second point is never recorded as an inflection.
      if (indexOf(currentPoint) == 1) {
        getStartPoint().setGestureTrend(currentPoint.getGestureTrend());
      }
      // A point counts as an inflection only when the previous trend is known and differs from its
      // own.
      if ((!this.previousPoint.getGestureTrend().equals(GestureTrend.UNKNOWN)) && (!this.previousPoint.getGestureTrend().equals(currentPoint.getGestureTrend()))) {
        this.inflectionPoints.add(currentPoint);
      }
    }
    // This is set even for the first point so that the next add has a reference.
    this.previousPoint = currentPoint;
  }
  
  public boolean isGestureBack()
  {
    boolean isBack = false;
    // A back gesture needs at least one turn and at most five.
    if ((this.inflectionPoints.size() > 0) && (this.inflectionPoints.size() <= getMaxInflectionPoint()))
    {
      GesturePoint inflectionPoint = this.inflectionPoints.get(0);
      // The back shape starts moving left-down, ends moving right, down-right or up-right, has its
      // first inflection more than 100 units horizontally from both start and end, and turns by
      // less than 145 degrees there. The getStartPoint() and getEndPoint() calls early in this
      // condition fill the caches that the later direct reads of startPoint and endPoint rely on.
      // Example: start (300,100), inflection (150,250), end (300,400) gives horizontal gaps of 150
      // and 150 and a 90 degree angle.
      if ((GestureTrend.LEFT_DOWN.equals(getStartPoint().getGestureTrend())) && ((GestureTrend.RIGHT_DOWN.equals(getEndPoint().getGestureTrend())) || (GestureTrend.RIGHT_UP.equals(getEndPoint().getGestureTrend())) || (GestureTrend.RIGHT.equals(getEndPoint().getGestureTrend()))) && (Math.abs(this.startPoint.getX() - inflectionPoint.getX()) > getMinDistanceX()) && (Math.abs(this.endPoint.getX() - inflectionPoint.getX()) > getMinDistanceY()) && (getInflectionAngle(getStartPoint(), getInflectionPointFirst(), getEndPoint()) < getMinSimpleGestureAngle())) {
        isBack = true;
      }
    }
    return isBack;
  }
  
  public GestureResult getGestureResult(MotionEvent startEvent, MotionEvent endEvent, float velocityX, float velocityY)
  {
    LogManager.d(TAG, "getInflectionPoints = " + getInflectionPoints().size());
    // More than five turns is rejected before the back test, so scribbled paths never reach
    // classification.
    if (getInflectionPoints().size() > getMaxInflectionPoint()) {
      return GestureResult.UNDEFINED;
    }
    if (isGestureBack()) {
      return GestureResult.BACK;
    }
    return parseSimpleGesture(startEvent, endEvent);
  }
  
  private GestureResult parseSimpleGesture(MotionEvent startEvent, MotionEvent endEvent)
  {
    // The offsets come from the two motion events, not from the stored points; the path only feeds
    // the turn checks.
    float offsetX = endEvent.getX() - startEvent.getX();
    float offsetY = endEvent.getY() - startEvent.getY();
    // Moving more than 60 units on either axis makes a swipe candidate, and staying under 10 units
    // on both axes is a tap. Anything in between, for example offsets (30, 5), ends as UNDEFINED.
    if ((Math.abs(offsetX) > getMinSimpleGestureDistance()) || (Math.abs(offsetY) > getMinSimpleGestureDistance()))
    {
      // More than two turns rules out a swipe even when the displacement is large.
      if (ignoreSimpleGestures()) {
        return GestureResult.UNDEFINED;
      }
      if (noInflectionPoint()) {
        return getSimpleDirection(offsetX, offsetY);
      }
      double angle = getInflectionAngle(getStartPoint(), getInflectionPointFirst(), getEndPoint());
      LogManager.d(TAG, "angle = " + angle);
      // Above 145 degrees the path is nearly straight at its first turn and still reads as a
      // swipe; sharper turns fall through to UNDEFINED.
      if (angle > getMinSimpleGestureAngle()) {
        return getSimpleDirection(offsetX, offsetY);
      }
    }
    else if ((Math.abs(offsetX) < getSingleClickRange()) && (Math.abs(offsetY) < getSingleClickRange()))
    {
      return GestureResult.SINGLE_CLICK;
    }
    return GestureResult.UNDEFINED;
  }
  
  private GestureResult getSimpleDirection(float offsetX, float offsetY)
  {
    // The dominant axis wins. On a tie such as (-70, 70) the vertical branch decides, giving DOWN
    // because positive Y points down the screen.
    if (Math.abs(offsetX) > Math.abs(offsetY)) {
      return offsetX > 0.0F ? GestureResult.RIGHT : GestureResult.LEFT;
    }
    return offsetY > 0.0F ? GestureResult.DOWN : GestureResult.UP;
  }
  
  public void performGesture(EventType eventType, GestureResult gestureResult, OnGestureDetectedListener onGestureDetectedListener, String sourceFrom, MotionEvent fromEvent, MotionEvent toEvent)
  {
    // For each result the listener is notified before the remote key is sent, and either is
    // skipped when null. UNDEFINED reaches default and does nothing.
    switch (gestureResult)
    {
    case LEFT: 
      if (onGestureDetectedListener != null) {
        onGestureDetectedListener.onGestureLeft(fromEvent, toEvent);
      }
      if (this.mRemoteControl != null) {
        this.mRemoteControl.keyLeft();
      }
      break;
    case UP: 
      if (onGestureDetectedListener != null) {
        onGestureDetectedListener.onGestureUp(fromEvent, toEvent);
      }
      if (this.mRemoteControl != null) {
        this.mRemoteControl.keyUp();
      }
      break;
    case RIGHT: 
      if (onGestureDetectedListener != null) {
        onGestureDetectedListener.onGestureRight(fromEvent, toEvent);
      }
      if (this.mRemoteControl != null) {
        this.mRemoteControl.keyRight();
      }
      break;
    case DOWN: 
      if (onGestureDetectedListener != null) {
        onGestureDetectedListener.onGestureDown(fromEvent, toEvent);
      }
      if (this.mRemoteControl != null) {
        this.mRemoteControl.keyDown();
      }
      break;
    case SINGLE_CLICK: 
      if (onGestureDetectedListener != null) {
        onGestureDetectedListener.onGestureOK(fromEvent, toEvent);
      }
      if (this.mRemoteControl != null)
      {
        this.mRemoteControl.keyOK();
        // Confirm is reported only for gesture events, and only when a remote control exists.
        if (EventType.GESTURE.equals(eventType)) {
          StatisManager.getInstance().reportOperationLogForMobile(EventType.GESTURE.toString(), EventType.GESTURE_CONFIRM.toString(), sourceFrom);
        }
      }
      break;
    case BACK: 
      if (onGestureDetectedListener != null) {
        onGestureDetectedListener.onGestureBack(fromEvent, toEvent);
      }
      if (this.mRemoteControl != null)
      {
        this.mRemoteControl.keyBack();
        // Back is reported under whichever key or gesture category matches eventType; any other
        // event type still sends the key but makes no report.
        if (EventType.KEY.equals(eventType)) {
          StatisManager.getInstance().reportOperationLogForMobile(EventType.KEY.toString(), EventType.KEY_BACK.toString(), sourceFrom);
        } else if (EventType.GESTURE.equals(eventType)) {
          StatisManager.getInstance().reportOperationLogForMobile(EventType.GESTURE.toString(), EventType.GESTURE_BACK.toString(), sourceFrom);
        }
      }
      break;
    case MENU: 
      if (onGestureDetectedListener != null) {
        // The menu callback receives no motion events.
        onGestureDetectedListener.onGestureMenu();
      }
      if (this.mRemoteControl != null) {
        this.mRemoteControl.keyMenu();
      }
      break;
    default: 
      break;
    }
  }
  
  public void clear()
  {
    // Resetting previousPoint keeps the next gesture's first point from being compared with the
    // old last point. Resetting the start and end caches makes them recompute for the new points.
    super.clear();
    this.inflectionPoints.clear();
    this.startPoint = null;
    this.endPoint = null;
    this.previousPoint = null;
  }
  
  public boolean add(GesturePoint gesturePoint)
  {
    // Trend labelling and inflection tracking happen only for points added through this method.
    boolean success = super.add(gesturePoint);
    if (success) {
      checkInflectionPoints(gesturePoint);
    }
    return success;
  }
  
  public void clearAndAddFirst(GesturePoint gesturePoint)
  {
    // Starts a fresh gesture whose first point is the given one.
    clear();
    add(gesturePoint);
  }
  
  public String toString()
  {
    StringBuilder builder = new StringBuilder();
    // Entries are concatenated without separators, for example "0=…1=…".
    for (int i = 0;; i++)
    {
      if (i >= size()) {
        return builder.toString();
      }
      GesturePoint point = get(i);
      builder.append(i).append("=").append(point.toString());
    }
  }
  
  public boolean ignoreSimpleGestures()
  {
    // More than two inflections disqualifies a swipe, while up to five can still be a back
    // gesture.
    return getInflectionPoints().size() > getSimpleGestureMaxInflectionPoint();
  }
  
  public boolean noInflectionPoint()
  {
    return this.inflectionPoints.size() == 0;
  }
  
  public float getMinDistanceX()
  {
    return MIN_COMPLEX_GESTURE_DISTANCE_X;
  }
  
  public float getMinDistanceY()
  {
    return MIN_COMPLEX_GESTURE_DISTANCE_Y;
  }
  
  public int getMaxInflectionPoint()
  {
    return MAX_INFLECTION_POINTS;
  }
  
  public int getSimpleGestureMaxInflectionPoint()
  {
    return MAX_INFLECTION_POINTS_SIMPLE_GESTURE;
  }
  
  public boolean isModeRightHand()
  {
    return MODE_RIGHT_HAND;
  }
  
  public long getMinTime()
  {
    return MIN_GESTURE_TIME;
  }
  
  public float getMinSimpleGestureAngle()
  {
    return MIN_SIMPLE_GESTURE_ANGLE;
  }
  
  public float getSingleClickRange()
  {
    return SINGLE_CLICK_RANGE;
  }
  
  public float getMinSimpleGestureDistance()
  {
    return MIN_SIMPLE_GESTURE_DISTANCE;
  }
  
  public double getDistance(GesturePoint first, GesturePoint second)
  {
    return Math.sqrt(Math.pow(first.getX() - second.getX(), 2.0D) + Math.pow(first.getY() - second.getY(), 2.0D));
  }
  
  // Angle in degrees at the inflection point, by the law of cosines.
  public double getInflectionAngle(GesturePoint start, GesturePoint inflection, GesturePoint end)
  {
    double startToInflection = getDistance(start, inflection);
    double inflectionToEnd = getDistance(inflection, end);
    double startToEnd = getDistance(start, end);
    // Example: start (0,0), inflection (100,0) and end (100,100) give sides of 100 and 100 with
    // 141.4 between the ends, a cosine of 0 and an angle of 90. If the inflection coincides with
    // the start or the end, a side is zero and the result is NaN, so every < or > test against the
    // threshold is false.
    return 180.0D * Math.acos((Math.pow(startToInflection, 2.0D) + Math.pow(inflectionToEnd, 2.0D) - Math.pow(startToEnd, 2.0D)) / (2.0D * startToInflection * inflectionToEnd)) / Math.PI;
  }
}
