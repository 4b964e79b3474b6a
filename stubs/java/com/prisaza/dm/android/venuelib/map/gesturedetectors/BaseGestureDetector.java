/* Stand-in for the BaseGestureDetector library class (base of the map's multitouch gesture detectors): a small working replacement written from its callers. */
package com.prisaza.dm.android.venuelib.map.gesturedetectors;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Feeds each touch event to handleStartProgressEvent while no gesture runs and to
 * handleInProgressEvent while one does. Subclasses keep the previous event they measure from.
 */
public abstract class BaseGestureDetector {

    protected final Context mContext;
    protected boolean mGestureInProgress;
    /** Event the current values are measured from; null when none. */
    protected MotionEvent mPrevEvent;

    public BaseGestureDetector(Context context) {
        mContext = context;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int actionCode = event.getActionMasked();
        if (mGestureInProgress) {
            handleInProgressEvent(actionCode, event);
        } else {
            handleStartProgressEvent(actionCode, event);
        }
        return true;
    }

    protected abstract void handleStartProgressEvent(int actionCode, MotionEvent event);

    protected abstract void handleInProgressEvent(int actionCode, MotionEvent event);

    /** Makes event the one later values are measured from. */
    protected void setPrevEvent(MotionEvent event) {
        if (mPrevEvent != null) {
            mPrevEvent.recycle();
        }
        mPrevEvent = event == null ? null : MotionEvent.obtain(event);
    }

    protected void resetState() {
        setPrevEvent(null);
        mGestureInProgress = false;
    }
}
