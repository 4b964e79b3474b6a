/*
 * Scans QR codes with the camera and looks up the exhibitor that a scanned direct link names.
 * Start-up binds views and helpers, and onResume opens the camera either at once or when the
 * preview surface appears. The base class then delivers decodes to handleDecodeInternally. That
 * method pulls the link code out of the text and runs a database query on a background task. The
 * task fills in the result views and the shared coordinate field. The set-position button returns
 * that coordinate to the caller as the activity result.
 */
package com.prisaza.dm.venue.android.emo.activities;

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
import com.prisaza.dm.android.venuelib.database.queries.ExhibitorQueries;
import com.prisaza.dm.android.venuelib.map.model.Point3F;
import com.prisaza.dm.android.venuelib.map.utilities.MapDataHelper;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

public final class QRActivity extends CommonQRActivity implements SurfaceHolder.Callback {

  /**
   * Intent extra key that chooses the mode; the two values below are the accepted modes.
   */
  public static final String SEARCH_TYPE = "searchType";
  public static final String SEARCH_TYPE_LOCATION = "searchTypeLocation";
  public static final String SEARCH_TYPE_EXHIBITOR = "searchTypeExhibitor";

  private static final String TAG = QRActivity.class.getSimpleName();

  private static final Set<ResultMetadataType> DISPLAYABLE_METADATA_TYPES =
      new HashSet<ResultMetadataType>(5);

  private String searchMethod;
  /**
   * Tracks whether the preview surface exists, so the camera is opened only once a surface is
   * there to draw on.
   */
  private boolean hasSurface;
  private Source source;
  private Vector<BarcodeFormat> decodeFormats;
  private String characterSet;
  private boolean copyToClipboard;

  private View resultView;
  private TextView statusView;
  private TextView hallTextView;
  private TextView standView;
  private TextView itemNameTextView;
  private Button exhibitorButton;
  private Button setPositionButton;
  /**
   * Row id and map position of the last exhibitor found, written by the lookup task and read by
   * the button handlers.
   */
  private long itemID;
  private Point3F coordinate = new Point3F();

  static {
    DISPLAYABLE_METADATA_TYPES.add(ResultMetadataType.ISSUE_NUMBER);
    DISPLAYABLE_METADATA_TYPES.add(ResultMetadataType.SUGGESTED_PRICE);
    DISPLAYABLE_METADATA_TYPES.add(ResultMetadataType.ERROR_CORRECTION_LEVEL);
    DISPLAYABLE_METADATA_TYPES.add(ResultMetadataType.POSSIBLE_COUNTRY);
  }




