/*
 * A header row that shows a count and hides itself completely when the count is zero. Subclasses
 * inflate the content, which must hold a TextView with the id content_category_number before
 * setCount is called. The visibility override carries every change down to the direct children.
 */
package com.prisaza.dm.android.venuelib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisaza.dm.android.venuelib.R;

public class HeaderCategoryList extends RelativeLayout {
    private long count;

    public HeaderCategoryList(Context context) {
        this(context, null);
    }

    public HeaderCategoryList(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeaderCategoryList(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * For example, a count of 0 sets the text "0" and hides the header, while a count of 5 sets
     * "5" and shows it.
     */
    public void setCount(long count) {
        this.count = count;
        String text = String.valueOf(count);
        ((TextView)findViewById(R.id.content_category_number)).setText(text);

        if (count == 0) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Only direct children change, and showing the header sets every one of them to VISIBLE
        // again.
        for (int i=0; i<getChildCount(); i++) {
            getChildAt(i).setVisibility(visibility);
        }
    }

    public long getCount() {
        return count;
    }
}
