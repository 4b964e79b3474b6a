/*
 * Shows one of the user's own tours with its tour points in a drag-sortable list, and lets the
 * user reorder, remove and add points, rename the tour and start it on the map. onCreateView sets
 * the layout and bookmark values before delegating to the base class, and initViews wires the
 * list, header, footer, adapter and buttons. onActivityCreated then attaches the drop and remove
 * listeners. reloadDetails restarts two loaders, one for the tour row and one for its points, and
 * onLoadFinished fills mTour and the shared tourPoints list from their cursors. Reorder, remove
 * and rename changes are written back through the tour content provider, using paths appended to
 * its base URI.
 */
package com.prisaza.dm.android.venuelib.fragments;

import android.content.AsyncQueryHandler;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.activities.MyTourChoosingListActivity;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.prisaza.dm.android.venuelib.contentproviders.MyTourContentProvider;
import com.prisaza.dm.android.venuelib.contentproviders.VenueContentProvider;
import com.prisaza.dm.android.venuelib.listadapters.MyTourListArrayAdapter;
import com.prisaza.dm.android.venuelib.listadapters.TourPointListCursorAdapter;
import com.prisaza.dm.android.venuelib.map.MapConstants;
import com.prisaza.dm.android.venuelib.map.model.TourPointParcable;
import com.prisaza.dm.android.venuelib.model.MyTourpoint;
import com.prisaza.dm.android.venuelib.model.Tour;
import com.prisaza.dm.android.venuelib.ui.tour.MyTourListFooter;
import com.prisaza.dm.android.venuelib.ui.tour.TourListHeader;
import com.prisaza.dm.android.venuelib.utilities.UriEnum;

import java.util.ArrayList;

/**
 * A fragment that shows the details of one of the user's own tours and lets
 * the user rename it and reorder, remove and add its tour points.
 */
