/*
 * Talk version of EventListFragment: it supplies a TalkQueryHelper, builds CursorLoaders on the
 * event provider's "talks/..." paths, creates a bookmark-aware list adapter and opens the talk
 * detail screen when an item is clicked. getDataFromArguments puts the "track" argument into the
 * query helper and stores that helper back into the arguments. createLoader takes its selection
 * and sort from a helper under "KEY_FILTER_OPTIONS" and can add a subquery that limits results to
 * event types in a given hierarchy.
 */
package com.prisaza.dm.android.venuelib.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.components.BookmarkComponent;
import com.prisaza.dm.android.venuelib.contentproviders.EventContentProvider;
import com.prisaza.dm.android.venuelib.database.queryhelpers.QueryHelper;
import com.prisaza.dm.android.venuelib.database.queryhelpers.TalkQueryHelper;
import com.prisaza.dm.android.venuelib.listadapters.TalkListCursorAdapter;
import com.prisaza.dm.android.venuelib.model.Bookmark;
import com.prisaza.dm.android.venuelib.utilities.UriEnum;

public class TalkListFragment extends EventListFragment {
    /**
     * When this key is in the loader bundle, the results are limited to talks whose event type
     * hierarchy starts with the given value.
     */
    public static final String EXTRA_HIERARCHY = "extra_hierarchy";


    @Override
    protected void getDataFromArguments() {
        if (getArguments() != null) {
            String track = getArguments().getString("track");
            // Only a TalkQueryHelper can take a track. getNewQueryHelper returns one, and any
            // other helper type is just logged.
            if (mQueryHelper instanceof TalkQueryHelper) {
                TalkQueryHelper queryHelper = (TalkQueryHelper) mQueryHelper;
                queryHelper.setTrack(track);
                // The updated helper is stored back as a parcelable under
                // KEY_FILTER_OPTIONS_SINGLE.
                getArguments().putParcelable(KEY_FILTER_OPTIONS_SINGLE, queryHelper);
            } else {
                Logs.e("For Events QueryHelper must will been is EventQueryHelper");
            }

        }
    }

    @Override
    public CursorLoader createLoader(int id, Bundle bundle) {
        // the filter and order criteria
        Uri uri = null;
        String where = null;
        String order = null;
        // create a uri for all providers
        switch (id) {
            case LOADER_DATE:
                // event dates of the talks
                uri = Uri.withAppendedPath(
                        EventContentProvider.getCONTENT_URI(), "talks/event_dates/");
                break;
            default:
                // Without a dateConverter, all talks for the list are loaded. With one, only the
                // talks for the date from generateTime() are loaded.
                if (dateConverter == null) {
                    uri = Uri.withAppendedPath(
                            EventContentProvider.getCONTENT_URI(), "talks/forlist");
                } else {
                    uri = Uri.withAppendedPath(
                            EventContentProvider.getCONTENT_URI(), "talks/bydate/" + generateTime());
                }
                break;
        }

        // update filter criteria if necessary
        if (bundle != null) {
            // Without a helper in the bundle, both the selection and the sort order stay null,
            // which means no filter and the default order.
            QueryHelper queryHelper = bundle.getParcelable("KEY_FILTER_OPTIONS");
            if (queryHelper != null) {
                where = queryHelper.getSelection();
                order = queryHelper.getSort();
            }
        }
        // channel hierarchy support
        if (bundle != null && bundle.containsKey(EXTRA_HIERARCHY)) {
            // The hierarchy clause either starts the selection or is joined with AND. For example,
            // "a=1" becomes "a=1 AND (type_id IN (...)) ".
            if (TextUtils.isEmpty(where)) {
                where = " (";
            } else {
                where += " AND (";
            }
            // escape quotes so the value stays inside the SQL literal
            String hierarchy = bundle.getString(EXTRA_HIERARCHY);
            if (hierarchy != null) {
                hierarchy = hierarchy.replace("'", "''");
            }
            where += "type_id IN (  SELECT _id FROM event_types WHERE hierarchy LIKE '" + hierarchy + "%' )) ";
        }

        // create Loader instance and return
        return new CursorLoader(mContext, // context
                uri, // provider-uri
                null, // all default cols
                where, // criteria
                null, // args
                order); // orderedby
    }

    @Override
    public SimpleCursorAdapter setAdapter() {
        bookmarkComponent = new BookmarkComponent(mContext, Bookmark.TALK_TYPE);
        // The bookmark component is created first and shared with the adapter, so the list rows
        // use it for bookmark state.
        TalkListCursorAdapter cursorAdapter = new TalkListCursorAdapter(mContext, null, TalkListCursorAdapter.DEFAULT_FROM, bookmarkComponent);
        cursorAdapter.setShowBookmarkAll(true);
        return cursorAdapter;
    }

    @Override
    public void onListItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle arguments = new Bundle();
        arguments.putLong("argument_id", id);
        // idList comes from the base class, so the detail screen can page through the whole list
        // starting at position.
        arguments.putLongArray("argument_idList", idList);
        arguments.putInt("argument_position", position);
        arguments.putString("name_id", getNameIdExtra());

        mListener.onVenueListItemSelected(UriEnum.TALK_DETAIL, arguments);
    }

    @Override
    protected QueryHelper getNewQueryHelper() {
        return new TalkQueryHelper();
    }

    @Override
    public String setTitleText() {
        String titleText = null;

        Bundle bundle = getArguments();
        // An "activityTitle" argument overrides the default talk list header text.
        if (bundle != null && bundle.containsKey("activityTitle")) {
            titleText = bundle.getString("activityTitle");
        } else {
            titleText = getString(R.string.content_talklist_header_text);
        }
        return titleText;
    }
}
