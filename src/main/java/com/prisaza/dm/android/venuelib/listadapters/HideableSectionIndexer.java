package com.prisaza.dm.android.venuelib.listadapters;

import android.widget.SectionIndexer;

/**
 * A section indexer that can also ask for its index and the header text to be hidden.
 */
public interface HideableSectionIndexer extends SectionIndexer {
    /**
     * @return hide the index and its text header
     */
    public boolean hideIndex();
}
