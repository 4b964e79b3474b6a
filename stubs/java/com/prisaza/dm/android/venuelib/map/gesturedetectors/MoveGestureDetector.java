/* Stand-in for the MoveGestureDetector library class (a one/multi-finger move detector): a small working replacement written from its callers. */
package com.prisaza.dm.android.venuelib.map.gesturedetectors;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Tracks the focus (mean of all pointers) from DOWN to UP. On each MOVE the listener gets the
 * focus delta since the last move it accepted (returned true). A finger going down or up starts
 * the measuring afresh, so the focus does not jump.
 */
public class MoveGestureDetector extends BaseGestureDetector {

    public interface OnMoveGestureListener {
        boolean onMove(MoveGestureDetector detector);
    }

    public static class SimpleOnMoveGestureListener implements OnMoveGestureListener {
        public boolean onMove(MoveGestureDetector detector) {
            return false;
        }
    }

    private final OnMoveGestureListener mListener;
    private final PointF mFocusDelta = new PointF();

    public MoveGestureDetector(Context context, OnMoveGestureListener listener) {
        super(context);
        mListener = listener;
    }

    protected void handleStartProgressEvent(int actionCode, MotionEvent event) {
        if (actionCode == MotionEvent.ACTION_DOWN) {
            resetState();
            setPrevEvent(event);
            mGestureInProgress = true;
        }
    }

    protected void handleInProgressEvent(int actionCode, MotionEvent event) {
        switch (actionCode) {
            case MotionEvent.ACTION_MOVE:
                if (mPrevEvent == null) {
                    setPrevEvent(event);
                    break;
                }
                PointF prev = focus(mPrevEvent);
                PointF curr = focus(event);
                mFocusDelta.set(curr.x - prev.x, curr.y - prev.y);
                if (mListener.onMove(this)) {
                    setPrevEvent(event);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // The pointer set changes: measure again from the next move.
                setPrevEvent(null);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                resetState();
                break;
        }
    }

    private static PointF focus(MotionEvent event) {
        float x = 0;
        float y = 0;
        int count = event.getPointerCount();
        for (int i = 0; i < count; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        return new PointF(x / count, y / count);
    }

    /** Focus movement in pixels since the last accepted move. */
    public PointF getFocusDelta() {
        return mFocusDelta;
    }
}
