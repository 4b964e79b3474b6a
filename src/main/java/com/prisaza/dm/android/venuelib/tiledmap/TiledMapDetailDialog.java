/*
 * Dialog pinned to the top of the screen that names a booth or facility selected on the tiled map
 * and lets the user open it. The arguments carry the legacy ID and a "poi_type"; onCreateView
 * picks a loader by type, and onLoadFinished fills the dialog from the first result row. A tap
 * hands a bundle to the host activity's OnVenueListItemSelectedListener and dismisses. Arguments
 * must be set before showing, and the host must implement that listener.
 */
package com.prisaza.dm.android.venuelib.tiledmap;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.contentproviders.ExhibitorContentProvider;
import com.prisaza.dm.android.venuelib.contentproviders.FacilityContentProvider;
import com.prisaza.dm.android.venuelib.fragments.OnVenueListItemSelectedListener;
import com.prisaza.dm.android.venuelib.utilities.UriEnum;

public class TiledMapDetailDialog extends DialogFragment implements
		LoaderManager.LoaderCallbacks<Cursor> {

	public static final String EXTRA_LEGACY_ID = "extra_booth_legacy_id";
	private static final int LOADERID_BY_BOOTH = 1;
	private static final int LOADERID_BY_FACILITY = 2;

	private OnVenueListItemSelectedListener mListener;

	private Dialog dialog;

	private String legacyId;

	public static TiledMapDetailDialog newInstance() {
		return new TiledMapDetailDialog();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host that does not implement the listener fails here with ClassCastException.
		mListener = (OnVenueListItemSelectedListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		dialog = getDialog();
		dialog.setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams parameters = dialog.getWindow()
				.getAttributes();
		parameters.gravity = Gravity.TOP;
		dialog.getWindow().setAttributes(parameters);

		View v = inflater.inflate(R.layout.polydetail, container, false);

		// Kept in a field because onCreateLoader reads it from there, not from the loader bundle.
		legacyId = getArguments().getString(EXTRA_LEGACY_ID);

		if (legacyId == null) {
			throw new IllegalArgumentException(
					"EXTRA_POI_LEGACY_ID is not set.");
		}

		// A type other than "facility" or "booth" starts no loader, so the dialog keeps the
		// layout's own text.
		final String type = getArguments().getString("poi_type");

		if ("facility".equals(type)) {
			// restartLoader discards any earlier loader with this ID, so each new view queries
			// again.
			getLoaderManager()
					.restartLoader(LOADERID_BY_FACILITY, getArguments(), this);
		}

		if ("booth".equals(type)) {
			getLoaderManager()
					.restartLoader(LOADERID_BY_BOOTH, getArguments(), this);
		}

		return v;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader loader = null;
		switch (id) {
		case LOADERID_BY_BOOTH:
			String[] projectionBooth = new String[] { "_id", "name",
					"area_name" };
			// Only selection arguments are passed; how the ID is matched is left to the provider's
			// exhibitors-by-POI path.
			String[] selectionBooth = new String[] { legacyId };

			loader = new CursorLoader(getActivity(),
					Uri.withAppendedPath(ExhibitorContentProvider.getCONTENT_URI(),
							ExhibitorContentProvider.URI_EXHIBITORS_BY_POI_LEGACY_ID), projectionBooth,
					null, selectionBooth, null);
			break;
		case LOADERID_BY_FACILITY:
			final String[] projection = { "_id", "name" };
			// A facility ID joins two columns: legacy ID "12@3" matches poi_legacyid 12 with
			// area_legacyid 3.
			final String selection = "poi_legacyid || '@' || + area_legacyid = ?";
			final String[] selectionArgs = new String[] { legacyId };

			loader = new CursorLoader(getActivity(),
					Uri.withAppendedPath(FacilityContentProvider.getCONTENT_URI(), "list/"),
					projection, selection, selectionArgs, null);
			break;

		}
		return loader;
	}

	/**
	 * Columns are read by their position in the projection: 0 is _id, 1 name, 2 area_name. Only
	 * the first row is shown, and an empty result leaves the dialog unchanged.
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		switch (loader.getId()) {
		case LOADERID_BY_BOOTH:
			if (cursor != null && cursor.moveToFirst()) {
				showDetails(cursor.getLong(0), cursor.getString(1),
						cursor.getString(2));
			}
			break;
		case LOADERID_BY_FACILITY:
			if (cursor != null && cursor.moveToFirst()) {
				// Facilities have no area column, so the detail line is left empty.
				showDetails(cursor.getLong(0), cursor.getString(1), "");
			}
			break;
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}

	/**
	 * Views are looked up on the dialog set in onCreateView, which holds the inflated layout.
	 */
	private void showDetails(final long id, String title, String detail) {
		final TextView titleTextView = (TextView) dialog
				.findViewById(R.id.polyTitle);
		TextView detailTextView = (TextView) dialog
				.findViewById(R.id.polyDetail);
		TextView eventDetailTextView = (TextView) dialog
				.findViewById(R.id.eventText);
		LinearLayout mainlLayout = (LinearLayout) dialog
				.findViewById(R.id.mainLayout);
		// Focus goes to the detail text, while the title is made unfocusable.
		detailTextView.requestFocus();

		titleTextView.setFocusable(false);
		titleTextView.setFocusableInTouchMode(false);
		detailTextView.setFocusable(true);
		detailTextView.setFocusableInTouchMode(true);
		// The layout's event line is not used in this dialog.
		eventDetailTextView.setVisibility(View.GONE);
		titleTextView.setText(title);
		detailTextView.setText(detail);

		mainlLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Describes a one-item list holding the selected ID at position 0; for a booth it
				// opens the exhibitor detail.
				Bundle bundle = new Bundle();
				bundle.putLong("argument_id", id);
				bundle.putInt("argument_position", 0);
				bundle.putString("name_id", "Exhibitor");
				bundle.putLongArray("argument_idList",
						new long[] { id });

				if ("facility".equals(getArguments().getString("poi_type"))) {
					// A facility has no detail screen: as from the facility list, it opens on the map.
					bundle.putString("poi_id", String.valueOf(id));
					bundle.putString("poi_type", "facility");
					bundle.putString("name_id", "Facility");
					mListener.onVenueListItemSelected(UriEnum.TILED_MAP, bundle);
				} else {
					mListener.onVenueListItemSelected(UriEnum.EXHIBITOR_DETAIL,
							bundle);
				}
				// Dismisses after either navigation.
				dismiss();
			}
		});
	}

	/**
	 * Applies the venuedialog theme with the normal style before the dialog is created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int style = DialogFragment.STYLE_NORMAL;
		int theme = R.style.venuedialog;
		setStyle(style, theme);
	}
}
