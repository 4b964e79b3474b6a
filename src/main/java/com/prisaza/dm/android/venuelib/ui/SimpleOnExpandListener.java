package com.prisaza.dm.android.venuelib.ui;

import android.view.View;
import android.widget.TextView;

import com.prisaza.dm.android.venuelib.R;

/**
 * Simple expand/collapse listener that simply changes the text of a TextView based on the current
 * expand/collapse state.
 * TODO: Move or delete
 */
public class SimpleOnExpandListener implements OnExpandListener {
    public SimpleOnExpandListener() {
    }

    @Override
    public void onCollapse(View handle, View content) {
        // Only a TextView handle gets its label swapped. Other handles and the content view are
        // left as they are.
        if (handle instanceof TextView) {
            TextView tv = (TextView) handle;
            tv.setText(R.string.content_detail_show_more);
        }
    }

    @Override
    public void onExpand(View handle, View content) {
        // Expanded shows the "show less" label, and collapsed shows "show more".
        if (handle instanceof TextView) {
            TextView tv = (TextView) handle;
            tv.setText(R.string.content_detail_show_less);
        }
    }
}
