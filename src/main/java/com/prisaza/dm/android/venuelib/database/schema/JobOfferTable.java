/*
 * Defines the joboffers table and the SQL that reads job offers by category, by exhibitor and by
 * offer id, and that checks whether an exhibitor has any offer. The three DomainObjectCursor
 * queries select the same twenty columns in the same order, renaming the stored id to _id, so one
 * IDX map serves all of them. The category and exhibitor lookups join through the
 * joboffers_jobcategories link table, taking its column names from JobOffersJobCategoriesTable.
 * Each query takes exactly one bound argument.
 */
package com.prisaza.dm.android.venuelib.database.schema;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class JobOfferTable {
    public static final String TABLE_NAME = "joboffers";
    public static final String PRIMARY_KEY = "_id";
    /**
     * Records that the exposed key _id is stored as id; every query here renames id AS _id to
     * match.
     */
    public static final Map<String, String> ALIASES = Collections
            .unmodifiableMap(new HashMap<String, String>() {
                private static final long serialVersionUID = 1L;

                {
                    put(PRIMARY_KEY, "id");

                }
            });

    public interface Col {
        public static final String LEGACY_ID = "legacyid";
        public static final String TITLE = "title";
        public static final String SHORT_DESCRIPTION = "short_description";
        public static final String DESCRIPTION = "description";
        public static final String DIVISION = "division";
        public static final String SALARY = "salary";
        public static final String CAREER_LEVEL = "career_level";
        public static final String EMPLOYMENT_TYPE = "employment_type";
        public static final String JOINING_DATE = "joining_date";
        public static final String TAGS = "tags";
        public static final String DATE_PUBLISHED = "date_published";
        public static final String DATE_LAST_UPDATED = "date_last_updated";
        public static final String JOB_LOCATON_CITY = "job_location_city";
        public static final String JOB_LOCATON_COUNTRY = "job_location_country";
        public static final String JOB_LOCATON_ZIP = "job_location_zip";
        public static final String LOGO_IMAGE_URL = "logo_image_url";
        public static final String EXHIBITOR_ID = "exhibitor_id";
        public static final String SEARCHTEXT = "searchtext";
        public static final String MD5CHECKSUM = "md5checksum";

    }

    public interface AllCursor {

        /**
         * A four-column projection whose order sets IDX positions 0 to 3 below, with exhibitor_id
         * at 2.
         */
        public static final String[] COL = new String[]{
                PRIMARY_KEY,
                Col.TITLE,
                Col.EXHIBITOR_ID,
                Col.SHORT_DESCRIPTION
        };

        public static final Map<String, Integer> IDX = Collections
                .unmodifiableMap(new HashMap<String, Integer>() {
                    private static final long serialVersionUID = 1L;

                    {
                        put(PRIMARY_KEY, 0);
                        put(Col.TITLE, 1);
                        put(Col.EXHIBITOR_ID, 2);
                        put(Col.SHORT_DESCRIPTION, 3);

                    }
                });
    }

    public interface DomainObjectCursor {
        /**
         * Inner-joins joboffers with the link table on the offer id and keeps links whose category
         * id equals the bound argument. Each offer linked to that category appears once per
         * matching link row. An offer with no link row is never returned.
         */
        public static final String QUERY_JOBS_BY_CATEGORYID = "SELECT "
                + "joboffers.id AS "
                + PRIMARY_KEY + ","
                + "joboffers." + Col.LEGACY_ID + ","
                + "joboffers." + Col.TITLE + ","
                + "joboffers." + Col.SHORT_DESCRIPTION + ","
                + "joboffers." + Col.DESCRIPTION + ","
                + "joboffers." + Col.DIVISION + ","
                + "joboffers." + Col.SALARY + ","
                + "joboffers." + Col.CAREER_LEVEL + ","
                + "joboffers." + Col.EMPLOYMENT_TYPE + ","
                + "joboffers." + Col.JOINING_DATE + ","
				+ "joboffers." + Col.TAGS + ","
                + "joboffers." + Col.DATE_PUBLISHED + ","
                + "joboffers." + Col.DATE_LAST_UPDATED + ","
                + "joboffers." + Col.JOB_LOCATON_CITY + ","
                + "joboffers." + Col.JOB_LOCATON_COUNTRY + ","
                + "joboffers." + Col.JOB_LOCATON_ZIP + ","
                + "joboffers." + Col.LOGO_IMAGE_URL + ","
                + "joboffers." + Col.EXHIBITOR_ID + ","
                + "joboffers." + Col.SEARCHTEXT + ","
                + "joboffers." + Col.MD5CHECKSUM
                + " FROM joboffers,joboffers_jobcategories"
                + " WHERE joboffers.id = joboffers_jobcategories." + JobOffersJobCategoriesTable.Col.JOB_OFFER_ID +
                " AND joboffers_jobcategories." + JobOffersJobCategoriesTable.Col.JOB_CATEGORY_ID + " = ?";

        /**
         * Filters on the offer's exhibitor_id, the bound argument. The join yields one row per
         * category link of each offer, and DISTINCT collapses these. For example, an offer linked
         * to three categories produces three identical rows before DISTINCT and one after. Offers
         * with no link row are excluded by the inner join.
         */
        public static final String QUERY_JOBS_BY_EXHIBITORID = "SELECT DISTINCT " + "joboffers.id AS "
                + PRIMARY_KEY + ","
                + "joboffers." + Col.LEGACY_ID + ","
                + "joboffers." + Col.TITLE + ","
                + "joboffers." + Col.SHORT_DESCRIPTION + ","
                + "joboffers." + Col.DESCRIPTION + ","
                + "joboffers." + Col.DIVISION + ","
                + "joboffers." + Col.SALARY + ","
                + "joboffers." + Col.CAREER_LEVEL + ","
                + "joboffers." + Col.EMPLOYMENT_TYPE + ","
                + "joboffers." + Col.JOINING_DATE + ","
                + "joboffers." + Col.TAGS + ","
                + "joboffers." + Col.DATE_PUBLISHED + ","
                + "joboffers." + Col.DATE_LAST_UPDATED + ","
                + "joboffers." + Col.JOB_LOCATON_CITY + ","
                + "joboffers." + Col.JOB_LOCATON_COUNTRY + ","
                + "joboffers." + Col.JOB_LOCATON_ZIP + ","
                + "joboffers." + Col.LOGO_IMAGE_URL + ","
                + "joboffers." + Col.EXHIBITOR_ID + ","
                + "joboffers." + Col.SEARCHTEXT + ","
                + "joboffers." + Col.MD5CHECKSUM
                + " FROM joboffers,joboffers_jobcategories"
                + " WHERE joboffers.id = joboffers_jobcategories." + JobOffersJobCategoriesTable.Col.JOB_OFFER_ID +
                " AND joboffers." + Col.EXHIBITOR_ID + " = ?";

        /**
         * Reads one offer directly from joboffers by its id with no join, so it returns the offer
         * even if it has no category link; an unknown id gives an empty result.
         */
        public static final String QUERY_JOB_BY_JOBID = "SELECT "
                + "joboffers.id AS "
                + PRIMARY_KEY + ","
                + "joboffers." + Col.LEGACY_ID + ","
                + "joboffers." + Col.TITLE + ","
                + "joboffers." + Col.SHORT_DESCRIPTION + ","
                + "joboffers." + Col.DESCRIPTION + ","
                + "joboffers." + Col.DIVISION + ","
                + "joboffers." + Col.SALARY + ","
                + "joboffers." + Col.CAREER_LEVEL + ","
                + "joboffers." + Col.EMPLOYMENT_TYPE + ","
                + "joboffers." + Col.JOINING_DATE + ","
                + "joboffers." + Col.TAGS + ","
                + "joboffers." + Col.DATE_PUBLISHED + ","
                + "joboffers." + Col.DATE_LAST_UPDATED + ","
                + "joboffers." + Col.JOB_LOCATON_CITY + ","
                + "joboffers." + Col.JOB_LOCATON_COUNTRY + ","
                + "joboffers." + Col.JOB_LOCATON_ZIP + ","
                + "joboffers." + Col.LOGO_IMAGE_URL + ","
                + "joboffers." + Col.EXHIBITOR_ID + ","
                + "joboffers." + Col.SEARCHTEXT + ","
                + "joboffers." + Col.MD5CHECKSUM
                + " FROM joboffers"
                + " WHERE joboffers.id =  ?";

        /**
         * Column names without the key, in the same order as the SELECT lists after _id.
         */
        public static final String[] COL = new String[]{
                Col.LEGACY_ID,
                Col.TITLE,
                Col.SHORT_DESCRIPTION,
                Col.DESCRIPTION,
                Col.DIVISION,
                Col.SALARY,
                Col.CAREER_LEVEL,
                Col.EMPLOYMENT_TYPE,
                Col.JOINING_DATE,
                Col.TAGS,
                Col.DATE_PUBLISHED,
                Col.DATE_LAST_UPDATED,
                Col.JOB_LOCATON_CITY,
                Col.JOB_LOCATON_COUNTRY,
                Col.JOB_LOCATON_ZIP,
                Col.LOGO_IMAGE_URL,
                Col.EXHIBITOR_ID,
                Col.SEARCHTEXT,
                Col.MD5CHECKSUM
        };

        /**
         * Positions follow the shared SELECT list: _id at 0, then each column in order up to
         * md5checksum at 19. Reordering the columns of any one query shifts positions for that
         * query only, so all three queries and this map must change together.
         */
        public static final Map<String, Integer> IDX = Collections
                .unmodifiableMap(new HashMap<String, Integer>() {
                    private static final long serialVersionUID = 1L;

                    {
                        put(PRIMARY_KEY, 0);
                        put(Col.LEGACY_ID, 1);
                        put(Col.TITLE, 2);
                        put(Col.SHORT_DESCRIPTION, 3);
                        put(Col.DESCRIPTION, 4);
                        put(Col.DIVISION, 5);
                        put(Col.SALARY, 6);
                        put(Col.CAREER_LEVEL, 7);
                        put(Col.EMPLOYMENT_TYPE, 8);
                        put(Col.JOINING_DATE, 9);
                        put(Col.TAGS, 10);
                        put(Col.DATE_PUBLISHED, 11);
                        put(Col.DATE_LAST_UPDATED, 12);
                        put(Col.JOB_LOCATON_CITY, 13);
                        put(Col.JOB_LOCATON_COUNTRY, 14);
                        put(Col.JOB_LOCATON_ZIP, 15);
                        put(Col.LOGO_IMAGE_URL, 16);
                        put(Col.EXHIBITOR_ID, 17);
                        put(Col.SEARCHTEXT, 18);
                        put(Col.MD5CHECKSUM, 19);
                    }
                });
    }

    public interface ExhibitorHasJobs {
        // Returns at most one row, enough to tell whether the exhibitor has any job offer
        public static final String QUERY = "SELECT id AS " + PRIMARY_KEY
                + " FROM " + TABLE_NAME
                + " WHERE " + Col.EXHIBITOR_ID + "=? LIMIT 1";

        public static final Map<String, Integer> IDX = Collections
                .unmodifiableMap(new HashMap<String, Integer>() {
                    private static final long serialVersionUID = 1L;

                    {
                        put(PRIMARY_KEY, 0);
                    }
                });
    }
}
