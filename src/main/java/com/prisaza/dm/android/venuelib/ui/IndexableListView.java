/*
 * A ListView that overlays an index scroller on the list and feeds it the list's adapter, size
 * changes and touches. draw paints the list first and the scroller on top. onTouchEvent offers
 * each touch to the scroller first and passes it to the list only when the scroller does not
 * consume it. Fast-scroll state lives in a local field rather than in ListView, and indexVisible
 * separately gates both drawing and touch handling.
 */
package com.prisaza.dm.android.venuelib.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.prisaza.dm.android.venuelib.R;

public class IndexableListView extends ListView 
{

    private IndexScroller mScroller = null;
    
    private static final int DEFAULT_INDEX_WIDTH    = 20;
    private static final int DEFAULT_PREVIEW_PADDING= 5;
    private static final int DEFAULT_PREVIEW_TEXT_SIZE = 50;
    
    
    public IndexableListView(Context context) 
    {
        super(context);
        // Without an attribute set no sizes are applied, so the scroller keeps whatever sizes it
        // starts with.
        mScroller = new IndexScroller(getContext(), this);
    }

    public IndexableListView(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        mScroller = getIndexScroller(context, attrs);
    }

    public IndexableListView(Context context, AttributeSet attrs, int defStyle) 
    {
        super(context, attrs, defStyle);
        mScroller = getIndexScroller(context, attrs);
    }
    
    
    /**
     * We can override this method adjust sizes
     */
    protected IndexScroller getIndexScroller(Context context, AttributeSet attrs)
    {
    	IndexScroller obj  = new IndexScroller(getContext(), this);
    	
    	if(attrs != null)
    	{
    		
    		// Values are read by position 0, 1 and 2, so this order must match the attribute order
    		// in R.styleable.IndexableList; each missing attribute falls back to its default.
    		TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.IndexableList, 0, 0);
            int index_size, preview_padding, preview_font_size;
            index_size   = a.getInteger(0, DEFAULT_INDEX_WIDTH);
            preview_padding = a.getInteger(1, DEFAULT_PREVIEW_PADDING);
            preview_font_size   = a.getInteger(2, DEFAULT_PREVIEW_TEXT_SIZE);
            a.recycle();

    		obj.setSizes(index_size, preview_padding, preview_font_size);
    	}
    
        return obj;
    }
    
    
    private boolean mIsFastScrollEnabled;

    @Override
    public boolean isFastScrollEnabled() 
    {
        return mIsFastScrollEnabled;
    }

    @Override
    public void setFastScrollEnabled(boolean enabled) 
    {
        // super.setFastScrollEnabled is never called, so this only changes the local flag and the
        // custom scroller.
        mIsFastScrollEnabled = enabled;

        if (mIsFastScrollEnabled) 
        {
            if (mScroller == null) 
            {
                mScroller = new IndexScroller(getContext(), this);
            }
            // getAdapter() may still be null here if no adapter has been set yet.
            mScroller.setAdapter(getAdapter());
        } 
        else 
        {
            if (mScroller != null) 
            {
                mScroller.hide();
                // Passing false does not call back into this method, so there is no recursion.
                setShowIndexBarAlways(false);
            }
        }
    }
    
    public void setShowIndexBarAlways(boolean visible) {
    	if(visible) {
    		// Enabling fast scroll first creates the scroller if needed; that path never calls
    		// this method back, so it cannot loop.
    		setFastScrollEnabled(visible);
    	}
    	if (mScroller != null) {
    		mScroller.setShowIndexBarAlways(visible);
    	}
    }

    @Override
    public void draw(Canvas canvas) 
    {
        // The list is drawn first so the index bar lands on top. A hidden index gets no touches
        // either (see onTouchEvent).
        super.draw(canvas);

        // Overlay the scroller on top.
        if(mScroller != null && indexVisible) 
        {
            mScroller.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) 
    {
        // Intercept ListView's touch event
        if (indexVisible && isFastScrollEnabled() && mScroller != null && mScroller.onTouchEvent(ev)) 
        {
            // A consumed event never reaches ListView, so the list does not also scroll under the
            // index bar.
            return true;
        }

        return super.onTouchEvent(ev);
    }

    @Override
    public void setAdapter(ListAdapter adapter) 
    {
        super.setAdapter(adapter);

        if (mScroller != null) 
        {
            mScroller.setAdapter(adapter);
        }
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh){
    	super.onSizeChanged(w, h, oldw, oldh);
    	if (mScroller != null) {
	    	mScroller.onSizeChanged(w, h, oldw, oldh);
    	}
    }
    
    /**
     * Starts true. setIndexVisible does not invalidate, so a change shows only at the next redraw.
     */
    private boolean indexVisible = true;
    
    public void setIndexVisible(boolean visible) {
    	indexVisible = visible;
    }

}
