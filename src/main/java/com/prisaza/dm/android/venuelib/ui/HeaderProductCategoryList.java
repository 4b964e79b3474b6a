/*
 * A header for product category lists. It inflates the shared category list item layout into
 * itself, puts the product header text in the headline and hides the subheadline. It starts hidden
 * until setCount receives a non-zero count.
 */
package com.prisaza.dm.android.venuelib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.prisaza.dm.android.venuelib.R;

public class HeaderProductCategoryList extends HeaderCategoryList {
    public HeaderProductCategoryList(Context context) {
        this(context, null);
    }

    public HeaderProductCategoryList(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeaderProductCategoryList(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater.from(context).inflate(R.layout.list_item_product_category, this);
        ((TextView)findViewById(R.id.content_category_headline)).setText(R.string.content_list_header_product);
        findViewById(R.id.content_category_subheadline).setVisibility(View.GONE);
        // Through the inherited override, this also hides every direct child.
        setVisibility(View.GONE);
    }
}
