/*
 * Answers event, talk and session questions for the UI: date lists, distinct filter values, id and
 * label maps, listings by geo id, an upcoming-event check and single-event lookups. Distinct-value
 * lists go to ArrayQueries, cursor listings to CursorListQueries and single-object loads to
 * DomainQueries. The rest run raw SQL through VenueStatements or the database's query method.
 * Methods here that read a cursor into an array, map, flag or name close it, while
 * Cursor-returning methods leave closing to the caller.
 */
package com.prisaza.dm.android.venuelib.database.queries;

import android.database.Cursor;
import android.util.Log;

import com.prisaza.dm.android.common.database.ISQLiteDatabase;
import com.prisaza.dm.android.venuelib.database.schema.EventFTSTable;
import com.prisaza.dm.android.venuelib.database.schema.EventTable;
import com.prisaza.dm.android.venuelib.model.Event;

import java.util.HashMap;
import java.util.Map;

public class EventQueries {

    /**
     * Returns every distinct start and end day across all events. UNION removes duplicates, so a
     * day that is both a start and an end appears once. The array is sized from getCount and
     * filled by stepping forward from before the first row.
     */
    public static String[] getExhibitorDateStrings(ISQLiteDatabase db, String exhibitorID) {
        String extra = "";
        String rawQuery = "SELECT sort_startday FROM events" + extra +
                " UNION SELECT sort_endday FROM events" +
                extra;

        Cursor cur = VenueStatements.rawQuery(db, rawQuery);
        String[] res = new String[cur.getCount()];
        for (int i = 0; i < cur.getCount(); i++) {
            cur.moveToNext();
            res[i] = cur.getString(0);
        }
        cur.close();

        return res;
    }

    public static String[] getDistinctHallsFromEvents(ISQLiteDatabase db) {
        // Area names are ordered by area_legacyid cast to a number, so legacy id 10 sorts after 9
        // rather than before 2 as text would.
        return ArrayQueries.getCachedDistinctOrderedColumnValuesFromTable(db, "events",
                "area_name",
                "CAST(area_legacyid AS INTEGER) ");
    }

    public static String[] getDistinctPoiNamesFromEvents(ISQLiteDatabase db) {
        return ArrayQueries.getCachedDistinctOrderedColumnValuesFromTable(db, "events",
                "poi_name",
                "poi_name");

    }

    public static String[] getDistinctHallsFromTalks(ISQLiteDatabase db) {
        return ArrayQueries.getCachedDistinctOrderedColumnValuesFromTable(db, "talks",
                "area_name",
                "CAST(area_legacyid AS INTEGER) ");
    }

    public static String[] getDistinctPoiNamesFromSessions(ISQLiteDatabase db) {
        // Point names here are ordered by their area's numeric legacy id, not alphabetically.
        return ArrayQueries.getCachedDistinctOrderedColumnValuesFromTable(db, "sessions",
                "poi_name",
                "CAST(area_legacyid AS INTEGER) ");

    }

    public static String[] getDistinctHallsFromSessions(ISQLiteDatabase db) {
        return ArrayQueries.getCachedDistinctOrderedColumnValuesFromTable(db, "sessions",
                "area_name",
                "CAST(area_legacyid AS INTEGER) ");
    }

    public static String[] getDistinctTypesFromEvents(ISQLiteDatabase db) {
        return ArrayQueries.getCachedDistinctOrderedColumnValuesFromTable(db, "events",
                "type_id",
                "type_id");
    }

    public static String[] getDistinctTypesFromTalks(ISQLiteDatabase db) {
        return ArrayQueries.getCachedDistinctOrderedColumnValuesFromTable(db, "talks",
                "type_id",
                "type_id");
    }

    public static String[] getDistinctLocationsFromTalks(ISQLiteDatabase db) {
        return ArrayQueries.getCachedDistinctOrderedColumnValuesFromTable(db, "talks",
                "location",
                "location");
    }

