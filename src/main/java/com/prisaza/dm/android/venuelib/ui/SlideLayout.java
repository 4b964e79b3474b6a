/*
 * Slides one content child sideways over the rest of the layout, between left 0 (covering) and a
 * parked position where only a strip as wide as the handle child stays on screen. A drag starts
 * from a narrow edge strip accepted in onInterceptTouchEvent, follows the finger in onTouchEvent
 * through moveContent, and on release hands off to animate. animate posts an AnimationScroller
 * that shifts the view each frame and sets mExpanded when it finishes. mExpanded, mCurrX and
 * rightLimit are shared by layout, drawing, touch and animation, and rightLimit stays 0 until the
 * first onLayout. dispatchDraw dims the uncovered area and the content according to how far it has
 * slid.
 */
package com.prisaza.dm.android.venuelib.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.prisaza.dm.android.venuelib.R;

public class SlideLayout extends RelativeLayout
{

    /**
     * moveContent treats this value and the next as commands, not x positions: this one parks the
     * content so only rightLimit pixels remain visible.
     */
    private static final int COLLAPSED_FULL_CLOSED = -10002;// 表示应处于完全关闭状态的常量
    /**
     * Command value telling moveContent to shift the content back to left 0, whatever its current
     * offset.
     */
    private static final int EXPANDED_FULL_OPEN = -10001;// 表示应处于完全打开状态的常量
    /**
     * Peak alpha of the black dimming overlays, out of 255; the two overlay painters scale it by
     * openRatio.
     */
    private static final int MAXIMUM_MENU_ALPHA_OVERLAY = 170;// alpha蒙版值
    /**
     * Delay in milliseconds between animation frames; 16 ms gives about 60 frames per second.
     */
    private static final int REFRESH_RATE = 16;// 刷新率

    /**
     * True while a finger drag is moving the content; onLayout then keeps the content at mCurrX
     * instead of snapping it to a resting position.
     */
    private boolean isMoving;

    private boolean mAnimating;

    /**
     * Set when a down lands on the handle while parked, so that the mirrored press sent to the
     * handle is cancelled on up.
     */
    private boolean mHandlePressed;

    /**
     * The running slide, or null; animateOpen and animateClose test for null to decide whether a
     * scroll start still has to be reported.
     */
    private AnimationScroller mAnimationScroller;

    private OnSliderScrollListener mOnSliderScrollListener;

    private View mHandle;

    private OnSliderOpenListener mOnSliderOpenListener;

    private OnSliderCloseListener mOnSliderCloseListener;

    private View mContent;

    private Drawable mShadowDrawable;

    private int mHandleWidth;

    private int mHandleHeight;

    /**
     * When set, touches are swallowed without moving the content and handle clicks do nothing.
     */
    private boolean mLocked;

    private int mTouchDelta;

    private boolean mSwipeEnable = true;

    /**
     * Raw screen coordinates recorded by each call to isValidActionDown, later the origin of the
     * touch-slop distance in isValidMoveGesture.
     */
    private float mStartX, mStartY;

    /**
     * Content left edge and top after the latest drag step; moveContent turns each absolute finger
     * x into a shift relative to mCurrX.
     */
    private int mCurrX, mCurrY;

    /**
     * Written only by AnimationScroller: ANIMATING on each frame, then its target on finish; open,
     * close and toggle do not change it.
     */
    public AnimationState mAnimationState = AnimationState.CLOSED;

    public int leftLimit = 0;

    public int topLimit = 0;

    /**
     * Width in pixels of the strip the content keeps on screen when parked; reset to the handle's
     * width on every layout.
     */
    public int rightLimit = 0;

    public int bottomLimit = 0;

    /**
     * Edge strip width in dp accepted for starting a drag while the content is at left 0.
     */
    public final int UNSCALED_VALUE = 10;

    public boolean mBezelSwipeEnable = true;

    /**
     * Edge strip width in pixels, recomputed from the current state on each isValidActionDown
     * call.
     */
    public int mBezelSwipeSize = 0;

