/*
 * Static, read-only queries over job offers and job categories, returning open cursors that the
 * caller must close, a single JobOffer, or a yes/no check. Category membership is kept in the
 * joboffers_jobcategories link table, which the category and exhibitor lists join against. Text
 * search wraps the term in % and hands it to the full-text table helper, as the exhibitor queries
 * do.
 */
package com.prisaza.dm.android.venuelib.database.queries;

import android.database.Cursor;

import com.prisaza.dm.android.common.database.ISQLiteDatabase;
import com.prisaza.dm.android.venuelib.database.schema.JobOfferFTSTable;
import com.prisaza.dm.android.venuelib.model.JobOffer;

import java.util.HashMap;
import java.util.Map;

public class JobOfferQueries
{

    public static Cursor getAllJobCategories( ISQLiteDatabase db )
    {
        // Sorted by the hierarchy column so categories come out in their stored tree order, with
        // id aliased to _id for cursor-backed lists.
        final String rawSql = "SELECT jobcategories.id AS _id,jobcategories.label,jobcategories.hierarchy,jobcategories.job_offer_count,"
                + "jobcategories.md5checksum FROM jobcategories ORDER BY jobcategories.hierarchy";
        return VenueStatements.rawQuery( db, rawSql );
    }

    public static Cursor getJobsByCategory( ISQLiteDatabase db, long categoryId )
    {
        // The inner join with the link table yields one row per offer in the given category.
        final String rawSql = "SELECT joboffers.id AS _id,joboffers.legacyid,joboffers.title,joboffers.short_description,joboffers.description,"
                + "joboffers.division,joboffers.salary,joboffers.career_level,joboffers.employment_type,joboffers.joining_date,joboffers.tags,"
                + "joboffers.date_published,joboffers.date_last_updated,joboffers.job_location_city,joboffers.job_location_country,"
                + "joboffers.job_location_zip,joboffers.logo_image_url,joboffers.exhibitor_id,joboffers.searchtext,joboffers.md5checksum"
                + " FROM joboffers,joboffers_jobcategories WHERE joboffers.id = joboffers_jobcategories.job_offer_id"
                + " AND joboffers_jobcategories.job_category_id = ?";
        final String[] selectionArgs = { String.valueOf( categoryId )
        };
        return VenueStatements.rawQuery( db, rawSql, selectionArgs );
    }

    public static Cursor getJobsByExhibitor( ISQLiteDatabase db, long exhibitorId )
    {
        // The link-table join repeats an offer once per category, so DISTINCT folds those rows
        // into one; offers with no category link do not appear.
        final String rawSql = "SELECT DISTINCT joboffers.id AS _id,joboffers.legacyid,joboffers.title,joboffers.short_description,joboffers.description,"
                + "joboffers.division,joboffers.salary,joboffers.career_level,joboffers.employment_type,joboffers.joining_date,joboffers.tags,"
                + "joboffers.date_published,joboffers.date_last_updated,joboffers.job_location_city,joboffers.job_location_country,"
                + "joboffers.job_location_zip,joboffers.logo_image_url,joboffers.exhibitor_id,joboffers.searchtext,joboffers.md5checksum"
                + " FROM joboffers,joboffers_jobcategories WHERE joboffers.id = joboffers_jobcategories.job_offer_id"
                + " AND joboffers.exhibitor_id = ?";

        final String[] selectionArgs = { String.valueOf( exhibitorId )
        };
        return VenueStatements.rawQuery( db, rawSql, selectionArgs );
    }

    /**
     * 
     * Checks, if an exhibitor has one job at least.
     */

    public static boolean hasExhibitorJobs( ISQLiteDatabase db, long exhibitorId )
    {
        // LIMIT 1 stops after the first match, since only existence matters.
        final String rawSql = "SELECT id AS _id FROM joboffers WHERE exhibitor_id=? LIMIT 1";

        final String[] selArgs = { String.valueOf( exhibitorId )
        };
        final Cursor cs = VenueStatements.rawQuery( db, rawSql, selArgs );
        boolean success = false;
        if( cs != null )
        {
            // moveToFirst is true only when a row exists; a null cursor leaves the result false.
            success = cs.moveToFirst();
            cs.close();
        }

        return success;

    }

    /**
     * Returns JobOffer with the given Id.
     */

    public static JobOffer getJobByID( ISQLiteDatabase db, long id )
    {
        JobOffer jbo = new JobOffer();

        final String rawSql = "SELECT joboffers.id AS _id,joboffers.legacyid,joboffers.title,joboffers.short_description,joboffers.description,"
                + "joboffers.division,joboffers.salary,joboffers.career_level,joboffers.employment_type,joboffers.joining_date,joboffers.tags,"
                + "joboffers.date_published,joboffers.date_last_updated,joboffers.job_location_city,joboffers.job_location_country,"
                + "joboffers.job_location_zip,joboffers.logo_image_url,joboffers.exhibitor_id,joboffers.searchtext,joboffers.md5checksum"
                + " FROM joboffers WHERE joboffers.id =  ?";
        // A new JobOffer is passed to DomainQueries with the id bound to the single placeholder.
        return DomainQueries.<JobOffer> findDomainObjectById( db, rawSql, id, jbo );

    }

    private static void addSelection( String column, String value, Map<String, String> selections )
    {
        // Null values are dropped, so a null value never becomes a selection.
        if( value != null )
        {
            selections.put( column, value );
        }
    }

    public static Cursor getAllJobsBySearchText( ISQLiteDatabase db, String searchStr )
    {
        final Map<String, String> selections = new HashMap<String, String>();

        // The term is always added: the concatenation is never null, so "" becomes "%%" and
        // results are ordered by title.
        addSelection( "searchtext", "%" + searchStr + "%", selections );
        return CursorListQueries.getAllFromFTSTableBySelections( db, "joboffers_ft", JobOfferFTSTable.AllCursor.COL, JobOfferFTSTable.ALIASES, selections,
                "title COLLATE LOCALIZED" );
    }

}
