/*
 * Inflates the tour_list_footer layout into itself, so this view works from code or from XML.
 */
package com.prisaza.dm.android.venuelib.ui.tour;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.prisaza.dm.android.venuelib.R;

public class TourListFooter extends RelativeLayout {

    public TourListFooter(Context context) {
        this(context, null);
    }

    public TourListFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing this as the root adds the inflated children straight into this RelativeLayout.
        inflater.inflate(R.layout.tour_list_footer, this);
    }
}
