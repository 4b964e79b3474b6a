/*
 * Shows one session's details and three related lists (talks, speakers, exhibitors) by running
 * four cursor loaders that all read the same "argument_id" from one bundle. reloadDetails restarts
 * all four loaders, and onLoadFinished routes each cursor by loader id. The session row fills the
 * header and body views, stores the session in mSession, and then sets up bookmarking and sharing.
 * Each list cursor is wrapped in an adapter and handed to initMoreListView. The share text, the
 * calendar button and the map click all depend on mSession, which stays null until the session row
 * has loaded. Row clicks and the map click pass a Bundle to mListener together with a UriEnum
 * destination.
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
import com.prisaza.dm.android.venuelib.contentproviders.ExhibitorContentProvider;
import com.prisaza.dm.android.venuelib.contentproviders.SpeakerContentProvider;
import com.prisaza.dm.android.venuelib.contentproviders.VenueContentProvider;
import com.prisaza.dm.android.venuelib.listadapters.ExhibitorListCursorAdapter;
import com.prisaza.dm.android.venuelib.map.MapConstants;
import com.prisaza.dm.android.venuelib.map.model.Point3F;
import com.prisaza.dm.android.venuelib.model.Session;
import com.prisaza.dm.android.venuelib.ui.MoreListView;
import com.prisaza.dm.android.venuelib.utilities.DateConverter;
import com.prisaza.dm.android.venuelib.utilities.ImageLoader;
import com.prisaza.dm.android.venuelib.utilities.IntentActionHelper;
import com.prisaza.dm.android.venuelib.utilities.UriEnum;

/**
 * Shows detailed information about a session
 */
