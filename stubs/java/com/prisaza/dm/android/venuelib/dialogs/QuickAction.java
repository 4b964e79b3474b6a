/* Stand-in for the QuickAction library class (an anchored popup of action items): a small working replacement written from its callers. */
package com.prisaza.dm.android.venuelib.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A row of items (icon above title) in a popup shown below its anchor. A click on an item
 * closes the popup and reports the item's position and action id to the listener.
 */
public class QuickAction {

    public interface OnActionItemClickListener {
        void onItemClick(QuickAction source, int pos, int actionId);
    }

    private final Context mContext;
    private final LinearLayout mTrack;
    private final PopupWindow mWindow;
    private OnActionItemClickListener mListener;

    public QuickAction(Context context) {
        mContext = context;
        float density = context.getResources().getDisplayMetrics().density;
        mTrack = new LinearLayout(context);
        mTrack.setOrientation(LinearLayout.HORIZONTAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xEE333333);
        background.setCornerRadius(6 * density);
        mTrack.setBackgroundDrawable(background);
        mWindow = new PopupWindow(mTrack, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background lets a touch outside the popup close it.
        mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mWindow.setOutsideTouchable(true);
    }

    /** Adds the item as a view carrying the given view id. */
    public void addActionItem(final QuickActionItem item, int viewId) {
        final int pos = mTrack.getChildCount();
        int padding = (int) (10 * mContext.getResources().getDisplayMetrics().density);
        TextView view = new TextView(mContext);
        view.setId(viewId);
        view.setText(item.getTitle());
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setPadding(padding, padding, padding, padding);
        view.setCompoundDrawablesWithIntrinsicBounds(null, item.getIcon(), null, null);
        view.setSelected(item.isSelected());
        if (item.isSelected()) {
            view.setTypeface(Typeface.DEFAULT_BOLD);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWindow.dismiss();
                if (mListener != null) {
                    mListener.onItemClick(QuickAction.this, pos, item.getActionId());
                }
            }
        });
        mTrack.addView(view);
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        mListener = listener;
    }

    public void show(View anchor) {
        mWindow.showAsDropDown(anchor);
    }
}
