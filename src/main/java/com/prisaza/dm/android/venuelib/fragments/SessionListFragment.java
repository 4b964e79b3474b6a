/*
 * Lists sessions by filling in the hooks of the inherited event list. createLoader picks a
 * provider URI by loader id: the session dates for LOADER_DATE, or otherwise the full list or the
 * list for one date. Filter selection and sort order come from a QueryHelper stored in the bundle.
 * setAdapter creates the session bookmark component and the adapter, and a row click opens the
 * session detail with the ids of the whole list.
 */
package com.prisaza.dm.android.venuelib.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.AdapterView;

import com.prisaza.dm.android.venuelib.components.BookmarkComponent;
import com.prisaza.dm.android.venuelib.contentproviders.EventContentProvider;
import com.prisaza.dm.android.venuelib.contentproviders.VenueContentProvider;
import com.prisaza.dm.android.venuelib.database.queryhelpers.QueryHelper;
import com.prisaza.dm.android.venuelib.database.queryhelpers.SessionQueryHelper;
import com.prisaza.dm.android.venuelib.listadapters.EventListCursorAdapter;
import com.prisaza.dm.android.venuelib.model.Bookmark;
import com.prisaza.dm.android.venuelib.utilities.UriEnum;

/**
 * List fragment to show list of sessions.
 */
public class SessionListFragment extends EventListFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public CursorLoader createLoader(int loaderID, Bundle bundle) {
        Uri uri;
        String selection = null;
        String sort = null;

        switch (loaderID) {

            // Dates of sessions
            case LOADER_DATE:
                uri = Uri.withAppendedPath(EventContentProvider.getCONTENT_URI(), VenueContentProvider.buildUrl(EventContentProvider.URI_EVENT_DATES_BY_TABLE, "sessions"));
                break;

            // Regular list
            default:
                // When dateConverter is null, all sessions are listed. Otherwise the path is
                // restricted to the value produced by generateTime.
                if (dateConverter == null) {
                    uri = Uri.withAppendedPath(EventContentProvider.getCONTENT_URI(), "sessions/forlist");
                } else {
                    uri = Uri.withAppendedPath(EventContentProvider.getCONTENT_URI(), "sessions/bydate/" + generateTime());
                }
                break;
        }

        // The filter options are optional. A null bundle or a missing "KEY_FILTER_OPTIONS" leaves
        // selection and sort null, so the provider's defaults apply.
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
    public void onListItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Unlike the detail screen's row clicks, this starts from an empty Bundle and uses the
        // inherited idList so the detail screen can page through the listed sessions.
        Bundle arguments = new Bundle();
        arguments.putLong("argument_id", id);
        arguments.putLongArray("argument_idList", idList);
        arguments.putInt("argument_position", position);
        arguments.putString("name_id", getNameIdExtra());
        mListener.onVenueListItemSelected(UriEnum.SESSION_DETAIL, arguments);
    }

    /**
     * Set the adapter for the event list
     */
    @Override
    public SimpleCursorAdapter setAdapter() {
        // Assigns the inherited bookmarkComponent as a side effect and shares it with the adapter,
        // which starts without a cursor.
        bookmarkComponent = new BookmarkComponent(mContext, Bookmark.SESSION_TYPE);
        return new EventListCursorAdapter(mContext, null, EventListCursorAdapter.DEFAULT_FROM, bookmarkComponent);
    }

    @Override
    protected QueryHelper getNewQueryHelper() {
        // createLoader reads the stored filter back with getParcelable, so the helper returned
        // here has to be Parcelable, as QueryHelper is.
        return new SessionQueryHelper();
    }
}
