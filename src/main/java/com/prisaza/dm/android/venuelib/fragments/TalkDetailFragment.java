/*
 * Shows the details of one talk by running four cursor loaders that all use the same
 * "argument_id": one for the talk itself, one for its session, one for its speakers and one for
 * its library entries. reloadDetails restarts all four loaders, and onCreateLoader builds a
 * provider URI for each one from that id. onLoadFinished then sends each cursor, chosen by loader
 * id, to setTalkDetails, setSession, setSpeakerList or setLibraryEntryList. The loaded talk is
 * kept in mTalk, which the share text, the calendar button and the map click all read. Every click
 * hands a Bundle to mListener.onVenueListItemSelected, together with a UriEnum target.
 */
package com.prisaza.dm.android.venuelib.fragments;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisaza.dm.android.common.util.FormatHelper;
import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.contentproviders.ConferenceContentProvider;
import com.prisaza.dm.android.venuelib.contentproviders.SpeakerContentProvider;
import com.prisaza.dm.android.venuelib.contentproviders.VenueContentProvider;
import com.prisaza.dm.android.venuelib.map.MapConstants;
import com.prisaza.dm.android.venuelib.map.model.Point3F;
import com.prisaza.dm.android.venuelib.model.Talk;
import com.prisaza.dm.android.venuelib.ui.MoreListView;
import com.prisaza.dm.android.venuelib.utilities.DateConverter;
import com.prisaza.dm.android.venuelib.utilities.ImageLoader;
import com.prisaza.dm.android.venuelib.utilities.IntentActionHelper;
import com.prisaza.dm.android.venuelib.utilities.UriEnum;

/**
 * This Fragment implements a Talk Detail View. It asynchronously loads relevant
 * information (session, speakers, library entries) and shows this in detail
 * view.
 *
 */
