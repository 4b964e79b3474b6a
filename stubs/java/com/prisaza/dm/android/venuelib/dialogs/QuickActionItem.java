/* Stand-in for the QuickActionItem library class (an action item of a quick action popup): a small working replacement written from its callers. */
package com.prisaza.dm.android.venuelib.dialogs;

import android.graphics.drawable.Drawable;

/** One entry of a QuickAction: id reported on click, title, icon, selected state. */
public class QuickActionItem {

    private final int actionId;
    private final String title;
    private final Drawable icon;
    private boolean selected;

    public QuickActionItem(int actionId, String title, Drawable icon) {
        this.actionId = actionId;
        this.title = title;
        this.icon = icon;
    }

    public int getActionId() {
        return actionId;
    }

    public String getTitle() {
        return title;
    }

    public Drawable getIcon() {
        return icon;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
