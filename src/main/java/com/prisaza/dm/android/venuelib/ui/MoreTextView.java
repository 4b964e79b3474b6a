package com.prisaza.dm.android.venuelib.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisaza.dm.android.venuelib.R;

/**
 * Wraps a TextView content view and a handle. The content is clipped to its first mCollapsedLines
 * lines, and each handle click animates its height between the collapsed and full heights.
 */
public class MoreTextView extends LinearLayout {

	/** The duration of the expand animation. */
	private static final int DEFAULT_ANIMATION_DURATION = 500;
	private static final int DEFAULT_COLLAPSED_LINES = 3;

	/**
	 * Whether the panel is currently expanded or not.
	 */
	private boolean mExpanded = false;
	
	/**
	 * If multiple {@link #mCollapsedLines} are set in XML, how many lines to show
	 */
	private int mCollapsedLines = 0;

	/**
	 * The current content height. This is useful for knowing when to animate
	 * expanding.
	 */
	private int mContentHeight = 0;

	/**
	 * THe current content height when the content is collapsed. This is the base from which we expand.
	 */
	private int mCollapsedHeight = 0;

	/** The duration of the expand/collapse animation. */
	private int mAnimationDuration = 0;

	/** The content. */
	protected View mContent;

	/** The listener notified when the panel is expanded/collapsed. */
	private OnExpandListener mListener;

	/** The handle id from XML. */
	private final int mHandleId;

	/** The handle ref. */
	protected View mHandle;

	/** The content id from XML. */
	private final int mContentId;

	/**
	 * Class constructor taking only a context. Use this constructor to create a
	 * {@link MoreTextView} from your own code.
	 * @param context
	 */
	public MoreTextView(Context context) {
		this(context, null);
	}

	/**
	 * Set an observer to be called when the pane is expanded or collapsed.
	 * @param listener
	 */
	public void setOnExpandListener(OnExpandListener listener) {
		mListener = listener;
	}
	
	public void setCollapsedLines (int lines) {
		mCollapsedLines = lines;
	}
	
	public void setAnimationDuration (int duration) {
		mAnimationDuration = duration;
	}
	
	public void setText (String text) {
		// The text is set only on a TextView, but the height helpers cast the content to TextView,
		// so the content must be one. requestLayout makes onMeasure recompute the heights and
		// handle visibility.
		if (mContent instanceof TextView) {
			((TextView)mContent).setText(text);
		}
		requestLayout();
	}
	
	public void setText (Spanned text) {
		if (mContent instanceof TextView) {
			((TextView)mContent).setText(text);
		}
		requestLayout();
	}

