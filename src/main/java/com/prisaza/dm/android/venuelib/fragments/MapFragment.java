/*
 * Shows the venue map as an OpenGL surface inside a fragment and drives it from fragment
 * arguments, touch gestures, on-screen buttons, broadcasts and database loaders. One
 * MapDataHolder, created in onAttach, carries the shared map state: mode, floor, scale,
 * translation, highlighted polygon and user positions. The renderer receives that holder, and
 * every handler here writes to it. onCreateView must call initializeMapMode before
 * initializeMapView and initializeMapSettings, because the settings step switches on the mode and
 * uses the views the view step creates. Broadcasts arriving while the fragment is resumed are
 * forwarded through mHandler, which opens info bubbles, generates tiles or updates the status
 * line. A clicked polygon is resolved by showBubbleMessage into an async task or a cursor-loader
 * chain, whose results fill one shared dialog whose clicks navigate through mListener.
 */
package com.prisaza.dm.android.venuelib.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PointF;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prisaza.dm.android.common.preferences.PropertyManager;
import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.routing.Router;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.application.Config;
import com.prisaza.dm.android.venuelib.application.VenueApp;
import com.prisaza.dm.android.venuelib.components.BookmarkComponent;
import com.prisaza.dm.android.venuelib.contentproviders.ExhibitorContentProvider;
import com.prisaza.dm.android.venuelib.contentproviders.VenueContentProvider;
import com.prisaza.dm.android.venuelib.listadapters.ExhibitorListCursorAdapter;
import com.prisaza.dm.android.venuelib.map.MapConstants;
import com.prisaza.dm.android.venuelib.map.MapController;
import com.prisaza.dm.android.venuelib.map.MapDataHolder;
import com.prisaza.dm.android.venuelib.map.dao.InitializeMapTask;
import com.prisaza.dm.android.venuelib.map.dao.RetrieveAreaTask;
import com.prisaza.dm.android.venuelib.map.dao.RetrieveExhibitiorTask;
import com.prisaza.dm.android.venuelib.map.gesturedetectors.MoveGestureDetector;
import com.prisaza.dm.android.venuelib.map.gesturedetectors.RotateGestureDetector;
import com.prisaza.dm.android.venuelib.map.gesturedetectors.TapGestureDetector;
import com.prisaza.dm.android.venuelib.map.model.PoiData;
import com.prisaza.dm.android.venuelib.map.model.Point3F;
import com.prisaza.dm.android.venuelib.map.model.RoutingData;
import com.prisaza.dm.android.venuelib.map.model.TourData;
import com.prisaza.dm.android.venuelib.map.model.TourPointParcable;
import com.prisaza.dm.android.venuelib.map.utilities.BusTrackingService;
import com.prisaza.dm.android.venuelib.map.utilities.MapCallback;
import com.prisaza.dm.android.venuelib.map.utilities.MapDataHelper;
import com.prisaza.dm.android.venuelib.map.utilities.MapService;
import com.prisaza.dm.android.venuelib.map.views.OpenGLSurface3DView;
import com.prisaza.dm.android.venuelib.map.views.OpenGLSurface3DViewRenderer;
import com.prisaza.dm.android.venuelib.model.Bookmark;
import com.prisaza.dm.android.venuelib.model.Booth;
import com.prisaza.dm.android.venuelib.model.Event;
import com.prisaza.dm.android.venuelib.model.Exhibitor;
import com.prisaza.dm.android.venuelib.sponsor.BannerManager;
import com.prisaza.dm.android.venuelib.utilities.ImageLoader;
import com.prisaza.dm.android.venuelib.utilities.UriEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to show map in all possible modes.
 */
