/*
 * Talk detail screen where tapping a speaker does nothing, because the speaker click handler has
 * an empty body.
 */
package com.prisaza.dm.venue.android.emo.fragment;

import android.database.Cursor;
import android.support.v4.app.LoaderManager;
import android.support.v4.widget.SimpleCursorAdapter;

import com.prisaza.dm.android.venuelib.fragments.TalkDetailFragment;

public class CustomTalkDetailFragment extends TalkDetailFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    @Override
    protected void onSpeakerListItemClicked(int groupPosition, long id, SimpleCursorAdapter adapter) {
    }
}
