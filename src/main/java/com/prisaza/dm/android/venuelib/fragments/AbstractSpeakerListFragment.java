/*
 * Base for speaker lists: it queries the speaker content provider's "forlist/" path. Selection and
 * sort come from a QueryHelper passed in the loader arguments, optionally narrowed to a track
 * taken from the fragment arguments. Each load refreshes idList and the list adapter, a
 * SpeakerListCursorAdapter that can bookmark speakers. The filter button is always hidden.
 */
package com.prisaza.dm.android.venuelib.fragments;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.components.BookmarkComponent;
import com.prisaza.dm.android.venuelib.contentproviders.SpeakerContentProvider;
import com.prisaza.dm.android.venuelib.database.queryhelpers.QueryHelper;
import com.prisaza.dm.android.venuelib.database.queryhelpers.SpeakerQueryHelper;
import com.prisaza.dm.android.venuelib.listadapters.SpeakerListCursorAdapter;
import com.prisaza.dm.android.venuelib.model.Bookmark;

public abstract class AbstractSpeakerListFragment extends BaseListFragment {

    /**
     * Fragment-argument key for the track that restricts the list.
     */
    public static final String KEY_EXTRA_TRACK = "track";


    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Hidden after the base view is built, so the filter button never shows on speaker lists.
        setFilterButtonVisibilityGone(true);
        return v;
    }


    @Override
    protected void getDataFromArguments() {
        // The track (null when the key is absent) is set only on a SpeakerQueryHelper; any other
        // helper just logs an error.
        super.getDataFromArguments();
        if (getArguments() != null) {
            String track = getArguments().getString(KEY_EXTRA_TRACK);

            if (mQueryHelper instanceof SpeakerQueryHelper) {
                SpeakerQueryHelper queryHelperSpeaker = (SpeakerQueryHelper)mQueryHelper;
                queryHelperSpeaker.setTrack(track);
            } else {
                Logs.e("For Speakers QueryHelper must will been is SpeakerQueryHelper");
            }
        }

    }


    @Override
    public CursorLoader createLoader(int loaderId, Bundle args) {
        String selection = null;
        String sort = null;
        Uri uri = Uri.withAppendedPath(SpeakerContentProvider.getCONTENT_URI(), "forlist/");

        if (args != null) {
            QueryHelper queryHelper = args.getParcelable("KEY_FILTER_OPTIONS");
            if (queryHelper != null) {
                selection = queryHelper.getSelection();
                sort = queryHelper.getSort();
            }
        }

        return new CursorLoader(mContext, uri, null, selection, null, sort);
    }



    @Override
    public void loadFinish(Loader<Cursor> loader, Cursor data) {

        // An empty or null cursor leaves idList untouched; the list shows the result either way.
        if (data != null && data.moveToFirst()) {
            Logs.d(TAG, "onLoadFinished:" + data.getCount() + " results");
            // get ids
            idList = getIdListFromCursor(data);

        } else {
            Logs.d(TAG, "onLoadFinished: no results");
        }
        // use cursor to update the list adapter
        updateVenueList(data);
    }


    @Override
    public void loaderReset(Loader<Cursor> loader) {
        // Detaches the cursor from the adapter when the loader resets.
        mCursorAdapter.swapCursor(null);
    }


    @Override
    public int setLayoutId() {
        return R.layout.content_speakerlist;
    }



    /**
     * A caller-supplied "activityTitle" argument wins over the default speaker list header.
     */
    @Override
    public String setTitleText() {
        String title;
        Bundle bundle = this.getArguments();
        if (bundle != null && bundle.containsKey("activityTitle")) {
            title = bundle.getString("activityTitle");
        } else {
            title = this.getString(R.string.content_speakerlist_header_text);
        }
        return title;
    }



    @Override
    public SimpleCursorAdapter setAdapter() {
        return new SpeakerListCursorAdapter(getBaseFragmentActivity(), null,
            new BookmarkComponent(mContext, Bookmark.SPEAKER_TYPE));
    }


    /**
     * Filter and sort changes are ignored here.
     */
    @Override
    public void onFilterSortChanged(Bundle filterOptions) {

    }


    @Override
    protected QueryHelper getNewQueryHelper() {
        return new SpeakerQueryHelper();
    }



}
