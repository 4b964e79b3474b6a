/*
 * Shows the details of one event, driven by three cursor loaders. reloadDetails starts the by-id
 * and speakers-by-event loaders; when the event row arrives, onLoadFinished builds mEvent, fills
 * the header and detail views, sets up bookmarking, sharing and the calendar button, and starts a
 * third loader for events with the same name. That result fills the program list, or appends the
 * area name to the subheadline when there are too few rows. mEvent is the shared state: the map
 * jump and the share and calendar setup act only once it holds a loaded event.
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
import android.widget.TextView;
import android.widget.Toast;

import com.prisaza.dm.android.common.preferences.PropertyManager;
import com.prisaza.dm.android.common.util.FormatHelper;
import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.contentproviders.EventContentProvider;
import com.prisaza.dm.android.venuelib.contentproviders.SpeakerContentProvider;
import com.prisaza.dm.android.venuelib.map.MapConstants;
import com.prisaza.dm.android.venuelib.map.model.Point3F;
import com.prisaza.dm.android.venuelib.model.Event;
import com.prisaza.dm.android.venuelib.ui.MoreListView;
import com.prisaza.dm.android.venuelib.utilities.DateConverter;
import com.prisaza.dm.android.venuelib.utilities.ImageLoader;
import com.prisaza.dm.android.venuelib.utilities.IntentActionHelper;
import com.prisaza.dm.android.venuelib.utilities.UriEnum;

public class EventDetailFragment extends BaseDetailFragment implements
        LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

    /**
     * Bundle key that carries the event name from onLoadFinished to the LOADERID_EVENTSBYNAME
     * loader.
     */
    protected static final String KEY_NAME = "KEY_NAME";

    /**
     * Must differ from LOADERID_BYID and LOADERID_EVENTSBYNAME, because onCreateLoader and
     * onLoadFinished pick their branch by loader id.
     */
    protected static final int LOADERID_SPEAKERBYEVENTID = 100;

    // UI
    protected MoreListView mEventsProgram;

    /**
     * Filled by setSpeakersList and hidden when the event has no speakers.
     */
    protected MoreListView mSpeakers;
    
    /**
     * Stays null until the by-id loader returns a row, so onPositionMapClick and the share and
     * calendar setup do nothing before then.
     */
    protected Event mEvent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Type 2 matches the value passed to initBookmarkComponent in onLoadFinished.
        BOOKMARK_TYPE = 2;
        LAYOUT_DETAILS_RES_ID = R.layout.content_eventdetail;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected boolean isNeedShowNavigation() {
        return false;
    }

    @Override
    protected void initViews(View contentView) {
        mEventsProgram = (MoreListView) contentView.findViewById(R.id.content_detail_events_program);
        mSpeakers = (MoreListView) contentView.findViewById(R.id.content_detail_speakers);
        // Taps on the location row reach onClick, which opens the map through onPositionMapClick.
        contentView.findViewById(R.id.content_detail_location).setOnClickListener(this);
    }

    /**
     * A null event is ignored and leaves all views unchanged; otherwise the event is also stored
     * as mEvent.
     */
    protected void setEventDetails(Event event) {
        if (event != null) {
        	mEvent = event;
            setTextToTextView(event.mName, R.id.content_header_headline, -1);
            // The subheadline is the type, a space and the formatted date range, e.g. "Workshop "
            // followed by the dates; with no type it starts with the space.
            String typeAndDate = (!TextUtils.isEmpty(event.mType)) ? event.mType : "";
            typeAndDate += " " + DateConverter.getFormattedDateAndTimeString(event.mStartDate, event.mEndDate);            
            setTextToTextView(typeAndDate, R.id.content_header_subheadline, -1);
            // The third argument names the label view that goes with the text, and the headline
            // calls pass -1 because they have none.
            setTextToTextView(event.mCompanyName, R.id.content_detail_exhibitor_text, R.id.content_detail_exhibitor_label);
            setTextToTextView(event.getLocationString(), R.id.content_detail_location_text, R.id.content_detail_location);
            setTextToMoreTextView(event.mDescription, R.id.content_detail_description);
            String fee = event.mFee;
            if (!TextUtils.isEmpty(fee)) {
                // The fee may hold HTML markup, so it is reduced to plain text before display;
                // empty or null fees skip the conversion.
                fee = Html.fromHtml(fee).toString();
            }
            setTextToTextView(fee, R.id.content_detail_fee_text, R.id.content_detail_fee_label);
            setTextToTextView(event.mLanguage, R.id.content_detail_language_text, R.id.content_detail_language_label);
            
            // The logo is picked from the event type id, not from an image stored with the event.
            int drawableId = ImageLoader.getEventTypeDrawable(mContext, event.mTypeId);            
            setImageToImageView(drawableId, R.id.content_logo);
        }

    }

    /**
     * The cursor holds the events that share this event's name, as loaded by
     * LOADERID_EVENTSBYNAME.
     */
    protected void setEventsProgramList(Cursor cursor) {
        if (mEventsProgram != null) {
            // The program list appears only with more than two rows: with 3 rows it is bound and
            // shown, while with 0, 1 or 2 rows it is hidden and the area name goes into the
            // subheadline instead.
            if (cursor != null && cursor.getCount() > 2) {
                mEventsProgram.setVisibility(View.VISIBLE);
                // start_date is bound twice, once to the day view and once to the start time view;
                // the binder below formats each one differently.
                SimpleCursorAdapter adapter = new SimpleCursorAdapter(mContext,
                        R.layout.item_content_details_events, cursor, new String[] {
                                "start_date", "start_date", "end_date",
                                "area_name"
                        },
                        new int[] {
                                R.id.content_detail_event_day_text,
                                R.id.content_detail_event_time_start_text,
                                R.id.content_detail_event_time_end_text,
                                R.id.content_detail_event_area_name_text
                        }, Integer.MIN_VALUE);

                // Each known view gets formatted text taken directly from the cursor; returning
                // false for any other view lets the adapter bind it in its default way.
                adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {

                    @Override
                    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                        boolean handled = true;
                        String text = "";
                        int resourceId = view.getId();
                        if (resourceId == R.id.content_detail_event_day_text) {                            
                            text = DateConverter.getMonthDayFromString(FormatHelper.handleLineBreakAndNull(cursor
                                    .getString(cursor.getColumnIndex("start_date"))));
                            ((TextView) view).setText(text);

                        } else if (resourceId == R.id.content_detail_event_time_start_text) {
                            text = DateConverter.getTimeFromString(FormatHelper.handleLineBreakAndNull(cursor
                                    .getString(cursor.getColumnIndex("start_date"))));
                            ((TextView) view).setText(text);

                        } else if (resourceId == R.id.content_detail_event_time_end_text) {
                            text = DateConverter.getTimeFromString(FormatHelper.handleLineBreakAndNull(cursor
                                    .getString(cursor.getColumnIndex("end_date"))));
                            ((TextView) view).setText(text);
                        } else if (resourceId == R.id.content_detail_event_area_name_text) {
                            text = FormatHelper.handleLineBreakAndNull(cursor
                                    .getString(cursor.getColumnIndex("area_name")));
                            ((TextView) view).setText(text);
                        } else {
                            handled = false;
                        }
                        return handled;
                    }
                });

                mEventsProgram.setAdapter(adapter);
                mEventsProgram.setVisibility(View.VISIBLE);
                // A tap on a program row only shows a "coming soon" toast, and only when the
                // map_availability property is false; otherwise the tap does nothing.
                mEventsProgram.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (!PropertyManager.getInstance().getBoolean("map_availability")) {
                            Toast.makeText(mContext,
                                    mContext.getString(R.string.coming_soon), Toast.LENGTH_LONG)
                                    .show();
                        }
                    }
                });
            } else {
            	if (mEvent != null){
            		// Appends to the subheadline text built earlier in setEventDetails, so the
            		// area name follows the type and dates.
            		TextView location = (TextView) mContentView.findViewById(R.id.content_header_subheadline);
            		location.append(" " + mEvent.mAreaName);
                }
                mEventsProgram.setVisibility(View.GONE);                
            }
        }
    }

    protected void setSpeakersList(Cursor cursor) {
        if (mSpeakers != null) {
            if (cursor != null && cursor.getCount() > 0) {
                mSpeakers.setVisibility(View.VISIBLE);
                // Set the array of ids in the speaker detail
                final long[] ids = getIdListFromCursor(cursor);
                SimpleCursorAdapter adapter = new SimpleCursorAdapter(mContext,
                        R.layout.item_content_details_speakers, cursor,
                        new String[] {
                                "title", "firstname", "lastname"
                        }, new int[] {
                                R.id.content_detail_speaker_degree,
                                R.id.content_detail_speaker_first_name,
                                R.id.content_detail_speaker_last_name
                        }, Integer.MIN_VALUE);
                mSpeakers.setAdapter(adapter);
                mSpeakers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position,
                            long id) {
                        // A copy of the fragment's arguments is extended so the original bundle
                        // stays unchanged, and name_id is always "Speaker" for this route.
                        Bundle eventToSpeaker = new Bundle(getArguments());
                        eventToSpeaker.putLong("argument_id", id);
                        eventToSpeaker.putLongArray("argument_idList", ids);
                        eventToSpeaker.putInt("argument_position", position);
                        eventToSpeaker.putString("name_id", "Speaker");
                        mListener.onVenueListItemSelected(UriEnum.SPEAKER_DETAIL, eventToSpeaker);
                    }
                });
            } else {
                mSpeakers.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds a marker-mode map request for the event's location; an event without a coordinate is
     * placed at x 0 and y 0, while z always comes from the event level.
     */
    public void onPositionMapClick() {
    	if (mEvent != null){
			Point3F coordinate = new Point3F(0.0f, 0.0f, 0.0f);
            if (mEvent.mCoordinate != null) {
                coordinate.setX(mEvent.mCoordinate.x);
                coordinate.setY(mEvent.mCoordinate.y);
            }
            coordinate.setZ(mEvent.mLevel);

            Bundle bundle = new Bundle();
            bundle.putInt("MAP_MODE", MapConstants.MAP_MODE_MARKER);
            bundle.putFloat("COORDINATE_X", coordinate.getX());
            bundle.putFloat("COORDINATE_Y", coordinate.getY());
            bundle.putFloat("COORDINATE_Z", coordinate.getZ());
            // The event's geo id is sent under the BOOTH_ID key.
            bundle.putLong("BOOTH_ID", mEvent.mGeoId);
            bundle.putString("activityTitle", getString(R.string.mainmenu_map_sectionitem));
            mListener.onVenueListItemSelected(UriEnum.MAP, bundle);
		}
    }

    /**
     * Runs the base setup first, then fills in sharing and the calendar button only when both an
     * event and a rich bookmark component exist.
     */
    @Override
    protected void initRichBookmarkComponent(String bookmarkId) {
        super.initRichBookmarkComponent(bookmarkId);
        if (mEvent != null && mRichBookmarkComponent != null) {
            String shareMessage = getString(R.string.share_text_event);
            // Placeholders [$1] to [$5] in the share text are replaced by name, start date, area,
            // point of interest and the event link plus id; a null name becomes an empty string,
            // and the other values get a leading space.
            shareMessage = shareMessage.replace("[$1]", mEvent.mName != null ? mEvent.mName : "");
            shareMessage = shareMessage.replace("[$2]", " " + mEvent.mStartDate);
            shareMessage = shareMessage.replace("[$3]", " " + mEvent.mAreaName);
            shareMessage = shareMessage.replace("[$4]", " " + mEvent.mPoiName);
            shareMessage = shareMessage.replace("[$5]", " " + getString(R.string.link_to_event) + mEvent.mID);
            mRichBookmarkComponent.setShareMessage(getString(R.string.share_subject),  shareMessage);
            mContentView.findViewById(R.id.content_save_calendar).setVisibility(View.VISIBLE);
            mContentView.findViewById(R.id.content_save_separator).setVisibility(View.VISIBLE);
            mContentView.findViewById(R.id.content_save_calendar).setOnClickListener(new View.OnClickListener() {                
                @Override
                public void onClick(View v) {
                    // The calendar intent is tried first with makeCalendarEvent and then with
                    // makeCalendarEventForOldPhones if that throws; if both fail, only the first
                    // exception is logged.
                    try {
                        startActivity(IntentActionHelper.makeCalendarEvent(getActivity(), mEvent));
                    } catch (Exception e) {
                        try {
                            startActivity(IntentActionHelper.makeCalendarEventForOldPhones(getActivity(), mEvent));
                        } catch (Exception ex) {
                            Logs.e("" + e);
                        }
                    }
                }
            });
        } else {
            // Without an event or a rich bookmark component, the calendar button and its separator
            // are hidden.
            mContentView.findViewById(R.id.content_save_calendar).setVisibility(View.GONE);
            mContentView.findViewById(R.id.content_save_separator).setVisibility(View.GONE);
        }
    }


    /**
     * Maps each loader id to a content URI; for argument_id 42 the by-id loader queries the event
     * URI with "byid/42" appended, and the speaker loader uses "byeventid/42". Any other id
     * returns null.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        Loader<Cursor> result = null;
        String signalTag = getTag();
        Logs.v(signalTag, "onCreateLoader. EventContentProvider.CONTENT_URI:" +EventContentProvider.getCONTENT_URI());
        switch (id) {
            case LOADERID_BYID:
                {
                    long eventId = bundle.getLong("argument_id");
                    result = new CursorLoader(mContext, Uri.withAppendedPath(
                            EventContentProvider.getCONTENT_URI(), "byid/"
                                    + String.valueOf(eventId)), null, null, null, null);
                }
                break;

            case LOADERID_EVENTSBYNAME:
                {
                    String name = bundle.getString(KEY_NAME);                    
                    // The event name goes in as the only selection argument with a null selection
                    // string, so the name search is left to the provider's "bysearchname/" path.
                    result = new CursorLoader(mContext, Uri.withAppendedPath(EventContentProvider
                            .getCONTENT_URI(), "bysearchname/"),
                            null, null, new String[] {
                                name
                            }, null);
                }
                break;
            case LOADERID_SPEAKERBYEVENTID:
                {
                    long eventId = bundle.getLong("argument_id");
                    result = new CursorLoader(mContext, Uri.withAppendedPath(SpeakerContentProvider
                            .getCONTENT_URI(), "byeventid/" + eventId),
                            null, null, null, null);
                }
                break;
        }
        return result;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        Logs.v(getTag(), "onFinishedLoader");
        switch (loader.getId()) {
            case LOADERID_BYID:
                // Only the first row is used; an empty or null cursor leaves mEvent and all views
                // as they were.
                if (cursor != null && cursor.moveToFirst()) {
                    mEvent = new Event();
                    mEvent.setValuesFromCursor(cursor);
                    Bundle name = new Bundle();
                    // The same-name loader starts only for a non-empty name, so an unnamed event
                    // never fills the program list.
                    if (!TextUtils.isEmpty(mEvent.mName)) {
                        name.putString(KEY_NAME, mEvent.mName);
                        getLoaderManager().restartLoader(LOADERID_EVENTSBYNAME, name, this);
                    }                    
                    // mEvent is assigned before these calls because initRichBookmarkComponent
                    // reads it for the share message and the calendar intent.
                    setEventDetails(mEvent);
                    String bookmarkId = String.valueOf(mEvent.mID);
                    initBookmarkComponent(bookmarkId, 2);                    
                    initRichBookmarkComponent(bookmarkId);
                }
                break;
            case LOADERID_EVENTSBYNAME:                
                setEventsProgramList(cursor);
                break;
            case LOADERID_SPEAKERBYEVENTID:
                setSpeakersList(cursor);
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Only logs; the adapters set up above are not given a replacement cursor here.
        Logs.v(getTag(), "onLoaderReset");

    }

    @Override
    public String setTitleText() {
        // Returning null gives no title from this fragment.
        return null;
    }

    /**
     * The bundle must carry argument_id, because both loaders read it; the same-name loader is
     * started later from the by-id result.
     */
    @Override
    public void reloadDetails(Bundle info) {       
        getLoaderManager().restartLoader(LOADERID_BYID, info, this);
        getLoaderManager().restartLoader(LOADERID_SPEAKERBYEVENTID, info, this);
    }

    @Override
    public void onClick(View view) {
        // Only the location row is handled, and clicks from any other view are ignored.
        if (view != null){
            int id = view.getId();
            if (id == R.id.content_detail_location){
                onPositionMapClick();
            }
        }
        
    }

}
