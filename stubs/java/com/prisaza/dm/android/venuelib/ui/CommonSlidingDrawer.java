/* Stand-in for the CommonSlidingDrawer library class (a copy of a platform sliding drawer): a small working replacement written from its callers. */
package com.prisaza.dm.android.venuelib.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Drawer that slides up from the bottom. Its first child is the handle, its second the content.
 * Closed, only the handle shows at the bottom; open, the handle sits at the top with the content
 * below it. Tap or drag the handle to move it.
 */
public class CommonSlidingDrawer extends ViewGroup {

    private static final int ANIMATION_DURATION = 250;

    public interface OnDrawerOpenListener {
        void onDrawerOpened();
    }

    public interface OnDrawerCloseListener {
        void onDrawerClosed();
    }

    private View mHandle;
    private View mContent;
    private boolean mExpanded;
    private boolean mLocked;
    private boolean mAnimating;
    private boolean mTracking;
    private boolean mHandlePressed;
    private float mDownY;
    private int mDownTop;
    private final int mTouchSlop;
    private OnDrawerOpenListener mOpenListener;
    private OnDrawerCloseListener mCloseListener;

    public CommonSlidingDrawer(Context context, AttributeSet attrs) {
        // attrs only reaches ViewGroup: the platform drawer's orientation, topOffset,
        // bottomOffset, allowSingleTap and animateOnClick are not read, so this one always slides
        // vertically with no offsets.
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Takes the first two children as handle and content; the platform SlidingDrawer finds
        // them by the ids in its handle and content attributes and throws IllegalArgumentException
        // when either is missing.
        mHandle = getChildAt(0);
        mContent = getChildAt(1);
        mContent.setVisibility(View.GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure mode is not checked: the platform drawer throws a RuntimeException for
        // UNSPECIFIED dimensions, while this one takes the size as given, even zero.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        measureChild(mHandle, widthMeasureSpec, heightMeasureSpec);
        int contentHeight = Math.max(0, height - mHandle.getMeasuredHeight());
        mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mTracking || mAnimating) {
            return;
        }
        int width = r - l;
        int handleWidth = mHandle.getMeasuredWidth();
        int handleHeight = mHandle.getMeasuredHeight();
        int top = mExpanded ? 0 : (b - t) - handleHeight;
        int left = (width - handleWidth) / 2;
        mHandle.layout(left, top, left + handleWidth, top + handleHeight);
        mContent.layout(0, top + handleHeight, width, top + handleHeight + mContent.getMeasuredHeight());
    }

    private int closedTop() {
        return getHeight() - mHandle.getHeight();
    }

    private void moveHandle(int top) {
        int delta = top - mHandle.getTop();
        mHandle.offsetTopAndBottom(delta);
        mContent.offsetTopAndBottom(delta);
        invalidate();
    }

    private boolean onHandle(MotionEvent event) {
        Rect r = new Rect();
        mHandle.getHitRect(r);
        return r.contains((int) event.getX(), (int) event.getY());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mLocked || mAnimating) {
            return false;
        }
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mHandlePressed = onHandle(event);
            mDownY = event.getY();
            mDownTop = mHandle.getTop();
            break;
        case MotionEvent.ACTION_MOVE:
            if (mHandlePressed && Math.abs(event.getY() - mDownY) > mTouchSlop) {
                startTracking();
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mHandlePressed = false;
            break;
        }
        return mTracking;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mLocked || mAnimating) {
            return mAnimating;
        }
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mHandlePressed = onHandle(event);
            mDownY = event.getY();
            mDownTop = mHandle.getTop();
            return mHandlePressed;
        case MotionEvent.ACTION_MOVE:
            if (!mTracking && mHandlePressed && Math.abs(event.getY() - mDownY) > mTouchSlop) {
                startTracking();
            }
            if (mTracking) {
                int top = mDownTop + (int) (event.getY() - mDownY);
                moveHandle(Math.max(0, Math.min(top, closedTop())));
            }
            break;
        case MotionEvent.ACTION_UP:
            if (mTracking) {
                mTracking = false;
                // Settles only by where the handle lies, opening when it is above half the closed
                // position; the platform drawer also weighs the fling velocity it tracks.
                animateTo(mHandle.getTop() < closedTop() / 2 ? 0 : closedTop());
            } else if (mHandlePressed) {
                animateTo(mExpanded ? closedTop() : 0);
            }
            mHandlePressed = false;
            break;
        case MotionEvent.ACTION_CANCEL:
            if (mTracking) {
                mTracking = false;
                animateTo(mExpanded ? 0 : closedTop());
            }
            mHandlePressed = false;
            break;
        }
        return mHandlePressed || mTracking;
    }

    private void startTracking() {
        mTracking = true;
        mContent.setVisibility(View.VISIBLE);
    }

    private void animateTo(final int target) {
        if (getHeight() == 0) {
            // Not laid out yet: nothing to animate.
            finish(target == 0);
            return;
        }
        mAnimating = true;
        mContent.setVisibility(View.VISIBLE);
        ValueAnimator animator = ValueAnimator.ofInt(mHandle.getTop(), target);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveHandle((Integer) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mAnimating = false;
                finish(target == 0);
            }
        });
        animator.start();
    }

    private void finish(boolean open) {
        mExpanded = open;
        mContent.setVisibility(open ? View.VISIBLE : View.GONE);
        requestLayout();
        invalidate();
        if (open && mOpenListener != null) {
            mOpenListener.onDrawerOpened();
        } else if (!open && mCloseListener != null) {
            mCloseListener.onDrawerClosed();
        }
    }

    /** Opens at once, without animation. */
    public void open() {
        finish(true);
    }

    public void animateOpen() {
        if (!mExpanded && !mAnimating) {
            animateTo(0);
        }
    }

    public void animateClose() {
        if (mExpanded && !mAnimating) {
            animateTo(closedTop());
        }
    }

    public boolean isOpened() {
        return mExpanded;
    }

    /** Ignores touches on the handle until unlock(). */
    public void lock() {
        mLocked = true;
    }

    public void unlock() {
        mLocked = false;
    }

    public void setOnDrawerOpenListener(OnDrawerOpenListener listener) {
        mOpenListener = listener;
    }

    public void setOnDrawerCloseListener(OnDrawerCloseListener listener) {
        mCloseListener = listener;
    }
}
