/*
 * Serves speaker rows from the content database's persons tables through content URIs. It adds two
 * routes to the base's all, forlist, byid and byeventid routes, and these look up speakers through
 * the talks_persons and sessions_persons link tables. Every query first makes sure contentDB is
 * open, reopening it through setContentDBAgain if needed. It then picks a helper by match code and
 * registers the result cursor for change notification on the requested URI. Helpers that need an
 * id read it from path segment index 1, so speakerbytalkid/7 yields 7.
 */
package com.prisaza.dm.android.venuelib.contentproviders;

import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.application.VenueApp;

public class SpeakerContentProvider extends VenueContentProvider
{
    /**
     * Codes start at 100 to stay clear of the base codes. They go into the matcher the base shares
     * with other providers, where only this provider's authority keeps them apart.
     */
    private static final int GET_SPEAKER_BY_TALK_ID = 100;
    private static final int GET_SPEAKER_BY_SESSION_ID = 101;

    /**
     * Root URI built lazily by getCONTENT_URI; Uri.EMPTY marks it as not yet built or failed.
     */
    protected static Uri CONTENT_URI = Uri.EMPTY;
    /**
     * Templates expanded by buildUrl, which replaces ^1 with its argument, so passing "#" gives
     * speakerbytalkid/#.
     */
    public static String URI_SPEAKER_BY_TALK_ID = "speakerbytalkid/^1";
    public static String URI_SPEAKER_BY_SESSION_ID = "speakerbysessionid/^1";

    @Override
    public boolean onCreate()
    {
        super.onCreate();

        // Runs after super.onCreate(), so AUTHORITY already holds this provider's authority when
        // these patterns are registered.
        uriMatcher.addURI(AUTHORITY, buildUrl(URI_SPEAKER_BY_TALK_ID, "#"), GET_SPEAKER_BY_TALK_ID);
        uriMatcher.addURI(AUTHORITY, buildUrl(URI_SPEAKER_BY_SESSION_ID, "#"), GET_SPEAKER_BY_SESSION_ID);

        // Reports success only if contentDB is already set at this point; query can still reopen
        // it later.
        return contentDB != null;
    }

    public static Uri getCONTENT_URI()
    {
        if (CONTENT_URI == null || CONTENT_URI == Uri.EMPTY)
        {
            try
            {
                AUTHORITY = getAuthority(VenueApp.getAppContext(), SpeakerContentProvider.class.getSimpleName());
                CONTENT_URI = Uri.parse("content://" + AUTHORITY);
            }
            catch (Exception e)
            {
                CONTENT_URI = Uri.EMPTY;
            }
        }

        return CONTENT_URI;
    }