   @Override
  public void onCreate(Bundle icicle) {
    super.onCreate(icicle);

    Window window = getWindow();
    // Keeps the screen on while the camera is aiming.
    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    setContentView(R.layout.capture);

    Bundle bundle = getIntent().getExtras();
    // With no extras or no SEARCH_TYPE key, the mode falls back to location search.
    if(bundle != null){
      if(bundle.containsKey(SEARCH_TYPE)){
        searchMethod = bundle.getString(SEARCH_TYPE);
      }
      else{
        searchMethod = SEARCH_TYPE_LOCATION;
      }
    }
    else{
      searchMethod = SEARCH_TYPE_LOCATION;
    }

    Logs.d(TAG, "Search mode :" + searchMethod);

    CameraManager.init(getApplication());
    viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
    resultView = findViewById(R.id.result_view);

    statusView = (TextView) findViewById(R.id.status_view);

    exhibitorButton=(Button)findViewById(R.id.exhibitorDetailButton);
    setPositionButton=(Button)findViewById(R.id.setPositionButton);

    
    
    handler = null;
    lastResult = null;
    hasSurface = false;
    inactivityTimer = new InactivityTimer(this);
    beepManager = new BeepManager(this);

    // Both buttons stay hidden until a lookup succeeds; handleButtons shows them.
    exhibitorButton.setVisibility(View.INVISIBLE);
    setPositionButton.setVisibility(View.INVISIBLE);

    exhibitorButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if(itemID != 0){
        }
      }
    });

    setPositionButton.setOnClickListener(new View.OnClickListener(){

      @Override
      public void onClick(View v) {
        Logs.i(TAG, " Coords " + coordinate.getX() + " " + coordinate.getY() + " " + coordinate.getZ());

        // A zero x or y is treated as no position found: the user gets a toast and the activity
        // stays open.
        if(coordinate.getX() !=0 && coordinate.getY()!=0){
          // The position is stored globally and also returned in the result bundle as
          // COORDINATE_X, COORDINATE_Y and COORDINATE_Z.
          VenueApp.userCurrentPosition = coordinate;
          Intent data = new Intent();
          Bundle bundle = new Bundle();
          bundle.putFloat("COORDINATE_X", coordinate.getX());
          bundle.putFloat("COORDINATE_Y", coordinate.getY());
          bundle.putFloat("COORDINATE_Z", coordinate.getZ());
          data.putExtras(bundle);
          setResult(RESULT_OK, data);

          finish();
        }
        else{
          Toast.makeText(QRActivity.this, getString(R.string.no_info), Toast.LENGTH_LONG).show();
        }
      }
    });
  }

  @Override
  protected void onResume() {
    super.onResume();

    resetStatusView();

    SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
    SurfaceHolder surfaceHolder = surfaceView.getHolder();
    // When resuming with a live surface the camera opens now; otherwise surfaceCreated opens it
    // once the surface is ready.
    if (hasSurface) {
      initCamera(surfaceHolder);
    } else {
      surfaceHolder.addCallback(this);
      surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    // Decode settings are reset on each resume, so the handler built in initCamera uses no preset
    // formats or character set.
    source = Source.NONE;
    decodeFormats = null;
    characterSet = null;

    beepManager.updatePrefs();
    inactivityTimer.onResume();
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Stopping the handler and closing the camera driver frees the camera while paused; handler is
    // nulled so initCamera builds a fresh one on resume.
    if (handler != null) {
      handler.quitSynchronously();
      handler = null;
    }
    inactivityTimer.onPause();
    CameraManager.get().closeDriver();
  }

  @Override
  protected void onDestroy() {
    inactivityTimer.shutdown();
    super.onDestroy();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      // Opened by another app's intent: report cancel to it and close.
      if (source == Source.NATIVE_APP_INTENT) {
        setResult(RESULT_CANCELED);
        finish();
        return true;
      } else if ((source == Source.NONE || source == Source.ZXING_LINK) && lastResult != null) {
        resetStatusView();
        if (handler != null) {
          handler.sendEmptyMessage(R.id.restart_preview);
        }
        finish();
        return true;
      }
    } else if (keyCode == KeyEvent.KEYCODE_FOCUS || keyCode == KeyEvent.KEYCODE_CAMERA) {
      // Handle these events so they don't launch the Camera app
      return true;
    }
    // Any other case, including back with no result, gets the default key handling.
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    // The guard stops a second surfaceCreated from opening the camera twice.
    if (!hasSurface) {
      hasSurface = true;
      initCamera(holder);
    }
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    hasSurface = false;
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

  }

  /**
   * A valid barcode has been found, so give an indication of success and show the results.
   *
   * @param rawResult The contents of the barcode.
   * @param barcode   A greyscale bitmap of the camera data which was decoded.
   */
  @Override
  protected void handleDecodeInternally(Result rawResult, Bitmap barcode) {
    // Swaps the viewfinder for the result panel before the lookup fills it in.
    statusView.setVisibility(View.GONE);
    viewfinderView.setVisibility(View.GONE);
    resultView.setVisibility(View.VISIBLE);

      // The result text views are first bound here, so handleTextView works only after a decode
      // has run.
      hallTextView = (TextView) findViewById(R.id.format_text_view);
      standView = (TextView) findViewById(R.id.type_text_view);
      itemNameTextView = (TextView) findViewById(R.id.contents_text_view);

      CharSequence displayContents = rawResult.getText();

      ImageView barcodeImageView = (ImageView) findViewById(R.id.barcode_image_view);
      if (barcode == null) {
        barcodeImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                R.drawable.appicon));
      } else {
        barcodeImageView.setImageBitmap(barcode);
      }

    String directLink = displayContents.toString();
