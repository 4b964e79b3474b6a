package com.prisaza.dm.android.venuelib.listadapters;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.prisaza.dm.android.common.util.FormatHelper;
import com.prisaza.dm.android.venuelib.components.BookmarkComponent;
import com.prisaza.dm.android.venuelib.database.adapters.ContentAdapter;
import com.prisaza.dm.android.venuelib.database.queries.EventQueries;

import java.util.HashMap;

/**
 * The TalkListCursorAdapter is for formating the data from the provided cursor
 */
public class TalkListCursorAdapter extends EventListCursorAdapter{
	/** Contains the labels and it's legacy-ids in a HashMap to retrieve the label for a legacy-id quickly */
	HashMap<String, String> typeLabelMapping;
	/**
	 * getDescriptionText reads positions 1 (area), 4 (poi) and 6 (location). Any from array passed
	 * in must keep those columns at the same positions.
	 */
	public static final String[] DEFAULT_FROM = {
			"name",
			"area_name",
			"start_date",
			"end_date",
			"poi_name",
			"type_id",
			"location"
	};
	
	public TalkListCursorAdapter(Context context, Cursor cursor, String[] from, BookmarkComponent bookmarkComponent) {
		super(context, cursor, from, bookmarkComponent);
		// The type-to-label map is read from the event_types table every time an adapter is
		// constructed, on the calling thread.
		typeLabelMapping = EventQueries.getEventTypesToLabelMapping(ContentAdapter.getDB(), "event_types");
	}
	
	public TalkListCursorAdapter(Context context, Cursor cursor, BookmarkComponent bookmarkComponent) {
		super(context, cursor, bookmarkComponent);
		typeLabelMapping = EventQueries.getEventTypesToLabelMapping(ContentAdapter.getDB(), "event_types");
		// This constructor gives the superclass no column list, so the default one is set here.
		this.from = DEFAULT_FROM;
	}

	@Override
	protected String getDescriptionText(Cursor cursor) {
		String area = FormatHelper.handleLineBreakAndNull(cursor.getString(cursor.getColumnIndex(from[1])));
		String poi = FormatHelper.handleLineBreakAndNull(cursor.getString(cursor.getColumnIndex(from[4])));
		StringBuilder sb = new StringBuilder();

		// The result is "area, poi", or just whichever one is non-empty. Only when both are empty
		// is location used. For example, "Hall 1" and "Stage B" give "Hall 1, Stage B".
		if (!TextUtils.isEmpty(area)) {
			sb.append(area);
		}
		
		if (!TextUtils.isEmpty(area) && !TextUtils.isEmpty(poi)) {
			sb.append(", ");
		}
		
		if (!TextUtils.isEmpty(poi)) {
			sb.append(poi);
		}
		
		if (TextUtils.isEmpty(sb.toString())) {
			String location = FormatHelper.handleLineBreakAndNull(cursor.getString(cursor.getColumnIndex(from[6])));
			sb.append(location);
		}
		return sb.toString();
	}

	/**
	 * Get the event type label from the database for a given type id.
	 * If not found, returns an empty string. 
	 * @param item the type id to be replaced
	 * @return event label
	 */
	protected String changeTypeIdToLabel(String item) {
		// The empty string is returned for a null id, a missing map, or an id with no label.
		return item != null && typeLabelMapping != null && typeLabelMapping.containsKey(item) ? typeLabelMapping.get(item) : "";
	}
	
	@Override
	public int getBookmarkType() {
		// Talks use bookmark type 4 in place of the parent's value.
		return 4;
	}

}
