/*
 * Runs a camera scanner screen that turns a scanned code into a stored map position. Each resume
 * opens the camera through CameraManager: at once if the preview surface still exists, or from
 * surfaceCreated once it does. A CaptureActivityHandler is built around the open camera. Decoded
 * results arrive in handleDecodeInternally, which shows the result panel, takes the id after
 * "facility?qrid=" and starts RetrieveExhibitorByDirectLink. That task queries the POI on a
 * background thread, then on the UI thread fills the shared coordinate, itemID and title and
 * reveals the buttons. The set-position button returns that coordinate to the caller, and onPause
 * stops the handler and closes the camera.
 */
package com.prisaza.dm.android.venuelib.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.prisaza.dm.android.common.activities.CommonQRActivity;
import com.prisaza.dm.android.common.database.ISQLiteDatabase;
import com.prisaza.dm.android.common.qrreader.BeepManager;
import com.prisaza.dm.android.common.qrreader.CaptureActivityHandler;
import com.prisaza.dm.android.common.qrreader.FinishListener;
import com.prisaza.dm.android.common.qrreader.InactivityTimer;
import com.prisaza.dm.android.common.qrreader.ViewfinderView;
import com.prisaza.dm.android.common.qrreader.camera.CameraManager;
import com.prisaza.dm.android.common.util.FormatHelper;
import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.application.VenueApp;
import com.prisaza.dm.android.venuelib.database.adapters.ContentAdapter;
import com.prisaza.dm.android.venuelib.database.queries.PoiDataQueries;
import com.prisaza.dm.android.venuelib.map.model.Point3F;
import com.prisaza.dm.android.venuelib.map.utilities.MapDataHelper;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

/**
 * This activity opens the camera for scanning. It draws a viewfinder to help
 * the user place the barcode correctly and then overlays the results when a
 * scan is successful.
 * 
 */
public final class QRActivity extends CommonQRActivity implements SurfaceHolder.Callback {
    private static final String TAG = QRActivity.class.getSimpleName();
    /**
     * Filled with four metadata types by the static block below; the capacity of 5 only sizes the
     * set initially.
     */
    private static final Set<ResultMetadataType> DISPLAYABLE_METADATA_TYPES = new HashSet<ResultMetadataType>(5);
    public static final String SEARCH_TYPE = "searchType";
    public static final String SEARCH_TYPE_EXHIBITOR = "searchTypeExhibitor";
    public static final String SEARCH_TYPE_LOCATION = "searchTypeLocation";
    private TextView hallTextView;
    private TextView standView;
    private TextView itemNameTextView;
    private Button exhibitorButton;
    private Button setPositionButton;
    /**
     * Either the SEARCH_TYPE extra of the launching intent or SEARCH_TYPE_LOCATION by default.
     * handleButtons tests it with contains, so any value containing "searchTypeLocation" counts as
     * location mode.
     */
    private String searchMethod;
    
    /**
     * Written by the lookup task from the last row it reads (pixel x, pixel y, floor as z) and
     * read by the set-position button. It starts as a plain new Point3F(), and the button refuses
     * it unless x and y are both nonzero.
     */
    private Point3F coordinate = new Point3F();
    
    static {
        DISPLAYABLE_METADATA_TYPES.add(ResultMetadataType.ISSUE_NUMBER);
        DISPLAYABLE_METADATA_TYPES.add(ResultMetadataType.SUGGESTED_PRICE);
        DISPLAYABLE_METADATA_TYPES.add(ResultMetadataType.ERROR_CORRECTION_LEVEL);
        DISPLAYABLE_METADATA_TYPES.add(ResultMetadataType.POSSIBLE_COUNTRY);
    }

    private enum Source {
        NATIVE_APP_INTENT, PRODUCT_SEARCH_LINK, ZXING_LINK, NONE
    }

