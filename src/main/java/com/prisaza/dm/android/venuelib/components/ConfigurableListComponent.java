/*
 * Fills a GridView inside a given layout with one cell per MenuItem. initGrid finds the grid and
 * turns each item into a MatrixCursor row holding its index as _id, title, subtitle and the
 * drawable id found by its image name. It hands that cursor and the same item list to
 * ConfigurableListAdapter, so rows and items line up by position. The grid is hidden while this
 * happens and made visible at the end.
 */
package com.prisaza.dm.android.venuelib.components;

import android.database.MatrixCursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.activities.BaseFragmentActivity;
import com.prisaza.dm.android.venuelib.xmlparser.model.MenuItem;

import java.util.List;

public class ConfigurableListComponent {
	private List<MenuItem> menuItems;
    protected final BaseFragmentActivity baseFragmentActivity;
    ViewGroup parentLayout;
    /**
     * Set by initGrid; null until it runs successfully.
     */
    SimpleCursorAdapter gridAdapter;
    GridView gridView = null;
    
    public ConfigurableListComponent(final BaseFragmentActivity baseFragmentActivity, 
    								 final ViewGroup layout, 
    								 final List<MenuItem> menuItems) {
        super();
        this.baseFragmentActivity = baseFragmentActivity;
        this.parentLayout = layout;
        this.menuItems = menuItems;
        
    }

    /**
     * Initializes the contents of the ConfigurableList.
     * 
     */
    public boolean initGrid() {
        // Stays true unless a required object is missing, in which case nothing is bound.
        boolean result = true;
        
        gridView = (GridView) parentLayout.findViewById(R.id.content_element_layout);
        if (baseFragmentActivity == null || parentLayout == null || gridView == null) {
        	Logs.e("baseFragmentActivity or parentLayout or gridView is null");
        	result = false;
        }
        else {
        	gridView.setVisibility(View.GONE);

            // Paired with the to array by index: title to headlineText, subtitle to
            // subheadlineText, image to button_image.
            String[] from = { "title", "subtitle", "image" };
            int[] to = { R.id.headlineText, R.id.subheadlineText,
                    R.id.button_image };

            // The _id column is needed by cursor adapters; 4 is only the initial capacity, so
            // longer item lists still fit.
            MatrixCursor c = new MatrixCursor(new String[] { "_id", "title",
                    "subtitle", "image" }, 4);
            int i = 0;
            for (MenuItem item : menuItems) {

                // getIdentifier returns 0 when no drawable of that name exists in the app package.
                int imageResourceId = baseFragmentActivity.getResources().getIdentifier(item.getImage(), "drawable", baseFragmentActivity.getPackageName());           	
                // For example, the third item becomes the row "2", its title, its subtitle and its
                // drawable id as text.
                c.addRow(new String[] { String.valueOf(i), item.getTitle(),
                        item.getSubTitle(),
                        String.valueOf(imageResourceId) });
                i++;
            }

            // The same menuItems list is passed so that bindView can find each row's item by
            // position.
            gridAdapter = new ConfigurableListAdapter(baseFragmentActivity, c,
            		R.layout.start_screen_item, from, to, menuItems);

            gridView.setAdapter(gridAdapter);
            gridView.setVisibility(View.VISIBLE);
        }

        return result;
    }
}
