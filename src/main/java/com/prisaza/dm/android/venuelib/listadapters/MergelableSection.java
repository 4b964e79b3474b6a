/*
 * Pairs a loader id and a title with a cursor adapter, and keeps its own reference to the cursor
 * last given. setCursor hands the cursor to the adapter and records it, and isReady reports
 * whether one is set.
 */
package com.prisaza.dm.android.venuelib.listadapters;

import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;

public class MergelableSection {
    int loaderId;
    String title;
    CursorAdapter adapter;
    Cursor cursor;

    public MergelableSection(int loaderId, String title, CursorAdapter adapter) {
        this.loaderId = loaderId;
        this.title = title;
        this.adapter = adapter;
        this.cursor = adapter.getCursor();

    }

    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
        // CursorAdapter.changeCursor closes the adapter's previous cursor.
        adapter.changeCursor(cursor);
    }

    public Cursor getCursor() {
        return cursor;
    }

    public CursorAdapter getAdapter() {
        return adapter;
    }

    public boolean isReady() {
        return cursor != null;
    }

    public int getLoaderId() {
        return loaderId;
    }

    public int getBookmarkType() {
        // -2 marks adapters that have no bookmark type.
        return adapter instanceof MergeableAdapter ? ((MergeableAdapter) adapter)
                .getBookmarkType() : -2;
    }
}