public class TalkDetailFragment extends BaseDetailFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /* ***************************************************************
     * Constants and vars
     *****************************************************************/

    protected static final int LOADERID_SESSION_BY_TALK_ID = 1000;
    /**
     * These ids must stay distinct from each other and from LOADERID_BYID, because onLoadFinished
     * decides which handler gets a cursor by loader.getId() alone.
     */
    protected static final int LOADERID_SPEAKER_BY_TALK_ID = 1001;
    protected static final int LOADERID_LIBRARY_ENTRIES_BY_TALK_ID = 1002;

    /**
     * Bound in initViews and filled each time the speaker or library entry loader delivers a
     * cursor.
     */
    protected MoreListView speakerList;
    protected MoreListView libraryEntryList;
    /**
     * Stays null until the talk loader returns a row, so the bookmark, calendar and map code check
     * it before use.
     */
    protected Talk mTalk;

    /* ***************************************************************
     * Overwritten callback methods and lifecycle helper
     *****************************************************************/

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both fields are assigned before super.onCreateView, so they are already set when the
        // base class builds the view. The value 4 matches the type that onLoadFinished passes to
        // initBookmarkComponent.
        BOOKMARK_TYPE = 4;

        LAYOUT_DETAILS_RES_ID = R.layout.content_talkdetail;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initViews(View v) {
        // The base views are set up first, then the two list views are looked up in the same
        // inflated layout.
        super.initViews(v);

        speakerList = (MoreListView) v.findViewById(R.id.content_detail_speakers);
        libraryEntryList = (MoreListView) v.findViewById(R.id.content_detail_library_entries);

        v.findViewById(R.id.content_detail_time_and_location_content)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The map opens only while the clicked row is focusable, so changing its
                        // focusable flag turns the map link on or off.
                        if (v.isFocusable()) {
                            onPositionMapClick();
                        }
                    }
                });

    }

    /* ***************************************************************
     * AsyncLoader and Callback methods
     *****************************************************************/
    @Override
    public Loader<Cursor> onCreateLoader(int loaderID, Bundle bundle) {
        CursorLoader loader = null;

        // The bundle must not be null and should carry "argument_id". If the key is missing,
        // getLong returns 0, and all four loaders then query id 0.
        long id = bundle.getLong("argument_id");

        switch (loaderID) {
            // the talk itself
            case LOADERID_BYID:
                // The "talkbyid/^1" template and the id go to buildUrl, and the result is appended
                // to the conference provider URI.
                loader = new CursorLoader(mContext, Uri.withAppendedPath(ConferenceContentProvider.getCONTENT_URI(),
                        VenueContentProvider.buildUrl("talkbyid/^1", String.valueOf(id))), null, null, null, null);
                break;

            case LOADERID_SESSION_BY_TALK_ID:
                loader = new CursorLoader(mContext, Uri.withAppendedPath(ConferenceContentProvider.getCONTENT_URI(),
                        VenueContentProvider.buildUrl("sessionbytalkid/^1", String.valueOf(id))),
                        null, null, null, null);
                break;
            case LOADERID_SPEAKER_BY_TALK_ID:
                // Speakers are queried through the speaker provider and its own URI constant, not
                // through the conference provider.
                loader = new CursorLoader(mContext, Uri.withAppendedPath(SpeakerContentProvider.getCONTENT_URI(),
                        VenueContentProvider.buildUrl(SpeakerContentProvider.URI_SPEAKER_BY_TALK_ID, String.valueOf(id))), null, null, null, null);
                break;

            case LOADERID_LIBRARY_ENTRIES_BY_TALK_ID:
                // The id column is aliased to "_id" because the cursor adapters need a column by
                // that name. The order _id, title, category puts title at index 1 and category at
                // index 2, which the library view binder reads by position.
                final String[] projection = new String[]{"id AS _id",
                        "title", "category"};

                loader = new CursorLoader(mContext, Uri.withAppendedPath(ConferenceContentProvider.getCONTENT_URI(),
                        VenueContentProvider.buildUrl("libraryentriesbytalkid/^1", String.valueOf(id))),
                        projection, null, null, null);
                break;
        }
        // An id that matches no case returns null.
        return loader;
    }


    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
        switch (loader.getId()) {
            case LOADERID_BYID:
                // An empty or null cursor leaves the current header and mTalk unchanged.
                if (c != null && c.moveToFirst()) {
                    mTalk = new Talk();
                    mTalk.setValuesFromCursor(c);
                    setTalkDetails(mTalk);

                    // init bookmark component with id
                    final String legacyId = String.valueOf(mTalk.mID);
                    // The bookmark is keyed by the talk id as a string. initRichBookmarkComponent
                    // is called after mTalk is set because the override below reads mTalk to build
                    // the share text.
                    initBookmarkComponent(legacyId, 4);
                    initRichBookmarkComponent(legacyId);
                }
                break;
            case LOADERID_SESSION_BY_TALK_ID:
                // setSession handles a null or empty cursor itself by hiding the session section.
                setSession(c);
                break;
            case LOADERID_SPEAKER_BY_TALK_ID:
                setSpeakerList(c);
                break;
            case LOADERID_LIBRARY_ENTRIES_BY_TALK_ID:
                setLibraryEntryList(c);
                break;
        }

    }


    /* ***************************************************************
     * Methods to update components
     *****************************************************************/


    /**
     * Reload Details (Information will be requested from ContentProvider)
     */
    @Override
    public void reloadDetails(Bundle args) {
        // load details async via loader
        getLoaderManager().restartLoader(LOADERID_BYID, args, this);
        // All four loaders get the same args and finish independently in any order. Each handler
        // only fills its own part of the screen.
        getLoaderManager().restartLoader(LOADERID_SESSION_BY_TALK_ID, args, this);
        getLoaderManager().restartLoader(LOADERID_SPEAKER_BY_TALK_ID, args, this);
        getLoaderManager().restartLoader(LOADERID_LIBRARY_ENTRIES_BY_TALK_ID, args, this);
    }


    /**
     * Set the content of one Talk. Override this to display more data!
     *
     * @param talk the talk
     */
    protected void setTalkDetails(final Talk talk) {
        if (talk != null) {
            // mTalk is assigned here as well, so a caller that is not onLoadFinished still keeps
            // the field in step with what is shown.
            mTalk = talk;

            String dateAndTime = DateConverter.getFormattedDateAndTimeString(talk.mStartDate, talk.mEndDate);

            // -1 is passed where the fee and language calls below pass the id of a label view.
            setTextToTextView(talk.mName, R.id.content_header_headline, -1);
            setTextToTextView(dateAndTime, R.id.content_header_subheadline, -1);
            setTextToTextView(talk.mLocation, R.id.content_header_subheadline_two, -1);

            // prepare time and location text
            final String dateAndTimeAndLocation = FormatHelper.concatWithDelimiter(", ",
                    dateAndTime, !TextUtils.isEmpty(mTalk.mPoiName) ? mTalk.mPoiName : mTalk.mLocation);
            // The POI name is preferred over the location. For example, with mPoiName "Stage 1"
            // and mLocation "Hall B", the parts passed are dateAndTime and "Stage 1", joined with
            // ", ".
            setTextToTextView(dateAndTimeAndLocation, R.id.content_detail_time_and_location_text, -1);

            setTextToMoreTextView(talk.mDescription, R.id.content_detail_description);
            String fee = talk.mFee;
            if (!TextUtils.isEmpty(fee)) {
                // The fee text may hold HTML markup and is reduced to plain text. An empty or null
                // fee skips Html.fromHtml and is passed on as is.
                fee = Html.fromHtml(fee).toString();
            }
            // The label id goes along with the text, so the helper handles the fee label together
            // with its value.
            setTextToTextView(fee, R.id.content_detail_fee_text, R.id.content_detail_fee_label);
            setTextToTextView(talk.mLanguage, R.id.content_detail_language_text, R.id.content_detail_language_label);

            // The header logo is a drawable chosen from the talk's type id.
            int drawableId = ImageLoader.getEventTypeDrawable(mContext, talk.mTypeId);
            setImageToImageView(drawableId, R.id.content_logo);
        }
    }


    /**
     * Set the content of the Library Entry list.
     *
     */
    @SuppressWarnings("deprecation")
    public void setLibraryEntryList(Cursor c) {

        // Integer.MIN_VALUE has only the sign bit set. Neither FLAG_AUTO_REQUERY (1) nor
        // FLAG_REGISTER_CONTENT_OBSERVER (2) is included, so the adapter registers no content
        // observer.
        final SimpleCursorAdapter adapter = new SimpleCursorAdapter(mContext,
                R.layout.list_item_library_entry, c,
                new String[]{"title", "category"},
                new int[]{
                        R.id.name,
                        R.id.description},
                Integer.MIN_VALUE
        );

        // The binder reads columns 1 and 2 by position and ignores columnIndex, so it relies on
        // the projection order in onCreateLoader.
        adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor c, int columnIndex) {
                final int viewId = view.getId();

                boolean isValueSet = true;
                String value;
                if (viewId == R.id.name) {
                    // Line Break and remove if null
                    value = FormatHelper.handleLineBreakAndNull(c.getString(1));
                    ((TextView) view).setText(value);
                } else if (viewId == R.id.description) {
                    // Line Break and remove if null
                    value = FormatHelper.handleLineBreakAndNull(c.getString(2));
                    ((TextView) view).setText(value);
                } else {
                    // Returning false for any other view lets SimpleCursorAdapter apply its
                    // default binding.
                    isValueSet = false;
                }

                return isValueSet;
            }
        });

        final AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is passed along so the click handler can collect the ids of all
                // rows, not just the clicked one.
                onLibraryListItemClicked(position, id, adapter);
            }
        };

        // initMoreListView attaches the adapter, cursor and click listener to the list that
        // initViews found.
        initMoreListView(libraryEntryList, c, adapter, listener);
    }


    /**
     * To be called when a library entry item from the list of library entries gets clicked.
     * Shows detail information about the library entry.
     *
     * @param position position of the selected list item
     * @param id       id of the selected list item
     */
    protected void onLibraryListItemClicked(int position, long id, SimpleCursorAdapter adapter) {
        // The fragment's own arguments are copied, so their extras are kept, and the four keys
        // below then overwrite the list-specific values.
        Bundle arguments = new Bundle(getArguments());
        arguments.putLong("argument_id", id);
        // The full id list plus the position lets the target detail screen move between the
        // entries of this list.
        arguments.putLongArray("argument_idList", getIdListFromAdapter(adapter));
        arguments.putInt("argument_position", position);
        arguments.putString("name_id", "LibraryEntry");

        mListener.onVenueListItemSelected(UriEnum.LIBRARY_ENTRY_DETAIL, arguments);
    }


    /**
     * Set the content of the Speaker list.
     *
     */
    @SuppressWarnings("deprecation")
    protected void setSpeakerList(Cursor c) {
        // SimpleCursorAdapter pairs from[i] with to[i], so only the first four column names line
        // up with the four views. The binder ignores that pairing and reads each column it needs
        // by name for each view id.
        final SimpleCursorAdapter adapter = new SimpleCursorAdapter(mContext,
                R.layout.list_item_speaker_detail, c,
                new String[]{"firstname", "lastname",
                        "title", "position", "company",
                        "image_uri"},
                new int[]{
                        R.id.list_item_speaker_detail_name,
                        R.id.list_item_speaker_detail_description,
                        R.id.list_item_speaker_detail_company,
                        R.id.list_item_speaker_detail_logo},
                Integer.MIN_VALUE
        );

        adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor c, int columnIndex) {
                final int viewId = view.getId();

                boolean isValueSet = true;
                String value;
                if (viewId == R.id.list_item_speaker_detail_name) {
                    // Builds the displayed name from title, firstname and lastname, in that order.
                    value = FormatHelper.concat(
                            c.getString(c.getColumnIndex("title")),
                            c.getString(c.getColumnIndex("firstname")),
                            c.getString(c.getColumnIndex("lastname")));
                    ((TextView) view).setText(value);
                } else if (viewId == R.id.list_item_speaker_detail_description) {
                    // Line Break and remove if null
                    value = FormatHelper.handleLineBreakAndNull(c.getString(c.getColumnIndex("position")));
                    // 0 is passed as the label id, where the header calls use -1 and the detail
                    // rows use a real label view id.
                    setTextToTextView(value, (TextView) view, 0);
                } else if (viewId == R.id.list_item_speaker_detail_company) {
                    value = FormatHelper.handleLineBreakAndNull(c.getString(c.getColumnIndex("company")));
                    setTextToTextView(value, (TextView) view, 0);
                } else if (viewId == R.id.list_item_speaker_detail_logo) {
                    value = c.getString(c.getColumnIndex("image_uri"));
                    // A row with no image URI gets the placeholder set directly. Because list rows
                    // are reused, this keeps another speaker's image from staying on the view.
                    if (!TextUtils.isEmpty(value)) {
                        ImageLoader.displayImage(value, (ImageView) view, R.drawable.content_list_speaker_placeholder,
                                R.drawable.content_list_logo_background, mContext.getString(R.string.logo_load_method));
                    } else {
                        ((ImageView) view).setImageResource(R.drawable.content_list_speaker_placeholder);
                    }
                } else {
                    // Returning false hands views without a case here back to the adapter's
                    // default binding.
                    isValueSet = false;
                }

                return isValueSet;
            }
        });

        final AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is passed so onSpeakerListItemClicked can build the full id list for
                // paging.
                onSpeakerListItemClicked(position, id, adapter);
            }
        };

        initMoreListView(speakerList, c, adapter, listener);
    }


    /**
     * To be called when a speaker item from the list of speakers gets clicked.
     * Shows detail information about the speaker.
     *
     * @param position position of the selected list item
     * @param id       id of the selected list item
     */
    protected void onSpeakerListItemClicked(int position, long id, SimpleCursorAdapter adapter) {
        // This follows the same argument pattern as the library entries, but targets the speaker
        // detail screen with name_id "Speaker".
        Bundle arguments = new Bundle(getArguments());
        arguments.putLong("argument_id", id);
        arguments.putLongArray("argument_idList", getIdListFromAdapter(adapter));
        arguments.putInt("argument_position", position);
        arguments.putString("name_id", "Speaker");

        mListener.onVenueListItemSelected(UriEnum.CONFERENCE_SPEAKER_DETAIL, arguments);
    }


    /**
     * Sets the session layout and fills text and logo with the attributes of the session if there
     * are session otherwise the section will be hidden
     *
     * @param c cursor with all needed information from one session
     */
    protected void setSession(final Cursor c) {

        // If the inflated layout has no session container, the method does nothing.
        final View sessionContainer = mContentView.findViewById(R.id.content_detail_session);
        if (sessionContainer != null) {
            // Only the first row is used. A null or empty cursor hides both the container and its
            // label.
            if (c != null && c.moveToFirst()) {
                sessionContainer.setVisibility(View.VISIBLE);
                mContentView.findViewById(R.id.content_detail_session_label).setVisibility(View.VISIBLE);
                final TextView sessionName = (TextView) sessionContainer.findViewById(R.id.list_item_session_detail_name);
                final TextView sessionTime = (TextView) sessionContainer.findViewById(R.id.list_item_session_detail_time);
                final TextView sessionArea = (TextView) sessionContainer.findViewById(R.id.list_item_session_detail_area);
                final ImageView sessionLogo = (ImageView) sessionContainer.findViewById(R.id.content_list_category);

                // The session name, start and end dates, location and type_id are read by column
                // name from the same row.
                sessionName.setText(c.getString(c.getColumnIndex("name")));
                final String eventStartTime = c.getString(c.getColumnIndex("start_date"));
                final String eventEndTime = c.getString(c.getColumnIndex("end_date"));
                sessionTime.setText(DateConverter.getFormattedDateAndTimeString(eventStartTime, eventEndTime));
                sessionArea.setText(c.getString(c.getColumnIndex("location")));

                int drawableId = ImageLoader.getEventTypeDrawable(mContext, c.getString(c.getColumnIndex("type_id")));
                sessionLogo.setImageResource(drawableId);

                // The listener keeps the cursor and reads "_id" only when clicked, so the cursor
                // must still be open and on the first row at that time.
                sessionContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A new Bundle is used instead of a copy of the arguments. With only one
                        // session, the id list holds a single id and the position is 0.
                        Bundle arguments = new Bundle();
                        long id = c.getLong(c.getColumnIndex("_id"));
                        arguments.putLong("argument_id", id);
                        arguments.putLongArray("argument_idList", new long[]{id});
                        arguments.putInt("argument_position", 0);
                        arguments.putString("name_id", getNameIdExtra());
                        mListener.onVenueListItemSelected(UriEnum.SESSION_DETAIL, arguments);
                    }
                });

            } else {
                sessionContainer.setVisibility(View.GONE);
                final View contentDetailSessionLabel = mContentView.findViewById(R.id.content_detail_session_label);
                contentDetailSessionLabel.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void initRichBookmarkComponent(String legacyId) {
        // The base setup runs first. The talk-specific share text and calendar button are added
        // only when both mTalk and mRichBookmarkComponent exist.
        super.initRichBookmarkComponent(legacyId);

        if (mTalk != null && mRichBookmarkComponent != null) {
            // message
            String msg = getString(R.string.share_text_event);
            // Placeholders [$1] to [$5] in the share template are filled in turn. For example,
            // with mID 42, "[$5]" becomes a space, the link_to_event text and then "42". Every
            // value except [$1] gets a leading space.
            msg = msg.replace("[$1]", mTalk.mName);
            msg = msg.replace("[$2]", " " + mTalk.mStartDate);
            msg = msg.replace("[$3]", " " + mTalk.mAreaName);
            msg = msg.replace("[$4]", " " + mTalk.mPoiName);
            msg = msg.replace("[$5]", " " + getString(R.string.link_to_event) + mTalk.mID);

            // set text
            mRichBookmarkComponent.setShareMessage(getString(R.string.share_subject), msg);

            // show calendar button
            mContentView.findViewById(R.id.content_save_calendar).setVisibility(View.VISIBLE);
            // The calendar button and its separator are shown together, and the else branch hides
            // them together.
            mContentView.findViewById(R.id.content_save_separator).setVisibility(View.VISIBLE);

            // add calendar listener
            mContentView.findViewById(R.id.content_save_calendar).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The newer calendar intent is tried first, and the old-phone intent is the
                    // fallback. If both throw, only the first exception is logged.
                    try {
                        startActivity(IntentActionHelper.makeCalendarEvent(getActivity(), mTalk));
                    } catch (Exception eNew) {
                        try {
                            startActivity(IntentActionHelper.makeCalendarEventForOldPhones(getActivity(), mTalk));
                        } catch (Exception eOld) {
                            Logs.e("" + eNew);
                        }
                    }
                }
            });
        } else {
            // hide calendar button
            mContentView.findViewById(R.id.content_save_calendar).setVisibility(View.GONE);
            mContentView.findViewById(R.id.content_save_separator).setVisibility(View.GONE);
        }
    }

    public void onPositionMapClick() {
        if (mTalk != null) {
            // When the talk has no coordinate, the marker stays at x and y 0. z always comes from
            // the talk's level.
            final Point3F coordinate = new Point3F(0f, 0f, 0f);
            if (mTalk.mCoordinate != null) {
                coordinate.setX(mTalk.mCoordinate.x);
                coordinate.setY(mTalk.mCoordinate.y);
            }
            coordinate.setZ(mTalk.mLevel);

            final Bundle args = new Bundle();
            args.putInt("MAP_MODE", MapConstants.MAP_MODE_MARKER);
            args.putFloat("COORDINATE_X", coordinate.getX());
            args.putFloat("COORDINATE_Y", coordinate.getY());
            args.putFloat("COORDINATE_Z", coordinate.getZ());
            // The talk's geo id is passed as BOOTH_ID along with the marker position.
            args.putLong("BOOTH_ID", mTalk.mGeoId);
            args.putString("activityTitle", getString(R.string.mainmenu_map_sectionitem));

            mListener.onVenueListItemSelected(UriEnum.MAP, args);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Only logs. The list adapters are not handed a null cursor here.
        Logs.v(getTag(), "onLoaderReset");

    }

}
