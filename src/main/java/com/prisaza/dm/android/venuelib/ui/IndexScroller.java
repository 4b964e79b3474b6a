/*
 * Draws an index bar of section labels along the right edge of a ListView and a large preview of
 * the selected label in its centre, and turns touches on the bar into list jumps through a
 * HideableSectionIndexer adapter. The host view must pass on onSizeChanged, draw and onTouchEvent,
 * and nothing is drawn or hit until the first onSizeChanged creates the bar rectangle. Visibility
 * moves through four states, with Handler messages stepping mAlphaRate up or down and redrawing
 * the list. When showIndexBarAlways is true, the bar is drawn at full alpha whatever the fade, but
 * the preview still fades.
 */
package com.prisaza.dm.android.venuelib.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.widget.Adapter;
import android.widget.ListView;

import com.prisaza.dm.android.common.util.StringUtil;
import com.prisaza.dm.android.venuelib.listadapters.HideableSectionIndexer;

@SuppressLint("HandlerLeak")
public class IndexScroller {

    /**
     * Set in setSizes as pixels, already multiplied by the display density.
     */
    private float mIndexbarWidth;
    private float mIndexbarMargin;
    private float mPreviewPadding;
    private float mDensity;
    private float mScaledDensity;
    /**
     * A fade factor from 0 to 1 that scales every paint alpha; only the state machine and its
     * Handler change it.
     */
    private float mAlphaRate;
    private int mState = 0;

    private static final int STATE_HIDDEN = 0;
    private static final int STATE_SHOWING = 1;
    private static final int STATE_SHOWN = 2;
    private static final int STATE_HIDING = 3;

    private ListView mListView;
    private int mListViewWidth;
    private int mListViewHeight;
    private RectF mIndexbarRect;
    /**
     * -1 means no section is selected and no preview is drawn; it is reset to -1 only on entering
     * STATE_HIDDEN.
     */
    private int mCurrentSection = -1;
    /**
     * True from a press inside the bar until the next ACTION_UP.
     */
    private boolean mIsIndexing = false;
    private HideableSectionIndexer mIndexer = null;
    /**
     * Section labels as strings, in the indexer's order; null until an adapter that is a
     * HideableSectionIndexer is set.
     */
    private String[] mSections = null;

    private boolean showIndexBarAlways = true;
    /**
     * A touch only counts as a move when it moves away from the last position
     * by more than one pixel, so that small jitter is not treated as a move.
     */
    private boolean mWasMoved = false;
    /**
     * Float.MIN_VALUE marks that no earlier position exists, and isRealMove treats that as no
     * movement.
     */
    private float mLastX = Float.MIN_VALUE;
    private float mLastY = Float.MIN_VALUE;

    private float mPreviewTextSize;

    /**
     * The densities are read first because setSizes uses them. The adapter is read from the list
     * only here, so any later adapter must be passed through setAdapter.
     */
    public IndexScroller(Context context, ListView lv) {

        mDensity = context.getResources().getDisplayMetrics().density;
        mScaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        mListView = lv;
        setSizes(20, 5, 50);
        setAdapter(mListView.getAdapter());
    }

    /**
     * @param width
     *            Indicate the width of index area.
     * @param padding
     *            Indicate the padding of preview letter area.
     * @param size
     *            Indicate the size of preview letter.
     */
    public void setSizes(int width, int padding, int size) {
        // At density 2, a width of 20 gives 40 px and the fixed 6 dp margin gives 12 px; the
        // preview size is scaled later, at draw time.
        mIndexbarWidth = width * mDensity;
        mIndexbarMargin = 6 * mDensity;
        mPreviewPadding = padding * mDensity;
        mPreviewTextSize = size;
    }

    public void setAdapter(Adapter adapter) {
        // Any other adapter leaves the indexer and labels as they were.
        if (adapter instanceof HideableSectionIndexer) {
            mIndexer = (HideableSectionIndexer) adapter;
            Object[] sectionsArray = mIndexer.getSections();
            mSections = StringUtil.convertArrayToStringArray(sectionsArray);
        }
    }

    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        mListViewWidth = w;
        mListViewHeight = h;
        // At density 1 with w=480 and h=800, the margin is 6, so the bar spans x 458.5 to 478.5
        // and y 24 to 788.
        mIndexbarRect = new RectF(w - mIndexbarMargin / 4 - mIndexbarWidth,
                mIndexbarMargin * 4, w - mIndexbarMargin / 4, h
                        - mIndexbarMargin * 2);

