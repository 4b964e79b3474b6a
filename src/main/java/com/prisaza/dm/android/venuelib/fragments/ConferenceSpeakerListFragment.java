/*
 * Handles a tap on a conference speaker row by copying the fragment's arguments and adding the row
 * id, the full id list, the position, the name id and the speaker's last name, then asks the
 * listener to open the conference speaker detail with that bundle.
 */
package com.prisaza.dm.android.venuelib.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.prisaza.dm.android.common.util.FormatHelper;
import com.prisaza.dm.android.venuelib.utilities.UriEnum;

public class ConferenceSpeakerListFragment extends AbstractSpeakerListFragment {

    @Override
    public void onListItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The cursor is moved to the tapped row, so the lastname column read below belongs to that
        // speaker.
        Cursor cursor = (Cursor) mCursorAdapter.getItem(position);

        // A copy is used so the fragment's own argument bundle is not changed by the keys added
        // below.
        Bundle speakerArgs = new Bundle(getArguments());
        speakerArgs.putLong("argument_id", id);
        speakerArgs.putLongArray("argument_idList", idList);
        speakerArgs.putInt("argument_position", position);
        speakerArgs.putString("name_id", getNameIdExtra());
        String lastName = FormatHelper.handleLineBreakAndNull(cursor.getString(cursor
                .getColumnIndex("lastname")));
        speakerArgs.putString("item_name", lastName);
        speakerArgs.putBoolean("bookmark_enabled",
                getArguments().getBoolean("bookmark_enabled"));

        mListener.onVenueListItemSelected(UriEnum.CONFERENCE_SPEAKER_DETAIL, speakerArgs);

    }

}
