/*
 * Lets a concrete fragment get the user's position from one of five sources (map screen, GPS,
 * Wi‑Fi, QR scan, exhibitor list) and passes accepted points to the subclass through
 * onSetPosition. GPS and Wi‑Fi start LocationBasedService and show a cancellable progress dialog.
 * Their answer comes back as a GOT_POSITION broadcast, which counts only while
 * requestForLBSService is true. QR results arrive through onActivityResult, and other updates
 * arrive through onPositionChanged; each path drops points that isPointInvalid rejects. The
 * receiver is registered in onResume and unregistered in onPause, so broadcasts sent while paused
 * are not handled here.
 */
package com.prisaza.dm.android.venuelib.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.Toast;

import com.prisaza.dm.android.common.io.NetworkService;
import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.activities.CommonFragmentActivity;
import com.prisaza.dm.android.venuelib.activities.QRActivity;
import com.prisaza.dm.android.venuelib.components.OnPositionChangedListener;
import com.prisaza.dm.android.venuelib.map.MapConstants;
import com.prisaza.dm.android.venuelib.map.model.Point3F;
import com.prisaza.dm.android.venuelib.map.utilities.MapDataHelper;
import com.prisaza.dm.android.venuelib.utilities.LocationBasedService;
import com.prisaza.dm.android.venuelib.utilities.UriEnum;

public abstract class AbstractChoosePositionFragment extends BaseContentFragment implements OnPositionChangedListener {

    /**
     * Most recent progress dialog; each create call replaces it, and any received broadcast
     * cancels it.
     */
    private ProgressDialog cancelDialog;
    /**
     * Intent of the last started service, kept so the dialog's cancel button can stop that same
     * service.
     */
    private Intent locationBasedServiceIntent;
    /**
     * Set when the user agrees to open the location settings; the next onResume uses it once to
     * re-run the GPS check.
     */
    private boolean requestForLBSSetting = false;
    /**
     * True from the start of a GPS or Wi‑Fi request until a valid point arrives or the user
     * cancels; broadcasts outside that window set no position.
     */
    private boolean requestForLBSService = false;

    GotPositionBroadcastReceiver gotPositionBroadcastReceiver = new GotPositionBroadcastReceiver();


    public class GotPositionBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle extras = intent.getExtras();

            // Null extras or no pending request skip the position step, but the dialog below is
            // still dismissed.
            if (extras != null && requestForLBSService) {

                // The service sends world coordinates as doubles; the position is a map point.
                Point3F point = new Point3F(MapDataHelper.createPixelCoordinate(extras.getDouble("COORDINATE_X"), extras.getDouble("COORDINATE_Y")), (float) extras.getDouble("COORDINATE_Z"));

                // On an invalid point the flag stays true, so a later broadcast can still set the
                // position.
                if (isPointInvalid(point)) {
                    Toast.makeText(context, R.string.location_not_found, Toast.LENGTH_SHORT).show();
                } else {
                    onSetPosition(point);
                    Toast.makeText(context, R.string.setPosition_is_set, Toast.LENGTH_SHORT).show();
                    requestForLBSService = false;
                }
            }
            // Kill cancelDialog
            getActivity().runOnUiThread(new Runnable() {

                public void run() {
                    // Null when no progress dialog has been created yet, for example on a
                    // broadcast before any GPS or Wi‑Fi request.
                    if (cancelDialog != null) {
                        cancelDialog.cancel();
                    }
                }
            });
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before the check so a later resume does not prompt again.
        if (requestForLBSSetting) {
            requestForLBSSetting = false;
            checkGPSSetting();
        }

