package com.prisaza.dm.android.venuelib.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.prisaza.dm.android.venuelib.R;

/**
 * Shows the first mCollapsedLines adapter items as child views of the content view. Clicking the
 * handle shows all items or returns to the collapsed count. Items are rebuilt from the adapter on
 * every toggle, with no view reuse.
 */
public class MoreListView extends LinearLayout {

    /** The duration of the expand animation. */
    private static final int DEFAULT_ANIMATION_DURATION = 500;
    /**
     * Applies only when the XML attribute is absent. Code can change it later through
     * setCollapsedLines.
     */
    private static final int DEFAULT_COLLAPSED_LINES = 3;

    /** Whether the panel is currently expanded or not. */
    private boolean mExpanded = false;

    /**
     * If multiple {@link #mCollapsedLines} are set in XML, how many lines to
     * show
     */
    private int mCollapsedLines = 0;

    /** The duration of the expand/collapse animation. */
    private int mAnimationDuration = 0;

    /** The content. */
    protected View mContent;

    /** Click listener for list items, used when no item click listener is set. */
    private View.OnClickListener mClickListener;

    /** Item click listener for list items. */
    private AdapterView.OnItemClickListener mItemClickListener;

    /** The listener notified when the panel is expanded/collapsed. */
    private OnExpandListener mListener;

    /** The handle id from XML. */
    private final int mHandleId;

    /** The handle ref. */
    protected View mHandle;

    /** The content id from XML. */
    private final int mContentId;

    /** List item click listener */
    private ClickListener mPerfomClickListener = new ClickListener();

    /** List adapter */
    private Adapter mAdapter = null;

    /* Getter Section */

    private int getCount() {
        // A null adapter counts as zero items.
        return mAdapter == null ? 0 : mAdapter.getCount();
    }

    /* Setter Section */

    /**
     * Show more lines in collapsed state (set collapsedLines)
     */
    public void setCollapsedLines(int collapsedLines) {
        // Nothing is redrawn here. The new value takes effect at the next setAdapter or handle
        // click.
        this.mCollapsedLines = collapsedLines;
    }

    /**
     * Show animation in millisecond (set animationDuration)
     */
    public void setAnimationDuration(int animationDuration) {
        this.mAnimationDuration = animationDuration;
    }

    /**
     * This does not listen for clicks on the panel. The listener is kept for item clicks and used
     * only when no item click listener is set.
     */
    @Override
    public void setOnClickListener(View.OnClickListener l) {
        this.mClickListener = l;
    }

    public void setOnExpandListener(OnExpandListener l) {
        mListener = l;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
        this.mItemClickListener = l;
    }

    /**
     * Set an adapter to this MoreListView.
     * 
     * @param adapter
     */
    public void setAdapter(Adapter adapter) {
        this.mAdapter = adapter;
        // e.g. 10 items with 3 collapsed lines shows 3 and the handle; 2 items shows 2 and hides
        // the handle. onFinishInflate must have run first so mHandle and mContent exist.
        int showItem = Math.min(getCount(), mCollapsedLines);
        showItemOnContent(showItem);
        // The new content is collapsed, so an expanded panel is told it collapsed.
        if (mExpanded) {
            mExpanded = false;
            mListener.onCollapse(mHandle, mContent);
        }
        if (getCount() <= mCollapsedLines) {
            mHandle.setVisibility(View.GONE);
        } else {
            mHandle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Get adapter from this MoreListView
     * 
     * @return the adapter
     */
    public Adapter getAdapter() {
        return this.mAdapter;
    }

    /**
     * Show items on view
     * 
     * @param showItem
     */
    private void showItemOnContent(int showItem) {

        ViewGroup linear = (ViewGroup) mContent;
        // The content view must be a ViewGroup. It is emptied before each rebuild so items never
        // pile up.
        linear.removeAllViews();

        if (mAdapter != null) {
            for (int i = 0; i < showItem; i++) {
                // convertView is null, so the adapter builds a fresh view and must never return
                // null.
                View child = mAdapter.getView(i, null, linear);

                // Make child clickable, whatever it is.
                // Note: if child can not clickable this line does nothing.
                child.setOnClickListener(mPerfomClickListener);

                linear.addView(child);
            }
        }
    }

    /**
     * Class constructor taking only a context. Use this constructor to create a
     * {@link MoreListView} from your own code.
     * 
     * @param context
     */
    public MoreListView(Context context) {
        this(context, null);
    }

    /**
     * Class constructor taking a context and an attribute set. This constructor
     * is used by the layout engine to construct a {@link MoreListView} from a
     * set of XML attributes.
     * 
     * @param context an interface to global information about an application
     *            environment.
     * @param attrs a collection of attributes,
     */
    public MoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.mListener = new SimpleOnExpandListener();

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.ExpandablePanel, 0, 0);
        // Indexes 0 to 3 follow the ExpandablePanel styleable. The handle and content ids are
        // required, and construction fails without them.
        mCollapsedLines = a.getInteger(0, DEFAULT_COLLAPSED_LINES);
        mAnimationDuration = a.getInteger(1,
                DEFAULT_ANIMATION_DURATION);

        mHandleId = a.getResourceId(2, -1);
        if (mHandleId == -1) {
            throw new IllegalArgumentException(
                    "The handle attribute is required and must refer "
                            + "to a valid child.");
        }

        mContentId = a.getResourceId(3, -1);
        if (mContentId == -1) {
            throw new IllegalArgumentException(
                    "The content attribute is required and must refer "
                            + "to a valid child.");
        }

        a.recycle();
    }

