/*
 * Holds the column names, SQL query strings and result-position maps for the exhibitors table as
 * constants, with no instance state. Col names the stored columns. Each nested cursor interface
 * pairs a projection or query with an IDX map from column name to its zero-based position in the
 * result, so a reader can fetch a value by name. IDX positions are fixed numbers that do not
 * follow the query, so a query's column order and its IDX map must change together. Queries
 * containing ? are completed by binding arguments in placeholder order.
 */
package com.prisaza.dm.android.venuelib.database.schema;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Declared final and holds only constants; fields of the nested interfaces are implicitly public,
 * static and final.
 */
public final class ExhibitorTable {
    public static final String TABLE_NAME = "exhibitors";
    /**
     * Queries alias the table-qualified key back to this name, so the result column is always
     * called _id rather than a qualified name.
     */
    public static final String PRIMARY_KEY = "_id";

    /**
     * The values are the literal SQL identifiers, and some differ from their constant names (CP is
     * micro_app, WP is worldnew, IHK is ihkname), so the string value decides what SQL sees.
     */
    public interface Col {
        public static final String NAME = "name";
        public static final String AREA_NAME = "area_name";
        public static final String POI_NAME = "poi_name";
        public static final String ADDRESS = "address";
        public static final String PROFILE = "profile";
        public static final String LEGACY_ID = "legacyid";
        public static final String URL = "url";
        public static final String SHORT_NAME = "short_name";
        public static final String X = "x";
        public static final String Y = "y";
        public static final String AREA_LEGACY_ID = "area_legacyid";
        public static final String BOOTH_ID = "booth_id";
        public static final String BOOTH_PRIO = "booth_prio";
        public static final String COUNTRY = "country";
        public static final String DIRECTLINK = "directlink";
        public static final String MAP_IMAGE = "map_image";
        public static final String CLAIM = "claim";
        public static final String IHK = "ihkname";
        public static final String CP = "micro_app";
        public static final String WP = "worldnew";
        public static final String LOGO = "logo";
        public static final String FLOOR = "floor";
        public static final String MAIN_BOOTH = "main_booth";
    }

    public interface NearByListCursor {
        /**
         * Thirteen names whose order matches positions 0 to 12 in IDX below, ending with floor at
         * 12.
         */
        public static final String[] COL = new String[]{PRIMARY_KEY,
                Col.NAME, Col.AREA_NAME, Col.POI_NAME, Col.SHORT_NAME,
                Col.X, Col.Y, Col.AREA_LEGACY_ID, Col.MAIN_BOOTH, Col.CP,
                Col.WP, Col.LEGACY_ID, Col.FLOOR};

        /**
         * An anonymous HashMap subclass runs the puts in its instance initializer, then the map is
         * wrapped as unmodifiable, so any later put or remove throws
         * UnsupportedOperationException. For example, IDX.get(Col.FLOOR) returns 12, the last
         * entry of COL. A name not in the map returns null, and unboxing that into an int throws
         * NullPointerException.
         */
        public static final Map<String, Integer> IDX = Collections
                .unmodifiableMap(new HashMap<String, Integer>() {
                    // HashMap is Serializable, so each anonymous subclass declares its own
                    // serialVersionUID; the same pattern repeats in every IDX map in these files.
                    private static final long serialVersionUID = 1L;

                    {
                        put(PRIMARY_KEY, 0);
                        put(Col.NAME, 1);
                        put(Col.AREA_NAME, 2);
                        put(Col.POI_NAME, 3);
                        put(Col.SHORT_NAME, 4);
                        put(Col.X, 5);
                        put(Col.Y, 6);
                        put(Col.AREA_LEGACY_ID, 7);
                        put(Col.MAIN_BOOTH, 8);
                        put(Col.CP, 9);
                        put(Col.WP, 10);
                        put(Col.LEGACY_ID, 11);
                        put(Col.FLOOR, 12);
                    }
                });
    }

    public interface AllCursor {
        /**
         * A nine-column projection without coordinates, short name or floor; IDX positions 0 to 8
         * follow this order.
         */
        public static final String[] COL = new String[]{PRIMARY_KEY,
                Col.NAME, Col.AREA_NAME, Col.POI_NAME, Col.LEGACY_ID,
                Col.AREA_LEGACY_ID, Col.MAIN_BOOTH, Col.CP, Col.WP};

        public static final Map<String, Integer> IDX = Collections
                .unmodifiableMap(new HashMap<String, Integer>() {
                    private static final long serialVersionUID = 1L;

                    {
                        put(PRIMARY_KEY, 0);
                        put(Col.NAME, 1);
                        put(Col.AREA_NAME, 2);
                        put(Col.POI_NAME, 3);
                        put(Col.LEGACY_ID, 4);
                        put(Col.AREA_LEGACY_ID, 5);
                        put(Col.MAIN_BOOTH, 6);
                        put(Col.CP, 7);
                        put(Col.WP, 8);
                    }
                });
    }

