/*
 * Compound start-screen button that inflates its icon and label layout into itself and fills them
 * from XML attributes.
 */
package com.prisaza.dm.android.venuelib.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisaza.dm.android.venuelib.R;

/**
 * StartScreen Menu Button layout
 * implements the possibility to show the image and title
 */
public class StartsreenItemIcon extends RelativeLayout
{
    ImageView mIcon;

    TextView mTitle;

    public StartsreenItemIcon(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        LayoutInflater inflate = LayoutInflater.from(context);
        // Inflating with this view as root attaches the layout's children to it, so findViewById
        // below can locate them.
        inflate.inflate(R.layout.item_startscreen_icon, this);

        mIcon = (ImageView) findViewById(R.id.startsreen_item_icon_image);
        mTitle = (TextView) findViewById(R.id.startsreen_item_icon_text);

        // get user defined attributes
        if (attrs != null)
        {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.StartsreenItemIcon, 0, 0);
            // -1 marks an attribute left unset; an unset icon keeps the image defined in the
            // inflated layout.
            int iconRes = array.getResourceId(0, -1);
            int titleRes = array.getResourceId(1, -1);

            if (mIcon != null && iconRes != -1)
            {
                mIcon.setImageResource(iconRes);
            }
            if (mTitle != null)
            {
                if (titleRes != -1)
                {
                    mTitle.setText(titleRes);
                }
                else
                {
                    // INVISIBLE rather than GONE keeps the label's space in the layout.
                    mTitle.setVisibility(View.INVISIBLE);
                }
            }

            // Recycling returns the TypedArray for reuse, so it must not be read after this.
            array.recycle();
        }
    }

    public StartsreenItemIcon(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

}
