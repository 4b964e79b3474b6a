/*
 * Filter/sort header for library entries, where only the type filter applies. Its icon is selected
 * when myTypes holds ids, and halls do nothing. The type chooser opens in the library-entries
 * mode, and the base onActivityResult stores that answer back into myTypes.
 */
package com.prisaza.dm.android.venuelib.ui.filter;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.TextView;

import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.activities.FilterChoosingListActivity;
import com.prisaza.dm.android.venuelib.application.VenueApp;

public class LibraryEntryFilterSortWidget extends FilterSortWidget {

    public LibraryEntryFilterSortWidget(Context context) {
        this(context, null, 0);
    }

    public LibraryEntryFilterSortWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LibraryEntryFilterSortWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.filtersort_component_libraryentry;
    }

    /**
     * Only the type icon is looked up, so the layout must contain filtersort_filter_icon_type; the
     * base constructor also calls this while myTypes is still null.
     */
    @Override
    protected void handleFilterTextViewsSelected() {
        // Types of the library entry
        TextView tv = (TextView) findViewById(R.id.filtersort_filter_icon_type);
        if (myTypes != null && myTypes.length > 0) {
            tv.setSelected(true);
        } else {
            tv.setSelected(false);
        }
    }

    /**
     * Halls are not supported in this context
     */
    @Override
    protected void chooseHalls(){
        // NOP
    }

    /**
     * This function starts the chooser for the types
     */
    @Override
    protected void chooseTypes() {
        // This replaces the base event-types mode so the chooser lists library entry types;
        // nothing starts without a fragment.
        if (mFragment != null) {
            Intent intent = VenueApp.getTarget(getContext(), FilterChoosingListActivity.class.getSimpleName());
            intent.putExtra("filterchoosinglistactivity_mode", FilterChoosingListActivity.MODE_TYPES_LIBRARYENTRIES);
            intent.putExtra("filterchoosinglistactivity_saved_choice", myTypes);
            mFragment.startActivityForResult(intent, FilterChoosingListActivity.REQUESTCODE);
        }
    }
}