    public interface AllExhibitorsWithCP {
        /**
         * Keeps exhibitors whose micro_app column equals the string literal 'true' and whose floor
         * equals the single bound argument. The floor test is unqualified, which resolves because
         * only exhibitors is in FROM. Binding "2" returns only rows stored with floor 2.
         */
        String QUERY = "SELECT " + TABLE_NAME + "." + PRIMARY_KEY + " _id,"
                + TABLE_NAME + "." + Col.NAME + "," + TABLE_NAME + "." + Col.X
                + "," + TABLE_NAME + "." + Col.Y + "," + TABLE_NAME + "."
                + Col.FLOOR + "," + TABLE_NAME + "." + Col.CP + " FROM "
                + TABLE_NAME + " WHERE " + TABLE_NAME + "." + Col.CP
                + " = 'true' " + "AND " + Col.FLOOR + " = " + "?";

        /**
         * Matches the SELECT list of QUERY one for one, so IDX positions 0 to 5 index that query's
         * result directly.
         */
        String[] COL = new String[]{PRIMARY_KEY, Col.NAME, Col.X, Col.Y,
                Col.FLOOR, Col.CP};

        Map<String, Integer> IDX = Collections
                .unmodifiableMap(new HashMap<String, Integer>() {
                    private static final long serialVersionUID = 1L;

                    {
                        put(PRIMARY_KEY, 0);
                        put(Col.NAME, 1);
                        put(Col.X, 2);
                        put(Col.Y, 3);
                        put(Col.FLOOR, 4);
                        put(Col.CP, 5);
                    }
                });
    }

    public interface AllCPExhibitorsPositions {
        /**
         * Has the same SELECT list and 'true' filter as AllExhibitorsWithCP.QUERY but no floor
         * condition and no placeholder. It therefore runs without arguments and returns rows from
         * every floor.
         */
        public static final String QUERY = "SELECT " + TABLE_NAME + "."
                + PRIMARY_KEY + " _id," + TABLE_NAME + "." + Col.NAME + ","
                + TABLE_NAME + "." + Col.X + "," + TABLE_NAME + "." + Col.Y
                + "," + TABLE_NAME + "." + Col.FLOOR + "," + TABLE_NAME + "."
                + Col.CP + " FROM " + TABLE_NAME + " WHERE " + TABLE_NAME + "."
                + Col.CP + " = 'true' ";

        public static final String[] COL = new String[]{PRIMARY_KEY,
                Col.NAME, Col.X, Col.Y, Col.FLOOR, Col.CP};

        public static final Map<String, Integer> IDX = Collections
                .unmodifiableMap(new HashMap<String, Integer>() {
                    private static final long serialVersionUID = 1L;

                    {
                        put(PRIMARY_KEY, 0);
                        put(Col.NAME, 1);
                        put(Col.X, 2);
                        put(Col.Y, 3);
                        put(Col.FLOOR, 4);
                        put(Col.CP, 5);
                    }
                });
    }

    public interface AllExhibitorsByProductCategoryId {
        /**
         * Uses an IN subquery over the prodcat_exhi link table instead of a join, so an exhibitor
         * linked to the bound category id several times still appears once. Its nine result
         * columns follow AllCursor's order, and the IDX below repeats the same positions.
         */
        String QUERY = "SELECT " + TABLE_NAME + "." + PRIMARY_KEY + " _id,"
                + TABLE_NAME + "." + Col.NAME + "," + TABLE_NAME + "."
                + Col.AREA_NAME + "," + TABLE_NAME + "." + Col.POI_NAME + ","
                + TABLE_NAME + "." + Col.LEGACY_ID + "," + TABLE_NAME + "."
                + Col.AREA_LEGACY_ID + "," + TABLE_NAME + "."
                + Col.MAIN_BOOTH + "," + TABLE_NAME + "." + Col.CP + ","
                + TABLE_NAME + "." + Col.WP + " FROM " + TABLE_NAME + " WHERE "
                + TABLE_NAME + "." + PRIMARY_KEY + " IN ( SELECT "
                + "exhibitor_id" + " FROM "
                + "prodcat_exhi" + " WHERE "
                + "Product_category_id" + " = ? )";

        String[] COL = new String[]{PRIMARY_KEY, Col.NAME, Col.AREA_NAME,
                Col.POI_NAME, Col.LEGACY_ID, Col.AREA_LEGACY_ID,
                Col.MAIN_BOOTH, Col.CP, Col.WP};