    public static String[] getDistinctLanguagesFromTalks(ISQLiteDatabase db) {
        return ArrayQueries.getCachedDistinctOrderedColumnValuesFromTable(db, "talks",
                "language",
                "language");
    }

    public static String[] getDistinctTypesFromSessions(ISQLiteDatabase db) {
        return ArrayQueries.getCachedDistinctOrderedColumnValuesFromTable(db, "sessions",
                "type_id",
                "type_id");
    }


    /**
     * Maps _id to label for any table that has those two columns. The result is null, not an empty
     * map, when the cursor is null or has no rows. A repeated _id keeps the last label read.
     */
    public static HashMap<String, String> getEventTypesToLabelMapping(ISQLiteDatabase db, String table) {
        HashMap<String, String> mapping = null;

        Cursor cursor = db.query(table, new String[]{"_id", "label"}, null, null, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            mapping = new HashMap<String, String>();

            do {
                int idIndex = cursor.getColumnIndex("_id");
                String entry_id = cursor.getString(idIndex);
                int labelIndex = cursor.getColumnIndex("label");
                String label = cursor.getString(labelIndex);
                mapping.put(entry_id, label);

            } while (cursor.moveToNext());

        }
        if (cursor != null) {
            cursor.close();
        }

        return mapping;
    }

    /**
     * Inverse of the mapping above: label to _id. When two rows share a label, the later row
     * overwrites the earlier one. Null is returned for an empty table.
     */
    public static HashMap<String, String> getEventLabelsToTypeMapping(ISQLiteDatabase db,
                                                                      String table) {
        HashMap<String, String> mapping = null;
        Cursor cursor = db.query(table, new String[]{"_id", "label"},
                null, null, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            mapping = new HashMap<String, String>();

            do {
                int idIndex = cursor.getColumnIndex("_id");
                String entry_id = cursor.getString(idIndex);
                int labelIndex = cursor.getColumnIndex("label");
                String label = cursor.getString(labelIndex);
                mapping.put(label, entry_id);

            } while (cursor.moveToNext());

        }
        if (cursor != null) {
            cursor.close();
        }

        return mapping;
    }

    public static Cursor getEventsByGeoID(ISQLiteDatabase db, long geoID) {
        // Binds geoID as text against geo_id and orders by start_date with the localized collation
        // added by CursorListQueries.
        return CursorListQueries.getAllBySelectionOrderByNoCase(db, "events",
                EventTable.AllEventsByGeoIDCursor.COL,
                "geo_id",
                String.valueOf(geoID),
                "start_date");
    }

    public static Cursor getTalksByGeoID(ISQLiteDatabase db, long geoID) {
        // Follows map_items.geo_id to its area_legacyid, then to the facility with that legacy id,
        // and returns talks whose geo_id is that facility's _id. Each scalar subquery uses only
        // its first row. If a subquery finds nothing, the comparison is against NULL and no talks
        // come back. geoID is a long, so it is written into the SQL as digits inside quotes.
        String sql_string = "SELECT talks.*" +
                " FROM talks" +
                    " WHERE talks.geo_id = " +
                        "(SELECT facilities._id" +
                            " FROM facilities" +
                                " WHERE facilities.area_legacyid = " +
                                "(SELECT map_items.area_legacyid" +
                                    " FROM map_items" +
                                        " WHERE map_items.geo_id = '" +
                                        String.valueOf(geoID) + "'))";
        return CursorListQueries.rawQuery(db, sql_string);
    }

    public static String[] getDistinctDateStrings(ISQLiteDatabase db, String track) {
        String extra = "";
        String[] selectionArgs = null;

        // A null track lists days from all events. Otherwise "A" gives "SELECT sort_startday FROM
        // events WHERE track=? UNION SELECT sort_endday FROM events WHERE track=?" bound to
        // {"A","A"}. UNION also removes duplicate days.
        if (track != null) {
            extra = " WHERE track=?";
            // the filter appears in both halves of the UNION
            selectionArgs = new String[]{track, track};
        }
        String rawQuery = "SELECT sort_startday FROM events" + extra +
                " UNION SELECT sort_endday FROM events" +
                extra;

        Cursor cur = selectionArgs != null
                ? VenueStatements.rawQuery(db, rawQuery, selectionArgs)
                : VenueStatements.rawQuery(db, rawQuery);
        String[] res = new String[cur.getCount()];
        for (int i = 0; i < cur.getCount(); i++) {
            cur.moveToNext();
            res[i] = cur.getString(0);
        }
        cur.close();

        return res;
    }

