/*
 * Shows one cell per cursor row in a grid. Each cell has a headline and a button image taken from
 * the cursor, and a click runs the matching MenuItem's action. newView inflates the cell and
 * attaches the click handler. bindView then stores the MenuItem at the cursor's position as the
 * view's tag, and the click handler reads that tag back. The items list must therefore be in the
 * same order as the cursor rows.
 */
package com.prisaza.dm.android.venuelib.components;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.activities.BaseFragmentActivity;
import com.prisaza.dm.android.venuelib.xmlparser.model.MenuItem;

import java.util.List;

class ConfigurableListAdapter extends SimpleCursorAdapter {
	/**
	 * Passed to the action of each clicked MenuItem; while it is null, clicks do nothing.
	 */
	private BaseFragmentActivity baseFragmentActivity;
    /**
     * Layout resource id, used both by the superclass and for inflating cells in newView.
     */
    private int start_screen_item;
    /**
     * Indexed by cursor position in bindView, so it needs at least as many entries as the cursor
     * has rows.
     */
    private List<MenuItem> items;
	 
    public ConfigurableListAdapter(BaseFragmentActivity baseFragmentActivity,
    							  Cursor c, int start_screen_item, 
    							  String[] from, int[] to, 
    							  List<MenuItem> items) {
		super(baseFragmentActivity, start_screen_item, c, from, to, Adapter.NO_SELECTION);
		this.baseFragmentActivity = baseFragmentActivity;
		this.start_screen_item = start_screen_item;
		this.items = items;
	}

	@Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v;
		// Without a cursor no cell is built and null is returned.
		if (cursor == null)
			v = null;
		else
		{
			final LayoutInflater inflater = LayoutInflater.from(context);
	        v = inflater.inflate(this.start_screen_item, parent, false);
	
	        final TextView headlineText = (TextView) v.findViewById(R.id.headlineText);
	        // With the cursor built by ConfigurableListComponent, column 1 is the title and column
	        // 3 is the drawable id stored as text, which getInt parses.
	        headlineText.setText(cursor.getString(1)); // set name
	        
	        // button image
	        final ImageView button_image = (ImageView) v.findViewById(R.id.button_image);
	        button_image.setImageResource(cursor.getInt(3));
	        
	        // The root of the inflated layout must be a RelativeLayout, otherwise this cast throws
	        // ClassCastException.
	        final RelativeLayout baseLayout = (RelativeLayout) v;
			baseLayout.setGravity(Gravity.TOP);
			
	        // clickable part
			v.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tag read below is the MenuItem that bindView set for this cell.
					if (ConfigurableListAdapter.this.baseFragmentActivity != null)
					{
						((MenuItem) v.getTag()).getAction().run(ConfigurableListAdapter.this.baseFragmentActivity);
					}
				}
			});
		}
        
		return v;
	}
    
    private int getGravitiy(int position, int count) {
    	int gravity;
    	if (position == 0) {
			gravity = Gravity.LEFT;
		} else if (position == count) {
			gravity = Gravity.RIGHT;
		} else {
			gravity = Gravity.CENTER;
		}
    	return gravity;
	}

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
    	super.bindView(view, context, cursor);
    	// Set after the superclass has copied the from columns into the views; a cell bound at
    	// cursor row 2 is tagged with items.get(2).
    	view.setTag(items.get(cursor.getPosition()));
    }
}
