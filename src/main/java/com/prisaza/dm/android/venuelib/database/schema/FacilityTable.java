/*
 * Defines the facilities table's names and the SQL that reads facilities by label, by label within
 * a rectangle on one floor, and one at a time by id. The nearby and single-row queries inner-join
 * map_items, where map_items.id equals the facility key, to get the floor. A facility with no
 * map_items row is therefore left out of those results. The visible variant reuses the base
 * cursor's column list and positions but replaces both query strings with versions that add
 * invisible = 0. Each IDX map gives zero-based result positions by column name.
 */
package com.prisaza.dm.android.venuelib.database.schema;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FacilityTable {
    public static final String TABLE_NAME = "facilities";
    public static final String PRIMARY_KEY = "_id";
    /**
     * Declared at class level so Col.LABEL can reuse the same string.
     */
    public static final String LABEL = "label";
    public static final String COUNT_CATEGORIES = "count";

    public interface Col {
        public static final String NAME = "name";
        public static final String AREA_NAME = "area_name";
        public static final String LEGACYID = "legacyid";
        public static final String POI_LEGACYID = "poi_legacyid";
        public static final String AREA_DESCRIPTION = "area_description";
        public static final String AREA_LEGACYID = "area_legacyid";
        public static final String TYPE = "type";
        public static final String HIERARCHY = "hierarchy";
        public static final String X = "x";
        public static final String Y = "y";
        public static final String LABEL = FacilityTable.LABEL;
        public static final String INVISIBLE = "invisible";
        public static final String GEO_ID = "geo_id";
        public static final String SORTTEXT = "sorttext";
        public static final String FLOOR = "floor";
    }

    public interface FacilitiesByLabelCursor {
        /**
         * Takes one argument, the label. Rows sort by area_legacyid converted to an integer and
         * then by name, so area ids 2, 10 and 9 come out as 2, 9, 10 rather than the text order
         * 10, 2, 9.
         */
        public static final String QUERY = "SELECT "
                + TABLE_NAME + "." + PRIMARY_KEY + ","
                + TABLE_NAME + "." + Col.NAME + ","
                + TABLE_NAME + "." + Col.AREA_NAME + ","
                + TABLE_NAME + "." + Col.X + ","
                + TABLE_NAME + "." + Col.Y
                + " FROM " + TABLE_NAME
                + " WHERE " + TABLE_NAME + "." + Col.LABEL + " = ?"
                + " ORDER BY " + " CAST (" + Col.AREA_LEGACYID + " AS INTEGER),"
                + TABLE_NAME + "." + Col.NAME;

        /**
         * Takes five arguments in this order: lowest x, highest x, lowest y, highest y, floor.
         * BETWEEN includes both ends, so a facility at x = 100 matches bounds 100 and 200, while
         * bounds given high before low match nothing. The floor comes from map_items and is the
         * sixth result column.
         */
        public static final String QUERY_NEARBY =
                "SELECT " + TABLE_NAME + "." + PRIMARY_KEY + ","
                        + TABLE_NAME + "." + Col.NAME + ","
                        + TABLE_NAME + "." + Col.AREA_NAME + ","
                        + TABLE_NAME + "." + Col.X + ","
                        + TABLE_NAME + "." + Col.Y + ", "
                        + "map_items" + "."
                        + Col.FLOOR
                        + " FROM " + TABLE_NAME + ", " + "map_items"
                        + "  WHERE " + "map_items" + "."
                        + "id" + " = " + TABLE_NAME + "."
                        + PRIMARY_KEY + " AND "
                        + TABLE_NAME + "." + Col.X + " BETWEEN ? AND ?"
                        + " AND " + TABLE_NAME + "." + Col.Y + " BETWEEN ? AND ?"
                        + "  AND " + "map_items" + "."
                        + Col.FLOOR + "= ?"
                        + " ORDER BY " + " CAST (" + Col.AREA_LEGACYID + " AS INTEGER),"
                        + TABLE_NAME + "." + Col.NAME;

        /**
         * Five names matching the SELECT list of QUERY; QUERY_NEARBY selects these plus floor.
         */
        public static final String[] COL = new String[]{
                PRIMARY_KEY,
                Col.NAME,
                Col.AREA_NAME,
                Col.X,
                Col.Y
        };

        /**
         * Positions 0 to 4 hold for both queries; the floor entry at 5 refers to the extra column
         * that QUERY_NEARBY selects.
         */
        public static final Map<String, Integer> IDX = Collections
                .unmodifiableMap(new HashMap<String, Integer>() {
                    private static final long serialVersionUID = 1L;

                    {
                        put(PRIMARY_KEY, 0);
                        put(Col.NAME, 1);
                        put(Col.AREA_NAME, 2);
                        put(Col.X, 3);
                        put(Col.Y, 4);
                        put(Col.FLOOR, 5);
                    }
                });
    }

    /**
     * Extending FacilitiesByLabelCursor lets this type inherit COL and IDX. Its own QUERY and
     * QUERY_NEARBY hide the parent's fields of the same names, so the string used depends on which
     * interface the caller names.
     */
    public interface FacilitiesVisibleByLabelCursor extends FacilitiesByLabelCursor {
        /**
         * Same as the parent QUERY with invisible = 0 added, so only rows whose invisible value is
         * exactly 0 are returned; a NULL invisible value fails the test and drops the row.
         */
        public static final String QUERY = "SELECT "
                + TABLE_NAME + "." + PRIMARY_KEY + ","
                + TABLE_NAME + "." + Col.NAME + ","
                + TABLE_NAME + "." + Col.AREA_NAME + ","
                + TABLE_NAME + "." + Col.X + ","
                + TABLE_NAME + "." + Col.Y
                + " FROM " + TABLE_NAME
                + " WHERE " + TABLE_NAME + "." + Col.LABEL + " = ?"
                + " AND " + Col.INVISIBLE + " = 0"
                + " ORDER BY " + " CAST (" + Col.AREA_LEGACYID + " AS INTEGER),"
                + TABLE_NAME + "." + Col.NAME;

        /**
         * Takes the same five arguments in the same order as the parent QUERY_NEARBY, adds the
         * invisible = 0 filter, and aliases the key to _id.
         */
        public static final String QUERY_NEARBY =
                "SELECT " + TABLE_NAME + "." + PRIMARY_KEY + " _id,"
                        + TABLE_NAME + "." + Col.NAME + ","
                        + TABLE_NAME + "." + Col.AREA_NAME + ","
                        + TABLE_NAME + "." + Col.X + ","
                        + TABLE_NAME + "." + Col.Y + ", "
                        + "map_items" + "."
                        + Col.FLOOR
                        + " FROM " + TABLE_NAME + ", " + "map_items"
                        + "  WHERE " + "map_items" + "."
                        + "id" + " = " + TABLE_NAME + "."
                        + PRIMARY_KEY + " AND "
                        + TABLE_NAME + "." + Col.X + " BETWEEN ? AND ?"
                        + " AND " + TABLE_NAME + "." + Col.Y + " BETWEEN ? AND ?"
                        + " AND " + Col.INVISIBLE + " = 0"
                        + " AND " + "map_items" + "."
                        + Col.FLOOR + "= ?"
                        + " ORDER BY " + " CAST (" + Col.AREA_LEGACYID + " AS INTEGER),"
                        + TABLE_NAME + "." + Col.NAME;
    }

    public interface DomainObjectCursor {
        /**
         * Fetches one facility by its key, the single bound argument, taking the floor from
         * map_items. The 13 selected columns follow IDX positions 0 to 12. An unknown id, or a
         * facility without a map_items row, gives an empty result.
         */
        public static final String QUERY = "SELECT "
                + TABLE_NAME + "." + PRIMARY_KEY + ","
                + TABLE_NAME + "." + Col.NAME + ","
                + TABLE_NAME + "." + Col.AREA_NAME + ","
                + TABLE_NAME + "." + Col.LEGACYID + ","
                + TABLE_NAME + "." + Col.POI_LEGACYID + ","
                + TABLE_NAME + "." + Col.AREA_DESCRIPTION + ","
                + TABLE_NAME + "." + Col.AREA_LEGACYID + ","
                + TABLE_NAME + "." + Col.TYPE + ","
                + TABLE_NAME + "." + Col.HIERARCHY + ","
                + TABLE_NAME + "." + Col.X + ","
                + TABLE_NAME + "." + Col.Y + ","
                + TABLE_NAME + "." + Col.LABEL + ","
                + " " + "map_items" + "." + Col.FLOOR

                + " FROM "
                + TABLE_NAME + ", " + "map_items"
                + "  WHERE " + "map_items" + "." + "id" + " = "
                + TABLE_NAME + "." + PRIMARY_KEY + " AND "
                + TABLE_NAME + "." + PRIMARY_KEY + " = ?";

        public static final Map<String, Integer> IDX = Collections
                .unmodifiableMap(new HashMap<String, Integer>() {
                    private static final long serialVersionUID = 1L;

                    {
                        put(PRIMARY_KEY, 0);
                        put(Col.NAME, 1);
                        put(Col.AREA_NAME, 2);
                        put(Col.LEGACYID, 3);
                        put(Col.POI_LEGACYID, 4);
                        put(Col.AREA_DESCRIPTION, 5);
                        put(Col.AREA_LEGACYID, 6);
                        put(Col.TYPE, 7);
                        put(Col.HIERARCHY, 8);
                        put(Col.X, 9);
                        put(Col.Y, 10);
                        put(Col.LABEL, 11);
                        put(Col.FLOOR, 12);
                    }
                });
    }
}
