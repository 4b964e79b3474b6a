package com.prisaza.dm.android.venuelib.ui;

import android.view.View;

/**
 * Listener that is notified when an expandable view is expanded or
 * collapsed.
 * 
 *         TODO: Move or delete
 */
public interface OnExpandListener {
    /**
     * Tells you when the expandable view has expanded.
     * 
     * @param handle
     * @param content
     */
    void onExpand(View handle, View content);

    /**
     * Tells you when the expandable view has collapsed.
     * 
     * @param handle
     * @param content
     */
    void onCollapse(View handle, View content);
}
