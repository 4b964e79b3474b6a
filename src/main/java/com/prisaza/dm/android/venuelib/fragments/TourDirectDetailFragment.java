package com.prisaza.dm.android.venuelib.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.view.View;
import android.widget.AdapterView;

import com.prisaza.dm.android.venuelib.listadapters.TourPointDirectListCursorAdapter;
import com.prisaza.dm.android.venuelib.utilities.UriEnum;

/**
 * Tour detail variant where every tapped tour point opens the tour point detail screen, whatever
 * its row's view type. The list is built with the same direct adapter as the parent. Only the
 * click handling differs: it sends the tapped id as a one-item list at position 0.
 */
public class TourDirectDetailFragment extends TourDetailFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    @Override
    protected TourPointDirectListCursorAdapter setTourpointsListAdapter(Cursor c) {
        return new TourPointDirectListCursorAdapter(mContext, c);
    }


    @Override
    protected AdapterView.OnItemClickListener setTourpointsItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle data = new Bundle(getArguments());
                data.putLong("argument_id", id);
                data.putLongArray("argument_idList", new long[] { id });
                data.putInt("argument_position", 0);
                // The screen name comes from getNameIdExtra rather than a fixed label per point
                // type.
                data.putString("name_id", getNameIdExtra());
                mListener.onVenueListItemSelected(UriEnum.TOURPOINT_DETAIL, data);
            }
        };
    }

}