        Map<String, Integer> IDX = Collections
                .unmodifiableMap(new HashMap<String, Integer>() {
                    private static final long serialVersionUID = 1L;

                    {
                        put(PRIMARY_KEY, 0);
                        put(Col.NAME, 1);
                        put(Col.AREA_NAME, 2);
                        put(Col.POI_NAME, 3);
                        put(Col.LEGACY_ID, 4);
                        put(Col.AREA_LEGACY_ID, 5);
                        put(Col.MAIN_BOOTH, 6);
                        put(Col.CP, 7);
                        put(Col.WP, 8);
                    }
                });
    }

    public interface DomainObjectCursor {
        /**
         * Reads one wide row per exhibitor, adding fax, email and phone from contacts and
         * recommended_entry from areas. Both joins are LEFT OUTER, so an exhibitor with no
         * matching contact or area is still returned, with NULL in those columns. An exhibitor
         * matching two contacts rows appears twice. The query has no WHERE clause and takes no
         * arguments.
         */
        public static final String QUERY = "SELECT " + TABLE_NAME + "."
                + PRIMARY_KEY + " _id," + TABLE_NAME + "." + Col.NAME + ","
                + TABLE_NAME + "." + Col.AREA_NAME + "," + TABLE_NAME + "."
                + Col.POI_NAME + "," + TABLE_NAME + "." + Col.ADDRESS + ","
                + TABLE_NAME + "." + Col.PROFILE + "," + TABLE_NAME + "."
                + Col.LEGACY_ID + "," + TABLE_NAME + "." + Col.URL + ","
                + TABLE_NAME + "." + Col.SHORT_NAME + "," + TABLE_NAME + "."
                + Col.X + "," + TABLE_NAME + "." + Col.Y + "," + TABLE_NAME
                + "." + Col.AREA_LEGACY_ID + "," + TABLE_NAME + "."
                + Col.BOOTH_ID + "," + TABLE_NAME + "." + Col.BOOTH_PRIO
                + "," + "contacts" + "." + "fax"
                + "," + "contacts" + "."
                + "email" + "," + "contacts" + "."
                + "phone" + "," + TABLE_NAME + "." + Col.CP
                + "," + TABLE_NAME + "." + Col.WP + "," + TABLE_NAME + "."
                + Col.LOGO + "," + TABLE_NAME + "." + Col.FLOOR + ","
                + "areas" + "." + "recommended_entry"
                + " FROM (" + TABLE_NAME + " LEFT OUTER JOIN "
                + "contacts" + " ON "
                + "exhibitor_contacts_id" + "=" + TABLE_NAME + "."
                + PRIMARY_KEY + " ) LEFT OUTER JOIN " + "areas"
                + " ON " + "areas" + "." + "legacyid"
                + "=" + TABLE_NAME + "." + Col.AREA_LEGACY_ID;

        /**
         * The joined columns use the bare keys fax, email, phone and recommended_entry rather than
         * Col constants, so lookups must use those exact strings. Positions 0 to 21 follow the
         * SELECT list of QUERY; for example, email is the sixteenth selected column and maps to
         * 15.
         */
        public static final Map<String, Integer> IDX = Collections
                .unmodifiableMap(new HashMap<String, Integer>() {
                    private static final long serialVersionUID = 1L;

                    {
                        put(ExhibitorTable.PRIMARY_KEY, 0);
                        put(ExhibitorTable.Col.NAME, 1);
                        put(ExhibitorTable.Col.AREA_NAME, 2);
                        put(ExhibitorTable.Col.POI_NAME, 3);
                        put(ExhibitorTable.Col.ADDRESS, 4);
                        put(ExhibitorTable.Col.PROFILE, 5);
                        put(ExhibitorTable.Col.LEGACY_ID, 6);
                        put(ExhibitorTable.Col.URL, 7);
                        put(ExhibitorTable.Col.SHORT_NAME, 8);
                        put(ExhibitorTable.Col.X, 9);
                        put(ExhibitorTable.Col.Y, 10);
                        put(ExhibitorTable.Col.AREA_LEGACY_ID, 11);
                        put(ExhibitorTable.Col.BOOTH_ID, 12);
                        put(ExhibitorTable.Col.BOOTH_PRIO, 13);
                        put("fax", 14);

                        put("email", 15);
                        put("phone", 16);

                        put(ExhibitorTable.Col.CP, 17);
                        put(ExhibitorTable.Col.WP, 18);
                        put(ExhibitorTable.Col.LOGO, 19);
                        put(ExhibitorTable.Col.FLOOR, 20);
                        put("recommended_entry", 21);

                    }
                });
    }

}