Logs.i(TAG,directLink);
      // Only texts holding one of the two direct-link markers are looked up; anything else is
      // reported as an invalid code.
      if(directLink.contains("show?directLink") || directLink.contains("show?dl")){
        // The code is everything after the last "=", so "…/show?dl=ABC12" gives "ABC12"; a link
        // with no "=" gives lastIndexOf -1 and the whole text.
        int start = directLink.lastIndexOf("=");
        int end = directLink.length();
        directLink = directLink.substring(start + 1 ,
                end);

        RetrieveExhibitorByDirectLink retrieve = new RetrieveExhibitorByDirectLink();
        // The database query runs off the UI thread; results come back in onPostExecute.
        retrieve.execute(directLink);

        Logs.i(TAG, directLink);
      }
      else{
        handleTextView(getString(R.string.invalide_qr_code), "", "");
      }

      if (copyToClipboard) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        clipboard.setText(displayContents);
      }
  }

  private void initCamera(SurfaceHolder surfaceHolder) {
    try {
      CameraManager.get().openDriver(surfaceHolder);
      // An existing handler is kept, so a second call with a surface only reopens the driver.
      if (handler == null) {
        handler = new CaptureActivityHandler(this, decodeFormats, characterSet);
      }
    } catch (IOException ioe) {
      Logs.e(TAG, " " + ioe.toString());
      // Any failure opening the camera shows a dialog whose OK or cancel finishes the activity
      // through FinishListener.
      displayFrameworkBugMessageAndExit();
    } catch (RuntimeException e) {
      Logs.e(TAG, "Unexpected error initializating camera" + e.toString());
      displayFrameworkBugMessageAndExit();
    }
  }

  private void displayFrameworkBugMessageAndExit() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(getString(R.string.app_title));
    builder.setMessage(getString(R.string.msg_camera_framework_bug));
    builder.setPositiveButton(R.string.ok, new FinishListener(this));
    builder.setOnCancelListener(new FinishListener(this));
    builder.show();
  }

  private void resetStatusView() {
    resultView.setVisibility(View.GONE);
    statusView.setText(R.string.msg_default_status);
    statusView.setVisibility(View.VISIBLE);
    viewfinderView.setVisibility(View.VISIBLE);
    exhibitorButton.setVisibility(View.INVISIBLE);
    setPositionButton.setVisibility(View.INVISIBLE);
    // Clearing lastResult makes back close the activity through super instead of the
    // result-clearing branch in onKeyDown.
    lastResult = null;
  }

  private enum Source {
    NATIVE_APP_INTENT,
    PRODUCT_SEARCH_LINK,
    ZXING_LINK,
    NONE
  }

  
  /**
   * Looks up an exhibitor by its direct-link code: the query runs in doInBackground and the views
   * are updated in onPostExecute on the UI thread.
   */
  public class RetrieveExhibitorByDirectLink extends AsyncTask<String, Cursor, Cursor>{

    @Override
    protected Cursor doInBackground(String... arguments) {

      //this runs in a background thread.
      Cursor c=null;
      try{

        ISQLiteDatabase db = ContentAdapter.getDB();
        c =ExhibitorQueries.getExhibitorByDirectLink(db,arguments[0]);
      }catch(SQLException sqle){
        // An SQL error leaves the cursor null, which onPostExecute reports as exhibitor not found.
        Logs.e(getClass().getName(),""+sqle);
      }

      return c;
    }


    @Override
    protected void onPostExecute(Cursor cursor) {

      // Three outcomes: null cursor means the query failed, an empty cursor means no match,
      // otherwise the rows are shown.
      if(cursor==null){
        handleTextView(getString(R.string.exhibitor_not_found), "", "");
      }
      else if(cursor.moveToFirst()){
        String title;
        PointF pixelCoord;
        int floor;
        // Each row overwrites itemID and coordinate, so after the loop they hold the last row's
        // values.
        do{
          // get all needed info of the exhibitor
          title = FormatHelper.handleLineBreakAndNull(cursor.getString(cursor.getColumnIndex("name")));

          itemID = cursor.getLong(cursor.getColumnIndex("_id"));
          pixelCoord = MapDataHelper.createPixelCoordinate(cursor.getDouble(cursor.getColumnIndex("x")),
                  cursor.getDouble(cursor.getColumnIndex("y")));
          floor = cursor.getInt(cursor.getColumnIndex("floor"));

          // The floor becomes the z part of the coordinate; x and y are map pixel positions made
          // from the stored values.
          coordinate.set(pixelCoord.x, pixelCoord.y, floor);
        }
        while(cursor.moveToNext());

        Logs.i(TAG, "title :" + title + " " + floor + " " + pixelCoord.x + " " + pixelCoord.y);
        // Moving back to the last row keeps the area and stand names from the same row as the
        // title and coordinate.
        cursor.moveToLast();
        handleTextView(title, cursor.getString(cursor.getColumnIndex("area_name")), cursor.getString(cursor.getColumnIndex("poi_name")));
        handleButtons();
      }
      else{
        handleTextView(getString(R.string.information_not_found), "", "");
      }
      // The cursor is closed here after use, whatever branch ran.
      if (cursor != null) {
        cursor.close();
      }
    }
  }
  
  private void handleButtons(){
    // Location mode shows only the set-position button; any other mode also shows the exhibitor
    // button.
    if (searchMethod.contains(SEARCH_TYPE_LOCATION)){
      setPositionButton.setVisibility(View.VISIBLE);
      exhibitorButton.setVisibility(View.INVISIBLE);
    }
    else{
      setPositionButton.setVisibility(View.VISIBLE);
      exhibitorButton.setVisibility(View.VISIBLE);
    }
  }

   private void handleTextView(String title, String hall, String stand){
     hallTextView.setText(hall);
     standView.setText(stand);
     itemNameTextView.setText(title);

     // caculate text size, smaller for longer titles
     int letterLengthOnLine = title.length()/4;
     int textSize = Math.max(22, 32-letterLengthOnLine);
     itemNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
   }
}