    /**
     * Set the handle & content view after layout
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // findViewById searches only this view's subtree, so the handle and content must be
        // descendants of this view.
        mHandle = findViewById(mHandleId);
        if (mHandle == null) {
            throw new IllegalArgumentException(
                    "The handle attribute is must refer to an existing child.");
        }

        mContent = findViewById(mContentId);
        if (mContent == null) {
            throw new IllegalArgumentException(
                    "The content attribute must refer to an existing child.");
        }
        // mHandle is a separate view, so this is the standard listener and not the override above.
        mHandle.setOnClickListener(new PanelToggler());
    }

    /**
     * This method is fired when the toggle handle is pressed. It will trigger
     * the expanding or collapsing of the widget.
     */
    private class PanelToggler implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            if (mExpanded) {
                // Collapse the panel
                showItemOnContent(Math.min(getCount(), mCollapsedLines));
                // The listener is told only after the content has been rebuilt.
                mListener.onCollapse(mHandle, mContent);
            } else {
                // Expand the panel
                showItemOnContent(getCount());
                mListener.onExpand(mHandle, mContent);
            }
            // The flag flips after the rebuild, so the first click expands.
            mExpanded = !mExpanded;
        }
    }

    /**
     * Implements a click listener to process click event on list item
     */
    private class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            ViewGroup linear = (ViewGroup) mContent;
            if (mItemClickListener != null && mAdapter != null) {
                // Get the position of current item
                int position = 0;
                // Children are added in adapter order from 0, so a child's index equals its
                // adapter position. If v is not found, position ends up equal to the child count.
                for (; position < linear.getChildCount(); position++) {
                    View child = linear.getChildAt(position);
                    if (child == v)
                        break;
                }

                // Pass to itemListener
                mItemClickListener
                        .onItemClick(null, v, position, mAdapter.getItemId(position));
            } else if (mClickListener != null) {
                // Pass directly
                mClickListener.onClick(v);
            }

        }
    }

    /**
     * This class is responsible for the animation used to expand or collapse
     * the view.
     */
    private class ExpandAnimation extends Animation {

        private final int mStartHeight;
        private final int mDeltaHeight;

        public ExpandAnimation(int startHeight, int endHeight) {
            this.mStartHeight = startHeight;
            this.mDeltaHeight = endHeight - startHeight;
        }

        @Override
        protected void applyTransformation(float interpolatedTime,
                Transformation t) {

            ViewGroup.LayoutParams lp = mContent.getLayoutParams();
            lp.height = (int) (mStartHeight + mDeltaHeight * interpolatedTime);
            mContent.setLayoutParams(lp);
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }

}