public class SessionDetailFragment extends BaseDetailFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    // Constants
    protected static final int LOADERID_TALKS_BY_SESSION_ID = 1000;
    /**
     * These ids must differ from each other and from LOADERID_BYID, because onCreateLoader and
     * onLoadFinished pick the query and the handler by switching on the loader id.
     */
    protected static final int LOADERID_SPEAKER_BY_SESSION_ID = 1001;
    protected static final int LOADERID_EXHIBITOR_BY_SESSION_ID = 1002;

    // Members
    protected MoreListView speakerList, talkList, exhibitorList;
    /**
     * Null until the LOADERID_BYID loader delivers a row. initRichBookmarkComponent and
     * onPositionMapClick read it.
     */
    protected Session mSession;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Members
        BOOKMARK_TYPE = 5;
        // Both inherited fields are assigned before delegating to super.onCreateView, so they
        // already hold these values while that call runs. BOOKMARK_TYPE is later passed to
        // initBookmarkComponent.
        LAYOUT_DETAILS_RES_ID = R.layout.content_sessiondetail;

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initViews(View v) {

        // The base views are set up first. The lookups below then cast to MoreListView, so the
        // detail layout must contain these ids with that view type.
        super.initViews(v);

        // Lists
        speakerList = (MoreListView) v.findViewById(R.id.content_detail_speakers);
        talkList = (MoreListView) v.findViewById(R.id.content_detail_talklist);
        exhibitorList = (MoreListView) v.findViewById(R.id.content_detail_exhibitors);

        // Open the map on click on time and location
        v.findViewById(R.id.content_detail_time_and_location).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the map at the session's position. This does nothing until the session row
                // has loaded.
                onPositionMapClick();
            }
        });
    }

    @Override
    public void reloadDetails(Bundle bundle) {
        // Requery content provider to update data for list (if needed e.g. database)
        getLoaderManager().restartLoader(LOADERID_BYID, bundle, this);
        // restartLoader, unlike initLoader, discards any earlier result and queries again with the
        // new bundle. All four loaders get the same bundle, so they all query for the same session
        // id.
        getLoaderManager().restartLoader(LOADERID_TALKS_BY_SESSION_ID, bundle, this);
        getLoaderManager().restartLoader(LOADERID_SPEAKER_BY_SESSION_ID, bundle, this);
        getLoaderManager().restartLoader(LOADERID_EXHIBITOR_BY_SESSION_ID, bundle, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderID, Bundle bundle) {

        // The bundle must be non-null. If "argument_id" is absent, Bundle.getLong returns 0 and
        // every query uses id 0.
        long id = bundle.getLong("argument_id");

        CursorLoader loader = null;

        switch (loaderID) {

            // Session
            case LOADERID_BYID:
                // Each case builds a provider path from a URL template plus the id as a string,
                // appended to that provider's content URI.
                loader = new CursorLoader(mContext, Uri.withAppendedPath(ConferenceContentProvider.getCONTENT_URI(), VenueContentProvider.buildUrl("sessionbyid/^1", String.valueOf(id))), null, null, null, null);
                break;
            case LOADERID_TALKS_BY_SESSION_ID:
                loader = new CursorLoader(mContext, Uri.withAppendedPath(ConferenceContentProvider.getCONTENT_URI(), VenueContentProvider.buildUrl("talksbysessionid/^1", String.valueOf(id))), null, null, null, null);
                break;
            case LOADERID_SPEAKER_BY_SESSION_ID:
                loader = new CursorLoader(mContext, Uri.withAppendedPath(SpeakerContentProvider.getCONTENT_URI(), VenueContentProvider.buildUrl(SpeakerContentProvider.URI_SPEAKER_BY_SESSION_ID, String.valueOf(id))), null, null, null, null);
                break;
            case LOADERID_EXHIBITOR_BY_SESSION_ID:
                Uri uri = Uri.withAppendedPath(ExhibitorContentProvider.getCONTENT_URI(), VenueContentProvider.buildUrl(ExhibitorContentProvider.URI_EXHIBITORS_BY_SESSIONS_ID, String.valueOf(id)));
                loader = new CursorLoader(mContext, uri, null, null, null, null);
                break;

            // Unknown loader ids leave loader null, so null is returned.
            default:
                break;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor c) {

        switch (loader.getId()) {

            case LOADERID_BYID:
                // moveToFirst is false for an empty cursor. In that case nothing is shown,
                // mSession keeps its old value, and bookmarks are not set up. Only the first row
                // is used.
                if (c != null && c.moveToFirst()) {
                    // Create event
                    Session session = new Session();
                    session.setValuesFromCursor(c);
                    setSessionDetails(session);
                    // Set bookmark for type and id
                    String legacyId = String.valueOf(session.mID);
                    // This runs after setSessionDetails because initRichBookmarkComponent reads
                    // mSession to build the share text. If the order were reversed, the first load
                    // would find mSession null and hide the calendar button.
                    initBookmarkComponent(legacyId, BOOKMARK_TYPE);
                    initRichBookmarkComponent(legacyId);
                }
                break;
            // List cursors are passed straight to the setters; the adapters and MoreListView get
            // whatever the loader returned.
            case LOADERID_TALKS_BY_SESSION_ID:
                // Set values
                setTalkList(c);
                break;
            case LOADERID_SPEAKER_BY_SESSION_ID:
                // Set values
                setSpeakerList(c);
                break;
            case LOADERID_EXHIBITOR_BY_SESSION_ID:
                // Set values
                setExhibitorList(c);
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // NOP

    }

    /**
     * Only sets session details; the lists are set by their own loaders.
     *
     * @param session the session to show
     */
    protected void setSessionDetails(Session session) {
        // A null session is ignored and leaves the views as they were.
        if (session != null) {
            mSession = session;
            // Set values
            String time = DateConverter.getFormattedDateAndTimeString(mSession.mStartDate, mSession.mEndDate);
            setTextToTextView(session.mName, R.id.content_header_headline, -1);
            setTextToTextView(time, R.id.content_header_subheadline, -1);
            setTextToTextView(session.mLocation, R.id.content_header_subheadline_two, -1);
            // Joins the formatted time and the location with ", " into the single tappable
            // time-and-location line.
            String timeAndLocation = FormatHelper.concatWithDelimiter(", ", time, mSession.mLocation);
            setTextToTextView(timeAndLocation, R.id.content_detail_time_and_location_text, 0);
            setTextToMoreTextView(session.mDescription, R.id.content_detail_description);
            String fee = session.mFee;
            // The fee may contain HTML markup; fromHtml turns it into plain text. Null or empty
            // fees skip the conversion and are passed on unchanged.
            if (!TextUtils.isEmpty(fee)) {
                fee = Html.fromHtml(fee).toString();
            }
            setTextToTextView(fee, R.id.content_detail_fee_text, R.id.content_detail_fee_label);
            setTextToTextView(session.mLanguage, R.id.content_detail_language_text, R.id.content_detail_language_label);
            // Event type icon
            int drawableId = ImageLoader.getEventTypeDrawable(mContext, session.mTypeId);
            // The header logo is the drawable that ImageLoader maps from the session's type id.
            // The talk rows use the same mapping for their category icons.
            setImageToImageView(drawableId, R.id.content_logo);
        }
    }

    /**
     * Builds the talk rows. The ViewBinder reads every column by name instead of using
     * columnIndex, so the cursor must also contain "end_date", even though that column is not in
     * the from array.
     */
    protected void setTalkList(Cursor c) {

        // Adapter
        final SimpleCursorAdapter adapter = new SimpleCursorAdapter(mContext, R.layout.list_item_talk_detail, c, new String[]{"start_date", "name", "type_id", "speaker"}, new int[]{R.id.time, R.id.talk_name, R.id.content_list_category, R.id.talk_description}, Integer.MIN_VALUE);

        // bindViews
        adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor c, int columnIndex) {
                // Returning true tells SimpleCursorAdapter that the view was bound here. Returning
                // false, for unlisted view ids, lets the adapter use its default binding.
                boolean result = true;
                final int viewId = view.getId();
                // Time
                if (viewId == R.id.time) {
                    // The time cell is formatted from both the start and end strings after each
                    // passes through handleLineBreakAndNull.
                    String day = DateConverter.getFormattedTimeString(FormatHelper.handleLineBreakAndNull(c.getString(c.getColumnIndex("start_date"))),
                            FormatHelper.handleLineBreakAndNull(c.getString(c.getColumnIndex("end_date"))));
                    ((TextView) view).setText(day);
                }
                // Set name
                else if (viewId == R.id.talk_name) {
                    String area = FormatHelper.handleLineBreakAndNull(c.getString(c.getColumnIndex("name")));
                    ((TextView) view).setText(area);
                }
                // Category
                else if (viewId == R.id.content_list_category) {
                    // The type_id column is mapped to an icon drawable rather than shown as text.
                    String type_id = c.getString(c.getColumnIndex("type_id"));
                    int drawableId = ImageLoader.getEventTypeDrawable(mContext, type_id);
                    ((ImageView) view).setImageResource(drawableId);

                }
                // Speaker
                else if (viewId == R.id.talk_description) {
                    // The speaker text is shown as stored, without the null and line-break
                    // handling applied to the other columns.
                    String speakerList = c.getString(c.getColumnIndex("speaker"));
                    ((TextView) view).setText(speakerList);
                } else {
                    result = false;
                }

                return result;
            }
        });

        AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is passed along so the click handler can collect the ids of all
                // rows, not just the clicked one.
                onTalkListItemClicked(position, id, adapter);
            }
        };
        initMoreListView(talkList, c, adapter, listener);
    }

    protected void onTalkListItemClicked(int position, long id, SimpleCursorAdapter adapter) {
        // Starts from a copy of this fragment's arguments, so their other keys carry over. It then
        // sets the clicked id, every row id from the adapter, and the position, so the detail
        // screen can page through the talks.
        Bundle arguments = new Bundle(getArguments());
        arguments.putLong("argument_id", id);
        arguments.putLongArray("argument_idList", getIdListFromAdapter(adapter));
        arguments.putInt("argument_position", position);
        arguments.putString("name_id", "Speaker");
        // Opens the talk detail screen with the prepared arguments.
        mListener.onVenueListItemSelected(UriEnum.TALK_DETAIL, arguments);
    }

    /**
     * Builds the speaker rows. As with the talk list, the binder reads columns by name, so the
     * order of the from array does not decide which text lands in which view.
     */
    protected void setSpeakerList(Cursor c) {

        // Adapter
        final SimpleCursorAdapter adapter = new SimpleCursorAdapter(mContext, R.layout.list_item_speaker_detail, c, new String[]{"firstname", "lastname", "title", "position", "company", "image_uri"},
                new int[]{R.id.list_item_speaker_detail_name, R.id.list_item_speaker_detail_description, R.id.list_item_speaker_detail_company, R.id.list_item_speaker_detail_logo}, Integer.MIN_VALUE);

        // bindViews
        adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor c, int columnIndex) {
                boolean result = true;
                final int viewId = view.getId();
                // Set name
                if (viewId == R.id.list_item_speaker_detail_name) {
                    // The displayed name is built from title, first name and last name, in that
                    // order, through FormatHelper.concat.
                    String name = FormatHelper.concat(c.getString(c.getColumnIndex("title")), c.getString(c.getColumnIndex("firstname")), c.getString(c.getColumnIndex("lastname")));
                    ((TextView) view).setText(name);
                }
                // Set description
                else if (viewId == R.id.list_item_speaker_detail_description) {
                    String description = FormatHelper.handleLineBreakAndNull(c.getString(c.getColumnIndex("position")));
                    setTextToTextView(description, ((TextView) view), 0);
                }
                // Set company
                else if (viewId == R.id.list_item_speaker_detail_company) {
                    String company = FormatHelper.handleLineBreakAndNull(c.getString(c.getColumnIndex("company")));
                    setTextToTextView(company, ((TextView) view), 0);
                }
                // Logo
                else if (viewId == R.id.list_item_speaker_detail_logo) {
                    String url = c.getString(c.getColumnIndex("image_uri"));
                    // A null or empty image_uri shows the placeholder at once. Otherwise
                    // ImageLoader loads the URL, using the placeholder and background drawables
                    // and the load method read from resources.
                    if (!TextUtils.isEmpty(url)) {
                        // Call imageLoader
                        ImageLoader.displayImage(url, (ImageView) view, R.drawable.content_list_speaker_placeholder, R.drawable.content_list_logo_background, mContext.getString(R.string.logo_load_method));
                    } else {
                        ((ImageView) view).setImageResource(R.drawable.content_list_speaker_placeholder);
                    }
                } else {
                    result = false;
                }

                return result;
            }
        });

        AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onSpeakerListItemClicked(position, id, adapter);
            }
        };
        initMoreListView(speakerList, c, adapter, listener);
    }

    protected void onSpeakerListItemClicked(int position, long id, SimpleCursorAdapter adapter) {
        Bundle arguments = new Bundle(getArguments());
        arguments.putLong("argument_id", id);
        arguments.putLongArray("argument_idList", getIdListFromAdapter(adapter));
        arguments.putInt("argument_position", position);
        arguments.putString("name_id", "Speaker");
        mListener.onVenueListItemSelected(UriEnum.CONFERENCE_SPEAKER_DETAIL, arguments);
    }

    /**
     * Exhibitor rows are bound by ExhibitorListCursorAdapter itself, with no custom binder. Its
     * section headers are turned off for this embedded list.
     */
    protected void setExhibitorList(Cursor c) {

        // Adapter
        final ExhibitorListCursorAdapter adapter = new ExhibitorListCursorAdapter(mContext, c, null);
        adapter.disableSectionHeaders();

        AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onExhibitorListItemClicked(position, id, adapter);
            }
        };
        initMoreListView(exhibitorList, c, adapter, listener);
    }

    protected void onExhibitorListItemClicked(int position, long id, SimpleCursorAdapter adapter) {
        Bundle arguments = new Bundle(getArguments());
        arguments.putLong("argument_id", id);
        arguments.putLongArray("argument_idList", getIdListFromAdapter(adapter));
        arguments.putInt("argument_position", position);
        arguments.putString("name_id", "Exhibitor");
        mListener.onVenueListItemSelected(UriEnum.EXHIBITOR_DETAIL, arguments);
    }

    /**
     * Init the RichBookmarkComponent
     *
     * @param legacyId id of the bookmarked session
     */
    @Override
    protected void initRichBookmarkComponent(String legacyId) {

        // call super implementation
        super.initRichBookmarkComponent(legacyId);

        // create shareText
        if (mSession != null && mRichBookmarkComponent != null) {
            // The share template's placeholders [$1] to [$5] are replaced with the name, start
            // date, area name, point-of-interest name, and a link text followed by the session id.
            // Every value except the name gets a leading space.
            String text = getString(R.string.share_text_event);
            text = text.replace("[$1]", mSession.mName);
            text = text.replace("[$2]", " " + mSession.mStartDate);
            text = text.replace("[$3]", " " + mSession.mAreaName);
            text = text.replace("[$4]", " " + mSession.mPoiName);
            text = text.replace("[$5]", " " + getString(R.string.link_to_event) + mSession.mID);
            mRichBookmarkComponent.setShareMessage(getString(R.string.share_subject), text);

            // Show the calendar button
            mContentView.findViewById(R.id.content_save_calendar).setVisibility(View.VISIBLE);
            // The calendar button and its separator are shown only when both mSession and the rich
            // bookmark component exist. Otherwise the else branch hides them.
            mContentView.findViewById(R.id.content_save_separator).setVisibility(View.VISIBLE);

            mContentView.findViewById(R.id.content_save_calendar).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // First tries the regular calendar intent. If building or starting it throws,
                    // it falls back to the intent for older phones.
                    try {
                        startActivity(IntentActionHelper.makeCalendarEvent(getActivity(), mSession));
                    } catch (Exception e) {
                        try {
                            startActivity(IntentActionHelper.makeCalendarEventForOldPhones(getActivity(), mSession));
                        } catch (Exception e2) {
                            // Reached only when both attempts fail; it logs the text of the first
                            // exception.
                            Logs.e("" + e);
                        }
                    }
                }
            });

        } else {
            mContentView.findViewById(R.id.content_save_calendar).setVisibility(View.GONE);
            mContentView.findViewById(R.id.content_save_separator).setVisibility(View.GONE);

        }
    }

    /**
     * Does nothing before the session has loaded.
     */
    public void onPositionMapClick() {
        if (mSession != null) {
            // x and y stay 0 when the session has no coordinate, and z always comes from mLevel.
            // For example, no coordinate and level 2 gives the marker (0, 0, 2).
            Point3F coordinate = new Point3F(0, 0, 0);
            if (mSession.mCoordinate != null) {
                coordinate.setX(mSession.mCoordinate.x);
                coordinate.setY(mSession.mCoordinate.y);
            }
            coordinate.setZ(mSession.mLevel);

            // create Bundle to give informations for MapFragment
            Bundle args = new Bundle();
            // These keys tell the map screen to show a marker at the coordinate, identify the
            // booth by mGeoId, and set the screen title.
            args.putInt("MAP_MODE", MapConstants.MAP_MODE_MARKER);
            args.putFloat("COORDINATE_X", coordinate.getX());
            args.putFloat("COORDINATE_Y", coordinate.getY());
            args.putFloat("COORDINATE_Z", coordinate.getZ());
            args.putLong("BOOTH_ID", mSession.mGeoId);
            args.putString("activityTitle", getString(R.string.mainmenu_map_sectionitem));

            mListener.onVenueListItemSelected(UriEnum.MAP, args);
        }
    }
}
