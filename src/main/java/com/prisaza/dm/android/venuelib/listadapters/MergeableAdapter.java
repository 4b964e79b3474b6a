package com.prisaza.dm.android.venuelib.listadapters;

/**
 * Defines an adapter used as a section in a list cursor adapter
 */
public interface MergeableAdapter {
    /**
     * Must be the class of the tag on this adapter's row views. MergeCursorAdapter rebuilds any
     * row whose tag class differs.
     */
    public Class getViewHolderClass();

    public void disableSectionHeaders();

    public int getBookmarkType();

    public int getPositionById(long id);
}
