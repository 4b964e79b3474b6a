/*
 * Feeds hand-built MotionEvents into the map's move, rotate and tap detectors and records what
 * each listener receives. The event helper builds one finger pointer per x,y pair, and pointerDown
 * puts the index of the pointer that went down into the action. The recorded values are compared
 * with numbers worked out from the coordinates. Together they show when the move detector keeps
 * its reference focus, how rotation between two fingers is measured and wrapped, and when taps
 * fire.
 */
package com.prisaza.dm.android.venuelib.map.gesturedetectors;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain Application is enough here, because the detectors need only a Context.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GestureDetectorsTest {

    /**
     * The pointer count is half the coordinate count, and an odd last value is dropped by the
     * integer division. Pointer ids equal their index, and times, meta state and precision are
     * fixed, so only the action and positions vary.
     */
    private static MotionEvent event(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static int pointerDown(int index) {
        // Puts the pointer index into the action's index bits; index 1 becomes ACTION_POINTER_DOWN
        // with 1 shifted by ACTION_POINTER_INDEX_SHIFT.
        return MotionEvent.ACTION_POINTER_DOWN | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    }

    @Test
    public void moveReportsFocusDeltaSinceLastAcceptedMove() {
        final List<float[]> deltas = new ArrayList<float[]>();
        // A one-element array lets the anonymous listener read a flag the test changes between
        // events.
        final boolean[] accept = { true };
        MoveGestureDetector detector = new MoveGestureDetector(RuntimeEnvironment.getApplication(),
                new MoveGestureDetector.SimpleOnMoveGestureListener() {
                    @Override
                    public boolean onMove(MoveGestureDetector d) {
                        deltas.add(new float[] { d.getFocusDelta().x, d.getFocusDelta().y });
                        // The return value tells the detector whether the move was consumed;
                        // refused moves leave the reference focus where it was.
                        return accept[0];
                    }
                });
        detector.onTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 100));
        detector.onTouchEvent(event(MotionEvent.ACTION_MOVE, 110, 130));
        accept[0] = false;
        detector.onTouchEvent(event(MotionEvent.ACTION_MOVE, 115, 130));
        detector.onTouchEvent(event(MotionEvent.ACTION_MOVE, 120, 120));
        // A second finger changes the focus without a jump; the two-finger focus moves on.
        accept[0] = true;
        detector.onTouchEvent(event(pointerDown(1), 120, 120, 220, 120));
        detector.onTouchEvent(event(MotionEvent.ACTION_MOVE, 120, 120, 220, 120));
        detector.onTouchEvent(event(MotionEvent.ACTION_MOVE, 130, 140, 230, 140));
        detector.onTouchEvent(event(MotionEvent.ACTION_UP, 130, 140));
        // This move comes after ACTION_UP with no new down, so it must not reach the listener.
        detector.onTouchEvent(event(MotionEvent.ACTION_MOVE, 500, 500));

        // (110,130)-(100,100)=(10,30) is accepted. (115,130)-(110,130)=(5,0) is refused, so the
        // next is (120,120)-(110,130)=(10,-10). With two fingers the focus is their midpoint:
        // (180,140)-(170,120)=(10,20). The unchanged two-finger move and the move after the lift
        // add nothing.
        float[][] expected = { { 10, 30 }, { 5, 0 }, { 10, -10 }, { 10, 20 } };
        assertEquals(expected.length, deltas.size());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i][0], deltas.get(i)[0], 0.001f);
            assertEquals(expected[i][1], deltas.get(i)[1], 0.001f);
        }
    }

    @Test
    public void rotateReportsDegreesBetweenTwoFingers() {
        final List<Float> deltas = new ArrayList<Float>();
        RotateGestureDetector detector = new RotateGestureDetector(RuntimeEnvironment.getApplication(),
                new RotateGestureDetector.SimpleOnRotateGestureListener() {
                    @Override
                    public boolean onRotate(RotateGestureDetector d) {
                        deltas.add(d.getRotationDegreesDelta());
                        return true;
                    }
                });
        detector.onTouchEvent(event(MotionEvent.ACTION_DOWN, 0, 0));
        // One finger defines no angle, so this move brings no callback.
        detector.onTouchEvent(event(MotionEvent.ACTION_MOVE, 5, 5));
        // The line from the first to the second finger starts at 0 degrees, with the second finger
        // at (100,0).
        detector.onTouchEvent(event(pointerDown(1), 0, 0, 100, 0));
        detector.onTouchEvent(event(MotionEvent.ACTION_MOVE, 0, 0, 0, 100));
        detector.onTouchEvent(event(MotionEvent.ACTION_MOVE, 0, 0, -100, 10));
        // With a = atan2(10,100), the angle here is -(180 - a). The raw change from 180 - a is 2a
        // - 360, which is wrapped back to 2a.
        detector.onTouchEvent(event(MotionEvent.ACTION_MOVE, 0, 0, -100, -10));
        detector.onTouchEvent(event(MotionEvent.ACTION_POINTER_UP
                | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 0, -100, -10));
        detector.onTouchEvent(event(MotionEvent.ACTION_MOVE, 0, 0));

        // Each of the three two-finger moves gives one callback; the single-finger moves before
        // and after give none.
        assertEquals(3, deltas.size());
        assertEquals(90f, deltas.get(0), 0.001f);
        // The second finger at (-100,10) lies at 180 - a degrees, and subtracting the previous 90
        // leaves 90 - a.
        assertEquals(90f - Math.toDegrees(Math.atan2(10, 100)), deltas.get(1), 0.001f);
        // Across the +/-180 line the turn stays small.
        assertEquals(2 * Math.toDegrees(Math.atan2(10, 100)), deltas.get(2), 0.001f);
    }

    @Test
    public void tapIsReportedOnDownAndUp() {
        final int[] taps = { 0 };
        TapGestureDetector detector = new TapGestureDetector(RuntimeEnvironment.getApplication(),
                new TapGestureDetector.OnTapGestureListener() {
                    @Override
                    public boolean onTap(TapGestureDetector d) {
                        taps[0]++;
                        // The up event is at x 45, yet the focus stays at 40, so both calls report
                        // the position where the finger went down.
                        assertEquals(40f, d.getFocus().x, 0.001f);
                        return true;
                    }
                });
        detector.onTouchEvent(event(MotionEvent.ACTION_DOWN, 40, 50));
        detector.onTouchEvent(event(MotionEvent.ACTION_UP, 45, 55));
        // onTap fires once for ACTION_DOWN and once for ACTION_UP.
        assertEquals(2, taps[0]);
    }
}
