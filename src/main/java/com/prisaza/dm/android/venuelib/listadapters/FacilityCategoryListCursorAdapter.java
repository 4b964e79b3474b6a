package com.prisaza.dm.android.venuelib.listadapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisaza.dm.android.venuelib.R;

/**
 * This adapter renders a category.
 * 
 * It displays a category and may or may not display it's subheadline and 
 * a content-category-number
 */
public class FacilityCategoryListCursorAdapter extends SimpleCursorAdapter {
    /**
     * the layout to be inflated
     */
    private static final int ITEM_LAYOUT = R.layout.list_item_facility_category;

    /**
     * String[] of supplied objects
     */
    private static final String[] FROM = new String[]{"label", "label", "count"};

    /**
     * int []of resources ids to put the supplied values in
     */
    private static final int[] TO = new int[]{R.id.content_category_headline,
            R.id.content_category_subheadline, R.id.content_category_number};

    /**
     * if true the contentCategoryNumber-field get's set
     */
    private boolean isNeedToShowContentCategoryNumber;

    /**
     * if true the subheadline-field get's set
     */
    private boolean isNeedToShowSubheader;

    /**
     * @param context                        the context to get the SimpleCursorAdapter
     *                                       initialized
     * @param cursor                         the cursor providing the information for this list
     * @param isNeedToShowContentCategoryNumber if true the contentCategoryNumber-field will
     *                                       get displayed
     * @param isNeedToShowSubheader             if true the subheadline-field will get displayed
     */
    public FacilityCategoryListCursorAdapter(Context context, Cursor cursor,
                                             boolean isNeedToShowContentCategoryNumber, boolean isNeedToShowSubheader) {
        // Integer.MIN_VALUE sets neither FLAG_AUTO_REQUERY nor FLAG_REGISTER_CONTENT_OBSERVER, so
        // no content observer is registered. New data must arrive as a new cursor. FROM maps
        // "label" twice, so headline and subheadline get the same text.
        super(context, ITEM_LAYOUT, cursor, FROM, TO, Integer.MIN_VALUE);

        this.isNeedToShowContentCategoryNumber = isNeedToShowContentCategoryNumber;
        this.isNeedToShowSubheader = isNeedToShowSubheader;
    }

    /**
     * Callers get the row's label string, not the cursor that super.getItem moved to that row.
     */
    @Override
    public Object getItem(int position) {
        final Cursor c = (Cursor) super.getItem(position);
        return c.getString(c.getColumnIndex("label"));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View v = null;
        // With a null cursor nothing is inflated and the view returned is null.
        if (cursor != null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            v = inflater.inflate(ITEM_LAYOUT, parent, false);

            ViewHolder viewHolder = new ViewHolder();
            // TO indexes follow FROM order: 0 is the headline, 1 the subheadline, 2 the count.
            viewHolder.headline = (TextView) v.findViewById(TO[0]);
            viewHolder.subheadline = (TextView) v.findViewById(TO[1]);
            viewHolder.contentCategoryNumber = (TextView) v.findViewById(TO[2]);
            v.setTag(viewHolder);
        }
        return v;
    }

    @Override
    public void bindView(View v, Context context, Cursor cursor) {
        ViewHolder viewHolder = (ViewHolder) v.getTag();

        // since the headline-field is essential (= is not ommitted) we bind it regardless
        // of any optional parameters
        viewHolder.headline.setText(cursor.getString(cursor.getColumnIndex(FROM[0])));

        // Every branch sets the visibility, so a recycled row never keeps the state of the row it
        // showed before.
        if (isNeedToShowSubheader) {
            viewHolder.subheadline.setText(cursor.getString(cursor.getColumnIndex(FROM[1])));
            // TextUtils.isEmpty is true for both null and "", so a missing label also hides the
            // subheadline.
            if (TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex(FROM[1])))) {
                viewHolder.subheadline.setVisibility(View.GONE);
            } else {
                viewHolder.subheadline.setVisibility(View.VISIBLE);
            }
        } else {
            viewHolder.subheadline.setVisibility(View.GONE);
        }

        // Only visibility is set when disabled, so a hidden count may still hold old text from a
        // recycled row.
        if (isNeedToShowContentCategoryNumber) {
            viewHolder.contentCategoryNumber.setText(cursor.getString(cursor
                    .getColumnIndex(FROM[2])));
            viewHolder.contentCategoryNumber.setVisibility(View.VISIBLE);
        } else {
            viewHolder.contentCategoryNumber.setVisibility(View.GONE);
        }

        v.setTag(viewHolder);
    }

    /**
     * Returns null and sets nothing when viewId is not found under rootView.
     */
    protected TextView setValueToTextView(View rootView, int viewId, String value) {
        TextView textView = (TextView) rootView.findViewById(viewId);
        if (textView != null) {
            textView.setText(value);
        }
        return textView;
    }

    /**
     * Holder of views for performance reasons
     */
    private static class ViewHolder {
        private TextView headline;
        private TextView subheadline;
        private TextView contentCategoryNumber;
    }
}