public class MyTourDetailFragment extends BaseDetailFragment implements
		LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Must differ from LOADERID_BYID, since onCreateLoader and onLoadFinished switch on the loader
     * id to tell the two loaders apart.
     */
    protected static final int LOADERID_TOURPOINTS_FOR_LIST = 1000;

	protected TourListHeader tourListHeader;

	protected MyTourListFooter tourListFooter;

	protected DragSortListView tourpointsList;

    /**
     * Tour row from the LOADERID_BYID load; it stays null until that load returns a row, which is
     * why the edit and footer handlers check it.
     */
    protected Tour mTour;

    protected View startTour;

    protected View editLayout;

    protected EditText editName;

    protected ImageButton edit;

    /**
     * Carries the point data handed to the map; it is refilled from the current adapter on each
     * start click.
     */
    protected TourPointParcable mTourPointParcable = new TourPointParcable();

    /**
     * Backing list shared by every adapter built in this class and by the item click handler; each
     * points load clears and refills it in place.
     */
    private ArrayList<MyTourpoint> tourPoints = new ArrayList<MyTourpoint>();

    /**
     * This field and the three below are copied into the DragSortController by buildController, so
     * changing them has effect only before the controller is built in initViews.
     */
    public int dragStartMode = 0;

    public boolean removeEnabled = true;

    public int removeMode = 1;

    public boolean sortEnabled = true;

    public boolean dragEnabled = true;

    private DragSortController mController;

    /**
     * Replaced by a new instance on each points load; the drop, remove and start handlers read the
     * field, so they act on whichever instance is current.
     */
    protected MyTourListArrayAdapter adapter;

    /**
     * True while the rename field is shown; each edit-button click on a loaded tour flips it.
     */
    protected boolean isEditMode;

	/** {@inheritDoc} */
	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		// Both values are set before delegating to super.onCreateView, so they are already in
		// place while the base class builds the view.
		BOOKMARK_TYPE = 8;
		LAYOUT_DETAILS_RES_ID = R.layout.content_mytourdetail;
		return super.onCreateView(inflater, container, savedInstanceState);
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This relies on tourpointsList having been assigned in initViews before this point.
        tourpointsList.setDropListener(onDrop);
        tourpointsList.setRemoveListener(onRemove);
    }
	/**
	 * Builds the controller for the DragSortListView.
	 */
	public DragSortController buildController(DragSortListView dslv) {
		// Drags start from the row child with this handle id; the remaining settings are passed
		// through from the public fields as they stand.
		DragSortController controller = new DragSortController(dslv);
		controller.setDragHandleId(R.id.dialog_mytourlist_reorder);
		controller.setRemoveEnabled(removeEnabled);
		controller.setSortEnabled(sortEnabled);
		controller.setDragInitMode(dragStartMode);
		controller.setRemoveMode(removeMode);
		return controller;
	}

    private DragSortListView.DropListener onDrop =
            new DragSortListView.DropListener() {
                @Override
                public void drop(int from, int to) {
                    // Dropping a row on its own position changes nothing, so no writes are issued.
                    if (from != to) {
                        // The item is moved in the adapter first, then every item is renumbered
                        // from 0 in its new order; e.g. moving A from 0 to 2 in [A,B,C] gives
                        // [B,C,A] with positions 0, 1, 2.
                        MyTourpoint item = adapter.getItem(from);
                        adapter.remove(item);
                        adapter.insert(item, to);
                        int i =0;
                        // store the new position of every tour point
                        for(MyTourpoint tour: adapter.getValues()){
                            final int k = i;
                            tour.mPosition = k;
                            // One AsyncQueryHandler per point, with token -1 and a null cookie
                            // because no completion callback is overridden; each update writes
                            // only the position column to the row matched by its _id.
                            AsyncQueryHandler handler = new AsyncQueryHandler(getActivity().getContentResolver()) {
                            };
                            handler.startUpdate(-1, null, Uri.withAppendedPath(MyTourContentProvider
                                    .getCONTENT_URI(), "update_tour_point"), getContentValues(tour), "mytourpoint._id = ? ",
                                    new String[] { String.valueOf(tour.mId)
                                    });
                            i++;
                        }
                    }
                }
            };

    private DragSortListView.RemoveListener onRemove =
            new DragSortListView.RemoveListener() {
                @Override
                public void remove(int which) {

                    // The row leaves the adapter at once, while the delete runs asynchronously
                    // with a null selection and the tour id and the point's object id as the two
                    // arguments, in that order.
                    MyTourpoint item = adapter.getItem(which);
                    adapter.remove(item);
                    AsyncQueryHandler handler = new AsyncQueryHandler(getActivity().getContentResolver()) {
                    };
                    handler.startDelete(-1, null, Uri.withAppendedPath(MyTourContentProvider
                            .getCONTENT_URI(), "delete_my_tour_point"), null, new String[] { String.valueOf(item
                            .mTourId), String.valueOf(item.mObjectId)
                    });
                }
            };

    /**
     * Holds only the position column, for the per-point reorder update in onDrop.
     */
    private ContentValues getContentValues(MyTourpoint tour) {
        ContentValues myTourValues = new ContentValues();
        myTourValues.put("position", tour.mPosition);
        return myTourValues;
    }

	/** {@inheritDoc} */
	@Override
	protected void initViews(final View v) {
		// The controller serves as both float-view manager and touch listener, so drag and swipe
		// gestures pass through it.
		tourpointsList = (DragSortListView) v
				.findViewById(R.id.content_detail_tourlist);
        
        mController = buildController(tourpointsList);
        tourpointsList.setFloatViewManager(mController);
        tourpointsList.setOnTouchListener(mController);
        tourpointsList.setDragEnabled(true);

		// Header and footer are added before setAdapter, which older ListView versions require;
		// passing false keeps them from being selectable as items.
		tourListHeader = new TourListHeader(mContext);
        tourpointsList.addHeaderView(tourListHeader, null, false);

        startTour = v.findViewById(R.id.my_tour_detail_start_my_tour);
        startTour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starting needs at least two points; with 0 or 1 a toast is shown, and with no
                // listener nothing happens.
                if(adapter.getValues().size()<2){
                    Toast.makeText(mContext, mContext.getString(R.string.my_tour_detail_tour_points_missing_alert), Toast.LENGTH_LONG).show();
                }else if (mListener != null) {
                    // The point data goes into the parcelable, which travels in the bundle under
                    // its class's simple name together with the tour map mode.
                    mTourPointParcable.setTourPoints(adapter.getPoiDataArray());
                    for(MyTourpoint tour: adapter.getValues()){
                        Logs.e("tourp",tour.mName);
                    }
                    Bundle bundle = new Bundle();

                    bundle.putParcelable(TourPointParcable.class.getSimpleName(),
                            mTourPointParcable);
                    bundle.putInt("MAP_MODE", MapConstants.MAP_MODE_TOUR);
                    mListener.onVenueListItemSelected(UriEnum.MAP, bundle);
                }
            }
        });

        tourListFooter = new MyTourListFooter(mContext);
        tourpointsList.addFooterView(tourListFooter, null, false);
        tourListFooter.findViewById(R.id.my_tour_detail_list_footer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the chooser for adding points, passing this tour's id from the fragment
                // arguments and its name, or null if the tour row has not loaded yet.
                Intent i = new Intent(getBaseFragmentActivity(), MyTourChoosingListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putLong("my_tour_id", getArguments().getLong("argument_id"));
                bundle.putString("my_tour_name", mTour != null ? mTour.mName : null);
                i.putExtras(bundle);
                getBaseFragmentActivity().startActivityFragment(i);
            }
        });
        // Initial adapter over the still-empty shared list; onLoadFinished sets a new one once
        // points arrive.
        adapter = new MyTourListArrayAdapter(mContext, tourPoints);
        tourpointsList.setAdapter(adapter);
        tourpointsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The row id, not position, is used as the index into tourPoints, because position
                // also counts the header row at 0.
                MyTourpoint currentTourpoint = tourPoints.get((int) id);
                // Copies the fragment's own arguments, then overwrites id, id list and position so
                // the detail screen shows just this one point.
                final Bundle arguments = new Bundle(getArguments());
                arguments.putLong("argument_id", currentTourpoint.mObjectId);
                arguments.putLongArray("argument_idList", new long[]{currentTourpoint.mObjectId});
                arguments.putInt("argument_position", 0);
                // points picked from the talks list are stored as "event"
                int type  = TourPointListCursorAdapter.TourType.getTypeByDomainName("event".equals(currentTourpoint.mType) ? "talk" : currentTourpoint.mType);

                // Only types 3, 2, 1 and 0 open a detail screen. Any other type ignores the click.
                switch(type){
                    // Each case tags the bundle with a name_id that matches the detail screen it
                    // opens.
                    case TourPointListCursorAdapter.TourType.TYPE_TALK:
                        arguments.putString("name_id", "Talk");
                        mListener.onVenueListItemSelected(UriEnum.TALK_DETAIL, arguments);
                        break;
                    case TourPointListCursorAdapter.TourType.TYPE_EVENT:
                        arguments.putString("name_id", "Event");
                        mListener.onVenueListItemSelected(UriEnum.EVENT_DETAIL,arguments);
                        break;
                    case TourPointListCursorAdapter.TourType.TYPE_PRODUCT:
                        arguments.putString("name_id", "Product");
                        mListener.onVenueListItemSelected(UriEnum.PRODUCT_DETAIL, arguments);
                        break;
                    case TourPointListCursorAdapter.TourType.TYPE_EXHIBITOR:
                        arguments.putString("name_id", "Exhibitor");
                        mListener.onVenueListItemSelected(UriEnum.EXHIBITOR_DETAIL, arguments);
                        break;
                }
            }
        });

        editName = (EditText) v.findViewById(R.id.my_tour_detail_edit_text_name);
        editLayout = v.findViewById(R.id.my_tour_detail_edit_name);

        edit = (ImageButton)v.findViewById(R.id.my_tour_detail_edit);
        edit.setVisibility(View.VISIBLE);
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Renaming needs the loaded tour row; clicks that come before it arrives are
                // ignored and leave the mode unchanged.
                if (mTour == null) {
                    return;
                }
                // A click in edit mode saves: it hides the field, updates the headline and writes
                // name and description through a synchronous provider update, with the tour id as
                // the only selection argument. Otherwise it pre-fills the field with the current
                // name and shows it.
                if(isEditMode) {
                    editLayout.setVisibility(View.GONE);
                    mTour.mName = editName.getText().toString();
                    setTextToTextView(mTour.mName, R.id.content_header_headline, -1);

                    ContentValues tourValue = getContentValues(mTour.mName, mTour.mDescription);
                    mContext.getContentResolver().update(Uri.withAppendedPath(MyTourContentProvider
                                    .getCONTENT_URI(), "my_tour_update"), tourValue,
                            null, new String[]{String.valueOf(getArguments().getLong("argument_id"))});
                } else {
                    editName.setText(mTour.mName);
                    editLayout.setVisibility(View.VISIBLE);
                }
                isEditMode = !isEditMode;
            }
        });
	}

    /**
     * The description is written back with its current value, so the update carries both columns.
     */
    private ContentValues getContentValues(String name, String description) {
        ContentValues myTourValues = new ContentValues();
        myTourValues.put("name", name);
        myTourValues.put("description", description);
        return myTourValues;
    }

	@Override
	public Loader<Cursor> onCreateLoader(final int loaderID, final Bundle bundle) {
        // Both loaders read the tour id from argument_id in the bundle; an unknown loader id
        // returns null.
        long id = bundle.getLong("argument_id");
        CursorLoader loader = null;
        switch (loaderID) {
		case LOADERID_BYID:
			loader = new CursorLoader(mContext,
                    Uri.withAppendedPath(MyTourContentProvider
                            .getCONTENT_URI(), VenueContentProvider.buildUrl("myTourById/^1", String.valueOf(id))), null, null, null, null);
			break;
        case LOADERID_TOURPOINTS_FOR_LIST:
            loader = new CursorLoader(mContext,
                    Uri.withAppendedPath(MyTourContentProvider
                            .getCONTENT_URI(), VenueContentProvider.buildUrl("tourpoint/forlist/^1", String.valueOf(id))), null, null, null, null);
            break;
		}
		return loader;
	}

	@Override
	public void onLoadFinished(final Loader<Cursor> loader, final Cursor c) {
        switch (loader.getId()) {
            case LOADERID_BYID:
                // An empty or null result leaves mTour and the header as they were.
                if (c != null && c.moveToFirst()) {
                    mTour = new Tour();
                    mTour.setValuesFromCursor(c);
                    setTourDetails(mTour);
                }
                break;
            case LOADERID_TOURPOINTS_FOR_LIST:
                // The list is rebuilt from scratch on each load. The cursor is rewound first, so
                // moveToNext starts at the first row.
                tourPoints.clear();
                c.moveToPosition(-1);
                while (c.moveToNext()) {
                    MyTourpoint myTourpoint = new MyTourpoint();
                    myTourpoint.setValuesFromCursor(c);
                    tourPoints.add(myTourpoint);
                }
                // A new adapter over the refilled list is set on the view; the handlers read the
                // field, so they use this instance from now on.
                adapter = new MyTourListArrayAdapter(getActivity(), tourPoints);
                setTourpointsList(tourPoints);
                tourpointsList.setAdapter(adapter);
                break;
        }
	}

    @Override
    public void reloadDetails(Bundle arguments) {
        // restartLoader discards any earlier result, so the tour and its points are both queried
        // again with the new arguments.
        getLoaderManager().restartLoader(LOADERID_BYID, arguments, this);
        getLoaderManager().restartLoader(LOADERID_TOURPOINTS_FOR_LIST, arguments, this);
    }

    /**
     * Shows name, duration and description in the header views and pre-fills the rename field; a
     * null tour leaves everything as it was.
     */
    protected void setTourDetails(final Tour tour) {
		// set details
		if (null != tour) {
            mTour = tour;
			setTextToTextView(tour.mName, R.id.content_header_headline, -1);
			setTextToTextView(tour.mDuration, R.id.content_header_subheadline, -1);
			setTextToMoreTextView(tour.mDescription,
					R.id.content_detail_description);
            editName.setText(tour.mName);
		}
	}

    /**
     * Shows the footer, which holds the add-points entry, whether or not there are points, so
     * points can also be added to an empty tour.
     */
    protected void setTourpointsList(final ArrayList<MyTourpoint> tourPoints) {
		if (tourpointsList != null) {
			if (tourPoints != null && tourPoints.size() > 0) {
                tourListFooter.setVisibility(View.VISIBLE);
			} else {
				tourListFooter.setVisibility(View.VISIBLE);
			}

		}
	}

	@Override
	public void onLoaderReset(final Loader<Cursor> loader) {
		// Only logs, because the points were already copied out of the cursor into tourPoints and
		// no adapter holds it.
		Logs.v(getTag(), "onLoaderReset");
	}

    @Override
    protected boolean isNeedShowNavigation() {
        // Tells the base class not to show navigation on this screen.
        return false;
    }
}