        IntentFilter intentFilter = new IntentFilter("android.intent.action.GOT_POSITION");
        // Registered on every resume, paired with the unregister in onPause.
        mContext.registerReceiver(gotPositionBroadcastReceiver, intentFilter);
    }


    @Override
    public void onPause() {
        super.onPause();
        mContext.unregisterReceiver(gotPositionBroadcastReceiver);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The request code used by getPositionByQRCode. Any other code goes to the
        // superclass.
        switch (requestCode) {
            case CommonFragmentActivity.REQUEST_CODE_USER_POSITION:

                // A cancelled scan or a result without data leaves the position unchanged.
                if (resultCode == Activity.RESULT_OK && data != null) {

                    Bundle extras = data.getExtras();

                    if (extras != null) {

                        // Reads float extras, unlike the broadcast path, which reads doubles and
                        // converts x and y to pixel coordinates.
                        Point3F point = extractPointFromBundle(extras);

                        // Invalid points are dropped silently here, with no toast.
                        if (!isPointInvalid(point)) {
                            onSetPosition(point);
                        }
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }


    @Override
    public void onPositionChanged(Point3F position) {

        Logs.v(this, "PositionChanged: " + position.toString());

        // Uses the same rejection rule as the other paths, so placeholder points from the listener
        // never reach the subclass.
        if (!isPointInvalid(position)
                ) {
            onSetPosition(position);
        }
    }


    /**
     * Subclass hook; the paths in this class call it only with points that isPointInvalid
     * accepted.
     */
    protected abstract void onSetPosition(Point3F point);


    /**
     * Sets no position itself; asks the hosting listener to open the map section with the given
     * MAP_MODE and the map menu title.
     */
    protected void getPositionByMap(int mapMode) {
        Bundle b = new Bundle();
        b.putInt("MAP_MODE", mapMode);
        b.putString("activityTitle", this.getString(R.string.mainmenu_map_sectionitem));
        mListener.onVenueListItemSelected(UriEnum.MAP, b);
    }


    /**
     * Checks the network first; the GPS provider check and the service start happen in
     * checkGPSSetting.
     */
    protected void getPositionByGPS() {
        if (NetworkService.isNetworkAvailable(mContext)) {
            checkGPSSetting();
        } else {
            Toast.makeText(mContext, mContext.getString(R.string.checkConnection), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * The flag is set before the service starts, so a Wi‑Fi answer is accepted by the receiver.
     */
    protected void getPositionByWifi() {
        if (NetworkService.isNetworkAvailable(mContext)) {
            requestForLBSService = true;
            locationBasedServiceIntent = new Intent(mContext, LocationBasedService.class);
            locationBasedServiceIntent.putExtra("serviceType", "serviceTypeWIFI");
            mContext.startService(locationBasedServiceIntent);

            createCancelProgressDialogWIFI();

        } else {
            Toast.makeText(mContext, R.string.checkConnection, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * The QR screen is asked to search for a location; its result returns under
     * REQUEST_CODE_USER_POSITION.
     */
    protected void getPositionByQRCode() {
        Intent intent = getBaseFragmentActivity().getTarget(QRActivity.class.getSimpleName()).putExtra("searchType",
            "searchTypeLocation");
        startActivityForResult(intent, CommonFragmentActivity.REQUEST_CODE_USER_POSITION);
    }


    /**
     * Opens the exhibitor list in its booth-positioning mode through the hosting listener.
     */
    protected void getPositionByExhibitor() {
        Bundle b = new Bundle();
        b.putString("the_mode_to_start_this_list", "mode_for_positioning_at_an_exhibitor_booth");
        mListener.onVenueListItemSelected(UriEnum.EXHIBITOR_LIST, b);
    }


    /**
     * && binds tighter than ||. Examples: (0,0) is invalid; (DEFAULT_INVALID_COORDINATE,
     * DEFAULT_INVALID_COORDINATE) is invalid; (Float.MAX_VALUE, 5) is invalid; (0,5) is valid. The
     * z value is never checked.
     */
    protected boolean isPointInvalid(Point3F point) {
        return point.getX() == 0f && point.getY() == 0f ||
            point.getX() == MapConstants.DEFAULT_INVALID_COORDINATE && point.getY() == MapConstants.DEFAULT_INVALID_COORDINATE ||
            point.getX() == Float.MAX_VALUE ||
            point.getY() == Float.MAX_VALUE;
    }


    /**
     * Null extras give the origin, which isPointInvalid rejects. Missing keys read as 0f, so a
     * bundle without both coordinates is also rejected.
     */
    private Point3F extractPointFromBundle(Bundle extras) {

        Point3F point3F;

        if (extras == null) {
            point3F = new Point3F(0f, 0f, 0f);
        } else {
            float x = extras.getFloat("COORDINATE_X");
            float y = extras.getFloat("COORDINATE_Y");
            float z = extras.getFloat("COORDINATE_Z");

            point3F = new Point3F(x, y, z);
        }

        return point3F;
    }


    /**
     * If the GPS provider is off, the settings prompt is shown. Otherwise the service starts in
     * GPS mode and the progress dialog opens.
     */
    private void checkGPSSetting() {
        LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled;

        gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);


        if (!gps_enabled) {
            createGpsDisabledAlert();
        } else {
            locationBasedServiceIntent = new Intent(mContext, LocationBasedService.class);
            locationBasedServiceIntent.putExtra("serviceType", "serviceTypeGPS");
            mContext.startService(locationBasedServiceIntent);
            requestForLBSService = true;
            createCancelProgressDialog();
        }
    }


    /**
     * Same as the Wi‑Fi dialog except for its title. Cancel stops the service and clears the
     * pending flag, so a late broadcast only closes the dialog.
     */
    private void createCancelProgressDialog() {

        cancelDialog = new ProgressDialog(getActivity());
        cancelDialog.setTitle(R.string.setPosition_by_GPS);
        String message = getString(R.string.gpsPositioningProgressBarMessage);
        String buttonText = getString(R.string.gpsPositioningProgressBarButton);

        cancelDialog.setMessage(message);

        cancelDialog.setButton(DialogInterface.BUTTON_NEUTRAL, buttonText,
            new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {

                    mContext.stopService(locationBasedServiceIntent);
                    requestForLBSService = false;
                }
            });

        cancelDialog.show();


    }


    /**
     * Wi‑Fi variant of the progress dialog; it shares the GPS message and button text.
     */
    private void createCancelProgressDialogWIFI() {

        cancelDialog = new ProgressDialog(getActivity());
        cancelDialog.setTitle(R.string.setPosition_by_WIFI);
        String message = getString(R.string.gpsPositioningProgressBarMessage);
        String but = getString(R.string.gpsPositioningProgressBarButton);

        cancelDialog.setMessage(message);

        cancelDialog.setButton(DialogInterface.BUTTON_NEUTRAL, but,
            new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    mContext.stopService(locationBasedServiceIntent);
                    requestForLBSService = false;
                }
            });

        cancelDialog.show();

    }


    /**
     * Cannot be dismissed by back or outside taps. Yes marks the settings request and opens
     * location settings; No only closes the dialog.
     */
    private void createGpsDisabledAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String message = getString(R.string.gpsSettingMessage);

        builder.setMessage(message)
            .setCancelable(false)
            .setPositiveButton(R.string.gpsSettingYesButton,
                new DialogInterface.OnClickListener() {

                    public void onClick(
                        @SuppressWarnings("unused") final DialogInterface dialog,
                        @SuppressWarnings("unused") final int id) {

                        requestForLBSSetting = true;

                        showGpsOptions();
                    }
                });
        builder.setNegativeButton(R.string.gpsSettingNoButton,
            new DialogInterface.OnClickListener() {

                public void onClick(final DialogInterface dialog,
                                    @SuppressWarnings("unused") final int id) {
                    dialog.cancel();
                }
            });

        builder.show();
    }


    /**
     * Opens the system location-source settings; returning from it resumes this fragment, where
     * onResume retries the GPS check.
     */
    private void showGpsOptions() {

        Intent gpsOptionsIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(gpsOptionsIntent);
    }

}
