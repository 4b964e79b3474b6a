/*
 * Binds tour rows from a Cursor, showing each row's name column and a delete button that removes
 * that tour through the MyTour content provider. newView inflates the row and caches the headline
 * and delete button in a ViewHolder tag. bindView then reads that tag, so it depends on rows made
 * by newView. getItem returns the row's label column text rather than the Cursor.
 */
package com.prisaza.dm.android.venuelib.listadapters;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.contentproviders.MyTourContentProvider;

/**
 * MyTour List CursorAdapter object
 */
public class MyTourListCursorAdapter extends SimpleCursorAdapter {

    protected static final int ITEM_LAYOUT = R.layout.list_item_mytour; // view to inflate
    protected static final String[] FROM = {"name", "description"};
    /**
     * FROM lists two columns while TO lists three ids; newView looks up only the first and third
     * ids.
     */
    protected static final int[] TO = {R.id.name, R.id.description, R.id.content_tour_delete_button};

    public MyTourListCursorAdapter(Context context, Cursor cursor) {
        super(context, ITEM_LAYOUT, cursor, FROM, TO, Integer.MIN_VALUE);
    }

    @Override
    public Object getItem(int position) {
        // return the label of the selected element
        Cursor c = (Cursor) super.getItem(position);
        // Reads the label column from the cursor that the base adapter has moved to this row.
        return c.getString(c.getColumnIndex("label"));
    }


    @Override
    public View newView(final Context context, final Cursor cursor, final ViewGroup viewGroup) {
        View v;
        // With no cursor, nothing is inflated and null is returned.
        if (null == cursor) {
            v = null;
        } else {
            // inflate a new view
            LayoutInflater inflater = LayoutInflater.from(context);
            v = inflater.inflate(ITEM_LAYOUT, viewGroup, false);
            // create view holder to hold the mapping between (TO) in FROM
            final ViewHolder viewHolder = new ViewHolder();

            viewHolder.headline = (TextView) v.findViewById(TO[0]);
            viewHolder.deleteButton = v.findViewById(TO[2]);
            v.setTag(viewHolder);
        }
        return v;
    }

    @Override
    public void bindView(final View v, final Context context, final Cursor cursor) {
        final ViewHolder viewHolder = (ViewHolder) v.getTag();
        // The id is captured now because the cursor moves on to other rows before any click; the
        // listener sends it as the single selection argument of the delete call.
        final int id = cursor.getInt(cursor.getColumnIndex("_id"));

        viewHolder.headline.
                setText(cursor.getString(cursor.getColumnIndex(FROM[0])));
        viewHolder.deleteButton.
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        mContext.getContentResolver().delete(
                                Uri.withAppendedPath(MyTourContentProvider.getCONTENT_URI(), "delete_tour/^1"),
                                null,
                                new String[]{String.valueOf(id)}
                        );
                    }
                });
    }


    /**
     * Sets the text only when the view id exists in the row, and returns the found view or null.
     */
    protected TextView setValueToTextView(View rootView, int viewId, final String value) {
        final TextView textView = (TextView) rootView.findViewById(viewId);
        if (null != textView) {
            textView.setText(value);
        }
        return textView;
    }

    protected static class ViewHolder {
        private TextView headline;
        public View deleteButton;
    }
}
