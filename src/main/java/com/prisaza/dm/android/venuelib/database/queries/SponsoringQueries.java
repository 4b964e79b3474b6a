/*
 * Finds a sponsorship banner for a search text in two steps. It first scans the distinct keyword
 * and item id pairs of sponsoring_attributes and stops at the first keyword found anywhere in the
 * text, ignoring case. It then loads that item's row from sponsoring_items and fills a new
 * SearchWordBanner from the cursor. The keyword cursor is closed before the second query runs.
 * Null comes back when no keyword matches, the first query yields nothing, or the item row is
 * missing.
 */
package com.prisaza.dm.android.venuelib.database.queries;

import android.database.Cursor;

import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.database.adapters.ContentAdapter;
import com.prisaza.dm.android.venuelib.database.schema.SponsoringAttributesTable;
import com.prisaza.dm.android.venuelib.model.SearchWordBanner;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SponsoringQueries {
	
	/**
	 * returns the banner of the first sponsored item whose keyword occurs in the
	 * search text, or null if there is none
	 */
	public static SearchWordBanner getBannerForSearchWord(String searchText) {
		SearchWordBanner result = null;
		Logs.d("searching:" + searchText);
		// -1 means no keyword has matched yet and is tested after the loop.
		long id = -1;
		// first find the id for the searchword								

		final Cursor swCursor = 
				VenueStatements.rawQuery(ContentAdapter.getDB(), 
										 "SELECT DISTINCT sponsoring_attributes.sponsored_item_id,sponsoring_attributes.keyword FROM sponsoring_attributes",
										 null);

		if (swCursor != null && swCursor.moveToFirst()) {
			do {
				// Column positions come from the IDX map by name, so they must agree with the
				// column order of the SELECT above.
				final String keyword = swCursor.getString(SponsoringAttributesTable.SponsorSearchwords.IDX.get("keyword").intValue());
				Logs.d("keyword:" + keyword);
				// Quoting makes the keyword literal, so a keyword such as "c++" matches its own
				// text and "Cafe" matches "my cafe tour".
				final Pattern pattern = Pattern.compile(Pattern.quote(keyword), Pattern.CASE_INSENSITIVE);
				final Matcher match = pattern.matcher(searchText);
				// find accepts the keyword anywhere in the text. The first matching row wins, and
				// with no ORDER BY that depends on the order the database returns.
				if (match.find()) {
					id = swCursor.getLong(SponsoringAttributesTable.SponsorSearchwords.IDX.get("sponsored_item_id").intValue());
					Logs.i("match! id=" + id);
					break;
				}
			} while (swCursor.moveToNext());
			swCursor.close();
			if (id == -1) {
				return result;
			} else {
				// got item id (if there is a keyword which matches the term)
				// now get the sponsorings for this item id
				final String[] selectionArgs = { 
						String.valueOf(id)
				};
				// The item id is passed as a bound argument, as text.
				final Cursor sponsoringsCursor = VenueStatements.rawQuery(
						ContentAdapter.getDB(),
						"SELECT DISTINCT sponsoring_items.id _id,sponsoring_items.name,sponsoring_items.claim,sponsoring_items.picture,sponsoring_items.action_type,sponsoring_items.resource_link FROM sponsoring_items WHERE _id = ?",
						selectionArgs);

				if (sponsoringsCursor != null && sponsoringsCursor.moveToFirst()) {
					Logs.i("banner gefunden");
					result = new SearchWordBanner();
					result.setValuesFromCursor(sponsoringsCursor);
					sponsoringsCursor.close();
				} else {
					Logs.e("no sponsoring foundfor this id");
					if (sponsoringsCursor != null) {
						sponsoringsCursor.close();
					}
				}
			}
		} else {
			Logs.d("no sponsoring found at all");
			if (swCursor != null) {
				swCursor.close();
			}
		}
		return result;
	}

}