        // show indexbar always
        if (showIndexBarAlways) {
            show();
        }
    }

    public void draw(Canvas canvas) {
        // Nothing is drawn before the first size change or while the indexer asks for the index to
        // be hidden.
        if (mIndexbarRect != null && canvas != null && (mIndexer == null || !mIndexer.hideIndex())) {
            if (mSections != null && mSections.length > 0) {
                // Draw preview letter
                drawPreview(canvas);
                // Draw index bar
                drawIndexBar(canvas);
            }
        }
    }

    private void drawIndexBar(Canvas canvas) {
        Paint indexbarPaint = new Paint();
        indexbarPaint.setColor(Color.BLACK);
        // Black at alpha 26, scaled by the fade; the next check overrides it when the bar is
        // always shown.
        indexbarPaint.setAlpha((int) (26 * mAlphaRate));

        // show index bar always
        if (showIndexBarAlways) {
            indexbarPaint.setAlpha(26); // #1A
        }

        indexbarPaint.setAntiAlias(true);
        canvas.drawRoundRect(mIndexbarRect, 5 * mDensity, 5 * mDensity,
                indexbarPaint);


        Paint indexPaint = new Paint();
        int indexColor = Color.parseColor("#7A7A7A");
        indexPaint.setColor(indexColor);
        indexPaint.setAlpha((int) (255 * mAlphaRate));

        // show index bar always
        if (showIndexBarAlways) {
            indexPaint.setAlpha(255); // #FF
        }

        indexPaint.setAntiAlias(true);
        indexPaint.setTextSize(12 * mScaledDensity);

        // The bar height minus a margin at top and bottom is shared equally among the labels, and
        // paddingTop centres each label's text height in its slot. For example, a height of 764
        // with margin 6 and 26 labels gives slots of about 28.9 px.
        float sectionHeight = (mIndexbarRect.height() - 2 * mIndexbarMargin)
                / mSections.length;
        float paddingTop = (sectionHeight - (indexPaint.descent() - indexPaint
                .ascent())) / 2;
        for (int i = 0; i < mSections.length; i++) {
            float paddingLeft = (mIndexbarWidth - indexPaint
                    .measureText(mSections[i])) / 2;
            // The baseline is the slot top plus paddingTop minus the ascent; the ascent is
            // negative, so subtracting it moves the baseline down.
            canvas.drawText(mSections[i], mIndexbarRect.left + paddingLeft
                    , mIndexbarRect.top + mIndexbarMargin + sectionHeight * i + paddingTop
                            - indexPaint.ascent(), indexPaint);
        }

        // The selected label is drawn again in white on top of its grey one.
        if (mCurrentSection != -1) {
            indexPaint.setColor(Color.WHITE);
            float paddingLeft = (mIndexbarWidth - indexPaint
                    .measureText(mSections[mCurrentSection])) / 2;
            canvas.drawText(mSections[mCurrentSection], mIndexbarRect.left
                    + paddingLeft, mIndexbarRect.top + mIndexbarMargin
                    + sectionHeight * mCurrentSection + paddingTop
                    - indexPaint.ascent(), indexPaint);
        }
    }

    private void drawPreview(Canvas canvas) {
        // Draw preview
        if (mCurrentSection >= 0) {
            Paint previewPaint = new Paint();
            previewPaint.setColor(Color.BLACK);
            previewPaint.setAlpha((int) (96 * mAlphaRate));
            previewPaint.setAntiAlias(true);
            previewPaint.setShadowLayer(3, 0, 0, Color.argb(64, 0, 0, 0));

            Paint previewTextPaint = new Paint();
            previewTextPaint.setColor(Color.WHITE);
            previewTextPaint.setAntiAlias(true);
            previewTextPaint.setAlpha((int) (255 * mAlphaRate));
            previewTextPaint.setTextSize(mPreviewTextSize * mScaledDensity);

            float previewTextWidth = previewTextPaint
                    .measureText(mSections[mCurrentSection]);
            // The preview is a square whose side is the text height plus padding on both sides,
            // centred in the list view; the label's width does not affect its size.
            float previewSize = 2 * mPreviewPadding
                    + previewTextPaint.descent() - previewTextPaint.ascent();
            RectF previewRect = new RectF(
                    (mListViewWidth - previewSize) / 2,
                    (mListViewHeight - previewSize) / 2,
                    (mListViewWidth - previewSize) / 2 + previewSize,
                    (mListViewHeight - previewSize) / 2 + previewSize);
            canvas.drawRoundRect(previewRect, 5 * mDensity, 5 * mDensity,
                    previewPaint);

            // The label is centred across the square, moved 1 px left and 1 px down.
            canvas.drawText(mSections[mCurrentSection], previewRect.left
                    + (previewSize - previewTextWidth) / 2 - 1, previewRect.top
                    + mPreviewPadding - previewTextPaint.ascent() + 1,
                    previewTextPaint);
        }
    }

    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = false;
        // Only MOVE, DOWN and UP are acted on; the return value says whether the bar used the
        // touch, and other actions such as CANCEL leave mIsIndexing as it is.
        switch (ev.getAction()) {
        case MotionEvent.ACTION_MOVE:
            handled = doTouchCaseMove(ev, handled);
            break;
        case MotionEvent.ACTION_DOWN:
            handled = doTouchCaseDown(ev, handled);
            break;
        case MotionEvent.ACTION_UP:
            handled = doTouchCaseUp(handled);
            break;
        default:
            break;
        }
        return handled;
    }

    private boolean doTouchCaseUp(boolean handled) {
        // Release starts the fade-out if the bar is fully shown, and the event is used only when
        // the gesture was indexing and its last move counted. A tap without a move returns false
        // here even though its DOWN was used.
        if (mState == STATE_SHOWN) {
            setState(STATE_HIDING);
        }

        if (mIsIndexing) {
            mIsIndexing = false;
            if (mWasMoved) {
                handled = true;
            }
        }
        return handled;
    }

    private boolean doTouchCaseMove(MotionEvent ev, boolean handled) {
        // Runs on every move so that the last position stays current, even when not indexing.
        mWasMoved = isRealMove(ev);
        if (mIsIndexing && mWasMoved) {
            handleIndexTouch(ev);
            handled = true;
        }
        return handled;
    }

    private boolean doTouchCaseDown(MotionEvent ev, boolean handled) {
        // A press outside the bar changes nothing and is not used.
        if (contains(ev.getX(), ev.getY())) {

            // Clearing the last position means the first MOVE of a gesture never counts as a move.
            mWasMoved = false;
            mLastX = Float.MIN_VALUE;
            mLastY = Float.MIN_VALUE;

            // press the indexbar
            mIsIndexing = true;

            // show index bar always
            if (showIndexBarAlways || mState == STATE_SHOWN
                    || mState == STATE_HIDING) {
                handleIndexTouch(ev);
                handled = true;
            }

        }
        return handled;
    }

    public boolean isShowIndexBarAlways() {
        return showIndexBarAlways;
    }

    public void setShowIndexBarAlways(boolean showIndexBarAlways) {
        this.showIndexBarAlways = showIndexBarAlways;
    }

    private void handleIndexTouch(MotionEvent ev) {
        // Starts the fade-in when hidden, picks the section under y and jumps the list to that
        // section's first position.
        show();
        mCurrentSection = getSectionByPoint(ev.getY());
        if (mIndexer != null) {
            mListView.setSelection(mIndexer.getPositionForSection(mCurrentSection));
        }
    }

    private boolean isRealMove(MotionEvent ev) {

        boolean moved = false;

        float xNow = Math.abs(ev.getX());
        float yNow = Math.abs(ev.getY());


        // Absolute coordinates are compared, and a change of more than 1 px on either axis counts.
        // From 100,200 to 101.5,200 the difference is -1.5, so it is a move.
        if (mLastX != Float.MIN_VALUE && mLastY != Float.MIN_VALUE) {
            if (mLastX - xNow < -1 || mLastX - xNow > 1
                    || mLastY - yNow < -1 || mLastY - yNow > 1) {
                moved = true;
            }
        }

        mLastX = Math.abs(ev.getX());
        mLastY = Math.abs(ev.getY());

        return moved;

    }

    private boolean contains(float x, float y) {
        // x is checked only against the left edge, so touches to the right of the bar also count;
        // both y bounds are inclusive.
        return mIndexbarRect != null && (mIndexer == null || !mIndexer.hideIndex())
                && x >= mIndexbarRect.left && y >= mIndexbarRect.top
                && y <= mIndexbarRect.top + mIndexbarRect.height();
    }

    /**
     * With top 24, margin 6, height 764 and 26 labels, each slot is about 28.92 px, so y=100 gives
     * (100-30)/28.92 = 2.42, which becomes section 2. Points above the first slot give 0, and
     * points in the bottom margin give the last section.
     */
    private int getSectionByPoint(float y) {
        int returnSectionIndex = 0;
        if (mSections == null || mSections.length == 0) {
            returnSectionIndex = 0;
        } else if (y < mIndexbarRect.top + mIndexbarMargin) {
            returnSectionIndex = 0;
        } else if (y >= mIndexbarRect.top + mIndexbarRect.height() - mIndexbarMargin) {
            returnSectionIndex = mSections.length - 1;
        } else {
            returnSectionIndex =  (int) ((y - mIndexbarRect.top - mIndexbarMargin) / ((mIndexbarRect
                    .height() - 2 * mIndexbarMargin) / mSections.length));
        }
        return returnSectionIndex;
    }

    public void show() {
        // From HIDING, setState(HIDING) runs again, which resets alpha to 1 and restarts the 500
        // ms delay before fading; SHOWING and SHOWN are left alone.
        if (mState == STATE_HIDDEN) {
            setState(STATE_SHOWING);
        } else if (mState == STATE_HIDING) {
            setState(STATE_HIDING);
        }
    }

    public void hide() {
        if (mState == STATE_SHOWN) {
            setState(STATE_HIDING);
        }
    }

    private void setState(int state) {
        // Values outside the four states are ignored.
        if (state < STATE_HIDDEN || state > STATE_HIDING) {
            return;
        }

        mState = state;
        switch (mState) {
        case STATE_HIDDEN:
            // Cancel any fade effect
            mCurrentSection = -1;
            mHandler.removeMessages(0);
            break;
        case STATE_SHOWING:
            // Start to fade in
            mAlphaRate = 0;
            // A zero delay posts the first fade-in step at once.
            fade(0);
            break;
        case STATE_SHOWN:
            // Cancel any fade effect
            mHandler.removeMessages(0);
            break;
        case STATE_HIDING:
            // Start to fade out after a short delay
            mAlphaRate = 1;
            // Alpha returns to full, and the first fade-out step comes after 500 ms.
            fade(500);
            break;
        default:
            break;
        }
    }

    private void fade(long delay) {
        // Removing before sending keeps a single pending message of what 0, so two fades never run
        // at once.
        mHandler.removeMessages(0);
        mHandler.sendEmptyMessageDelayed(0, delay);
    }

    /**
     * Created with the default constructor, so it is bound to the Looper of the thread that builds
     * this object, and all fade steps run on that thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            switch (mState) {
            case STATE_SHOWING:
                // Fade in effect
                mAlphaRate += (1 - mAlphaRate) * 0.2;
                if (mAlphaRate > 0.9) {
                    mAlphaRate = 1;
                    setState(STATE_SHOWN);
                }

                mListView.invalidate();
                // This is posted even after the switch to SHOWN, so 2 ms later the SHOWN case
                // begins the delayed fade-out.
                fade(2);
                break;

            case STATE_SHOWN:
                // If no action, hide automatically
                setState(STATE_HIDING);
                break;

            case STATE_HIDING:
                // Fade out effect
                mAlphaRate -= mAlphaRate * 0.2;
                if (mAlphaRate < 0.1) {
                    mAlphaRate = 0;
                    setState(STATE_HIDDEN);
                }

                mListView.invalidate();
                // A message sent after the switch to HIDDEN falls to the default case, which sends
                // nothing more, so the chain stops.
                fade(10);
                break;

            default:
                break;
            }
        }
    };
}
