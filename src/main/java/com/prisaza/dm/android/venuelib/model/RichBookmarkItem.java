/*
 * Represents one rich bookmark note row. setValuesFromCursor fills it using column positions from
 * RichBookmarkItemsTable.AllCursor.IDX, and toString lists the id, legacy id, bookmark type, note
 * type and URL.
 */
package com.prisaza.dm.android.venuelib.model;

import android.database.Cursor;

import com.prisaza.dm.android.common.util.FormatHelper;
import com.prisaza.dm.android.venuelib.database.schema.RichBookmarkItemsTable;

public class RichBookmarkItem extends DomainObject  {

    public long id;
    public String legacyId;
    public String bookmarkTypeId;
    public int type;
    public String url;
    /**
     * These are the values meant for type, read from the notetype column; setValuesFromCursor
     * stores the integer without checking it against them.
     */
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_JPEG = 1;
    public static final int TYPE_WAV = 2;
    public static final int TYPE_3GP = 3;
    public static final int TYPE_RATING = 4;
    
    @Override
    public String toString()
    {
        return this.getClass().getName() + "ID:" + this.id + " - Bookmark:" + this.legacyId + " - " + this.bookmarkTypeId + " type:" +this.type + " url:" + this.url;
    }
    
    @Override
    public void setValuesFromCursor(Cursor c)
    {
        id = c.getLong(RichBookmarkItemsTable.AllCursor.IDX.get("_id"));
        type= c.getInt(RichBookmarkItemsTable.AllCursor.IDX.get("notetype"));
        // Only the URL goes through FormatHelper.handleLineBreakAndNull; the legacy id and
        // bookmark type are stored as read.
        url= FormatHelper.handleLineBreakAndNull(c.getString(RichBookmarkItemsTable.AllCursor.IDX.get("noteurl")));
        legacyId= c.getString(RichBookmarkItemsTable.AllCursor.IDX.get("legacyId"));
        bookmarkTypeId= c.getString(RichBookmarkItemsTable.AllCursor.IDX.get("bookmark_type"));
    }
}
