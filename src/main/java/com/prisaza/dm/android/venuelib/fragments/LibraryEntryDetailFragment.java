/*
 * Shows one library entry and the talks linked to it, both read through the conference content
 * provider. reloadDetails restarts two cursor loaders with the same arguments; onCreateLoader
 * builds a URI for each from "argument_id", and onLoadFinished sends the entry cursor to
 * setDetails and the talk cursor to setTalkList. setTalkList binds talk rows into a MoreListView,
 * and a tap opens the talk detail screen with the tapped id, position and the full id list.
 */
package com.prisaza.dm.android.venuelib.fragments;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisaza.dm.android.common.util.FormatHelper;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.contentproviders.ConferenceContentProvider;
import com.prisaza.dm.android.venuelib.contentproviders.VenueContentProvider;
import com.prisaza.dm.android.venuelib.ui.MoreListView;
import com.prisaza.dm.android.venuelib.utilities.DateConverter;
import com.prisaza.dm.android.venuelib.utilities.ImageLoader;
import com.prisaza.dm.android.venuelib.utilities.UriEnum;

public class LibraryEntryDetailFragment extends BaseDetailFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Must differ from LOADERID_BYID, because both are case labels in the same switch statements.
     */
    protected static final int LOADERID_TALKS_BY_LIBRARY_ENTRY_ID = 1000;

    private MoreListView talkList;

    /**
     * Inflates the fragment-layout that shows the details of a library entry
     * together with its linked talks.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before super.onCreateView runs, so they already hold these values during that call.
        BOOKMARK_TYPE = 7;
        LAYOUT_DETAILS_RES_ID = R.layout.content_libraryentrydetail;

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);
        talkList = (MoreListView) v.findViewById(R.id.content_detail_talklist);
    }


    @Override
    public void reloadDetails(Bundle args) {
        // restartLoader drops any earlier result for the same id, so a new "argument_id" always
        // reloads both entry and talks.
        getLoaderManager().restartLoader(LOADERID_BYID, args, this);
        getLoaderManager().restartLoader(LOADERID_TALKS_BY_LIBRARY_ENTRY_ID, args, this);
    }

    /**
     * Returns a loader, that loads information for a LibraryEntry.
     *
     * Also returns linked Talk-items if available.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int loaderID, Bundle bundle) {
        Loader<Cursor> loader = null;
        // A bundle without "argument_id" gives 0 here.
        final long id = bundle.getLong("argument_id");
        switch (loaderID) {
            // The id is turned into text, e.g. 42 into "42", and passed with the "^1" template; an
            // unknown loader id returns null.
            case LOADERID_BYID:
                // Creates and returns a loader that creates a cursor with the details of a Library Entry.
                loader = new CursorLoader(mContext,
                        Uri.withAppendedPath(
                                ConferenceContentProvider.getCONTENT_URI(),
                                VenueContentProvider.buildUrl("libraryentrybyid/^1", String.valueOf(id))),
                        null, null, null, null);
                break;

            case LOADERID_TALKS_BY_LIBRARY_ENTRY_ID:
                // Creates and returns a loader that creates a cursor with the talks linked to a Library Entry.
                loader = new CursorLoader(mContext,
                        Uri.withAppendedPath(
                                ConferenceContentProvider.getCONTENT_URI(),
                                VenueContentProvider.buildUrl("talksbylibraryentryid/^1", String.valueOf(id))),
                        null, null, null, null);
                break;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Both loaders report here, so the id decides whether the cursor feeds the header and text
        // fields or the talk list.
        switch (loader.getId()) {
            case LOADERID_BYID:
                setDetails(cursor);
                break;

            case LOADERID_TALKS_BY_LIBRARY_ENTRY_ID:
                setTalkList(cursor);
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) { }

    protected void setDetails(Cursor librarydetail) {
        // Only the first row is read; a null or empty cursor leaves the views unchanged.
        if (librarydetail != null && librarydetail.moveToFirst()) {
            String headline =  FormatHelper.handleLineBreakAndNull(
                    librarydetail.getString(
                            librarydetail.getColumnIndex(
                                    "title")));
            String year =  FormatHelper.handleLineBreakAndNull(
                    librarydetail.getString(
                            librarydetail.getColumnIndex(
                                    "category")));
            Spanned description = FormatHelper.getMarkupText(
                    librarydetail.getString(
                            librarydetail.getColumnIndex(
                                    "description")));
            Spanned institutions = FormatHelper.getMarkupText(
                    librarydetail.getString(
                            librarydetail.getColumnIndex(
                                    "institutions")));
            Spanned authors = FormatHelper.getMarkupText(
                    librarydetail.getString(
                            librarydetail.getColumnIndex(
                                    "authors")));
            // The entry id drives the bookmark control, so bookmarking works on the entry just
            // shown.
            long id = librarydetail.getLong(librarydetail.getColumnIndex("id"));
            initBookmarkComponent(id);

            setTextToTextView(headline, R.id.content_header_headline, -1);
            // Subheadlines are cleared with empty text, since a library entry fills only the main
            // headline.
            setTextToTextView("", R.id.content_header_subheadline, -1);
            setTextToTextView("", R.id.content_header_subheadline_two, -1);
            setTextToMoreTextView(description, R.id.content_detail_description);
            setTextToTextView(institutions, R.id.content_detail_institutions_text, R.id.content_detail_institutions_label);
            setTextToTextView(authors, R.id.content_detail_authors_text, R.id.content_detail_authors_label);
        }
    }

    private void initBookmarkComponent(long id) {
        // Converts the numeric id to its string form, e.g. 42 to "42", for the overload that takes
        // a string and BOOKMARK_TYPE.
        String legacyId = String.valueOf(id);
        initBookmarkComponent(legacyId, BOOKMARK_TYPE);
    }

    /**
     * Sets a {@link SimpleCursorAdapter.ViewBinder} to the SimpleCursorAdapter displaying a talk list.
     *
     * Shows the talks linked to the library entry.
     */
    @SuppressWarnings("deprecation")
    protected void setTalkList(Cursor talkdetail) {
        // start_date, name and type_id are mapped in order to the time, talk name and category
        // views; the binder below fills each of them.
        final SimpleCursorAdapter adapter = new SimpleCursorAdapter(mContext, R.layout.list_item_talk_detail, talkdetail,
                new String[] {
                        "start_date",
                        "name",
                        "type_id"
                },


                new int[] { R.id.time, R.id.talk_name, R.id.content_list_category }, Integer.MIN_VALUE);
        adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                // Returning true tells the adapter the view is already bound; false for other
                // views lets its default binding run.
                boolean result = true;
                int viewId = view.getId();
                // Columns are read by name rather than from columnIndex, so the time view can
                // combine start_date and end_date into one string.
                if (viewId == R.id.time) {
                        String startDate = FormatHelper.handleLineBreakAndNull(
                                cursor.getString(
                                        cursor.getColumnIndex(
                                                "start_date")));
                        String endDate =  FormatHelper.handleLineBreakAndNull(
                                cursor.getString(
                                        cursor.getColumnIndex(
                                                "end_date")));
                        String day = DateConverter.getFormattedTimeString(startDate, endDate);
                        ((TextView) view).setText(day);
                } else if (viewId == R.id.talk_name) {
                        String area = FormatHelper.handleLineBreakAndNull(
                                cursor.getString(
                                        cursor.getColumnIndex(
                                                "name")));
                        ((TextView) view).setText(area);
                } else if (viewId == R.id.content_list_category) {
                        String type_id =
                                cursor.getString(
                                        cursor.getColumnIndex(
                                                "type_id"));
                        // Picks the icon for the talk's type from type_id and sets it on the image
                        // view.
                        int drawableId = ImageLoader.getEventTypeDrawable(mContext, type_id);
                        ((ImageView) view).setImageResource(drawableId);
                } else {
                        result = false;
                }
                return result;
            }
        });

        // Creates an instance of the onClick handler for the list items.
        AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> l, View v, int position, long id) {
                // The adapter is passed along so the click handler can build the id list of all
                // talks in it.
                onTalkListItemClicked(position, id, adapter);
            }
        };

        // Invokes the initialization of the MoreListView with the create SimpleCursorAdapter and onClick Listener.
        initMoreListView(talkList, talkdetail, adapter, listener);
    }

    /**
     * Reacts on a click on a talk-list item.
     *
     * Triggers a callback to open the talk details.
     */
    protected void onTalkListItemClicked(int position, long id, SimpleCursorAdapter adapter) {
        // Copies the fragment arguments so the extra keys do not change this fragment's own
        // bundle.
        Bundle arguments = new Bundle(getArguments());
        arguments.putLong("argument_id", id);
        // The id list and position let the talk detail screen step through the other talks of this
        // entry.
        arguments.putLongArray("argument_idList", getIdListFromAdapter(adapter));
        arguments.putInt("argument_position", position);
        arguments.putString("name_id", "Speaker");
        mListener.onVenueListItemSelected(UriEnum.TALK_DETAIL, arguments);
    }
}