public class MapFragment extends AbstractChoosePositionFragment implements OnClickListener, MapCallback,
        LoaderManager.LoaderCallbacks<Cursor> {


    // Variables being used in class
    protected ViewGroup mContentView;
    /**
     * Floor selector bar holding the up and down buttons; initializeMapView hides it when
     * MapController reports fewer than two floors.
     */
    protected View mapBar;
    /**
     * Utility bar with the position buttons; it is hidden in the bus tracking, set-position,
     * navigation, vicinity and tour modes.
     */
    protected View mapUtilBar;
    protected TextView levelDetail;
    protected TextView statusMessageTextView;
    protected ImageButton setPositionButton;
    protected ImageButton showPositionButton;
    /**
     * Toggles between 2D and 3D; its label always shows the dimension that was just switched to.
     */
    protected Button demensionButton;

    /**
     * Created in onAttach, so it exists before onCreateView runs; the save and restore methods
     * still check it for null before using it.
     */
    protected MapDataHolder mapDataHolder;

    /**
     * Single bubble dialog built in initializeMapView and reused by every bubble method, which
     * look up its child views again each time they fill it.
     */
    protected Dialog dialog;
    /**
     * Kept in a field so onDestroy can stop the same service that bus tracking mode started.
     */
    protected Intent busTrackingServiceIntent;


    // Overlay TextView for details
    protected TextView titleTextView;
    protected TextView detailTextView;
    protected ImageView iconImageView;
    protected TextView eventDetailTextView;

    /**
     * Arguments bundle captured in onCreateView; initializeMapSettings reads coordinates from it,
     * and onLongPress writes the chosen point into it before passing it to mListener.
     */
    private Bundle extras;

    /**
     * A new task instance is created and stored on every onResume, replacing the previous
     * reference.
     */
    protected InitializeMapTask intializeMapTask;
    protected RetrieveAreaTask getAreaTask;

    protected RetrieveExhibitiorTask getExhibitiorTask;

    protected ImageView sponsorImageView;

    /**
     * Booth text in the form "area , booth name", filled by setBubbleInformationForBooths;
     * showBubbleMessageExhibitors prefers it over an exhibitor's own area and POI names when it is
     * not empty.
     */
    protected String bubbleDetailText;

    /**
     * Registered on the activity in onResume and unregistered in onPause, so map broadcasts are
     * handled only while the fragment is resumed.
     */
    protected MapActionsBroadcastReceiver mapActionsBroadcastReceiver = new MapActionsBroadcastReceiver();

    /**
     * Message codes sent by MapActionsBroadcastReceiver and dispatched by mHandler.
     */
    protected static final int WHAT_BUBBLE_MESSAGE = 1;
    protected static final int WHAT_MAP_INVALIDATE = 2;
    protected static final int WHAT_MAP_STATUS_MESSAGE = 3;
    protected static final int WHAT_MAP_RENDERING_INIT = 4;

    protected MoveGestureDetector mMoveDetector;
    protected RotateGestureDetector mRotateDetector;
    protected ScaleGestureDetector mScaleDetector;
    protected TapGestureDetector mTapDetector;
    protected android.view.GestureDetector mGestureDetector;


    /**
     * Loader ids; onCreateLoader builds a loader only for LOADER_EXHIBITOR and LOADER_BOOTH_INFO
     * and returns null for the other two.
     */
    protected static final int LOADER_AREA = 1;
    protected static final int LOADER_EXHIBITOR = 2;
    protected static final int LOADER_TALK = 3;
    protected static final int LOADER_BOOTH_INFO = 4;

    /**
     * Args key carrying the polygon id or booth id that a loader should query.
     */
    protected static final String KEY_GEOID = "KEY_GEOID";


    /**
     * Built without an explicit Looper, so it binds to the looper of the thread that constructs
     * the fragment; all map actions received as broadcasts are processed there.
     */
    protected Handler mHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {
                case WHAT_BUBBLE_MESSAGE:
                    // The bundle sent with this message is not read; the bubble is chosen from the
                    // polygon id already stored in mapDataHolder.
                    showBubbleMessage();
                    break;
                case WHAT_MAP_INVALIDATE:
                    mapDataHolder.invalidateLayer();
                    break;
                case WHAT_MAP_STATUS_MESSAGE:
                    updateMapStatusMessage(true, (String) msg.obj);
                    break;
                case WHAT_MAP_RENDERING_INIT:
                    // The renderer builds its tiles first; only then is the status line cleared.
                    mapDataHolder.mGLSurfaceView.mRenderer.generateTiles();
                    updateMapStatusMessage(false, "");
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }

        }

        ;
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mapDataHolder = new MapDataHolder();
        onSetPosition(VenueApp.userCurrentPosition);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // May be null when the fragment was created without arguments; the translation, marker and
        // navigation modes read from it, and those modes can only be chosen from the arguments.
        extras = getArguments();
        // Restores dimension, floor and mode before the views exist. initializeMapMode then sets
        // the mode again from the arguments, and initializeMapView resets the floor to the
        // default, which is why the saved level is applied again further down.
        if (savedInstanceState != null) {
            onRestoreInstanceState(savedInstanceState);
        }

        // Inflated without attaching; initializeMapView later inserts the GL surface at child
        // index 0, so the inflated overlay controls draw above the map.
        mContentView = (ViewGroup) inflater.inflate(R.layout.map_overlay, container, false);

        initializeMapMode();
        initializeMapView();
        initializeMapSettings();
        // Reapplies the saved floor after initializeMapView has reset it to the settings default,
        // and updates the level label to match.
        if (savedInstanceState != null && savedInstanceState.containsKey("MAP_CURRENT_LEVEL")) {
            int restoredLevel = savedInstanceState.getInt("MAP_CURRENT_LEVEL");
            mapDataHolder.setCurrentMapFloor(restoredLevel);
            levelDetail.setText(MapService.getFloorString(getActivity(), restoredLevel));
        }
        // The touch listener installed in initializeMapView calls all five detector fields, so
        // they are assigned here, before the view is returned and can receive touches.
        initializeGestureDetectors();

        updateMapStatusMessage(false, "");


        return mContentView;
    }


    @Override
    public String setTitleText() {

        // Uses the "activityTitle" argument when the caller supplied one; otherwise falls back to
        // the default map title string.
        return (getArguments() != null && getArguments().containsKey("activityTitle")) ? getArguments().getString("activityTitle") : getString(R.string
                .content_button_map);
    }

    /*
     * All variable related initializations here
     */


    /**
     * This method is used to get Map Mode from Map Fragment Argument
     */
    protected void initializeMapMode() {

        // Accepts MAP_MODE as an int or a numeric String. Example: an int 5 is used directly; for
        // a String "5", Bundle.getInt returns the default -1 because the stored type differs, so
        // the string is parsed to 5.
        Bundle bundle = getArguments();

        // I assume 1111 as normal map mode
        if (bundle != null && bundle.containsKey("MAP_MODE")) {
            try {
                // First try with a integer to prevent the class cast exception
                int mode = bundle.getInt("MAP_MODE", -1);
                if (mode == -1) {
                    // If sending an integer failed trying to parse the intteger value
                    mode = Integer.parseInt(bundle.getString("MAP_MODE"));
                }
                mapDataHolder.setCurrentMapMode(mode);
            } catch (ClassCastException e) {

                // Any ClassCastException during lookup falls back to normal mode.
                mapDataHolder.setCurrentMapMode(MapConstants.MAP_MODE_NORMAL);
            }
        } else {
            mapDataHolder.setCurrentMapMode(MapConstants.MAP_MODE_NORMAL);
        }
    }

    /**
     * This method is used to initialize various variables related to Map
     */
    protected void initializeMapView() {


        Logs.d("Initializing Map View");

        // Styling and map settings come from app-wide configuration; later steps and ScaleListener
        // read mapSettings, so it must be set here first.
        Config config = VenueApp.getConfig();

        mapDataHolder.setOverlayStyling(config.getOvelayMapStyling());
        mapDataHolder.setPolystyling(config.getPolyStyling());
        mapDataHolder.mapSettings = VenueApp.getMapSettings();


        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // scaledDensity includes the user's font-size setting on top of the display density.
        mapDataHolder.screenDensity = metrics.scaledDensity;

        // Starting floor and scale come from the settings defaults; this overwrites a floor
        // restored from saved state.
        mapDataHolder.setCurrentMapFloor(mapDataHolder.mapSettings.defaultfloor);
        mapDataHolder.scaleFactor = mapDataHolder.mapSettings.defaultScale;

        // The view's renderer and this fragment share the same holder: the fragment writes the map
        // state and the renderer receives the holder to draw from.
        mapDataHolder.mGLSurfaceView = new OpenGLSurface3DView(mContext);
        OpenGLSurface3DViewRenderer renderer = new OpenGLSurface3DViewRenderer(mContext, mapDataHolder);

        mapDataHolder.mGLSurfaceView.setRenderer(renderer);
        // Continuous mode makes the surface redraw every frame, independent of invalidateLayer
        // calls.
        mapDataHolder.mGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);

        // Every touch event goes to all five detectors in turn, so pinch, move, tap and long press
        // can be detected from the same stream. Returning true consumes ACTION_DOWN, which makes
        // the view receive the rest of the gesture.
        mapDataHolder.mGLSurfaceView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                mScaleDetector.onTouchEvent(event);
                mRotateDetector.onTouchEvent(event);
                mMoveDetector.onTouchEvent(event);
                mTapDetector.onTouchEvent(event);
                mGestureDetector.onTouchEvent(event);
                return true;
            }
        });


        mContentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mContentView.setBackgroundColor(Color.WHITE);
        // Index 0 places the GL surface beneath the overlay children inflated from map_overlay.
        mContentView.addView(mapDataHolder.mGLSurfaceView, 0);


        mapBar = mContentView.findViewById(R.id.map_action_bar);
        mapUtilBar = mContentView.findViewById(R.id.map_util_bar);

        levelDetail = (TextView) mContentView.findViewById(R.id.level_textview);
        statusMessageTextView = (TextView) mContentView.findViewById(R.id.status_textview);

        levelDetail.setText(MapService.getFloorString(getActivity(), mapDataHolder.mapSettings.defaultfloor));
        levelDetail.setBackgroundResource(R.color.transparent);
        demensionButton = (Button) mContentView.findViewById(R.id.demensionButton);
        demensionButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onDemensionButtonClicked(v);
            }
        });

        setPositionButton = (ImageButton) mContentView.findViewById(R.id.setPositionButton);
        showPositionButton = (ImageButton) mContentView.findViewById(R.id.showPositionButton);

        setPositionButton.setOnClickListener(this);
        showPositionButton.setOnClickListener(this);

        Logs.i("Total floor " + MapController.totalFloors);
        // The floor selector appears only for two or more floors; totalFloors is read once, when
        // the view is created.
        if (MapController.totalFloors < 2) {
            mapBar.setVisibility(View.INVISIBLE);
        } else {
            mapBar.setVisibility(View.VISIBLE);
        }

        mContentView.findViewById(R.id.downButton).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onDownButtonClicked(v);
            }
        });

        mContentView.findViewById(R.id.upButton).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onUpButtonClicked(v);
            }
        });

        // The bubble dialog sits at the top of the window and closes on a touch outside it.
        dialog = new Dialog(getActivity(), R.style.MyDialog);
        dialog.setContentView(R.layout.polydetail);
        dialog.setCanceledOnTouchOutside(true);

        WindowManager.LayoutParams parameters = dialog.getWindow().getAttributes();
        parameters.gravity = Gravity.TOP;
        dialog.getWindow().setAttributes(parameters);

        Logs.d("Map View Initialized");
    }

    /**
     * This method is used to init various map parameters related to  different map modes
     */
    protected void initializeMapSettings() {

        // Every mode starts by centring on the default translation and scale; the switch below
        // then overrides them per mode.
        Logs.d(TAG, "Initializing Map Settings  " + mapDataHolder.getCurrentMapMode());
        // A new Point3F is built from the default translation because requestToTranslateToPoint
        // rewrites the x and y of the point it receives.
        requestToTranslateToPoint(new Point3F(mapDataHolder.mapSettings.defaultTranslation), mapDataHolder.mapSettings.defaultScale);
        // The gps_auge view is hidden by default and made visible again only in bus tracking mode.
        View v = mContentView.findViewById(R.id.gps_auge);
        if (v != null) {
            v.setVisibility(View.GONE);
        }

        switch (mapDataHolder.getCurrentMapMode()) {
            // Bus tracking starts BusTrackingService with a BUS_TRACKING_INTERVAL extra of 3000,
            // marks tracking as running and zooms out to the minimum scale; onDestroy stops the
            // service again.
            case MapConstants.MAP_MODE_BUSTRACKING:
                Logs.d(TAG, "Bus Tracking Mode");
                View bustrackingView = mContentView.findViewById(R.id.gps_auge);
                if (bustrackingView != null) {
                    bustrackingView.setVisibility(View.VISIBLE);
                }

                mapUtilBar.setVisibility(View.INVISIBLE);
                busTrackingServiceIntent = new Intent(getActivity(), BusTrackingService.class).putExtra("BUS_TRACKING_INTERVAL", 3000);
                getActivity().startService(busTrackingServiceIntent);
                mapDataHolder.setBusTrackingRunning(true);
                mapDataHolder.scaleFactor = mapDataHolder.mapSettings.minScale;
                break;
            // Centres on coordinates from the arguments at the zoom passed under
            // MapConstants.zoomLevel; a missing key reads as 0.0f.
            case MapConstants.MAP_MODE_TRANSLATION:
                Logs.d(TAG, "Translation Mode");
                Point3F translatethisPoint = new Point3F();
                translatethisPoint.setX(extras.getFloat("COORDINATE_X"));
                translatethisPoint.setY(extras.getFloat("COORDINATE_Y"));
                translatethisPoint.setZ(extras.getFloat("COORDINATE_Z"));
                requestToTranslateToPoint(translatethisPoint, extras.getFloat(MapConstants.zoomLevel));
                break;
            // Marker mode highlights the booth polygon before the marker is placed;
            // requestToAddMarkerOnPolygon turns the highlight off again when the coordinates are
            // the invalid sentinel.
            case MapConstants.MAP_MODE_MARKER:
                Logs.d(TAG, "Marker Mode");
                Point3F markerPoint = new Point3F();
                markerPoint.setX(extras.getFloat("COORDINATE_X"));
                markerPoint.setY(extras.getFloat("COORDINATE_Y"));
                markerPoint.setZ(extras.getFloat("COORDINATE_Z"));
                long boothId = extras.getLong("BOOTH_ID");
                mapDataHolder.setPolygonID(boothId);

                mapDataHolder.matchFound = true;
                mapDataHolder.hightlightPolygon = true;
                mapDataHolder.setPolygonID(boothId);
                requestToAddMarkerOnPolygon(markerPoint, boothId);
                break;
            // In set-position modes, setSetPosition(true) makes a long press pick a point, which
            // GestureListener.onLongPress then confirms in a dialog.
            case MapConstants.MAP_MODE_SETPOSITION_CURRENT:
                Logs.d(TAG, "Set User Position Mode");
                mapUtilBar.setVisibility(View.INVISIBLE);
                mapDataHolder.setSetPosition(true);

                Toast.makeText(getActivity(), R.string.setPositionToast, Toast.LENGTH_SHORT).show();

                break;
            case MapConstants.MAP_MODE_SETPOSITION_DESTINATION:
                Logs.d(TAG, "Set Destination Mode");
                mapUtilBar.setVisibility(View.INVISIBLE);
                mapDataHolder.setSetPosition(true);
                Toast.makeText(getActivity(), R.string.setPositionToast, Toast.LENGTH_SHORT).show();
                break;
            // Navigation mode reads source and destination from the arguments, optionally computes
            // a route, and stores both ends as pixel coordinates for drawing.
            case MapConstants.MAP_MODE_NAVIGATION:
                Logs.d(TAG, "Navigation Mode");
                mapUtilBar.setVisibility(View.INVISIBLE);
                RoutingData routingData = new RoutingData(mapDataHolder, true);

                Point3F desPoint = new Point3F();
                desPoint.set(extras.getFloat("DESTINATION_POINT_X"), extras.getFloat("DESTINATION_POINT_Y"),
                        extras.getFloat("DESTINATION_POINT_Z"));

                Point3F sourcePoint = new Point3F();
                sourcePoint.set(extras.getFloat("SOURCE_POINT_X"), extras.getFloat("SOURCE_POINT_Y"),
                        extras.getFloat("SOURCE_POINT_Z"));

                // A point whose X is below 2000 is converted with createWorldCoordinate before
                // routing. Example: X 500 is converted, while X 2500 is used as given;
                // onSetPosition applies the same boundary in the other direction.
                if (sourcePoint.getX() < 2000) {
                    sourcePoint = MapDataHelper.createWorldCoordinate(sourcePoint);
                }
                if (desPoint.getX() < 2000) {
                    desPoint = MapDataHelper.createWorldCoordinate(desPoint);
                }


                // The floor comes from the source Z rounded to the nearest integer; for example,
                // 1.6 selects floor 2.
                mapDataHolder.setCurrentMapFloor(Math.round(sourcePoint.getZ()));
                levelDetail.setText(MapService.getFloorString(getActivity(), Math.round(sourcePoint.getZ())));


                // A route is computed and stored only when the "map_routing" property is true; the
                // source and destination markers are set either way.
                if (PropertyManager.getInstance().getBoolean("map_routing")) {
                    routingData.getRouts(new Router.Point(sourcePoint.getX(), sourcePoint.getY(), Math.round(sourcePoint.getZ())), new Router.Point(desPoint
                            .getX(), desPoint.getY(), Math.round(desPoint.getZ())));
                    mapDataHolder.setRoutingData(routingData);
                }
                // Compares the unrounded Z values; when they differ, the status line asks the user
                // to change level.
                if (sourcePoint.getZ() != desPoint.getZ()) {
                    updateMapStatusMessage(true, getActivity().getString(R.string.change_level));
                }

                // The router works on world coordinates, while the holder keeps the user positions
                // as pixel coordinates.
                mapDataHolder.setUserSourcePosition(MapDataHelper.createPixelCoordinate(sourcePoint));
                mapDataHolder.setUserDestinationPoint(MapDataHelper.createPixelCoordinate(desPoint));

                Logs.d("Source : " + mapDataHolder.getUserSourcePosition().getX() + "  " + mapDataHolder.getUserSourcePosition().getY());
                Logs.d("Destination : " + mapDataHolder.getUserDestinationPoint().getX() + "  " + mapDataHolder.getUserDestinationPoint().getY());

                // Turns the position display on directly, without the non-zero check done by the
                // no-argument overload.
                handleShowPositionButton(true);
                break;
            case MapConstants.MAP_MODE_VICINITY_SEARCH:
                Logs.d(TAG, "Vicinity Mode");
                mapUtilBar.setVisibility(View.INVISIBLE);
                mapDataHolder.setSetPosition(true);
                Toast.makeText(getActivity(), R.string.setPositionToast, Toast.LENGTH_SHORT).show();
                break;


            // Tour points come from a parcelable stored under the class's simple name; a missing
            // parcelable or point list gives an empty tour.
            case MapConstants.MAP_MODE_TOUR:
                Logs.d(TAG, "Tour Mode");
                mapUtilBar.setVisibility(View.INVISIBLE);
                TourPointParcable tourPoints = extras.getParcelable(TourPointParcable.class.getSimpleName());
                List<Point3F> points = tourPoints != null && tourPoints.getTourPoints() != null
                        ? tourPoints.getTourPoints() : new ArrayList<Point3F>();
                TourData tourHolder = new TourData(mapDataHolder, points);
                mapDataHolder.setTourData(tourHolder);
                if (points.size() > 0) {
                    // The first point's Z is truncated by the int cast, not rounded; for example,
                    // 2.9 selects floor 2.
                    int z = (int) points.get(0).getZ();
                    mapDataHolder.setCurrentMapFloor(z);
                    levelDetail.setText(MapService.getFloorString(getActivity(), z));
                }

                break;
            default:
                break;
        }
        Logs.d("Map Settings Initialized");

    }

    /**
     * This method is used to init the gesture detecrs used in the map mode
     */
    protected void initializeGestureDetectors() {

        // ScaleListener copies minScale and maxScale from mapSettings when it is constructed, so
        // mapSettings must already be set, which initializeMapView does.
        mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
        mRotateDetector = new RotateGestureDetector(getContext(), new RotateListener());
        mMoveDetector = new MoveGestureDetector(getContext(), new MoveListener());
        mTapDetector = new TapGestureDetector(getContext(), new TapListener());
        mGestureDetector = new android.view.GestureDetector(getContext(), new GestureListener());

        // Long press must be enabled for the set-position flow in GestureListener.onLongPress.
        mGestureDetector.setIsLongpressEnabled(true);
    }

    /**
     * This method is used translate to a point with some zoom level
     *
     * @param point    the x,y coordinate in pixel
     * @param zoomZone float value of zoom level
     */
    protected void requestToTranslateToPoint(Point3F point, float zoomZone) {

        Logs.d(TAG, "X :" + point.getX() + "  Y:" + point.getY() + "  Z:" + point.getZ());
        // Scale and floor are taken from the request; the floor is the point's Z rounded to the
        // nearest integer.
        mapDataHolder.scaleFactor = zoomZone;
        mapDataHolder.setCurrentMapFloor(Math.round(point.getZ()));
        levelDetail.setText(MapService.getFloorString(getActivity(), Math.round(point.getZ())));


        // T + (-T - x) simplifies to -x, so the translation becomes the negated point whatever it
        // was before. Example: x 120 gives translationX -120.
        mapDataHolder.setTranslationX(mapDataHolder.getTranslationX() + (-mapDataHolder.getTranslationX() - point.getX()));
        mapDataHolder.setTranslationY(mapDataHolder.getTranslationY() + (-mapDataHolder.getTranslationY() - point.getY()));

        // Rewrites the caller's point in place from screen pixels to world units, centred on zero.
        // Example: screen width 1080, worldX 200, x 540 gives 540/1080*200 - 100 = 0.
        point.setX(point.getX() / MapController.deviceScreenWidth * mapDataHolder.getWorldX() - mapDataHolder.getWorldX() / 2);
        point.setY(point.getY() / MapController.deviceScreenHeight * mapDataHolder.getWorldY() - mapDataHolder.getWorldY() / 2);
        mapDataHolder.invalidateLayer();
    }


    /**
     * Same centring as the overload above, but keeps the current scale and floor.
     */
    protected void requestToTranslateToPoint(Point3F point) {


        mapDataHolder.setTranslationX(mapDataHolder.getTranslationX() + (-mapDataHolder.getTranslationX() - point.getX()));
        mapDataHolder.setTranslationY(mapDataHolder.getTranslationY() + (-mapDataHolder.getTranslationY() - point.getY()));

        point.setX(point.getX() / MapController.deviceScreenWidth * mapDataHolder.getWorldX() - mapDataHolder.getWorldX() / 2);
        point.setY(point.getY() / MapController.deviceScreenHeight * mapDataHolder.getWorldY() - mapDataHolder.getWorldY() / 2);
        mapDataHolder.invalidateLayer();
    }


    /**
     * This method is used to add marker on a point given
     *
     * @param point    the point to add marker
     * @param markerID the ID of this maker
     */
    protected void requestToAddMarkerOnPolygon(Point3F point, long markerID) {


        // When both coordinates equal the invalid sentinel, the map resets to scale 1 at the
        // origin without highlight or bubble; the polygon id is left as it is.
        if (point.getX() == MapConstants.DEFAULT_INVALID_COORDINATE && point.getY() == MapConstants.DEFAULT_INVALID_COORDINATE) {
            mapDataHolder.scaleFactor = 1.0f;
            mapDataHolder.hightlightPolygon = false;
            mapDataHolder.setTranslationX(0.0f);
            mapDataHolder.setTranslationY(0.0f);


        } else {
            Logs.i(TAG, "Change floor : " + Math.round(point.getZ()));
            mapDataHolder.setCurrentMapFloor(Math.round(point.getZ()));
            levelDetail.setText(MapService.getFloorString(getActivity(), Math.round(point.getZ())));
            // The booth zoom level and highlight apply before centring, and the new polygon id is
            // what showBubbleMessage looks up below.
            mapDataHolder.scaleFactor = mapDataHolder.mapSettings.zoomLevelBooth;
            mapDataHolder.hightlightPolygon = true;
            mapDataHolder.setPolygonID(markerID);

            mapDataHolder.setTranslationX(mapDataHolder.getTranslationX() + (-mapDataHolder.getTranslationX() - point.getX()));
            mapDataHolder.setTranslationY(mapDataHolder.getTranslationY() + (-mapDataHolder.getTranslationY() - point.getY()));

            // The point, now in world units, is stored as the touched point with touchedOnPolygon
            // false, which tells it apart from a point set by a single tap.
            point.setX(point.getX() / MapController.deviceScreenWidth * mapDataHolder.getWorldX() - mapDataHolder.getWorldX() / 2);
            point.setY(point.getY() / MapController.deviceScreenHeight * mapDataHolder.getWorldY() - mapDataHolder.getWorldY() / 2);
            mapDataHolder.setTouchedPoint(point);
            mapDataHolder.touchedOnPolygon = false;


            showBubbleMessage();


        }
        mapDataHolder.invalidateLayer();
    }

    /**
     * This method is used to set Station Bubble message (train schedule )
     *
     * @param legacyid String value passed as parameter
     * @param title    String value passed as title
     * @param detail   String value passed as details
     */
    public void setStationBubbleMessage(final String legacyid, String title, String detail) {

        // Reuses the shared bubble dialog; its views are looked up again each call.
        titleTextView = (TextView) dialog.findViewById(R.id.polyTitle);
        detailTextView = (TextView) dialog.findViewById(R.id.polyDetail);
        eventDetailTextView = (TextView) dialog.findViewById(R.id.eventText);
        dialog.findViewById(R.id.detailLayout);
        LinearLayout mainlLayout = (LinearLayout) dialog.findViewById(R.id.mainLayout);
        final String bubbleTitle = title;
        final String bubbleDetail = detail;
        Logs.i(TAG, " Station clicked Title:*" + bubbleTitle + "*   legacyid:" + legacyid);
        // The event line is hidden and focus goes to the detail text, the opposite of initDialog's
        // default.
        eventDetailTextView.setVisibility(View.INVISIBLE);
        detailTextView.requestFocus();

        titleTextView.setFocusable(false);
        titleTextView.setFocusableInTouchMode(false);

        detailTextView.setFocusable(true);
        detailTextView.setFocusableInTouchMode(true);

        titleTextView.setText(bubbleTitle);
        detailTextView.setText(bubbleDetail);
        // The dialog opens and the polygon is highlighted only when the title is neither empty nor
        // a single space.
        if (!TextUtils.isEmpty(bubbleTitle) && !bubbleTitle.equals(" ")) {
            dialog.show();

            mapDataHolder.hightlightPolygon = true;
            mapDataHolder.matchFound = false;
        }

        // The click listener is set even when the dialog was not shown. Clicking replaces the
        // "$[0]" placeholder in the train service URL with legacyid and opens it in the generic
        // web view.
        mainlLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                Bundle bundle = new Bundle();
                String s = getActivity().getString(R.string.train_service_url);
                s = s.replace("$[0]", legacyid);
                bundle.putString("WEB_URL", s);
                bundle.putString("activityTitle", bubbleTitle);
                dialog.cancel();
                mListener.onVenueListItemSelected(UriEnum.GENERIC_WEB_VIEW, bundle);
            }
        });

    }


    /**
     * This method is used to prepare exhibitor list
     *
     * @param c Cursor with data
     */
    protected void setBubbleMessageExhitibor(Cursor c) {

        // A null cursor shows nothing. An empty cursor yields an empty list, which makes
        // showBubbleMessageExhibitors clear the highlight. Rows are read with moveToNext from the
        // cursor's current position.
        if (c != null) {
            List<Exhibitor> exhibitors = new ArrayList<Exhibitor>();
            while (c.moveToNext()) {
                Exhibitor exhibitor = new Exhibitor();
                exhibitor.setValuesFromCursor(c);
                exhibitors.add(exhibitor);
            }

            showBubbleMessageExhibitors(exhibitors);
        }
    }

    /**
     * Empty hook; onLoadFinished sends LOADER_TALK results here.
     */
    protected void setBubbleMessageTalk(Cursor c) {
    }

    /**
     * Empty hook; onLoadFinished sends LOADER_AREA results here.
     */
    protected void setBubbleMessageArea(Cursor c) {
    }

    /**
     * This method is used to show the exhibitors of a booth inline
     *
     * @param c Cursor with data
     */

    protected void showBoothExhibitorsInline(Cursor c) {


        // The container's first child, if any, is handed to the adapter to reuse, so at most one
        // inline row is shown.
        ViewGroup parent = (ViewGroup) mContentView.findViewById(R.id.map_view_exhibitor_detail);
        final View convertView = parent.getChildAt(0);

        if (convertView != null) {
            // With no polygon selected (id -1) the row is hidden; the cursor count below can
            // override this.
            convertView.setVisibility(mapDataHolder.getPolygonID() != -1 ? View.VISIBLE : View.GONE);
        }

        if (c != null) {

            final int count = c.getCount();
            if (convertView != null) {
                convertView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            }

            if (count > 0) {
                BookmarkComponent bookmarkComponent = new BookmarkComponent(mContext, Bookmark.NO_TYPE);
                ExhibitorListCursorAdapter adapter = new ExhibitorListCursorAdapter(getActivity(), c, bookmarkComponent);
                adapter.disableSectionHeaders();
                adapter.setShowBookmarkAll(false);
                // Builds the row from the first cursor row only.
                View view = adapter.getView(0, convertView, parent);
                // Further exhibitors are shown as a suffix on the name; for example, 3 rows give
                // "Name (2+)".
                if (count > 1) {
                    TextView tv = (TextView) view.findViewById(R.id.name);
                    tv.setText(tv.getText() + " (" + (count - 1) + "+)");
                }

                final long exhibitorId = adapter.getItemId(0);
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();

                        // With several exhibitors, a click opens the list filtered by the selected
                        // booth; with one, it opens that exhibitor's detail as a one-item id list.
                        if (count > 1) {
                            bundle = new Bundle();
                            bundle.putLong("booth_id", mapDataHolder.getPolygonID());
                            mListener.onVenueListItemSelected(UriEnum.EXHIBITOR_LIST, bundle);
                        } else {
                            bundle.putLong("argument_id", exhibitorId);
                            bundle.putInt("argument_position", 0);
                            bundle.putLongArray("argument_idList", new long[]{exhibitorId});
                            mListener.onVenueListItemSelected(UriEnum.EXHIBITOR_DETAIL, bundle);
                        }
                    }

                });

                // The row is added only the first time; later calls passed the existing child to
                // the adapter as convertView.
                if (parent.getChildCount() == 0) {
                    parent.addView(view);
                }

            }
        }


    }

    /**
     * This method is overridden to provide initialization of Dialog
     */
    protected void initDialog() {

        // Resets the shared dialog to its default state: event line, icon and sponsor image
        // hidden, and focus on the title. Every bubble method except setStationBubbleMessage calls
        // this first.
        titleTextView = (TextView) dialog.findViewById(R.id.polyTitle);
        detailTextView = (TextView) dialog.findViewById(R.id.polyDetail);
        eventDetailTextView = (TextView) dialog.findViewById(R.id.eventText);
        iconImageView = (ImageView) dialog.findViewById(R.id.polyIcon);
        sponsorImageView = (ImageView) dialog.findViewById(R.id.polyImage);
        eventDetailTextView.setVisibility(View.GONE);
        iconImageView.setVisibility(View.GONE);
        sponsorImageView.setVisibility(View.GONE);

        detailTextView.setFocusable(false);
        detailTextView.setFocusableInTouchMode(false);
        titleTextView.requestFocus();
        titleTextView.setFocusable(true);
        titleTextView.setFocusableInTouchMode(true);


    }


    /**
     * This method is used to show exhibitor info in a popup
     *
     * @param exhibitors ArrayList of Exhibitors
     */
    protected void showBubbleMessageExhibitors(List<Exhibitor> exhibitors) {

        // A null or empty list clears the highlight and shows no dialog (else branch below).
        if (exhibitors != null && !exhibitors.isEmpty()) {
            mapDataHolder.matchFound = false;
            mapDataHolder.hightlightPolygon = true;

            initDialog();

            int size = exhibitors.size();

            final int SINGLE_EXHIBITOR = 1;
            final int MULTIPLE_EXHIBITOR = 2;

            int type = 0;

            String title = null;
            String detailText = null;
            String thumbnailUrl = null;
            long exhibitorId = -1;
            // One exhibitor gives SINGLE_EXHIBITOR; two or more give MULTIPLE_EXHIBITOR. type
            // records the choice for the click listener.
            switch (size > 1 ? MULTIPLE_EXHIBITOR : SINGLE_EXHIBITOR) {
                case SINGLE_EXHIBITOR:
                    type = SINGLE_EXHIBITOR;
                    Exhibitor exhibitor = exhibitors.get(0);
                    title = exhibitor.mShortName;
                    // The single case is the only one that sets a thumbnail, so the icon appears
                    // only for a lone exhibitor with a map image.
                    detailText = exhibitor.mAreaName + " , " + exhibitor.mPoiName;

                    thumbnailUrl = exhibitor.mMapImage;
                    exhibitorId = exhibitor.mId;
                    break;
                case MULTIPLE_EXHIBITOR:
                    type = MULTIPLE_EXHIBITOR;
                    int mainExhibitor = 0;
                    // An exhibitor with mBoothPrio 100 counts as a main exhibitor. Example:
                    // [A(50), B(100), C(50)]: A sets the plain "3 exhibitors" title, B replaces it
                    // with B's name plus 2 others, and C changes nothing. With two exhibitors at
                    // prio 100, the second one restores the plain title and ends the loop.
                    for (Exhibitor exh : exhibitors) {
                        if (exh.mBoothPrio == 100) {
                            mainExhibitor++;
                            title = getString(R.string.multiple_exhibitors_with_mainexhibitor).replace("$[0]",
                                    exh.mShortName).replace("$[1]", String.valueOf(exhibitors.size() - 1));
                            // The detail text uses the booth text from
                            // setBubbleInformationForBooths when it is available, and otherwise
                            // this exhibitor's area and POI names.
                            detailText = TextUtils.isEmpty(bubbleDetailText) ? exh.mAreaName + " , " + exh.mPoiName : bubbleDetailText;

                        } else if (mainExhibitor < 1) {

                            title = getString(R.string.multiple_exhibitors).replace("$[0]", String.valueOf(exhibitors.size()));
                            detailText = TextUtils.isEmpty(bubbleDetailText) ? exh.mAreaName + " , " + exh.mPoiName : bubbleDetailText;
                            continue;
                        }
                        // more than one main exhibitor: fall back to the plain multiple exhibitors title
                        if (mainExhibitor > 1) {
                            type = MULTIPLE_EXHIBITOR;
                            title = getString(R.string.multiple_exhibitors).replace("$[0]", String.valueOf(exhibitors.size()));
                            detailText = TextUtils.isEmpty(bubbleDetailText) ? exh.mAreaName + " , " + exh.mPoiName : bubbleDetailText;

                            break;
                        }
                    }
                    break;
            }

            titleTextView.setText(title);
            detailTextView.setText(detailText);
            if (!TextUtils.isEmpty(thumbnailUrl)) {
                ImageLoader.displayImage(thumbnailUrl, iconImageView, R.color.transparent, R.drawable.content_list_logo_background, mContext
                        .getString(R.string.logo_load_method));
                iconImageView.setVisibility(View.VISIBLE);
            } else {

                iconImageView.setVisibility(View.GONE);

            }
            dialog.show();
            // Copied into finals so the click listener can read them after this method returns.
            final int dialogType = type;
            final long selectedExhibitorId = exhibitorId;
            dialog.findViewById(R.id.mainLayout).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The current booth is saved into the arguments before leaving, so a recreated
                    // map opens in marker mode on it.
                    saveMapPositionToBundle();
                    switch (dialogType) {
                        // Several exhibitors open the list for the highlighted booth; one
                        // exhibitor opens its detail page.
                        case MULTIPLE_EXHIBITOR:
                            Bundle bundle = new Bundle();
                            bundle.putLong("booth_id", mapDataHolder.getPolygonID());
                            mListener.onVenueListItemSelected(UriEnum.EXHIBITOR_LIST, bundle);
                            dialog.cancel();
                            break;
                        case SINGLE_EXHIBITOR:

                            bundle = new Bundle();
                            bundle.putLong("argument_id", selectedExhibitorId);
                            bundle.putInt("argument_position", 0);
                            bundle.putLongArray("argument_idList", new long[]{selectedExhibitorId});
                            mListener.onVenueListItemSelected(UriEnum.EXHIBITOR_DETAIL, bundle);
                            dialog.cancel();
                            break;
                        default:
                            break;
                    }
                }
            });
            mapDataHolder.invalidateLayer();
        } else {
            mapDataHolder.matchFound = false;
            mapDataHolder.hightlightPolygon = false;
            mapDataHolder.invalidateLayer();
        }

    }

    /**
     * This method is used to show booth, hall or event info in a popup
     *
     * @param title   string: the title of this bubble
     * @param detail  string: the detail text of this bubble
     * @param dType   Dialog Type to differentiate between hall, exhibitor, booth and event
     * @param boothID long : according booth id
     * @param event   the event shown in this bubble, may be null
     * @param extra   optional list of event ids
     * @param sponsor the hall sponsor, may be null
     */
    public void setBubbleMessage(final String title, final String detail, final int dType, final long boothID, final Event event,
                                 final Object extra, final Exhibitor sponsor) {
        // Starts from initDialog's reset state; the hall branch then moves focus to the detail
        // text.
        initDialog();

        String titleString = title;
        String detailString = detail;
        Logs.i(TAG, "Booth Id : " + boothID + " / Title:*" + titleString + "* ");

        // A hall bubble replaces the detail with a zoom-in hint; its click centres on the hall
        // instead of opening a page.
        if (dType == MapConstants.DIALOG_TYPE_HALL) // ask the user to zoom in
        {
            detailTextView.requestFocus();
            titleTextView.setFocusable(false);
            titleTextView.setFocusableInTouchMode(false);
            detailTextView.setFocusable(true);
            detailTextView.setFocusableInTouchMode(true);

            detailString = getString(R.string.map_zoom_more);


        } else {
            titleTextView.requestFocus();
            detailTextView.setFocusable(false);
            detailTextView.setFocusableInTouchMode(false);
            titleTextView.setFocusable(true);
            titleTextView.setFocusableInTouchMode(true);
        }

        // A sponsor image is shown only when BannerManager finds a drawable for the sponsor's
        // legacy id, that is, a positive resource id. The detail text switches to the sponsor
        // claim whether or not an image was found.
        if (sponsor != null && sponsorImageView != null) {
            final int drawableId = BannerManager.getSponsorDrawableResId(mContext, sponsor.mLegacyid);
            if (drawableId > 0) {
                sponsorImageView.setImageResource(drawableId);
                sponsorImageView.setVisibility(View.VISIBLE);
                // Tapping the sponsor image opens the sponsor's exhibitor detail and closes the
                // bubble.
                sponsorImageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putLong("argument_id", sponsor.mId);
                        bundle.putInt("argument_position", 0);
                        bundle.putLongArray("argument_idList", new long[]{sponsor.mId});
                        mListener.onVenueListItemSelected(UriEnum.EXHIBITOR_DETAIL, bundle);
                        dialog.cancel();
                    }
                });
            }
            detailString = getString(R.string.sponsoring_hallsponsor_claim);
        }


        if (event != null) {
            eventDetailTextView.setText(event.mName);
            eventDetailTextView.setVisibility(View.GONE);
        } else {
            eventDetailTextView.setVisibility(View.GONE);
        }
        titleTextView.setText(titleString);
        detailTextView.setText(detailString);
        // A title that is empty or a single space shows no dialog and clears the highlight; the
        // listener is still attached below.
        if (!TextUtils.isEmpty(titleString) && !titleString.equals(" ")) {
            dialog.show();
            mapDataHolder.matchFound = false;
            mapDataHolder.hightlightPolygon = true;
        } else {
            mapDataHolder.matchFound = false;
            mapDataHolder.hightlightPolygon = false;

        }


        OnClickListener listener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The highlighted booth is saved into the arguments before any action, so
                // returning to the map restores it.
                saveMapPositionToBundle();
                switch (dType) {
                    case MapConstants.DIALOG_TYPE_HALL:

                        // A hall click centres on the hall's POI coordinate on the current floor
                        // at the hall zoom level; a hall missing from poiDataMap leaves the dialog
                        // open.
                        final PoiData poiData = VenueApp.poiDataMap.get(boothID);

                        if (poiData != null) {
                            Logs.i("Clicked:" + poiData.toString());

                            Point3F translatethisPoint = new Point3F();
                            translatethisPoint.setX(poiData.getCoordinate().x);
                            translatethisPoint.setY(poiData.getCoordinate().y);
                            translatethisPoint.setZ(mapDataHolder.getCurrentMapFloor());
                            requestToTranslateToPoint(translatethisPoint, mapDataHolder.mapSettings.zoomLevelHall);
                            dialog.dismiss();
                        }


                        break;
                    case MapConstants.DIALOG_TYPE_SINGLE_BOOTH:
                        Bundle bundle = new Bundle();
                        // boothID is passed as the exhibitor argument id for a single-booth click.
                        bundle.putLong("argument_id", boothID);
                        bundle.putInt("argument_position", 0);
                        bundle.putLongArray("argument_idList", new long[]{boothID});
                        mListener.onVenueListItemSelected(UriEnum.EXHIBITOR_DETAIL, bundle);
                        dialog.cancel();
                        break;
                    case MapConstants.DIALOG_TYPE_MULTI_BOOTH:
                        bundle = new Bundle();
                        bundle.putLong("booth_id", mapDataHolder.getPolygonID());
                        mListener.onVenueListItemSelected(UriEnum.EXHIBITOR_LIST, bundle);
                        dialog.cancel();
                        break;

                    case MapConstants.DIALOG_TYPE_SINGLE_EVENT:
                    case MapConstants.DIALOG_TYPE_MULTI_EVENT:
                        // The id list defaults to just this event; a long[] passed as extra
                        // replaces it as the list the detail screen pages through.
                        long[] eventIdList = new long[]{event.mID};
                        if (extra != null && extra instanceof long[]) {
                            eventIdList = (long[]) extra;
                        }
                        bundle = new Bundle();
                        bundle.putLong("argument_id", event.mID);
                        bundle.putInt("argument_position", 0);
                        bundle.putLongArray("argument_idList", eventIdList);
                        mListener.onVenueListItemSelected(UriEnum.EVENT_DETAIL, bundle);
                        dialog.cancel();
                        break;
                    default:
                        break;
                }
            }
        };

        // The same listener serves the dialog body and the event line.
        View mainlLayout = dialog.findViewById(R.id.mainLayout);
        mainlLayout.setOnClickListener(listener);
        eventDetailTextView.setOnClickListener(listener);


        mapDataHolder.invalidateLayer();
    }

    protected void saveMapPositionToBundle() {

        // Nothing is saved when the fragment has no arguments bundle.
        if (getArguments() == null) {
            return;
        }
        // Writes marker mode and the highlighted polygon's coordinates into the arguments, which
        // initializeMapSettings reads when the fragment is recreated. The polygon id must have an
        // entry in VenueApp.poiDataMap, because p is dereferenced.
        PoiData p = VenueApp.poiDataMap.get(mapDataHolder.getPolygonID());


        getArguments().putInt("MAP_MODE", MapConstants.MAP_MODE_MARKER);
        getArguments().putFloat("COORDINATE_X", p.getCoordinate().x);
        getArguments().putFloat("COORDINATE_Y", p.getCoordinate().y);
        // Z takes the floor currently shown, not a value from the POI.
        getArguments().putFloat("COORDINATE_Z", mapDataHolder.getCurrentMapFloor());
        getArguments().putLong("BOOTH_ID", mapDataHolder.getPolygonID());
    }

    /**
     * This method is used to move map surface up by one floor
     *
     * @param v View
     */
    public void onUpButtonClicked(View v) {

        int level = mapDataHolder.getCurrentMapFloor();

        // Floors run from 0 to totalFloors - 1. Example: with 3 floors, a press on floor 2 does
        // nothing.
        if (level < (MapController.totalFloors - 1)) {
            level++;
            mapDataHolder.setCurrentMapFloor(level);

            levelDetail.setText(MapService.getFloorString(getActivity(), level));
        }
    }


    /**
     * This method is used to move map surface down by one floor
     *
     * @param v View
     */
    public void onDownButtonClicked(View v) {

        int level = mapDataHolder.getCurrentMapFloor();

        // Floor 0 is the lowest; a press there does nothing.
        if (level > 0) {
            level--;
            mapDataHolder.setCurrentMapFloor(level);
            levelDetail.setText(MapService.getFloorString(getActivity(), level));
        }

    }


    public void onDemensionButtonClicked(View v) {
        // Toggles between the two dimension modes; any value other than THREE_D_MODE switches to
        // 3D.
        if (mapDataHolder.getCurrentMapDimension() == MapConstants.THREE_D_MODE) {
            mapDataHolder.setCurrentMapDimension(MapConstants.TWO_D_MODE);
            demensionButton.setText("2D");
        } else {

            mapDataHolder.setCurrentMapDimension(MapConstants.THREE_D_MODE);
            demensionButton.setText("3D");

        }
    }

    /**
     * This method is used to save variables before application goes into Background
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves view state into the bundle; onCreateView reads MAP_CURRENT_LEVEL back directly
        // after the views are built.
        if (outState != null && mapDataHolder != null) {
            outState.putInt("MAP_CURRENT_DIMESION", mapDataHolder.getCurrentMapDimension());
            outState.putInt("MAP_CURRENT_LEVEL", mapDataHolder.getCurrentMapFloor());
            outState.putInt("MAP_CURRENT_MODE", mapDataHolder.getCurrentMapMode());
            outState.putFloat("MAP_TRANSLATION_X", mapDataHolder.getTranslationX());
            outState.putFloat("MAP_TRANSLATION_Y", mapDataHolder.getTranslationY());
            outState.putFloat("MAP_SCALE", mapDataHolder.scaleFactor);

        } else {
            Logs.e(TAG, "onSaveState. Nothing saved! outState = " + outState + " / mapDataHolder=" + mapDataHolder);
        }
    }

    /**
     * This method is used to restore variables when application comes back to foreground
     *
     * @param savedInstanceState the previously saved state
     */
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Called from onCreateView before the views exist; a missing key reads as 0.
        if (savedInstanceState != null && mapDataHolder != null) {
            mapDataHolder.setCurrentMapDimension(savedInstanceState.getInt("MAP_CURRENT_DIMESION"));
            mapDataHolder.setCurrentMapFloor(savedInstanceState.getInt("MAP_CURRENT_LEVEL"));
            mapDataHolder.setCurrentMapMode(savedInstanceState.getInt("MAP_CURRENT_MODE"));

        } else {
            Logs.e(TAG, "onRestoreInstanceState. Nothing restored! savedInstanceState = " + savedInstanceState + " / mapDataHolder=" + mapDataHolder);
        }

    }

    public void onResume() {
        super.onResume();

        // Map startup happens only when the "map_availability" property is true; otherwise neither
        // the receiver nor the GL view is resumed.
        if (PropertyManager.getInstance().getBoolean("map_availability")) {
            updateMapStatusMessage(false, "");
            IntentFilter intentFilter = new IntentFilter("android.intent.action.MAP_ACTION");
            getActivity().registerReceiver(mapActionsBroadcastReceiver, intentFilter);
            if (mapDataHolder.mGLSurfaceView != null) {
                mapDataHolder.mGLSurfaceView.onResume();

                // A new InitializeMapTask is started on every resume, with this fragment as its
                // MapCallback.
                intializeMapTask = new InitializeMapTask(this);
                intializeMapTask.execute();

            }

        }

    }

    public void onPause() {
        super.onPause();
        Logs.d(TAG, "VectorMap3D Paused");
        // unregisterReceiver throws IllegalArgumentException when the receiver was not registered,
        // for example when map_availability was false in onResume; the catch logs it.
        try {
            getActivity().unregisterReceiver(mapActionsBroadcastReceiver);
            if (mapDataHolder.mGLSurfaceView != null)
                mapDataHolder.mGLSurfaceView.onPause();

        } catch (Exception e) {

            Logs.e("" + e);
        }

    }

    public void onDestroy() {
        super.onDestroy();
        Logs.d(TAG, "VectorMap3D View Destroyed");

        try {

            // The bus tracking service is stopped only in bus tracking mode; a
            // NullPointerException from a missing activity or intent is ignored.
            if (mapDataHolder.getCurrentMapMode() == MapConstants.MAP_MODE_BUSTRACKING) {
                try {
                    getActivity().stopService(busTrackingServiceIntent);
                } catch (NullPointerException e) {
                }
            }
            // Clears the holder's map state once the fragment is gone.
            mapDataHolder.resetMap();
        } catch (Exception e) {

            Logs.e("" + e);
        }
    }


    @Override
    protected void getPositionByMap(int mapMode) {
        // Ignores mapMode; it only enables the long-press picking flow and tells the user how to
        // use it.
        mapDataHolder.setSetPosition(true);
        Toast.makeText(getActivity(), R.string.setPositionToast, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onSetPosition(Point3F position) {
        // The position is stored app-wide as given; the holder receives pixel coordinates.
        VenueApp.userCurrentPosition = position;

        // X above 2000 is converted with createPixelCoordinate; smaller values are stored
        // unchanged. Example: X 2500 is converted, X 300 is kept.
        if (position.getX() > 2000f) {
            mapDataHolder.setUserSourcePosition(MapDataHelper.createPixelCoordinate(position));
        } else {
            mapDataHolder.setUserSourcePosition(position);
        }

        Logs.d("Position Given " + position.getX() + "  " + position.getY());
        Logs.d("Position Stored " + mapDataHolder.getUserSourcePosition().getX() + "  " + mapDataHolder.getUserSourcePosition().getY());

    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.setPositionButton) {
            Logs.d(TAG, "from");

            // This local dialog hides the bubble dialog field. Each option dismisses it before
            // calling the matching position method.
            final Dialog dialog = new Dialog(getActivity());
            dialog.setContentView(R.layout.choose_starting_point);
            dialog.setTitle(R.string.positionChooseSetterTitle);

            dialog.setCancelable(true);

            // Hides the platform title view, leaving only the custom layout.
            dialog.findViewById(android.R.id.title).setVisibility(View.GONE);
            dialog.show();

            dialog.findViewById(R.id.mapButton).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Logs.d(TAG, "MapButton clicked!");

                    dialog.dismiss();
                    getPositionByMap(MapConstants.MAP_MODE_SETPOSITION_CURRENT);

                }

            });

            dialog.findViewById(R.id.exibitorButton).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Logs.d(TAG, "Exhibitor clicked!");

                    dialog.dismiss();
                    getPositionByExhibitor();

                }

            });

            dialog.findViewById(R.id.gpsButton).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Logs.d(TAG, "gps clicked!");
                    dialog.dismiss();
                    getPositionByGPS();

                }

            });

            dialog.findViewById(R.id.qrButton).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Logs.d(TAG, "qr clicked!");
                    dialog.dismiss();
                    getPositionByQRCode();

                }

            });

            dialog.findViewById(R.id.wlanButton).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Logs.d(TAG, "wlan clicked!");
                    dialog.dismiss();
                    getPositionByWifi();

                }

            });

        } else if (v.getId() == R.id.showPositionButton) {

            // Flips the flag; handleShowPositionButton then turns it back off if no usable
            // position is stored.
            if (mapDataHolder.showPosition) {
                mapDataHolder.showPosition = false;
                handleShowPositionButton();
            } else {
                mapDataHolder.showPosition = true;
                handleShowPositionButton();

            }
        }

    }

    private void handleShowPositionButton() {
        Logs.d(TAG, "handleShowPositionButton called !" + mapDataHolder.getUserSourcePosition().getX() + " " + mapDataHolder.getUserSourcePosition().getY());
        // The active icon is shown only when the stored source position has non-zero x and y and
        // the flag is on. Example: x 0 forces the inactive icon and resets the flag even right
        // after the user enabled it.
        if (mapDataHolder.getUserSourcePosition().getX() != 0 && mapDataHolder.getUserSourcePosition().getY() != 0 && mapDataHolder.showPosition) {
            showPositionButton.setImageResource(R.drawable.content_map_icon_current_location);
        } else {
            mapDataHolder.showPosition = false;
            showPositionButton.setImageResource(R.drawable.content_map_icon_current_location_inactive);
        }

    }

    private void handleShowPositionButton(boolean action) {
        Logs.d(TAG, "handleShowPositionButton called !");
        // Sets the icon and flag directly, without the position check of the overload above.
        if (action) {
            showPositionButton.setImageResource(R.drawable.content_map_icon_current_location);
            mapDataHolder.showPosition = true;
        } else {
            showPositionButton.setImageResource(R.drawable.content_map_icon_current_location_inactive);
            mapDataHolder.showPosition = false;
        }
    }


    /**
     * This method  is used to get the context of the application
     *
     * @return Context
     */
    @Override
    public Context getContext() {
        // Returns the context field from the superclass; initializeGestureDetectors passes it to
        // the detectors.
        return mContext;
    }

    /**
     * This Methos is used to close the map surface.
     */
    @Override
    public void closeMap() {
        // MapCallback hook: clears the status line, shows the "coming soon" toast and finishes.
        updateMapStatusMessage(false, "");
        Toast.makeText(getActivity(), getActivity().getString(R.string.coming_soon), Toast.LENGTH_LONG).show();
        finish();

    }

    @Override
    public void updateMapStatusMessage(boolean showStatus, String statusMessage) {

        if (statusMessageTextView != null) {
            // Shows a message only when it is non-empty and not already part of the displayed
            // text. Example: with "Loading map" shown, "map" is ignored. showStatus false always
            // clears; true with an empty or repeated message changes nothing.
            if (showStatus && !"".equals(statusMessage) && statusMessage != null && !statusMessageTextView.getText().toString().contains(statusMessage)) {
                statusMessageTextView.setVisibility(View.VISIBLE);
                statusMessageTextView.setText(statusMessage);
            } else if (!showStatus) {
                statusMessageTextView.setVisibility(View.INVISIBLE);
                statusMessageTextView.setText("");
            }
        }

    }

    /**
     * This method is used to show bubble message depending on polygon id
     */
    protected void showBubbleMessage() {

        long polygonId = mapDataHolder.getPolygonID();
        // An id without a POI entry shows nothing.
        final PoiData poiData = VenueApp.poiDataMap.get(polygonId);
        if (poiData != null) {
            // The three hall feature types load area details; booths start the loader chain; event
            // polygons go to tryShowEvents. Other feature types show nothing.
            if (poiData.getFeatureType() == mapDataHolder.mapSettings.HALL_TOP_FEATURE_TYPE || poiData.getFeatureType() == mapDataHolder.mapSettings
                    .HALL_BOTTOM_FEATURE_TYPE || poiData.getFeatureType() == mapDataHolder.mapSettings.HALL_EXTRA_ONE_FEATURE_TYPE) {
                tryShowArea(polygonId);
            } else if (poiData.getFeatureType() == mapDataHolder.mapSettings.BOOTH_FEATURE_TYPE) {
                tryShowExhibitor(polygonId);

            } else if (poiData.getFeatureType() == mapDataHolder.mapSettings.EVENT_FEATURE_TYPE || poiData.getFeatureType() == mapDataHolder.mapSettings
                    .BOOTH_FEATURE_TYPE) {
                tryShowEvents(polygonId);
            }

        }
    }

    protected void tryShowArea(long polygonId) {
        // A new task is created for every request, with this fragment as its callback.
        getAreaTask = new RetrieveAreaTask(this);
        getAreaTask.execute(polygonId);
    }

    protected void tryShowExhibitor(long polygonId) {


        // Starts the chain LOADER_BOOTH_INFO, then setBubbleInformationForBooths, then
        // LOADER_EXHIBITOR, then setBubbleMessageExhitibor. restartLoader drops any earlier load
        // with the same id, so only the latest polygon is shown.
        Bundle args = new Bundle();
        args.putLong(KEY_GEOID, polygonId);

        getLoaderManager().restartLoader(LOADER_BOOTH_INFO, args, this);


    }

    protected void tryShowEvents(long polygonId) {
        // Event polygons are resolved through RetrieveExhibitiorTask, with this fragment as its
        // callback.
        getExhibitiorTask = new RetrieveExhibitiorTask(this);
        getExhibitiorTask.execute(polygonId);
    }

    // View related Listeners

    public class GestureListener extends android.view.GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Each double tap zooms in by half again; for example, scale 2.0 becomes 3.0.
            mapDataHolder.scaleFactor *= 1.5f;

            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {

            // Long presses do nothing unless a set-position flow is active.
            if (mapDataHolder.isSetPosition()) {
                final Point3F tempPoint = new Point3F();
                float touchedX = e.getX();
                float touchedY = e.getY();
                // Remembers the current display flag so each dialog button can restore it after
                // the temporary preview below.
                final boolean tempSetPosition = mapDataHolder.showPosition;
                // Converts the touch from view pixels to world units centred on zero. Example:
                // width 1000, worldX 200, x 750 gives 750/1000*200 - 100 = 50.
                tempPoint.setX(touchedX / mapDataHolder.mGLSurfaceView.getWidth() * mapDataHolder.getWorldX() - mapDataHolder.getWorldX() / 2);
                tempPoint.setY(touchedY / mapDataHolder.mGLSurfaceView.getHeight() * mapDataHolder.getWorldY() - mapDataHolder.getWorldY() / 2);

                // Y is negated because screen Y grows downward. The translation is subtracted to
                // undo panning; for example, x 50 with translationX -20 gives 70.
                tempPoint.set(tempPoint.getX() - mapDataHolder.getTranslationX(), -tempPoint.getY() - mapDataHolder.getTranslationY(), 0);

                tempPoint.setZ(mapDataHolder.getCurrentMapFloor());

                // Shows the picked point as the user position while the dialog asks for
                // confirmation.
                mapDataHolder.setUserSourcePosition(tempPoint);

                mapDataHolder.showPosition = true;

                mapDataHolder.invalidateLayer();
                // Setting Dialog Title
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getActivity().getString(R.string.app_title));
                builder.setMessage(R.string.setPositionAlertMessage);
                // On pressing OK button
                builder.setPositiveButton(R.string.setPositionOkButton, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        String message = getActivity().getString(R.string.setPosition_at);
                        message = message.replace("***", getActivity().getString(R.string.setPosition_by_MapClick));
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        // In current-position and vicinity modes the point goes to the listener as
                        // SET_POSITION and becomes the current position. In destination mode it
                        // becomes the destination. Otherwise it only updates the current position.
                        if ((mapDataHolder.getCurrentMapMode() == MapConstants.MAP_MODE_SETPOSITION_CURRENT) || (mapDataHolder.getCurrentMapMode() == MapConstants.MAP_MODE_VICINITY_SEARCH)) {
                            extras.putFloat("COORDINATE_X", tempPoint.getX());
                            extras.putFloat("COORDINATE_Y", tempPoint.getY());
                            extras.putFloat("COORDINATE_Z", tempPoint.getZ());
                            mListener.onVenueListItemSelected(UriEnum.SET_POSITION, extras);
                            VenueApp.userCurrentPosition = tempPoint;
                            mapDataHolder.setUserSourcePosition(tempPoint);
                        } else if (mapDataHolder.getCurrentMapMode() == MapConstants.MAP_MODE_SETPOSITION_DESTINATION) {
                            extras.putFloat("COORDINATE_X", tempPoint.getX());
                            extras.putFloat("COORDINATE_Y", tempPoint.getY());
                            extras.putFloat("COORDINATE_Z", tempPoint.getZ());
                            mListener.onVenueListItemSelected(UriEnum.SET_POSITION, extras);
                            VenueApp.userDestinationPosition = tempPoint;
                            mapDataHolder.setUserDestinationPoint(tempPoint);
                        } else {
                            VenueApp.userCurrentPosition = tempPoint;
                            mapDataHolder.setUserSourcePosition(tempPoint);
                        }

                        // Set-position stays enabled after confirming, so another long press can
                        // pick again.
                        mapDataHolder.setSetPosition(true);

                        mapDataHolder.showPosition = tempSetPosition;

                    }
                });
                // on pressing change button
                builder.setNeutralButton(R.string.setPositionChangeButton, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        mapDataHolder.setSetPosition(true);
                        Toast.makeText(getActivity(), R.string.setPositionToast, Toast.LENGTH_SHORT).show();

                        mapDataHolder.showPosition = tempSetPosition;
                    }
                });

                builder.setNegativeButton(R.string.setPositionCancelButton, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel ends the picking flow; later long presses are ignored.
                        mapDataHolder.setSetPosition(false);
                        mapDataHolder.showPosition = tempSetPosition;
                    }
                });

                // Showing Alert Message
                AlertDialog alertDialog = builder.create();
                // The alert has no title and sits at the bottom, leaving the map visible above it.
                alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                WindowManager.LayoutParams parameters = alertDialog.getWindow().getAttributes();
                parameters.gravity = Gravity.BOTTOM;
                alertDialog.getWindow().setAttributes(parameters);

                alertDialog.show();

            }
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {

            PointF touchedPoint = new PointF();
            float nearOutput[] = new float[4];

            float x = e.getX();
            float y = e.getY();
            // Unprojects the tap at depth 0 (near plane) and depth 1 (far plane) to get a ray
            // through the scene. Window Y is flipped with the viewport height, stored at index 3
            // of the view parameters.
            GLU.gluUnProject(x, mapDataHolder.getViewVectorParams()[3] - y, 0, mapDataHolder.getModelViewMatrix(), 0, mapDataHolder.getProjectMatrix(), 0,
                    mapDataHolder.getViewVectorParams(), 0, nearOutput, 0);
            Point3F near = new Point3F(nearOutput);

            float farOutput[] = new float[4];

            GLU.gluUnProject(x, mapDataHolder.getViewVectorParams()[3] - y, 1, mapDataHolder.getModelViewMatrix(), 0, mapDataHolder.getProjectMatrix(), 0,
                    mapDataHolder.getViewVectorParams(), 0, farOutput, 0);
            Point3F far = new Point3F(farOutput);

            final float minLevel = -63f;

            // intersect the ray between near and far point with the map plane
            final float level = minLevel;
            // The ray meets the plane z = -63 at this fraction along it. Example: near z 10, far z
            // -90 gives (-63-10)/(-90-10) = 0.73.
            float ratio = (level - near.getZ()) / (far.getZ() - near.getZ());

            touchedPoint.x = ratio * (far.getX() - near.getX()) + near.getX();
            touchedPoint.y = ratio * (far.getY() - near.getY()) + near.getY();

            Logs.i(TAG, "near : " + nearOutput[0] + " " + nearOutput[1] + " " + nearOutput[2]);
            Logs.i(TAG, "far : " + farOutput[0] + " " + farOutput[1] + " " + farOutput[2]);
            Logs.i(TAG, "touch : " + touchedPoint.x + " " + touchedPoint.y);

            // The hit point is stored with the current floor as Z and flagged as a polygon touch.
            mapDataHolder.setTouchedPoint(new Point3F(touchedPoint, mapDataHolder.getCurrentMapFloor()));
            mapDataHolder.touchedOnPolygon = true;

            return true;
        }

    }

    public class TapListener extends TapGestureDetector.SimpleOnTapGestureListener {
        @Override
        public boolean onTap(TapGestureDetector detector) {

            return true;
        }

    }

    public class MoveListener extends MoveGestureDetector.SimpleOnMoveGestureListener {

        /**
         * Pan limits are half the screen size in each direction, copied from MapController when
         * the listener is built.
         */
        private float maxRight = MapController.deviceScreenWidth / 2.0f;
        private float maxLeft = -(MapController.deviceScreenWidth / 2.0f);
        private float maxTop = MapController.deviceScreenHeight / 2.0f;
        private float maxBottom = -(MapController.deviceScreenHeight / 2.0f);


        @Override
        public boolean onMove(MoveGestureDetector detector) {
            PointF d = detector.getFocusDelta();
            float scale = mapDataHolder.scaleFactor;


            float y = mapDataHolder.getTranslationY();
            // The drag is divided by scale, so the map follows the finger at any zoom. Example: 30
            // pixels at scale 2 pans 15. Y is negated to match the map's upward axis.
            y += -d.y / scale;


            // Each axis is updated only while the new value stays strictly inside its limit;
            // otherwise that axis keeps its old value.
            if (y > maxBottom && y < maxTop) {
                mapDataHolder.setTranslationY(y);
            }


            float x = mapDataHolder.getTranslationX();
            x += d.x / scale;

            if (x > maxLeft && x < maxRight) {
                mapDataHolder.setTranslationX(x);
            }


            mapDataHolder.invalidateLayer();
            return true;
        }
    }

    public class RotateListener extends RotateGestureDetector.SimpleOnRotateGestureListener {
        @Override
        public boolean onRotate(RotateGestureDetector detector) {

            return true;
        }
    }

    public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        /**
         * Limits are copied from the settings when the listener is created and do not follow later
         * settings changes.
         */
        float minScale = mapDataHolder.mapSettings.minScale;
        float maxScale = mapDataHolder.mapSettings.maxScale;


        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scale = mapDataHolder.scaleFactor;
            scale *= detector.getScaleFactor();


            // Clamps the new scale into [minScale, maxScale]. Example: scale 2.0 times 1.5 with
            // max 2.5 gives 2.5.
            scale = Math.max(minScale, Math.min(scale, maxScale));
            mapDataHolder.scaleFactor = scale;

            mapDataHolder.invalidateLayer();
            return true;
        }
    }

    /**
     * This inner calss is used to as a BroadcaseReceiver to receive map related updates
     */
    protected class MapActionsBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // One intent may carry several keys; each key found posts its own handler message.
            Bundle extra = intent.getExtras();
            if (extra.containsKey("POLYGON_CLICKED")) {
                Message msg = mHandler.obtainMessage(WHAT_BUBBLE_MESSAGE, extra);
                mHandler.sendMessage(msg);
            }

            if (extra.containsKey("CREATE_MAP_TEXTURES")) {

                mHandler.sendEmptyMessage(WHAT_MAP_RENDERING_INIT);
            }

            if (extra.containsKey("REQUEST_INVALIDATE")) {
                mHandler.sendEmptyMessage(WHAT_MAP_INVALIDATE);
            }

            if (extra.containsKey("STATUS_MESSAGE")) {
                String message = extra.getString("STATUS_MESSAGE");
                // The status text travels as the message object and is cast back to String in
                // mHandler.
                Message msg = mHandler.obtainMessage(WHAT_MAP_STATUS_MESSAGE, message);
                mHandler.sendMessage(msg);
            }
        }
    }


    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
        CursorLoader loader = null;
        // Without args, or without a KEY_GEOID, no loader is created and null is returned.
        if (args != null) {
            final long geoid = args.getLong(KEY_GEOID, -1);
            if (geoid != -1) {
                switch (loaderId) {
                    case LOADER_EXHIBITOR:
                        // Exhibitors for a booth are queried by appending the built path with the
                        // booth id to the exhibitor content URI.
                        Uri queryAreaUri = Uri.withAppendedPath(ExhibitorContentProvider.getCONTENT_URI(), VenueContentProvider.buildUrl(ExhibitorContentProvider
                                .URI_EXHIBITORS_BY_BOOTH_ID_NEW, String.valueOf(geoid)));
                        loader = new CursorLoader(mContext, queryAreaUri, null, null, null, null);

                        break;

                    case LOADER_BOOTH_INFO:
                        // Booth details for a polygon id, the first step of the chain started by
                        // tryShowExhibitor.
                        Uri queryBoothUri = Uri.withAppendedPath(ExhibitorContentProvider.getCONTENT_URI(), VenueContentProvider.buildUrl(ExhibitorContentProvider
                                .URI_BOOTH_BY_BOOTH_ID, String.valueOf(geoid)));
                        loader = new CursorLoader(mContext, queryBoothUri, null, null, null, null);

                        break;

                    default:
                        break;
                }
            }
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor result) {

        // Routes each finished cursor to its handler by loader id; the booth info result starts
        // the exhibitor query.
        switch (loader.getId()) {

            case LOADER_AREA:
                setBubbleMessageArea(result);
                break;
            case LOADER_EXHIBITOR:

                setBubbleMessageExhitibor(result);
                break;

            case LOADER_TALK:
                setBubbleMessageTalk(result);
                break;

            case LOADER_BOOTH_INFO:
                setBubbleInformationForBooths(result);
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Nothing is released when a loader resets.
        if (dialog != null) {
        }
    }

    protected void setBubbleInformationForBooths(Cursor cursor) {
        Booth booth = new Booth();
        // Only the first row is read; a null or empty cursor stops the chain, so no bubble
        // appears.
        if (cursor != null && cursor.moveToFirst()) {
            booth.setValuesFromCursor(cursor);
            bubbleDetailText = booth.mAreaName + " , " + booth.mName;

            Bundle args = new Bundle();
            // The exhibitor query uses the booth's own id from the cursor, not the polygon id that
            // started the chain.
            args.putLong(KEY_GEOID, booth.mID);
            getLoaderManager().restartLoader(LOADER_EXHIBITOR, args, this);

        }

    }

}
