/*
 * Binds product category rows from a Cursor and can be merged with other adapters through
 * MergeableAdapter. Each row shows the HTML-formatted label and, optionally, the hierarchy as a
 * subheadline and the count as a number, with row background colors alternating. When counts are
 * shown, a row whose count is 0 is disabled and its label greyed. newView caches the row's views
 * in a ViewHolder tag that bindView relies on, and getPositionById finds a row by its _id.
 */
package com.prisaza.dm.android.venuelib.listadapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.components.AlphabeticalSectionHeaderComponent;

public class ProductCategoryListCursorAdapter extends SimpleCursorAdapter implements MergeableAdapter {

    private static final int ITEM_LAYOUT = R.layout.list_item_product_category; // view to inflate
    private static final int SECTION_HEADER_VIEW_ID = R.id.sectionHeader;
    private static final String[] FROM = {"label", "hierarchy", "count"};
    private static final int[] TO = {R.id.content_category_headline, R.id.content_category_subheadline, R.id.content_category_number};
    /**
     * Section headers stay off unless enabled; the constructor and disableSectionHeaders both set
     * this to false.
     */
    private boolean enableSectionHeader;
    private boolean isNeedToShowContentCategoryNumber;
    private boolean isNeedToShowSubheader;

    public ProductCategoryListCursorAdapter(Context context, Cursor cursor, boolean isNeedToShowContentCategoryNumber,
                                            boolean isNeedToShowSubheader) {
        super(context, ITEM_LAYOUT, cursor, FROM, TO, Integer.MIN_VALUE);
        this.enableSectionHeader = false;
        this.isNeedToShowContentCategoryNumber = isNeedToShowContentCategoryNumber;
        this.isNeedToShowSubheader = isNeedToShowSubheader;
    }

    @Override
    public Class getViewHolderClass() {
        return ViewHolder.class;
    }

    @Override
    public void disableSectionHeaders() {
        this.enableSectionHeader = false;
    }


    @Override
    public int getBookmarkType() {
        return -2;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View v;
        if (null == cursor) {
            v = null;
        } else {
            // inflate a new view
            LayoutInflater inflater = LayoutInflater.from(context);
            v = inflater.inflate(ITEM_LAYOUT, parent, false);
            // create view holder to hold the mapping between (TO) in FROM
            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.headline = (TextView) v.findViewById(TO[0]);
            viewHolder.subheadline = (TextView) v.findViewById(TO[1]);
            viewHolder.contentCategoryNumber = (TextView) v.findViewById(TO[2]);
            viewHolder.header = (TextView) v.findViewById(SECTION_HEADER_VIEW_ID);
            v.setTag(viewHolder);
        }
        return v;
    }

    @Override
    public void bindView(View v, Context context, Cursor cursor) {

        // Only rows tagged with this adapter's ViewHolder are bound; other views are left
        // untouched.
        if (v.getTag() instanceof ViewHolder) {
            final ViewHolder viewHolder = (ViewHolder) v.getTag();
            // Even cursor positions get grey_6 and odd ones grey_7; for example rows 0, 1 and 2
            // get 6, 7 and 6.
            v.setBackgroundColor(cursor.getPosition() % 2 == 0 ? context.getResources().getColor(R.color.grey_6) :
                    context.getResources().getColor(R.color.grey_7));

            String text = cursor.getString(cursor.getColumnIndex(FROM[0]));

            viewHolder.headline.setText(Html.fromHtml(text));
            // isEnabled reads the count through getItem, which moves the shared cursor to the same
            // position, so the rest of this bind still reads this row.
            viewHolder.headline.setTextColor(isEnabled(cursor.getPosition())? context.getResources()
                    .getColor(R.color.grey_1) : context.getResources().getColor(R.color.grey_5));
            if (isNeedToShowSubheader) {
                text = cursor.getString(cursor.getColumnIndex(FROM[1]));
                // A null hierarchy becomes an empty string before HTML parsing, and an empty one
                // hides the subheadline.
                viewHolder.subheadline.setText(Html.fromHtml(text == null ? "" : text));
                if (TextUtils.isEmpty(text)) {
                    viewHolder.subheadline.setVisibility(View.GONE);
                } else {
                    viewHolder.subheadline.setVisibility(View.VISIBLE);
                }
            } else {
                viewHolder.subheadline.setVisibility(View.GONE);
            }
            if (isNeedToShowContentCategoryNumber) {
                text = cursor.getString(cursor.getColumnIndex(FROM[2]));
                viewHolder.contentCategoryNumber.setText(Html.fromHtml(text));
                viewHolder.contentCategoryNumber.setVisibility(View.VISIBLE);
            } else {
                viewHolder.contentCategoryNumber.setVisibility(View.GONE);
            }
            setHeader(cursor, viewHolder);
            v.setTag(viewHolder);
        }
    }

    protected void setHeader(Cursor cursor, final ViewHolder viewHolder) {
        // The header text comes from AlphabeticalSectionHeaderComponent using the label column. It
        // is shown only when headers are enabled and that text is non-null.
        String header = AlphabeticalSectionHeaderComponent.getHeader(cursor, cursor.getColumnIndex(FROM[0]));
        if (enableSectionHeader && header != null) {
            viewHolder.header.setVisibility(View.VISIBLE);
            viewHolder.header.setText(header);
        } else {
            viewHolder.header.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the text only when the id exists in rootView, and returns the found view or null.
     */
    protected TextView setValueToTextView(View rootView, int viewId, final String value) {
        final TextView textView = (TextView) rootView.findViewById(viewId);
        if (null != textView) {
            textView.setText(value);
        }
        return textView;
    }

    private static class ViewHolder {
        private TextView headline;
        private TextView subheadline;
        private TextView contentCategoryNumber;
        private TextView header;
    }

    @Override
    public boolean isEnabled(int position) {
        boolean enabled;
        if (isNeedToShowContentCategoryNumber) {
            Cursor c = (Cursor) getItem(position);
            int count = c.getInt(c.getColumnIndex(FROM[2]));
            // With counts shown, a zero count disables the row; for example count 0 gives false
            // and count 5 gives true.
            enabled = count == 0 ? false : true;
        } else {
            enabled = super.isEnabled(position);
        }
        return enabled;
    }

    @Override
    public int getPositionById(long id) {
        // Scans the adapter's own cursor from the first row, which leaves its position at the
        // match or past the end afterwards. Returns -1 when there is no match or the cursor is
        // null or empty.
        if (getCursor() != null && getCursor().moveToFirst()) {
            do {
                if (getCursor().getLong(getCursor().getColumnIndex("_id")) == id)
                    return getCursor().getPosition();
            } while (getCursor().moveToNext());
        }
        return -1;
    }
}
