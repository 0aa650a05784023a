/*
 * Checks how GesturePath classifies a drag. Each test passes x, y pairs to drag, which builds the
 * path and asks for the GestureResult between a down event at the first point and an up event at
 * the last point.
 */
package com.youku.multiscreen.mobile.gesture;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GesturePathTest {

    /** The result of a drag through the points (x, y pairs), from the first to the last. */
    private static GestureResult drag(float... xy) {
        // The path is built with a null second argument. The first point goes in through
        // clearAndAddFirst and every later point through add, so the order of points is the order
        // of the pairs.
        GesturePath path = GesturePath.newInstance(RuntimeEnvironment.getApplication(), null);
        path.clearAndAddFirst(GesturePoint.newInstance(xy[0], xy[1]));
        // Pairs start at index 2 because the first pair is already in the path, which means xy
        // must hold an even count. The up event lands 100 ms after the down.
        for (int i = 2; i < xy.length; i += 2) {
            path.add(GesturePoint.newInstance(xy[i], xy[i + 1], 0, 0));
        }
        MotionEvent start = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0);
        MotionEvent end = MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0);
        return path.getGestureResult(start, end, 1000, 1000);
    }

    @Test
    public void theLongerSideOfAStraightDragGivesTheDirection() {
        // The first drag ends 150 left and 30 up of its start, so the horizontal side is longer
        // and gives LEFT. The second ends 30 left and 150 down, so the vertical side wins and
        // gives DOWN.
        assertEquals(GestureResult.LEFT, drag(300, 200, 250, 190, 200, 180, 150, 170));
        assertEquals(GestureResult.DOWN, drag(200, 100, 190, 150, 180, 200, 170, 250));
    }

    @Test
    public void aLeftDownThenRightStrokeIsBack() {
        // The stroke goes 150 left and 150 down to (250, 250), then 150 right and 150 down to
        // (400, 400).
        assertEquals(GestureResult.BACK, drag(400, 100, 350, 150, 300, 200, 250, 250, 280, 280, 340, 340, 400, 400));
    }

    @Test
    public void aSharpTurnThatIsNoBackStrokeIsNoGesture() {
        // This stroke goes right and down to (200, 200), then turns left and down. It ends back at
        // x 100, but it does not make the BACK shape.
        assertEquals(GestureResult.UNDEFINED, drag(100, 100, 150, 150, 200, 200, 150, 250, 100, 300));
    }

    @Test
    public void aMoveWithinTenPixelsIsATap() {
        // The end is 5 right and 6 down of the start, so both sides stay within ten pixels.
        assertEquals(GestureResult.SINGLE_CLICK, drag(200, 200, 204, 203, 205, 206));
    }
}