    /**
     * Reused on every intercepted event to hold the handle's hit rectangle.
     */
    private final Rect mFrame = new Rect();

    private final Rect mInvalidate = new Rect();

    /**
     * True when the content sits at left 0, false when parked; it starts true, so the first layout
     * places the content at left 0.
     */
    private boolean mExpanded = true;

    private boolean mTracking;

    private boolean mDrawShadowDrawable = false;

    private boolean mDrawMenuOverlay = true;

    private boolean mDrawContentOverlay = true;

    private boolean mDrawMenuArrow = true;

    /**
     * Distance in pixels a finger must travel before a move counts as a drag.
     */
    private int mTouchSlop;

    /**
     * Chooses between the animated and the immediate toggle when the handle is clicked.
     */
    private boolean mAnimateOnClick = true;

    /**
     * Resource ids of the two children this layout drives; touch, layout and draw code dereference
     * both views without null checks, so both must be present.
     */
    private final int mHandleId;

    private final int mContentId;

    /**
     * Shared by both overlay painters; its color is reset before each draw.
     */
    private Paint mMenuOverlayPaint;

    // 划屏等待动作
    private enum AnimationAction
    {
        CLOSE, OPEN, TOGGLE
    }

    // 滑动层状态 （当前是否已打开，已关闭，或在某一外动画中）
    public enum AnimationState
    {
        /**
         * OPENED and CLOSED are the targets given to AnimationScroller; on finishing, OPENED
         * leaves mExpanded false and CLOSED leaves it true.
         */
        CLOSED, OPENED, ANIMATING
    }

    // 构造方法，初始化一些参.
    public SlideLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        mAnimateOnClick = true;

        mHandleId = R.id.content_navigationbar_menu;
        mContentId = R.id.slider_container;
        float scale = getResources().getDisplayMetrics().density;
        // Converts the 10 dp edge strip to pixels with rounding: at density 2.0 this is 10 * 2 +
        // 0.5 = 20.5, truncated to 20.
        mBezelSwipeSize = (int) (UNSCALED_VALUE * scale + 0.5f);

        mMenuOverlayPaint = new Paint();

