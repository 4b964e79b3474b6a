/*
 * Turns single-finger touches into tap callbacks. A down event stores the touch position, marks
 * the gesture as in progress and calls the listener. An up event that follows calls the listener
 * again and then clears state, while a move or cancel only clears state. Listeners read the touch
 * position through getFocus.
 */
package com.prisaza.dm.android.venuelib.map.gesturedetectors;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

public class TapGestureDetector extends BaseGestureDetector {
	/**
	 * Called with no null check on both down and up, so it must not be null.
	 */
	private final OnTapGestureListener mListener;

    private PointF mFocusExternal = new PointF();

    public TapGestureDetector (Context context, OnTapGestureListener listener) {
        super (context);
        mListener = listener;
    }

    public static interface OnTapGestureListener {
        public boolean onTap (TapGestureDetector detector);

    }

    protected void handleStartProgressEvent (int actionCode, MotionEvent event) {
        switch (actionCode) {
            case MotionEvent.ACTION_DOWN:
                // Clearing first means leftover state from an earlier touch never carries into
                // this one.
                resetState(); // In case we missed an UP/CANCEL event.
                mFocusExternal.x = event.getX();
                mFocusExternal.y = event.getY();

                mGestureInProgress = true;
                mListener.onTap (this);
                break;
        }
    }

    protected void handleInProgressEvent (int actionCode, MotionEvent event) {
        switch (actionCode) {
            // The listener sees the same position it saw on down, because only ACTION_DOWN writes
            // mFocusExternal.
            case MotionEvent.ACTION_UP:
                resetState();
                mListener.onTap(this);
                // falls through

            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_CANCEL:
                resetState();
                break;
        }
    }

    /**
     * Returns a copy of the down position, so callers can't change the stored point.
     */
    public PointF getFocus () {
        float x = mFocusExternal.x;
        float y = mFocusExternal.y;
        return new PointF(x, y);
    }

    public static class SimpleOnTapGestureListener implements OnTapGestureListener {
        public boolean onTap (TapGestureDetector detector) {
            return false;
        }

    }
}
