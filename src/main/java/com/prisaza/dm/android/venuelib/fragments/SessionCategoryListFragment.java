/*
 * Lists session categories from the event_types path of the event content provider. A tap opens
 * the session list filtered to the chosen category. createLoader builds the query, which a
 * QueryHelper passed in the bundle can narrow. loadFinish hands the resulting cursor to the base
 * class's updateVenueList.
 */
package com.prisaza.dm.android.venuelib.fragments;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.AdapterView;

import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.contentproviders.EventContentProvider;
import com.prisaza.dm.android.venuelib.database.queryhelpers.QueryHelper;
import com.prisaza.dm.android.venuelib.database.queryhelpers.SessionCategoriesQueryHelper;
import com.prisaza.dm.android.venuelib.database.queryhelpers.SessionQueryHelper;
import com.prisaza.dm.android.venuelib.listadapters.SessionCategoriesListCursorAdapter;
import com.prisaza.dm.android.venuelib.utilities.UriEnum;

/**
 * Fragment to show available Categories in Content types
 */
public class SessionCategoryListFragment extends BaseListFragment {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public CursorLoader createLoader(int id, Bundle bundle) {
        String selection = null;
        String sort = null;

        Uri uri = Uri.withAppendedPath(EventContentProvider.getCONTENT_URI(), "event_types");

        // Without a bundle, or without a KEY_FILTER_OPTIONS entry, selection and sort stay null.
        // Every row is then returned, in the provider's default order.
        if (bundle != null) {
            QueryHelper queryHelper = bundle.getParcelable("KEY_FILTER_OPTIONS");
            if (queryHelper != null) {
                selection = queryHelper.getSelection();
                sort = queryHelper.getSort();
            }
        }
        return new CursorLoader(mContext, uri, null, selection, null, sort);
    }

    @Override
    public void loadFinish(Loader<Cursor> loader, Cursor data) {
        updateVenueList(data);
    }

    @Override
    public void loaderReset(Loader<Cursor> loader) {
    }

    @Override
    public String setTitleText() {
        return getString(R.string.content_sessiontypeslist_header_text);
    }

    @Override
    protected QueryHelper getNewQueryHelper() {
        return new SessionCategoriesQueryHelper();
    }

    @Override
    public SimpleCursorAdapter setAdapter() {
        // The adapter starts with a null cursor. The loaded cursor arrives later through
        // loadFinish.
        return new SessionCategoriesListCursorAdapter(mContext,null);
    }



    @Override
    public int setLayoutId() {
        return R.layout.content_list_session_types;
    }

    @Override
    public void onListItemClick(AdapterView<?> l, View v, int position, long id) {
        // The cursor adapter's item at a position is its cursor moved to that row, so the _id read
        // here belongs to the tapped category.
        Object item = mCursorAdapter.getItem(position);
        if (item != null && item instanceof  Cursor) {
            int columnIndex = ((Cursor) item).getColumnIndex("_id");
            String categoryId = ((Cursor) item).getString(columnIndex);
            // The category id becomes a one-element type filter; for example, id 7 gives types
            // {"7"}. It is sent under KEY_FILTER_OPTIONS, the same key createLoader reads its own
            // filter from.
            String [] types = new String[]{categoryId};
            SessionQueryHelper sessionQueryHelper = new SessionQueryHelper();
            sessionQueryHelper.setTypes(types);
            Bundle data = new Bundle();
            data.putString("name_id", "Session");
            data.putParcelable("KEY_FILTER_OPTIONS", sessionQueryHelper);
            mListener.onVenueListItemSelected(UriEnum.SESSION_LIST, data);
        }
    }
}