    @Override
    public
    Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sort)
    {
        Cursor c;

        // A missing or closed database gets one reopen attempt; if that fails, the query returns
        // null instead of a cursor.
        if ((contentDB == null) || (!contentDB.isOpen()))
        {
            Logs.wtf(this, "contentDB == null. trying to reset it...");
            if (!setContentDBAgain(getContext()))
            {
                return null;
            }
        }

        logQuery(getClass().getSimpleName(), uri, projection, selection, selectionArgs, sort);

        switch (uriMatcher.match(uri))
        {
            case GET_ALL:
            {
                String tables = "persons";
                c = contentDB.query(tables, projection, selection, selectionArgs, null, null, sort);
                break;
            }
            case GET_FOR_LIST:
            {
                c = getForList(uri, projection, selection, selectionArgs, sort);
                break;
            }
            case GET_BY_ID:
            {
                c = getByID(uri, projection, selection, selectionArgs, sort);
                break;
            }
            case GET_BY_EVENT_ID:
            {
                c = getByEventId(uri, projection, selection, selectionArgs, sort);
                break;
            }
            case GET_SPEAKER_BY_TALK_ID:
            {
                c = getSpeakerByTalkId(uri, projection, selection, selectionArgs, sort);
                break;
            }
            case GET_SPEAKER_BY_SESSION_ID:
            {
                c = getSpeakerBySessionId(uri, projection, selection, selectionArgs, sort);
                break;
            }
            // Unmatched URIs fall back to an unfiltered query on persons, the same as GET_ALL,
            // rather than failing.
            default:
            {
                String tables = "persons";
                c = contentDB.query(tables, projection, selection, selectionArgs, null, null, sort);
            }
        }

        // Ties the cursor to the requested URI so observers notified for that URI see changes.
        if (c != null)
            c.setNotificationUri(getContext().getContentResolver(), uri);

        return c;
    }

    protected
    Cursor getForList(Uri uri, String[] projection, String selection, String[] selectionArgs, String sort)
    {
        Cursor c;
        String tables= "persons_ft";
        // Any selection containing the substring persons switches to the join, including one that
        // names only persons_ft columns. The join lets columns of the persons table be filtered
        // on.
        if ((selection != null)&&(selection.contains("persons")))
        {
            tables = "persons_ft LEFT OUTER JOIN persons ON (persons_ft.id = persons.id)";
        }
        if (projection == null)
            projection = getProjectionForList();
        // LOCALIZED is Android's SQLite collation that orders by the device locale; a
        // caller-supplied sort replaces this default.
        if (sort == null)
            sort = "lastname COLLATE LOCALIZED ASC";
        Logs.v(TAG, "Uri matched! you are looking for a speaker list!");
        // Logs the SQL the query will run, built from the same arguments; the selectionArgs values
        // are not filled into it.
        Logs.v(TAG, SQLiteQueryBuilder.buildQueryString(false, tables, projection, selection, null, null, sort, null));
        c = contentDB.query(tables, projection, selection, selectionArgs, null, null, sort);
        return c;
    }

    protected
    Cursor getByEventId(Uri uri, String[] projection, String selection, String[] selectionArgs, String sort)
    {
        Cursor c;
        String tables = "persons";
        if (projection == null)
            projection = getProjectionForById();
        // Taken from path segment index 1, e.g. 42 in byeventid/42, and placed in the subquery as
        // a quoted literal.
        String talkId = uri.getPathSegments().get(1);
        // The id filter is wrapped in parentheses and ANDed onto any caller selection. With
        // selection a=1 and id 42 the result is a=1 AND (persons.id IN (SELECT m2n.gleft_id ...
        // m2n.gright_id = '42')).
        if (selection == null)
        {
            selection=" (";
        }
        else
        {
            selection += " AND (";
        }
        selection += tables + ".id IN (SELECT m2n.gleft_id FROM m2n WHERE m2n.leftclass = 'PersonConcerned' AND m2n.rightclass =" +
                "'Talk' AND m2n.gright_id = '" + talkId + "'))";
        Logs.v(TAG, "Uri matched! you are looking for a speaker list!");
        Logs.v(TAG, SQLiteQueryBuilder.buildQueryString(false, tables, projection, selection, null, null, sort, null));

        c =  contentDB.query(tables, projection, selection, selectionArgs, null, null, sort);
        return c;
    }

    protected
    Cursor getByID(Uri uri, String[] projection, String selection, String[] selectionArgs, String sort)
    {
        Cursor c;
        String tables = "persons";
        if (projection == null)
            projection = getProjectionForById();
        // Same wrapping as getByEventId, but the filter is on persons._id: a null selection with
        // byid/7 gives " (persons._id=7)".
        if (selection == null)
        {
            selection=" (";
        }
        else
        {
            selection += " AND (";
        }
        selection += tables + "._id=" + uri.getPathSegments().get(1)+")";
        Logs.v(TAG, "Uri matched! you are looking for an speaker by " + selection);
        Logs.v(TAG, SQLiteQueryBuilder.buildQueryString(false, tables, projection, selection, null, null, sort, null));
        c = contentDB.query(tables, projection, selection, selectionArgs, null, null, sort);
        return c;
    }

    protected
    String[] getProjectionForList()
    {
        // Aliases persons_ft.id to _id, the column name Android cursor adapters look for.
        return new String[]{
                "persons_ft.id AS _id ",
                "persons_ft.firstname AS firstname",
                "persons_ft.lastname AS lastname",
                "persons_ft.company AS company",
                "persons_ft.position AS position",
                "persons_ft.image_uri AS image_uri"
        };
    }

    protected String[] getProjectionForById()
    {
        // A null projection makes the query return every column; subclasses can override this to
        // narrow it.
        return null;
    }

    protected Cursor getSpeakerByTalkId(Uri uri, String[] projection, String selection, String[] selectionArgs, String sort)
    {
        // The ? in whereClause is bound to the talk id by the seven-argument query below.
        String tablesName = "persons JOIN talks_persons ON (persons._id =  talks_persons.person_id)";
        String whereClause = "talks_persons.talk_id  = ?";

        return query(uri, projection, selection, selectionArgs, sort, tablesName, whereClause);
    }

    protected Cursor getSpeakerBySessionId(Uri uri, String[] projection, String selection, String[] selectionArgs, String sort)
    {
        String tablesName = "persons JOIN sessions_persons ON (persons._id =  sessions_persons.person_id)";
        String whereClause = "sessions_persons.session_id  = ?";

        return query(uri, projection, selection, selectionArgs, sort, tablesName, whereClause);
    }

    protected
    Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sort, String tablesName, String whereClause)
    {
        // Without caller arguments, the id from path segment index 1 becomes the only bound value.
        // If the caller passes its own selectionArgs, the path id is not added.
        if (selectionArgs == null || selectionArgs.length == 0)
        {
            selectionArgs = new String[]{uri.getPathSegments().get(1)};
        }
        if (contentDB == null)
            Logs.e(TAG, "ContentDB is null...");
        return contentDB.queryWithQueryBuilder(tablesName, projection, selection, selectionArgs, null, null, sort, null, whereClause);
    }
}
