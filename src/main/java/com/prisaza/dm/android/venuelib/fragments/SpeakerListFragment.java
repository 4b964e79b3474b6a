/*
 * Opens a speaker's detail screen when a row of the inherited speaker list is tapped. It passes
 * the activity listener a bundle holding the row id, the list of ids and the tapped position.
 */
package com.prisaza.dm.android.venuelib.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.prisaza.dm.android.common.util.FormatHelper;
import com.prisaza.dm.android.venuelib.utilities.UriEnum;

public class SpeakerListFragment extends AbstractSpeakerListFragment {

	@Override
	public void onListItemClick(AdapterView<?> l, View v, int position, long id) {
		Cursor c = (Cursor) mCursorAdapter.getItem(position);

		// Starting from a copy of the fragment arguments carries every caller-supplied extra over
		// to the detail screen, with the keys below added on top.
		Bundle b = new Bundle(getArguments());
		b.putLong("argument_id", id);
		b.putLongArray("argument_idList", idList);
		b.putInt("argument_position", position);
		b.putString("name_id", getNameIdExtra());
		// The title comes from the cursor row's lastname column, run through FormatHelper before
		// it is stored.
		b.putString("item_name",
				FormatHelper.handleLineBreakAndNull(c.getString(c.getColumnIndex("lastname"))));
		b.putBoolean("bookmark_enabled", b.getBoolean("bookmark_enabled"));
		mListener.onVenueListItemSelected(UriEnum.SPEAKER_DETAIL, b);
	}

}
