/*
 * Shows only the speakers the user has bookmarked, by narrowing the base speaker list's loader
 * with an IN clause over the bookmark component's ids. The component is created in onCreate before
 * super runs, and it is shared with the list adapter. This fragment also listens for the
 * component's quick-action clicks, and an action with id 1 restarts the loader so the list matches
 * the changed bookmarks. Each load collects the row ids in cursor order, and tapping a row opens
 * the conference speaker detail with those ids and the bookmark flag.
 */
package com.prisaza.dm.android.venuelib.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.components.BookmarkComponent;
import com.prisaza.dm.android.venuelib.dialogs.QuickAction;
import com.prisaza.dm.android.venuelib.listadapters.SpeakerListCursorAdapter;
import com.prisaza.dm.android.venuelib.model.Bookmark;
import com.prisaza.dm.android.venuelib.utilities.UriEnum;

public class MyVenueConferenceSpeakerListFragment extends SpeakerListFragment implements QuickAction.OnActionItemClickListener {

    private BookmarkComponent bookmarkComponent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Created before super.onCreate, so it already exists if the base class's setup reaches
        // setAdapter or createLoader, which both use it.
        bookmarkComponent = new BookmarkComponent(mContext, Bookmark.SPEAKER_TYPE);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        View addMoreView = v.findViewById(R.id.myvenue_addmore);
        addMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle arguments = new Bundle();
                arguments.putString("name_id", "ConferenceSpeaker");
                mListener.onVenueListItemSelected(UriEnum.CONFERENCE_SPEAKER_LIST, arguments);
            }
        });

        return v;
    }

    @Override
    protected void updateVenueList(final Cursor result) {
        mCursorAdapter.swapCursor(result);
    }

    @Override
    public CursorLoader createLoader(int id, Bundle bundle) {

        // Joins the bookmark ids into an IN clause; e.g. ids 4 and 9 give "( _id IN (4 , 9))". Any
        // selection the base loader already has is kept and ANDed with this clause.
        final String legacyIds = TextUtils.join(" , ", bookmarkComponent.getLegacyIds());
        final String bookmarkSelectionString = "( _id IN (" + legacyIds + "))";

        CursorLoader loader = super.createLoader(id, bundle);
        final String selectionString = loader.getSelection();

        if(selectionString != null)
        {
            loader.setSelection(selectionString + " AND (" + bookmarkSelectionString + ")");
        }
        else
        {
            loader.setSelection(bookmarkSelectionString);
        }


        return loader;
    }

    @Override
    public void loadFinish(Loader<Cursor> loader, Cursor result) {
        // Column 0 is read as each row's id, in cursor order; when there are no rows, idList keeps
        // its previous contents.
        if (result != null && result.moveToFirst()) {
            idList = new long[result.getCount()];
            for (int i = 0; i < idList.length; ++i) {
                idList[i] = result.getLong(0);
                result.moveToNext();
            }
        } else {
            Logs.d(TAG, "onLoadFinished: No results");
        }

        // The cursor goes to the adapter even when it is null or empty, so the list clears;
        // swapCursor does not close the old cursor, which stays with the loader.
        updateVenueList(result);
    }

    @Override
    public void loaderReset(Loader<Cursor> loader) {
        // changeCursor(null) releases the cursor and also closes the one the adapter held.
        mCursorAdapter.changeCursor(null);
    }

    @Override
    public int setLayoutId() {
        return R.layout.myvenue_speakerlist;
    }

    @Override
    public String setTitleText() {
        final Bundle bundle = getArguments();
        String title;

        // An activityTitle argument replaces the default header text.
        if(bundle != null && bundle.containsKey("activityTitle"))
        {
            title = bundle.getString("activityTitle");
        }
        else
        {
            title = getString(R.string.myvenue_speakerlist_header_text);
        }

        return title;
    }

    @Override
    public SimpleCursorAdapter setAdapter() {
        // Registers this fragment for the component's quick-action clicks before the adapter is
        // built with the same component.
        bookmarkComponent.setExternalActionItemClickListener(this);
        return new SpeakerListCursorAdapter(mContext, null, bookmarkComponent);
    }

    @Override
    public void onItemClick(QuickAction source, int pos, int actionId) {
        // Action id 1 reloads with the fragment's arguments; other ids are ignored here.
        if(actionId == 1) {
            getLoaderManager().restartLoader(LOADER_ALL, getArguments(), this);
        }
    }

    @Override
    public void onListItemClick(final AdapterView<?> parent, final View view,
                                final int position, final long id) {
        Bundle arguments = new Bundle();
        arguments.putLong("argument_id", id);
        arguments.putLongArray("argument_idList", idList);
        arguments.putInt("argument_position", position);
        arguments.putString("name_id", getNameIdExtra());
        Bundle fragmentArguments = getArguments();
        // bookmark_enabled is forwarded as false when the fragment has no arguments or the flag is
        // absent.
        arguments.putBoolean("bookmark_enabled",
                fragmentArguments != null && fragmentArguments.getBoolean("bookmark_enabled"));
        mListener.onVenueListItemSelected(UriEnum.CONFERENCE_SPEAKER_DETAIL, arguments);
    }
}