    private Source source;
    /**
     * True between surfaceCreated and surfaceDestroyed. onResume uses it to choose between opening
     * the camera at once and waiting for the surface callback.
     */
    private boolean hasSurface;
    private boolean copyToClipboard;
    private String characterSet;
    private Vector<BarcodeFormat> decodeFormats;
    private View resultView;
    private TextView statusView;
    /**
     * geo_id of the last row read by the lookup task.
     */
    private long itemID;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        Window window = getWindow();
        // Keeps the display awake while the user aims the camera.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.capture);

        Bundle bundle = getIntent().getExtras();

        // Missing extras and extras without SEARCH_TYPE both fall back to location mode.
        if (bundle != null) {
            if (bundle.containsKey(SEARCH_TYPE)) {
                searchMethod = bundle.getString(SEARCH_TYPE);
            } else {
                searchMethod = SEARCH_TYPE_LOCATION;
            }
        } else {
            searchMethod = SEARCH_TYPE_LOCATION;
        }

        Logs.d(TAG, "Search mode :" + searchMethod);
        // Must run before initCamera, which calls CameraManager.get() from onResume or
        // surfaceCreated.
        CameraManager.init(getApplication());

        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        resultView = findViewById(R.id.result_view);
        statusView = (TextView) findViewById(R.id.status_view);
        exhibitorButton = (Button) findViewById(R.id.exhibitorDetailButton);
        setPositionButton = (Button) findViewById(R.id.setPositionButton);
        // Starts with no decode handler and no surface; initCamera creates the handler after the
        // first openDriver call.
        handler = null;
        lastResult = null;
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
        beepManager = new BeepManager(this);

        // Both buttons stay hidden until handleButtons runs after a successful lookup, and
        // resetStatusView hides them again.
        exhibitorButton.setVisibility(View.INVISIBLE);
        setPositionButton.setVisibility(View.INVISIBLE);

        exhibitorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemID != 0) {
                }
            }
        });

        setPositionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logs.i(TAG,
                        " Coords " + coordinate.getX() + " " + coordinate.getY() + " "
                                + coordinate.getZ());
                // Change user position
                if (coordinate.getX() != 0.0F && coordinate.getY() != 0.0F) {
                    // Publishes the same Point3F instance, not a copy, as the app-wide user
                    // position. It is then returned to the caller as three float extras with
                    // RESULT_OK.
                    VenueApp.userCurrentPosition = coordinate;

                    // Creates an intent in order to give back the value query
                    Intent data = new Intent();
                    // Creates a bundle containing the value
                    Bundle bundle = new Bundle();
                    bundle.putFloat("COORDINATE_X",coordinate.getX());
                    bundle.putFloat("COORDINATE_Y",coordinate.getY());
                    bundle.putFloat("COORDINATE_Z",coordinate.getZ());
                    data.putExtras(bundle);
                    // Indicate that everything was fine (last parameter is the bundle)
                    setResult(RESULT_OK, data);
                    finish();
                } else
                    Toast.makeText(QRActivity.this, getString(R.string.no_info), Toast.LENGTH_LONG)
                            .show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Puts the UI back into scanning state on every return to the foreground, hiding any
        // earlier result.
        resetStatusView();

        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            // The activity was paused but not stopped, so the surface still exists. Therefore
            // surfaceCreated() won't be called, so init the camera here.
            initCamera(surfaceHolder);
        } else {
            // Install the callback and wait for surfaceCreated() to init the camera.
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        // Clears the scan context on every resume; decodeFormats and characterSet are what
        // initCamera passes to a newly created CaptureActivityHandler.
        source = Source.NONE;
        decodeFormats = null;
        characterSet = null;

        beepManager.updatePrefs();

        inactivityTimer.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // With a stored lastResult and a NONE or ZXING_LINK source, back asks any running handler
        // to restart the preview and then finishes the activity. With no stored result, back falls
        // through to the default behaviour.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (source == Source.NATIVE_APP_INTENT) {
                setResult(RESULT_CANCELED);
                finish();
            } else if ((source == Source.NONE || source == Source.ZXING_LINK) && lastResult != null) {
                resetStatusView();
                if (handler != null) {
                    handler.sendEmptyMessage(R.id.restart_preview);
                }
                finish();
            } else {
                result = super.onKeyDown(keyCode, event);
            }
        } else if (keyCode == KeyEvent.KEYCODE_FOCUS || keyCode == KeyEvent.KEYCODE_CAMERA) {
            // Handle these events so they don't launch the Camera app
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The guard keeps a repeated surfaceCreated from opening the driver a second time.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so the next onResume registers the callback and waits for a new surface instead
        // of opening the camera on a destroyed one.
        hasSurface = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    protected void handleDecodeInternally(Result rawResult, Bitmap barcode) {
        // Swaps the scanning UI for the result panel before the lookup starts.
        statusView.setVisibility(View.GONE);
        viewfinderView.setVisibility(View.GONE);
        resultView.setVisibility(View.VISIBLE);

        // Initiate views and TextViews
        hallTextView = (TextView) findViewById(R.id.format_text_view);
        standView = (TextView) findViewById(R.id.type_text_view);
        itemNameTextView = (TextView) findViewById(R.id.contents_text_view);

        CharSequence displayContents = rawResult.getText();

        // Get a reference to the ImageView
        ImageView barcodeImageView = (ImageView) findViewById(R.id.barcode_image_view);

        // Without a captured bitmap the app icon is shown in its place.
        if (barcode == null) {
            barcodeImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                    R.drawable.appicon));
        } else {
            barcodeImageView.setImageBitmap(barcode);
        }

        String directLink = displayContents.toString();

        // Extract the id following "facility?qrid=" and look it up
        if (directLink.contains("facility?qrid=")) {
            int start = directLink.lastIndexOf("facility?qrid=");
            int end = directLink.length();
            directLink = directLink.substring(start + 14, end);
            new RetrieveExhibitorByDirectLink().execute(new String[] { directLink });
            Logs.i(TAG, directLink);
        } else {
            // Text without the marker starts no lookup, so the buttons stay hidden.
            handleTextView(getString(R.string.invalide_qr_code), "", "");
        }

        // Copies the full scanned text, not the extracted id.
        if (copyToClipboard) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            clipboard.setText(displayContents);
        }
    }

    /**
     * Initiating TextViews and Button for specified contents after retrieving them from DB
     * @param title String title on top TextView with highest text size
     * @param hall String hall TextView
     * @param stand String stand TextView
     */
    private void handleTextView(String title, String hall, String stand) {
        hallTextView.setText(hall);
        standView.setText(stand);
        itemNameTextView.setText(title);

        // The size shrinks by 1sp for every 4 title characters (integer division) from 32sp, with
        // a floor of 22sp. A 20-character title gives 32-5=27sp, while a 60-character title gives
        // 32-15=17, which is raised to 22sp.
        int limit = 22; // lower limit
        int max = 32; // max. size for title
        int subtract = title.length() / 4; // kinda like slope
        max = Math.max(limit, max - subtract); // if max - subtract < limit max = limit, else max - substract

        itemNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, max);
    }

    /**
     * Initializes camera from SurfaceHolder and displays corresponding error message if necessary
     * @param surfaceHolder
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            // openDriver runs on every call, but a handler is created only when none exists;
            // onPause clears it, so each resume builds a new one.
            CameraManager.get().openDriver(surfaceHolder);
            if (handler == null) {
                handler = new CaptureActivityHandler(this, decodeFormats, characterSet);
            }
        } catch (IOException ioe) {
            // I/O and runtime failures both end in the same dialog.
            Logs.e(TAG, " " + ioe.toString());
            displayFrameworkBugMessageAndExit();
        } catch (RuntimeException e) {
            Logs.e(TAG, "Unexpected error initializating camera" + e.toString());
            displayFrameworkBugMessageAndExit();
        }
    }

    /**
     * Notifies user for camera problem with AlertDialog and closes activity
     */
    private void displayFrameworkBugMessageAndExit() {
        // camera error
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_title));
        builder.setMessage(getString(R.string.msg_camera_framework_bug));
        // Pressing OK and cancelling the dialog use the same listener type, so both ways out are
        // handled alike.
        builder.setPositiveButton(R.string.ok, new FinishListener(this));
        builder.setOnCancelListener(new FinishListener(this));
        builder.show();
    }

    /**
     * Reset TextViews, Buttons and saved Results to initial status
     */
    private void resetStatusView() {
        resultView.setVisibility(View.GONE);
        statusView.setText(R.string.msg_default_status);
        statusView.setVisibility(View.VISIBLE);
        viewfinderView.setVisibility(View.VISIBLE);
        exhibitorButton.setVisibility(View.INVISIBLE);
        setPositionButton.setVisibility(View.INVISIBLE);
        // With lastResult cleared, the back key takes the default path until a new result is
        // stored.
        lastResult = null;
    }

    private void handleButtons() {
        // Both modes show the set-position button; only the non-location mode also shows the
        // exhibitor button.
        if (searchMethod.contains(SEARCH_TYPE_LOCATION)) {
            setPositionButton.setVisibility(View.VISIBLE);
            exhibitorButton.setVisibility(View.INVISIBLE);
        } else {
            setPositionButton.setVisibility(View.VISIBLE);
            exhibitorButton.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Stops handler and closes Camera
     */
    @Override
    protected void onPause() {
        super.onPause();
        // The handler is stopped before the camera driver closes, and set to null so initCamera
        // builds a new one on the next resume.
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        inactivityTimer.onPause();
        CameraManager.get().closeDriver();
    }

    /**
     * shutdown inactivity timer
     */
    @Override
    protected void onDestroy() {
        // The inactivity timer is shut down before the superclass teardown runs.
        inactivityTimer.shutdown();
        super.onDestroy();
    }

    /**
     * Customized AsyncTask to retrieve exhibitor data based on a direct link from a QR Code. After retrieving data, Buttons get
     * activated.
     * 
     */
    public class RetrieveExhibitorByDirectLink extends AsyncTask<String, Cursor, Cursor> {
        @Override
        protected Cursor doInBackground(String... arguments) {
            Cursor exhibitor = null;
            // exhibitor stays null when the query throws SQLException, and onPostExecute shows
            // that as exhibitor_not_found.
            try {
                ISQLiteDatabase db = ContentAdapter.getDB();
                exhibitor = PoiDataQueries.getPoiByDirectLink(db, arguments[0]);
            } catch (SQLException sqle) {
                Logs.e(this.getClass().getName(), sqle + "");
            }
            return exhibitor;
        }

        @Override
        protected void onPostExecute(Cursor result) {
            if (result == null) {
                handleTextView(getString(R.string.exhibitor_not_found), "", "");
            } else {
                // Each row overwrites title, itemID and coordinate, so with several matches the
                // last row wins. Its x and y are converted to pixel coordinates and its floor
                // becomes z.
                if (result.moveToFirst()) {
                    String title;
                    PointF coord;
                    int floor;
                    do {
                        title = FormatHelper.handleLineBreakAndNull(result.getString(result
                                .getColumnIndex("label")));
                        // set itemID for further use
                        itemID = result.getLong(result.getColumnIndex("geo_id"));
                        
                        coord = MapDataHelper.createPixelCoordinate(result.getDouble(result.getColumnIndex("x")), result.getDouble(result.getColumnIndex("y")));
                        floor = result.getInt(result.getColumnIndex("floor"));
                        coordinate.set(coord.x, coord.y, floor);
                    } while (result.moveToNext());

                    Logs.i(TAG, "title :" + title + " " + floor + " " + coord.x + " " + coord.y);

                    handleTextView(title, "", "");
                    // Buttons appear only when at least one row was read.
                    handleButtons();
                } else {
                    // none was found -> maybe wrong exhibitor code
                    handleTextView(getString(R.string.information_not_found), "", "");
                }
                // The cursor is closed on both the found and the empty path; a null cursor never
                // reaches this line.
                result.close();
            }

        }
    }
}
