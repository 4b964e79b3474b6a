/* Stand-in for the RotateGestureDetector library class (a two-finger rotation detector): a small working replacement written from its callers. */
package com.prisaza.dm.android.venuelib.map.gesturedetectors;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Runs while two fingers are down. On each MOVE the listener gets the turn of the line between
 * the first two pointers since the last move it accepted (returned true).
 */
public class RotateGestureDetector extends BaseGestureDetector {

    public interface OnRotateGestureListener {
        boolean onRotate(RotateGestureDetector detector);
    }

    public static class SimpleOnRotateGestureListener implements OnRotateGestureListener {
        public boolean onRotate(RotateGestureDetector detector) {
            return false;
        }
    }

    private final OnRotateGestureListener mListener;
    private float mRotationDelta;

    public RotateGestureDetector(Context context, OnRotateGestureListener listener) {
        super(context);
        mListener = listener;
    }

    protected void handleStartProgressEvent(int actionCode, MotionEvent event) {
        switch (actionCode) {
            case MotionEvent.ACTION_DOWN:
                resetState();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    setPrevEvent(event);
                    mGestureInProgress = true;
                }
                break;
        }
    }

    protected void handleInProgressEvent(int actionCode, MotionEvent event) {
        switch (actionCode) {
            case MotionEvent.ACTION_MOVE:
                float delta = angle(event) - angle(mPrevEvent);
                if (delta > 180) {
                    delta -= 360;
                } else if (delta <= -180) {
                    delta += 360;
                }
                mRotationDelta = delta;
                if (mListener.onRotate(this)) {
                    setPrevEvent(event);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                resetState();
                break;
        }
    }

    private static float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0),
                event.getX(1) - event.getX(0)));
    }

    /** Degrees turned since the last accepted move; positive is clockwise on screen. */
    public float getRotationDegreesDelta() {
        return mRotationDelta;
    }
}