        setAlwaysDrawnWithCacheEnabled(false);// 关闭绘图缓存
    }

    public SlideLayout(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    @Override
    // 在完成布局文件加载后调用..
    protected void onFinishInflate()
    {
        mHandle = findViewById(mHandleId);
        if (mHandle != null)
        {
            mHandle.setOnClickListener(new DrawerToggler());// 注册一个点击回调
            // No layout has run yet at this point, so these sizes are normally 0; onLayout reads
            // them again.
            mHandleHeight = mHandle.getHeight();
            mHandleWidth = mHandle.getWidth();
        }
        mContent = findViewById(mContentId);
        if (mContent != null)
        {
            // 内容层消费所有触摸事件
            mContent.setOnTouchListener(new OnTouchListener()
            {
                public boolean onTouch(View v, MotionEvent event)
                {
                    return true;
                }
            });
            mContent.setDrawingCacheEnabled(true);
        }
    }

    @Override
    // 计算各子view的位置
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        // 处理子view的数量
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++)
        {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE)
            {
                continue;
            }
            // 处理内容层的情况
            if (child == mContent)
            {
                // During a drag the content stays where the finger put it, so a layout pass
                // mid-drag does not make it jump.
                if (isMoving)
                {
                    child.layout(mCurrX, t, mCurrX + child.getMeasuredWidth(), b);
                }
                else if (mExpanded)
                {
                    child.layout(l, t, l + child.getMeasuredWidth(), t + child.getMeasuredHeight());
                }
                else
                {
                    // Parked: shifted right by its width minus rightLimit, so width 1000 and
                    // rightLimit 100 put its left at l + 900, leaving 100 pixels visible;
                    // rightLimit here is the value from the previous layout pass.
                    int mWidth = child.getMeasuredWidth();
                    int firstLayoutLimit = mWidth - rightLimit;
                    child.layout(firstLayoutLimit + l, t, firstLayoutLimit + l + child.getMeasuredWidth(), t
                            + child.getMeasuredHeight());
                }
            }
            else
            {
                // Every other child is laid out at the top-left corner, underneath the sliding
                // content.
                child.layout(l, t, l + child.getMeasuredWidth(), t + child.getMeasuredHeight());
            }
        }

        // The handle has real dimensions only after layout; rightLimit then sizes the parked strip
        // for later touches, draws and animations.
        mHandleHeight = mHandle.getHeight();
        mHandleWidth = mHandle.getWidth();

        rightLimit = mHandleWidth;

    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        super.dispatchDraw(canvas);

        // The full set of overlays is drawn only while the content is partway: not at left 0 and
        // not fully parked.
        if (mContent.getLeft() > 0)
        {
            if (mContent.getLeft() != mContent.getWidth() - rightLimit)
            {
                // 绘制slidelayout的阴影（暂时关闭）
                if (mDrawShadowDrawable)
                {
                    canvas.save();
                    canvas.translate(mContent.getLeft(), 0);
                    mShadowDrawable.draw(canvas);
                    canvas.restore();
                }

                int mWidthInvisible = mContent.getWidth() - rightLimit;
                if (mWidthInvisible != 0)
                {
                    // openRatio is 1 at left 0 and 0 when parked; with width 1000 and rightLimit
                    // 100 the range is 900, and left 450 gives (900 - 450) / 900 = 0.5.
                    float openRatio = (float) (mWidthInvisible - mContent.getLeft()) / mWidthInvisible;
                    // 绘制SlideDrawer覆盖层
                    if (mDrawMenuOverlay)
                    {
                        onDrawMenuOverlay(canvas, openRatio);
                    }

                    // 绘制SlideLayout的灰度层
                    if (mDrawContentOverlay)
                    {
                        onDrawContentOverlay(canvas, openRatio);
                    }

                    // 绘制SlideDrawer的指示箭头
                    if (mDrawMenuArrow)
                    {
                        onDrawMenuArrow(canvas, openRatio);
                    }
                }
            }
        }
        // Fully parked: only the content dimming is drawn, at openRatio 0 and so at the full alpha
        // of 170.
        if (mContent.getLeft() == mContent.getWidth() - rightLimit)
        {
            // 绘制SlideDrawer灰度层
            int mWidthInvisible = mContent.getWidth() - rightLimit;
            if (mWidthInvisible != 0)
            {
                float openRatio = (float) (mWidthInvisible - mContent.getLeft()) / mWidthInvisible;
                // 绘制SlideLayout的灰度层
                if (mDrawContentOverlay)
                {
                    onDrawContentOverlay(canvas, openRatio);
                }
            }
        }

    }

    private void onDrawMenuOverlay(Canvas canvas, float openRatio)
    {
        Paint paint = mMenuOverlayPaint;
        // Darkens the uncovered area left of the content, strongest as the content nears left 0;
        // openRatio 0.5 gives alpha 85.
        int alpha = (int) (MAXIMUM_MENU_ALPHA_OVERLAY * openRatio);// 蒙版透明值
        if (alpha > 0)
        {

            paint.setColor(Color.argb(alpha, 0, 0, 0));
            canvas.drawRect(0, 0, mContent.getLeft(), getHeight(), paint);
        }
    }

    private void onDrawContentOverlay(Canvas canvas, float openRatio)
    {
        Paint paint = mMenuOverlayPaint;
        // Darkens the content itself, strongest when parked: openRatio 0 gives alpha 170, and
        // openRatio 1 gives 0, so nothing is drawn.
        int alpha = (int) (MAXIMUM_MENU_ALPHA_OVERLAY * (1 - openRatio));// 蒙版透明值
        if (alpha > 0)
        {

            paint.setColor(Color.argb(alpha, 0, 0, 0));
            canvas.drawRect(mContent.getLeft(), 0, mContent.getRight(), getHeight(), paint);
        }
    }

    private void onDrawMenuArrow(Canvas canvas, float openRatio)
    {
    }

    @Override
    // 拦截touch事件的分发
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        // Locked or swipe disabled: children get every event without this layout stepping in.
        if (mLocked || !mSwipeEnable)
        {
            return false;
        }

        final int action = event.getAction();

        float x = event.getX();
        float y = event.getY();
        final Rect frame = mFrame;
        final View handle = mHandle;

        // The test below subtracts the content's left from x, treating this rectangle as relative
        // to the sliding content.
        handle.getHitRect(frame);// View父类获取边界矩形的方法

        // isValidActionDown runs for any event that misses the handle, and each call overwrites
        // mStartX, mStartY and mBezelSwipeSize.
        if (frame.contains((int) x - mContent.getLeft(), (int) y) || isValidActionDown(event))
        {
            switch (action)
            {
                case MotionEvent.ACTION_DOWN:
                    // Intercepting the down routes the rest of the gesture to onTouchEvent; a
                    // press on the handle while parked is mirrored to the handle so it shows as
                    // pressed.
                    if (isValidActionDown(event))
                    {
                        if (!mExpanded && frame.contains((int) x - mContent.getLeft(), (int) y))
                        {
                            mHandlePressed = true;
                            dispatchToHandle(event, MotionEvent.ACTION_DOWN);
                        }
                        if (mOnSliderScrollListener != null)
                        {
                            mOnSliderScrollListener.onScrollStarted();
                        }
                        return true;
                    }
                    else
                    {
                        return super.onInterceptTouchEvent(event);
                    }
                default:
                    return super.onInterceptTouchEvent(event);
            }
        }
        else
        {
            // Events outside both the handle and the edge strip go to the children.
            return false;
        }
    }

    @Override
    // touch事件处理
    public boolean onTouchEvent(MotionEvent event)
    {
        boolean handled = false;

        if (!mLocked)
        {
            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                {
                    // Only a down in the edge strip begins a drag; mCurrX is seeded with the
                    // current left so the first move yields a relative shift.
                    if (isValidActionDown(event))
                    {
                        handled = true;
                        mAnimating = true;
                        isMoving = true;
                        mCurrX = mContent.getLeft();
                    }
                    break;
                }

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                {
                    // Cancels the mirrored press so the handle drops its pressed state without
                    // performing a click.
                    if (mHandlePressed)
                    {
                        mHandlePressed = false;
                        dispatchToHandle(event, MotionEvent.ACTION_CANCEL);
                    }
                    if (isMoving)
                    {
                        isMoving = false;
                        handled = true;
                        // The release point decides the destination: with width 1000, letting go
                        // at raw x 600 parks the content if it was at left 0 and returns it to 0
                        // if it was parked, while letting go at 400 always returns it to 0.
                        if (event.getRawX() > mContent.getWidth() / 2)
                        {
                            if (mExpanded)
                            {
                                animate(AnimationAction.CLOSE);
                            }
                            else
                            {
                                animate(AnimationAction.OPEN);
                            }
                        }
                        else
                        {
                            animate(AnimationAction.OPEN);
                        }
                    }
                    break;
                }

                case MotionEvent.ACTION_MOVE:
                {

                    // Before a drag is under way, a move must head right of mCurrX and exceed the
                    // touch slop; once isMoving is set, every move is followed.
                    if (!isMoving && !isValidMoveGesture(event))
                    {
                        break;
                    }

                    int currentMovedX = (int) event.getRawX();

                    // Finger positions past the parked position are ignored, so the content never
                    // travels beyond width minus rightLimit.
                    if (currentMovedX <= mContent.getWidth() - rightLimit)
                    {
                        handled = true;
                        moveContent(currentMovedX);
                    }
                    break;
                }
            }

            if (!handled)
            {
                handled = super.onTouchEvent(event);
            }
        }
        else
        {
            // 锁定时消费所有触摸事件
            handled = true;
        }
        return handled;
    }

    private boolean isValidActionDown(MotionEvent event)
    {
        // Accepts a down only inside a strip starting at the content's left edge, comparing raw
        // screen x with the content's left.
        if (mBezelSwipeEnable)
        {
            // Get the display density of the device
            float scale = getResources().getDisplayMetrics().density;
            mStartX = event.getRawX();
            mStartY = event.getRawY();

            if (mExpanded)
            {
                // At left 0 the strip is 10 dp wide; when parked it is rightLimit multiplied by
                // density, so rightLimit 100 at density 2.0 gives 200 pixels.
                mBezelSwipeSize = (int) (UNSCALED_VALUE * scale + 0.5f);
            }
            else
            {
                mBezelSwipeSize = (int) (rightLimit * scale + 0.5f);
            }

            if (mStartX >= mContent.getLeft() && mStartX <= mBezelSwipeSize + mContent.getLeft())
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            return false;
        }
    }

    private boolean isValidMoveGesture(MotionEvent event)
    {
        // Moves to the left of the last content position never start a drag.
        if (event.getRawX() < mCurrX)
        {
            return false;
        }

        // Straight-line distance from the recorded start: with a slop of 16, a move of 10 across
        // and 10 down is about 14.1 and does not count.
        double moveDelta = Math.hypot(event.getRawX() - mStartX, event.getRawY() - mStartY);
        if (moveDelta > mTouchSlop)
            return true;

        return false;
    }

    private void dispatchToHandle(MotionEvent event, int action)
    {
        // Works on a copy so the original event keeps its action and coordinates; the copy is
        // shifted into the handle's own coordinates and recycled after dispatch.
        MotionEvent handleEvent = MotionEvent.obtain(event);
        handleEvent.setAction(action);
        handleEvent.offsetLocation(-mContent.getLeft() - mHandle.getLeft(), -mHandle.getTop());
        mHandle.dispatchTouchEvent(handleEvent);
        handleEvent.recycle();
    }

    /*---------------- Methods ----------------*/

    public void toggle()
    {
        // Jumps without animation; invalidate and requestLayout let onLayout place the content
        // according to the new mExpanded.
        if (!mExpanded)
        {
            openDrawer();
        }
        else
        {
            closeDrawer();
        }
        invalidate();
        requestLayout();
    }

    public void animateToggle()
    {
        if (mExpanded)
        {
            animateClose();
        }
        else
        {
            animateOpen();
        }
    }

    public void open()
    {
        openDrawer();
        invalidate();
        requestLayout();
        // Of the open and close calls, only open announces a window state change to accessibility
        // services.
        sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
    }

    public void close()
    {
        closeDrawer();
        invalidate();
        requestLayout();
    }

    public void animateClose()
    {
        // Paired with onScrollEnded in AnimationScroller.postprocess. A running slide already
        // reported its start; the new one takes over its end.
        if (mOnSliderScrollListener != null && mAnimationScroller == null)
        {
            mOnSliderScrollListener.onScrollStarted();
        }
        animate(AnimationAction.CLOSE);
    }

    public void animateOpen()
    {
        if (mOnSliderScrollListener != null && mAnimationScroller == null)
        {
            mOnSliderScrollListener.onScrollStarted();
        }
        animate(AnimationAction.OPEN);
    }

    private void closeDrawer()
    {
        // Moves the content first, then flips mExpanded and calls the listener only on a real
        // change, so repeated calls fire no duplicate callback.
        moveContent(COLLAPSED_FULL_CLOSED);
        if (mExpanded)
        {
            mExpanded = false;
            if (mOnSliderCloseListener != null)
            {
                mOnSliderCloseListener.onSliderClosed();
            }
        }
    }

    private void openDrawer()
    {
        // Same pattern as closeDrawer: the content always moves to left 0, but the open listener
        // fires only when mExpanded was false.
        moveContent(EXPANDED_FULL_OPEN);
        if (!mExpanded)
        {
            mExpanded = true;
            if (mOnSliderOpenListener != null)
            {
                mOnSliderOpenListener.onSliderOpened();
            }
        }
    }

    private void animate(AnimationAction action)
    {
        // Get prepared for the animation
        Handler handler = new Handler();
        int currWidth = mContent.getLeft();
        int viewWidth = mContent.getWidth();// 获取content 的宽度
        int mWidth = viewWidth - rightLimit;// 不可见的宽度
        mAnimating = true;

        // Cancels the pending frame of any running slide so two scrollers never move the content
        // at once; the new slide starts from wherever the old one stopped.
        if (mAnimationScroller != null)
        {
            mAnimationScroller.handler.removeCallbacks(mAnimationScroller);
            mAnimationScroller = null;
        }

        switch (action)
        {
            case CLOSE:
            {
                // The shift reaches the parked position: with width 1000, rightLimit 100 and left
                // 300 the slide is 600 pixels to the right, ending at 900.
                AnimationScroller animationRunnable = new AnimationScroller(AnimationState.OPENED, this, handler,
                        (mWidth - currWidth), 0);
                mAnimationScroller = animationRunnable;
                handler.postDelayed(animationRunnable, REFRESH_RATE);
                break;
            }
            case OPEN:
            {
                // Slides left by the current offset, ending at left 0.
                int target = currWidth;
                AnimationScroller animationRunnable = new AnimationScroller(AnimationState.CLOSED, this, handler,
                        -target, 0);
                mAnimationScroller = animationRunnable;
                handler.postDelayed(animationRunnable, REFRESH_RATE);
                break;
            }
        }

    }

    /**
     * One slide of the content: each run asks the Scroller for the next x, shifts the view by the
     * change since the previous frame and reposts itself every 16 ms until the Scroller finishes,
     * then postprocess records the final state.
     */
    public class AnimationScroller implements Runnable
    {

        private static final int REFRESH_RATE = 16;

        private SlideLayout parentLayout;
        private View animatedView;

        private AnimationState targetState;
        private View hidedView;
        private Scroller scroller;
        private Handler handler;

        private int currX;
        private int currY;

        AnimationScroller(final AnimationState targetState,
                final SlideLayout parentLayout, final Handler handler, final int dx, final int dy)
        {
            init(targetState, parentLayout, handler, dx, dy);
        }

        AnimationScroller(final AnimationState targetState,
                final SlideLayout parentLayout, final Handler handler, final int dx, final int dy, final View hidedView)
        {
            this.hidedView = hidedView;
            init(targetState, parentLayout, handler, dx, dy);

        }

        private void init(final AnimationState targetState,
                final SlideLayout parentLayout, final Handler handler, final int dx, final int dy)
        {
            this.parentLayout = parentLayout;
            this.animatedView = this.parentLayout.mContent;
            this.handler = handler;
            // The start position comes from the view, so per-frame offsets are measured from where
            // it really is.
            this.currX = this.animatedView.getLeft();
            this.currY = this.animatedView.getTop();

            scroller = new Scroller(animatedView.getContext(), new SmoothInterpolator());
            scroller.startScroll(this.animatedView.getLeft(), this.animatedView.getTop(), dx, dy);

            this.targetState = targetState;
        }

        class SmoothInterpolator implements Interpolator
        {
            public float getInterpolation(final float t)
            {
                // Ease-out curve (t - 1)^5 + 1 maps 0 to 0 and 1 to 1; t = 0.5 gives 1 - 0.03125 =
                // 0.96875, so most of the distance is covered early.
                return (float) (Math.pow(t - 1, 5) + 1.0f);
            }
        }

        @Override
        public void run()
        {
            final boolean isAnimated = scroller.computeScrollOffset();
            if (!isAnimated)
            {
                postprocess();
                parentLayout.invalidate();
            }
            else
            {
                parentLayout.mAnimationState = AnimationState.ANIMATING;
                final int newX = scroller.getCurrX();
                final int newY = scroller.getCurrY();
                // offsetLeftAndRight shifts relative to the current position, so only the change
                // since the last frame is applied.
                final int offsetX = newX - currX;
                final int offsetY = newY - currY;
                this.animatedView.offsetLeftAndRight(offsetX);
                this.animatedView.offsetTopAndBottom(offsetY);
                currX = newX;
                currY = newY;
                parentLayout.invalidate();
                handler.postDelayed(this, REFRESH_RATE);
            }
        }

        void postprocess()
        {
            // Clears mAnimationScroller and mAnimating so a later animateOpen or animateClose
            // reports a fresh scroll start, then sets mExpanded from the target and reports the
            // scroll end.
            parentLayout.mAnimationState = targetState;
            if (hidedView != null)
                hidedView.setVisibility(View.GONE);
            mAnimating = false;
            mAnimationScroller = null;
            if (targetState == AnimationState.OPENED)
            {
                mExpanded = false;

            }
            else if (targetState == AnimationState.CLOSED)
            {
                mExpanded = true;
            }

            if (mOnSliderScrollListener != null)
            {
                mOnSliderScrollListener.onScrollEnded();
            }
        }

    }

    /**
     * The two command values jump the content to left 0 or to the parked offset; any other value
     * is an absolute finger x, turned into a shift from mCurrX. With mCurrX 0, x 300 moves the
     * content to 300, and x 250 next shifts it by -50. A shift that would put left below 0 is
     * skipped, but mCurrX is still resynced.
     */
    private void moveContent(int dx)
    {
        final View oldContent = mContent;

        if (dx == EXPANDED_FULL_OPEN)
        {
            oldContent.offsetLeftAndRight(-oldContent.getLeft());
            invalidate();
        }
        else if (dx == COLLAPSED_FULL_CLOSED)
        {
            int deltaX = oldContent.getWidth() - rightLimit + oldContent.getLeft();
            oldContent.offsetLeftAndRight(deltaX);
            invalidate();
        }
        else
        {
            final int oldLeft = oldContent.getLeft();
            dx -= mCurrX;
            if (oldLeft + dx >= 0)
            {
                oldContent.offsetLeftAndRight(dx);
            }
            mCurrX = mContent.getLeft();
            mCurrY = mContent.getTop();
            invalidate();
        }
    }

    private class DrawerToggler implements OnClickListener
    {
        public void onClick(View v)
        {
            // Handle clicks are ignored while locked.
            if (!mLocked)
            {
                if (mAnimateOnClick)
                {
                    animateToggle();
                }
                else
                {
                    toggle();
                }
            }
        }
    }

    public void setOnSliderOpenListener(OnSliderOpenListener onSliderOpenListener)
    {
        mOnSliderOpenListener = onSliderOpenListener;
    }

    public void setOnSliderCloseListener(OnSliderCloseListener onSliderCloseListener)
    {
        mOnSliderCloseListener = onSliderCloseListener;
    }

    public void setOnSliderScrollListener(OnSliderScrollListener onSliderScrollListener)
    {
        mOnSliderScrollListener = onSliderScrollListener;
    }

    public interface OnSliderOpenListener
    {
        public abstract void onSliderOpened();
    }

    public interface OnSliderCloseListener
    {
        public abstract void onSliderClosed();
    }

    public interface OnSliderScrollListener
    {
        public abstract void onScrollStarted();

        public abstract void onScrollEnded();
    }

    public void unlock()
    {
        mLocked = false;
    }

    public void lock()
    {
        mLocked = true;
    }

    /**
     * True means the content is at left 0, covering the layout, as tracked by mExpanded.
     */
    public boolean isOpened()
    {
        return mExpanded;
    }

    public boolean isMoving()
    {
        return isMoving;
    }

    /**
     * Only the intercept step checks this flag, so handle clicks are unaffected.
     */
    public void enableSwipe(boolean enable)
    {
        mSwipeEnable = enable;
    }

}
