/*
 * Shows one ticket, loaded by id from the ticket content provider, and lets the user export it to
 * a passbook app. `reloadDetails` restarts the loader with a bundle carrying "argument_id";
 * `onCreateLoader` turns that id into a "byid/<id>" URI, and `onLoadFinished` builds a `Ticket`
 * from the first row and hands it to `setDetail` to fill the views. The export button runs
 * `ExportPassbook`, which fetches a passbook URI off the main thread, builds an intent and starts
 * it. The progress dialog field is shared by that task and `onPause`, so either one may be the one
 * to dismiss it.
 */
package com.prisaza.dm.android.venuelib.fragments;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ParseException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prisaza.dm.android.common.dialogs.MyProgressDialog;
import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.contentproviders.TicketContentProvider;
import com.prisaza.dm.android.venuelib.model.Ticket;
import com.prisaza.dm.android.venuelib.ticket.TicketManager;
import com.prisaza.dm.android.venuelib.utilities.IntentActionHelper;

public class TicketDetailFragment extends BaseDetailFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	private ImageView myvenueTicketDetailImage;
	private View myvenueTicketDetailTable;
	private TextView myvenueTicketDetailLink;
	private View myvenueTicketExport;
	private TextView ticketStatus;
	private Ticket mTicket;
	private Dialog progressDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Both values are assigned before the base class's `onCreateView` runs, so that call
		// already sees this fragment's bookmark type and layout.
		BOOKMARK_TYPE = -2;
		LAYOUT_DETAILS_RES_ID = R.layout.ticket_detail_layout;
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onPause() {
		// Closes the export progress dialog when the fragment pauses. `onPostExecute` checks
		// `isShowing`, so a dialog closed here is not dismissed a second time.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onPause();
	}
	
	@Override
	protected void initViews(View v) {
		super.initViews(v);
		ticketStatus = (TextView) mContentView.findViewById(R.id.ticket_detail_status_value);
		myvenueTicketDetailImage = (ImageView) mContentView.findViewById(R.id.myvenue_ticket_detail_image);
		myvenueTicketDetailTable = mContentView.findViewById(R.id.myvenue_ticket_detail_table);
		myvenueTicketDetailLink = (TextView)mContentView.findViewById(R.id.myvenue_ticketdetail_link);
		// toggles between the ticket image and the detail table
		myvenueTicketDetailLink.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// `isShown` is true only while the image is visible. Each tap swaps the image and
				// the table, and sets the link label to the string for the view that is now
				// hidden.
				if (myvenueTicketDetailImage.isShown()){
					myvenueTicketDetailImage.setVisibility(View.GONE);
					myvenueTicketDetailLink.setText(R.string.myvenue_ticketdetail_ticket);
					myvenueTicketDetailTable.setVisibility(View.VISIBLE);
				}else{
					myvenueTicketDetailImage.setVisibility(View.VISIBLE);
					myvenueTicketDetailLink.setText(R.string.myvenue_ticketdetail_detail);
					myvenueTicketDetailTable.setVisibility(View.GONE);
				}
			}
			
		});
		myvenueTicketExport = mContentView.findViewById(R.id.myvenue_ticket_export);
		myvenueTicketExport.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Export needs a loaded ticket with a registration code. The code is passed as the
				// task's only parameter and read back as `reg[0]`.
				if (mTicket != null && mTicket.mRegistrationCode != null) {
					new ExportPassbook().execute(mTicket.mRegistrationCode);
				}
			}
		});
	}
	
	private void setDetail(Ticket ticket) {
		this.mTicket = ticket;
		// Validity drives both the text and the colour: green for a ticket that is already valid,
		// red otherwise.
		if (mTicket.mAlreadyValid) {
			ticketStatus.setText(R.string.ticket_detail_status_valid);
			ticketStatus.setTextColor(Color.GREEN);
		} else {
			ticketStatus.setText(R.string.ticket_detail_status_not_valid);
			ticketStatus.setTextColor(Color.RED);
		}
		
		String detail = ticket.mBarcodeText;
		TextView tv = (TextView) mContentView.findViewById(R.id.ticket_detail_text_value);
		tv.setText(detail);
		detail = ticket.mRegistrationCode;
		tv = (TextView) mContentView.findViewById(R.id.ticket_detail_ticket_code_value);
		tv.setText(detail);
		detail = ticket.mTitle;
		tv = (TextView) mContentView.findViewById(R.id.ticket_detail_ticket_value);
		tv.setText(detail);
		detail = ticket.mType;
		tv = (TextView) mContentView.findViewById(R.id.ticket_detail_ticket_type_value);
		tv.setText(detail);
		
		// The image is looked up by registration code, the same key the export uses.
		final Uri uri = TicketManager.getInstance().getTicketImageUri(ticket.mRegistrationCode);
		
		
		if (mTicket != null && mTicket.mRegistrationCode != null) {
			myvenueTicketExport.setVisibility(View.VISIBLE);
		} else {
			myvenueTicketExport.setVisibility(View.GONE);
		}
		
		// After the new URI is set, the image's drawable state is refreshed and the view is
		// invalidated so it redraws.
		myvenueTicketDetailImage.setImageURI(uri);
		myvenueTicketDetailImage.refreshDrawableState();
		myvenueTicketDetailImage.invalidate();
	}

	@Override
	public void reloadDetails(Bundle bundle) {
		// `restartLoader` drops any running load and calls `onCreateLoader` again with this
		// bundle, so a new ticket id takes effect even though the loader id stays the same.
		getLoaderManager().restartLoader(LOADERID_BYID, bundle, this);
	}

	@Override
	public String setTitleText() {
		return getString(R.string.my_tickets_title);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		// `Bundle.getLong` returns 0 when the key is absent. For id 42, the URI becomes the
		// content URI plus "byid/42".
		long ticketId = bundle.getLong("argument_id");
		return new CursorLoader(mContext, Uri.withAppendedPath(TicketContentProvider.getCONTENT_URI(), "byid/" + String.valueOf(ticketId)), null, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
		if (c != null) {
			// Only the first row is used. An empty cursor leaves the previously shown ticket on
			// screen.
			if (c.moveToFirst()) {
				mTicket = new Ticket();
				mTicket.setValuesFromCursor(c);
				setDetail(mTicket);
			}
		}		
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {}
	
	class ExportPassbook extends AsyncTask<String, Void, Intent> {
		@Override
		protected void onPreExecute() {
			// Runs on the main thread before `doInBackground`, so the dialog is visible for the
			// whole lookup.
			progressDialog = MyProgressDialog.show(getBaseFragmentActivity(), getResources().getString(R.string.content_loading), "");
		}

		@Override
		protected Intent doInBackground(String...  reg) {
			String registrationCode = reg[0];
			Uri uri = TicketManager.getInstance().getPassbookUri(registrationCode); 
			// A null passbook URI becomes a null intent, and `onPostExecute` reports that as a
			// network error toast.
			if (uri == null) {
				return null;
			}
			return IntentActionHelper.makeExportToPassbook(uri, getBaseFragmentActivity());
		}

		@Override
		protected void onPostExecute(Intent i) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (i == null) {
				Toast.makeText(mContext, R.string.error_network_io_exception, Toast.LENGTH_SHORT).show();
				return;
			}
			// The user has left the ticket screen: there is no activity to start the export from.
			if (!isAdded()) {
				return;
			}
			try {
				startActivity(i);
			} catch (ActivityNotFoundException e) {
				// No activity can handle the passbook intent, so the user is asked to install a
				// passbook app instead.
				IntentActionHelper.showDialogInstallPassbookApp(getActivity());
			} catch (ParseException e) {
				Logs.e(this, e + "");
			}
		}
	}
}