	/**
	 * Class constructor taking a context and an attribute set. This constructor
	 * is used by the layout engine to construct a {@link MoreTextView} from a
	 * set of XML attributes.
	 * 
	 * @param context an interface to global information about an application environment.
	 * @param attrs a collection of attributes, 
	 */
	public MoreTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.mListener = new SimpleOnExpandListener();

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExpandablePanel, 0, 0);
		mCollapsedLines = a.getInteger(0, DEFAULT_COLLAPSED_LINES);
		mAnimationDuration = a.getInteger(1, DEFAULT_ANIMATION_DURATION);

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

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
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
		mHandle.setOnClickListener(new PanelToggler());
	}
	
	@Override
	protected void onMeasure (int widthSpec, int heightSpec) {
		
		// A height spec of 0 is MeasureSpec.UNSPECIFIED, so the text lays out at full height. Its
		// line count is then known before the heights below are computed.
		mContent.measure(widthSpec, 0);
		
		// Expand height
		mContentHeight = getExpandHeight(mContent);

		// Collpsed height
		mCollapsedHeight = getCollapseHeight(mContent, mCollapsedLines);

		ViewGroup.LayoutParams lp = mContent.getLayoutParams();
		
		Animation running = mContent.getAnimation();
		if (running == null || running.hasEnded()) {
		// By default wrap the whole content
		lp.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
		
		// if automatically collapse
		if (!mExpanded && mCollapsedHeight != mContentHeight) {
			// The height is clipped only when collapsing would actually hide lines.
			lp.height = mCollapsedHeight;
		}
		
		// Re-set value to content view
		mContent.setLayoutParams(lp);
		mContent.requestLayout();
		}

		// If contentHeight is small that collapsedHeight, expand immediatetly
		if (mContentHeight <= mCollapsedHeight) {
			// The handle is hidden when all the text fits within the collapsed lines.
			mHandle.setVisibility(View.GONE);
		} else {
			mHandle.setVisibility(View.VISIBLE);
		}
		
		// The parent is measured last so it sees the content's updated layout params.
		super.onMeasure(widthSpec, heightSpec);
	}
	

	// Get all content lines' height
	private int getLinesHeight (View content, int lineNumber) {
		int contentHeight = 0;
		TextView tv = (TextView) content;
		Rect bounds = new Rect();
		for (int i = 0; i < lineNumber; i++) {
			tv.getLineBounds(i, bounds);
			// Each line's height is added up, e.g. three 40px lines give 120, plus 8px top and
			// bottom padding makes 136.
			contentHeight	+= Math.abs(bounds.bottom - bounds.top);
		}
		return contentHeight;
	}
	
	// Calculate expand height 
	private int	getExpandHeight (View content) {
		int expandHeight	= 0;
		
		TextView tv = (TextView) content;
		
		// Measure the expand height by the number of lines
		int expandLines	= tv.getLineCount();
		
		expandHeight = getLinesHeight(content, expandLines);
		
		// Plus padding area
		return expandHeight + tv.getPaddingTop() + tv.getPaddingBottom();
	}
	
	// Calculate collapse height by the given collapsed lines 
	private int getCollapseHeight (View content, int collapsedLines) {
		int collapseHeight	= 0;
		
		TextView tv = (TextView) content;
		
		// Measure the collapse height by the number of lines
		int collapseLines	= tv.getLineCount();
		// Caps at the real line count, e.g. 2 lines with mCollapsedLines 3 uses 2, which equals
		// the expand height, so nothing collapses.
		if (collapseLines > collapsedLines) collapseLines = collapsedLines;
		
		collapseHeight = getLinesHeight(content, collapseLines);
		
		// Plus padding area
		return collapseHeight + tv.getPaddingTop() + tv.getPaddingBottom();
	}
	
	/**
	 * This method is fired when the toggle handle is pressed. It will trigger
	 * the expanding or collapsing of the widget.
	 */
	private class PanelToggler implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			
			Animation a = null;
			
			// Heights are recomputed because the text or width may have changed since the last
			// measure.
			mContentHeight = getExpandHeight(mContent);
			mCollapsedHeight = getCollapseHeight(mContent, mCollapsedLines);
			
			if (mExpanded) {
				a = new ExpandAnimation(mContentHeight, mCollapsedHeight);
				mListener.onCollapse(mHandle, mContent);	
			} else {
				a = new ExpandAnimation(mCollapsedHeight, mContentHeight);
				mListener.onExpand(mHandle, mContent);
			}

			// The height is animated from the current state to the other one, then the state flips
			// at once while the animation is still running.
			a.setDuration(mAnimationDuration);
			mContent.startAnimation(a);
			mExpanded = !mExpanded;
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
			mStartHeight = startHeight;
			mDeltaHeight = endHeight - mStartHeight;
		}
		
		@Override
		protected void applyTransformation(float interpolatedTime,
				Transformation t) {
			
			ViewGroup.LayoutParams lp = mContent.getLayoutParams();
			// e.g. from 136 to 56 at interpolatedTime 0.5 gives 96.
			lp.height = (int) (mStartHeight + mDeltaHeight * interpolatedTime);
			mContent.setLayoutParams(lp);
		}
		
		@Override
		public boolean willChangeBounds() { 
			return true;
		}
	}

}