    public static boolean isEventWithinNextTime(ISQLiteDatabase db, int hours) {
        // The query pairs today's date with the time part of start_date, so a multi-day event
        // counts on every day it runs. Example: an event running Monday to Wednesday that starts
        // at 10:00, checked Tuesday at 09:00 with hours 2, places today 10:00 inside the 09:00 to
        // 11:00 window and returns true.
        boolean isEventSoon = false;

        // events running today that start between now and now + hours
        String rawQuery = "select * from events where date(start_date) <= date('now', 'localtime') and date("
                + "end_date) >= date('now', 'localtime') and datetime(date('now', 'localtime') || ' ' || time(start_date)) >= datetime('now', 'localtime') and datetime(date('now', 'localtime') || ' ' || time(start_date)) <= datetime('now', '+" + hours + " hours', 'localtime') order by time(start_date) LIMIT 1";
        // LIMIT 1 is enough because only existence is checked. hours is inlined, so 2 gives
        // datetime('now', '+2 hours', 'localtime').
        Cursor cursor = VenueStatements.rawQuery(db, rawQuery);
        Log.w("test", "isEventSoon cursor:" + cursor);

        if (cursor != null) {
            Log.w("test", "isEventSoon cursor Count:" + cursor.getCount());
            // True as soon as one row exists. A null cursor leaves the result false.
            if (cursor.moveToFirst()) {
                isEventSoon = true;
            }
            cursor.close();

        }
        return isEventSoon;
    }

    public static boolean isEventWithinNextTime(ISQLiteDatabase db)
    {
        // Uses a default window of two hours.
        return isEventWithinNextTime(db, 2);
    }

    public static Event getEventById(ISQLiteDatabase db, long eventId) {

        Event domainObject = new Event();
        // LEFT OUTER JOIN keeps events with no matching type; their label column is then null. If
        // no event has this id, the new Event is returned unfilled.
        return DomainQueries.findDomainObjectById(db, "SELECT events.*,event_types.label FROM events LEFT OUTER JOIN event_types ON (events.type_id=event_types._id) WHERE events._id = ?",
                eventId,
                domainObject);

    }

    public static String getNameByEventID(ISQLiteDatabase db, long eventId) {
        // Returns an empty string, not null, when the id is not found.
        String eventName = "";
        String[] selectionArgs = {String.valueOf(eventId)};
        String rawQuery = "SELECT events.name FROM events WHERE events._id = ?";

        Cursor cursor = VenueStatements.rawQuery(db, rawQuery, selectionArgs);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                eventName = cursor.getString(0);
            }
            cursor.close();
        }

        return eventName;
    }

    public static Cursor getAllEventsBySearchText(ISQLiteDatabase db, String searchText)
    {
        Map<String, String> columnNameValueMap = new HashMap<>();
        // searchText is wrapped in '%' before the full-text builder splits it on ';', strips
        // apostrophes and turns spaces into '%'. "rock band" gives searchtext LIKE '%rock%band%',
        // while "rock;jazz" gives searchtext LIKE '%rock' AND searchtext LIKE 'jazz%'. A null
        // searchText becomes the literal '%null%'.
        columnNameValueMap.put("searchtext", '%' + searchText +'%');
        return CursorListQueries.getAllFromFTSTableBySelections(db,
                "events_ft",
                EventFTSTable.AllCursor.COL,
                EventFTSTable.ALIASES,
                columnNameValueMap, "name COLLATE NOCASE");
    }
}
