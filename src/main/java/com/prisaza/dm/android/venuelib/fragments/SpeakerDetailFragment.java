/*
 * Shows one speaker and the events linked to that speaker, using two cursor loaders keyed by
 * argument_id. onCreateView sets the layout, finds the event list and calls reloadDetails, which
 * restarts both loaders with the same bundle. onCreateLoader builds a content-provider query for
 * each loader id. onLoadFinished then passes the speaker row to setSpeakerDetails and the event
 * cursor to setEventList. Tapping an event asks mListener to open an EVENT_DETAIL screen.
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
import android.widget.AdapterView;

import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.contentproviders.EventContentProvider;
import com.prisaza.dm.android.venuelib.contentproviders.SpeakerContentProvider;
import com.prisaza.dm.android.venuelib.model.Person;
import com.prisaza.dm.android.venuelib.ui.MoreListView;
import com.prisaza.dm.android.venuelib.utilities.UriEnum;

public class SpeakerDetailFragment extends AbstractSpeakerDetailFragment {

    /**
     * onCreateLoader and onLoadFinished both switch on these ids, so each id must map to matching
     * cases in both methods.
     */
    private static final int LOADER_SPEAKER_ID = 1;
    private static final int LOADER_EVENT_ID = 4;

    MoreListView eventList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Assigned before super.onCreateView, so the value is already set during that call.
        LAYOUT_DETAILS_RES_ID = R.layout.content_speakerdetail;

        View v = super.onCreateView(inflater, container, savedInstanceState);
        eventList = (MoreListView) v.findViewById(R.id.content_detail_eventlist);
        reloadDetails(getArguments());
        return v;
    }

    protected void setEventList(Cursor c) {
        // Does nothing when called before the list view exists, and a null or empty cursor hides
        // the list.
        if (eventList != null) {
            if (c != null && c.getCount() > 0) {
                final SimpleCursorAdapter adapter = new SimpleCursorAdapter(mContext,
                        R.layout.item_content_details_productcats, c, new String[]{"name"},
                        new int[]{R.id.text1},
                        Integer.MIN_VALUE);

                eventList.setAdapter(adapter);
                eventList.setVisibility(View.VISIBLE);
                eventList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The ids of all rows go into the arguments along with the tapped
                        // position. For example, tapping the second of three events sends position
                        // 1 and a list of three ids.
                        long[] idList = new long[adapter.getCount()];
                        for (int i = 0; i < adapter.getCount(); i++) {
                            idList[i] = adapter.getItemId(i);
                        }

                        Bundle arguments = new Bundle();
                        arguments.putLong("argument_id", id);
                        arguments.putLongArray("argument_idList", idList);
                        arguments.putInt("argument_position", position);
                        arguments.putString("name_id", "Event");

                        mListener.onVenueListItemSelected(UriEnum.EVENT_DETAIL, arguments);
                    }
                });
            }
            else {
                eventList.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        Logs.v(getTag(), "onFinishedLoader. cursor:" + cursor);
        switch (loader.getId()) {
            case LOADER_SPEAKER_ID:
                // An empty speaker cursor leaves the details already shown unchanged.
                if (cursor != null && cursor.moveToFirst()) {
                    mSpeaker = new Person();
                    mSpeaker.setValuesFromCursor(cursor);
                    setSpeakerDetails(mSpeaker);
                }
                break;
            case LOADER_EVENT_ID:
                setEventList(cursor);
                break;
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderID, Bundle bundle) {
        // Both loaders read argument_id from the bundle passed to restartLoader, and an absent key
        // gives 0.
        long id = bundle.getLong("argument_id");
        CursorLoader cl = null;

        switch (loaderID) {
            case LOADER_SPEAKER_ID:
                cl = new CursorLoader(mContext,
                        Uri.withAppendedPath(SpeakerContentProvider.getCONTENT_URI(),
                                "byid/" + String.valueOf(id)), null, null, null, null);
                break;
            case LOADER_EVENT_ID:
                cl = new CursorLoader(mContext,
                        Uri.withAppendedPath(EventContentProvider.getCONTENT_URI(),
                                "bypersonid/" + String.valueOf(id)), null, null, new String[]{String.valueOf(id)}, null);
                break;
        }
        // An unknown loader id returns null.
        return cl;
    }

    @Override
    public void reloadDetails(Bundle bundle) {
        getLoaderManager().restartLoader(LOADER_SPEAKER_ID, bundle, this);
        getLoaderManager().restartLoader(LOADER_EVENT_ID, bundle, this);
    }
}
