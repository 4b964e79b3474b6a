/*
 * Lists the stored tickets from the ticket content provider's "forlist/" URI and opens a ticket's
 * details when it is tapped. `onCreateView` reads the saved user name and password once and starts
 * the list loader. `loadFinish` keeps the ids of the loaded rows in `idList` and swaps the cursor
 * into the adapter. A tap passes the tapped id, the whole id list and the position on to the
 * listener. `SynchronizeTicketsTask` syncs tickets with the stored credentials on a background
 * thread, then restarts the same loader so the list is rebuilt from local data.
 */
package com.prisaza.dm.android.venuelib.fragments;

import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.prisaza.dm.android.common.io.FileException;
import com.prisaza.dm.android.common.io.NetworkException;
import com.prisaza.dm.android.common.preferences.PropertyManager;
import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.contentproviders.TicketContentProvider;
import com.prisaza.dm.android.venuelib.database.schema.TicketTable;
import com.prisaza.dm.android.venuelib.listadapters.TicketListCursorAdapter;
import com.prisaza.dm.android.venuelib.ticket.TicketManager;
import com.prisaza.dm.android.venuelib.utilities.UriEnum;
import com.prisaza.dm.android.venuelib.xmlparser.model.action.ReplaceStaticFragmentAction;

import java.util.HashMap;
import java.util.Map;

public class TicketListFragment extends BaseListFragment {
    private View generalInformation;
    
    private String userName;
    private String userPassword;
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View v = super.onCreateView(inflater, container, savedInstanceState);
    	// The credentials are read once, when the view is created. A later sync uses these cached
    	// values, not the ones currently in the preferences.
    	userName = getUserName();
    	userPassword = getPassword();
    	
    	
    	generalInformation = v.findViewById(R.id.myvenue_ticketlist_general_information);
        
        //set the events
        generalInformation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToGeneralInformation();
            }
        });
    	// `LOADER_ALL` is the same id that `SynchronizeTicketsTask` restarts after syncing.
    	getLoaderManager().initLoader(LOADER_ALL, null, this);
    	return v;
	}
    
    private String getUserName() {
		return PropertyManager.getInstance().getString("myvenue_user_name");
    }
    
    private String getPassword() {
		return PropertyManager.getInstance().getString("myvenue_user_password");
    }
	
	public void onSynchronizeTickets(View view) {
		new SynchronizeTicketsTask().execute();
	}
    
    @Override
	public void onFilterSortChanged(Bundle newFilterBundles) {
	}

	@Override
	public int setLayoutId() {
		return R.layout.myvenue_ticketlist;
	}

	@Override
	public void onListItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle arguments = new Bundle();
		// "argument_id" is the key that `TicketDetailFragment.onCreateLoader` reads the ticket id
		// from. `idList` is the list built by the most recent `loadFinish`.
		arguments.putLong("argument_id", id);
		arguments.putLongArray("argument_idList", idList);
		arguments.putInt("argument_position", position);
		arguments.putString("name_id", getNameIdExtra());
		mListener.onVenueListItemSelected(UriEnum.TICKET_LIST, arguments);
	}

	@Override
	public SimpleCursorAdapter setAdapter() {
		// The adapter starts with no cursor. It gets rows only when `loadFinish` swaps one in, and
		// the listed columns are bound to the `R.id.name` view.
		return new TicketListCursorAdapter(mContext, R.layout.single_row_custom_three, null, TicketTable.AllCursor.COL, new int[] {R.id.name});
	}

	@Override
	public CursorLoader createLoader(int id, Bundle bundle) {
        Uri uri = Uri.withAppendedPath(TicketContentProvider.getCONTENT_URI(), "forlist/");
        return new CursorLoader(mContext, uri, null, null, null, null);
	}

	@Override
	public void loadFinish(Loader<Cursor> loader, Cursor result) {
		// An empty or null result is only logged. It is still passed on below, so an empty list
		// replaces the old rows.
		if (result == null || !result.moveToFirst()) {
			Logs.d(TAG, "onLoadFinished: no results");
		}
		idList = getIdListFromCursor(result);
		// `swapCursor` returns the old cursor without closing it; closing is left to the loader
		// that produced it.
		mCursorAdapter.swapCursor(result);
        //set the refresh for the listview to make sure new items appear
		listView.refreshDrawableState();
	}

	@Override
	public void loaderReset(Loader<Cursor> loader) {
		// Releases the cursor so the adapter stops reading one the loader is about to close.
		mCursorAdapter.swapCursor(null);
	}

	@Override
	public String setTitleText() {
		return getString(R.string.my_tickets_title);
	}

	private void goToGeneralInformation() {
		Map<String, String> map = new HashMap<String, String>();
    	map.put("activityTitle", "value");
    	// These keys are passed as they are to the "StaticPageListFragment" action, which opens
    	// that static page in place of the current fragment.
    	map.put("staticPage", "Infolist-static.ticketagb.plist");
        new ReplaceStaticFragmentAction("StaticPageListFragment", map).run(getBaseFragmentActivity());
	}
	private class SynchronizeTicketsTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void...  args) {
			try {
				// Runs off the main thread. Either checked failure makes the result false, while
				// any other exception escapes the task.
				TicketManager.getInstance().synchronize(userName, userPassword);
				
			} catch (NetworkException e) {
				return false;
			} catch (FileException e) {
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Reloads whether or not synchronization succeeded, so the list always shows what is
			// stored locally. A fragment that the user has left has no list to reload.
			if (isAdded())
				getLoaderManager().restartLoader(LOADER_ALL, null, TicketListFragment.this);
		}
	}

}
