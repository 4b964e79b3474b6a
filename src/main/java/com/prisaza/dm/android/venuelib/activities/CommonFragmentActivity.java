/*
 * Keeps the venue content checked for updates while the activity is in the foreground, and routes
 * venue and filter actions from its fragments. onResume registers the reminder and update
 * receivers and binds UpdateService, and onPause undoes all three. When the service connects, a
 * Handler schedules UpdateCheckRunnable, which asks the binder for an update and then reposts
 * itself one interval later. The time of the last check is kept in this activity's private
 * preferences, so the first check after a resume only waits for whatever is left of the interval.
 * Filter results come back through onActivityResult and go to the latest fragment.
 */
package com.prisaza.dm.android.venuelib.activities;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.prisaza.dm.android.common.preferences.PropertyManager;
import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.application.VenueApp;
import com.prisaza.dm.android.venuelib.components.OnFilterSortChangedListener;
import com.prisaza.dm.android.venuelib.fragments.BaseContentFragment;
import com.prisaza.dm.android.venuelib.fragments.OnFilterButtonClickListener;
import com.prisaza.dm.android.venuelib.fragments.OnVenueListItemSelectedListener;
import com.prisaza.dm.android.venuelib.fragments.SimpleVenueListItemSelectedListener;
import com.prisaza.dm.android.venuelib.reminder.ReminderNotificationReceiver;
import com.prisaza.dm.android.venuelib.update.UpdateNotificationReceiver;
import com.prisaza.dm.android.venuelib.update.UpdateService;

import java.util.Date;

/**
 * CommonFragmentActivity - ensures frequent updates and controls the reminder notifications
 * as fragment activity.
 *
 */
public class CommonFragmentActivity extends BaseFragmentActivity
		implements OnVenueListItemSelectedListener, OnFilterButtonClickListener {

    public static final String ITEM_NAME = "item_name";
	public static final int REQUEST_CODE_FILTER = 1234;
	public static final int REQUEST_CODE_USER_POSITION = 1235;
	/**
	 * Listen for the notifications to be show if a reminder occurs.
	 */
	protected ReminderNotificationReceiver reminderNotificationReceiver = new ReminderNotificationReceiver(this);

	protected OnVenueListItemSelectedListener venueListItemSelectedListener;

	private final BroadcastReceiver mUpdateNotificationReceiver = new UpdateNotificationReceiver(this);

	/**
	 * Flag to be checked in onPause, if update listeners must
	 * be removed or not.
	 */
	private boolean mUpdateReceiversRegistered = false;

	/**
	 * Preference key for the time of the last update request, in milliseconds since the epoch.
	 * getPreferences keeps it in a file private to this activity class.
	 */
	private static final String LAST_UPDATE_EPOCH = "last_update_in_epoch";

	/**
	 * Created when the activity is constructed, so its callbacks run on the main thread's looper.
	 * It is shared by the connection callbacks, the runnable and onPause.
	 */
	private Handler handler = new Handler();


	/**
	 * Starts at 600000 ms (10 minutes), but onCreate replaces it with the configured value.
	 */
	private long updateSearchIntervallInMilliSec = 600000;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The factory method is overridable, so subclasses can supply their own item-selection
		// handling.
		venueListItemSelectedListener = onCreateVenueListItemSelectedListener();

		// The property is in seconds, so a value of 600 becomes 600000 ms.
		updateSearchIntervallInMilliSec =  PropertyManager.getInstance().getLong("update_search_interval_in_sec")*1000;
	}



	private ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) {
			mServiceBinder = (UpdateService.UpdateServiceBinder) binder;
			// Clears any pending check first, so a reconnect does not leave two self-reposting
			// chains running.
			handler.removeCallbacksAndMessages(null);
			UpdateCheckRunnable runnable = new UpdateCheckRunnable();

			long time = new Date().getTime();
			// When no time has been stored yet, it defaults to now, so the elapsed time is 0 and
			// the first check waits a full interval.
			long lastUpdate = getPreferences(Context.MODE_PRIVATE).getLong(LAST_UPDATE_EPOCH, time);
			long timeSinceLastUpdateInMilliSec = new Date().getTime() - lastUpdate;

			// Example with a 600000 ms interval: 700000 ms elapsed means a check after 6000 ms,
			// while 200000 ms elapsed means a check after 400000 ms. An elapsed time exactly equal
			// to the interval gives a delay of 0.
			if(timeSinceLastUpdateInMilliSec > updateSearchIntervallInMilliSec){
				handler.postDelayed(runnable, 6000);
			}else{
				handler.postDelayed(runnable, updateSearchIntervallInMilliSec - timeSinceLastUpdateInMilliSec);
			}

		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// Stops scheduled checks, because the runnable depends on a live binder.
			handler.removeCallbacksAndMessages(null);
			mServiceBinder = null;
		}

	};

	public  final class UpdateCheckRunnable implements Runnable {

        @Override
		public void run() {
			// The chain reposts only from inside this branch. While the service reports
			// isUpdating, the runnable does nothing, and checks stop until the next service
			// connection schedules a new one.
			if(null != mServiceBinder && !mServiceBinder.isUpdating()){
				mServiceBinder.updateNeeded();

				SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				long time = new Date().getTime();
				// Records the request time, so a later onServiceConnected can compute the
				// remaining wait.
				editor.putLong(LAST_UPDATE_EPOCH, time );
				editor.commit();

				handler.postDelayed(this, updateSearchIntervallInMilliSec);
			}
		}
	};



	@Override
	protected void onPause() {
		try {
			// Throws IllegalArgumentException when the connection is not bound, and that case is
			// ignored.
			unbindService(mServiceConnection);
		} catch (IllegalArgumentException e) {
			// no one care, that we want to unbind the service if it is already unbinded.
		}
		// Drops pending checks so no update is requested while the activity is paused.
		handler.removeCallbacksAndMessages(null);
		mServiceBinder = null;

		if(mUpdateReceiversRegistered) {
			try {
				unregisterReceiver(mUpdateNotificationReceiver);
			}catch(IllegalArgumentException e){
				// no one care, that we want to disconnect the receiver if it is already disconnected.
			}finally{
				mUpdateReceiversRegistered = false;
			}
		}
		// Not guarded by a flag, because onResume registers this receiver every time.
		unregisterReceiver(reminderNotificationReceiver);
		super.onPause();
	}

	/**
	 * Set in onServiceConnected, then cleared on disconnect and in onPause. UpdateCheckRunnable
	 * checks it for null before use.
	 */
	private  UpdateService.UpdateServiceBinder mServiceBinder;

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter reminderFilter = new IntentFilter();
		reminderFilter.addAction("android.intent.action.REMINDER_NOTIFICATION");
		registerReceiver(reminderNotificationReceiver, reminderFilter);

		IntentFilter updateFilter = new IntentFilter();
		updateFilter.addAction("com.prisaza.dm.venue.android.UPDATE_PROGRESS_INTENT");
		updateFilter.addAction("com.prisaza.dm.venue.android.UPDATE_NEEDED_INTENT");
		updateFilter.addAction("com.prisaza.dm.venue.android.UPDATE_SERVICE_IO_ERROR;");
		registerReceiver(mUpdateNotificationReceiver, updateFilter);
		// Lets onPause know that the update receiver needs unregistering.
		mUpdateReceiversRegistered = true;

		Intent serviceIntent = new Intent(this, UpdateService.class);
		// BIND_AUTO_CREATE starts the service if it is not running. The update checks are
		// scheduled later, in onServiceConnected.
		bindService(serviceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
	}


	/**
	 * @deprecated <p/> Use {@link #onVenueListItemSelected(Enum, android.os.Bundle)} to conform with the Java Code Conventions.
	 */
	@Deprecated
	public void onVenueListItemSelected(Uri uri, Bundle bundle){
		// Null-checked because a subclass may return null from
		// onCreateVenueListItemSelectedListener.
		if(venueListItemSelectedListener != null){
			venueListItemSelectedListener.onVenueListItemSelected(uri, bundle);
		}
	}


	/* (non-Javadoc)
	 * @see com.prisaza.dm.android.venuelib.fragments.OnVenueListItemSelectedListener#onVenueListItemSelected(java.lang.Enum, android.os.Bundle)
	 */
	public void onVenueListItemSelected(Enum uriEnum, Bundle bundle){
		if(venueListItemSelectedListener != null){
			venueListItemSelectedListener.onVenueListItemSelected(uriEnum, bundle);
		}
	}

	/**
	 * Returns a custom OnVenueListItemSelectedListener
	 */
	protected OnVenueListItemSelectedListener onCreateVenueListItemSelectedListener(){
		return new SimpleVenueListItemSelectedListener(this);
	}

	/**
	 * @deprecated <p/>
	 * Please use onFilterButtonClick(Bundle extras) instead.
	 */
	@Deprecated
	public void onFilterButtonClick(int type, Bundle extras){
		onFilterButtonClick(extras);
	}


	@Override
	public void onFilterButtonClick(Bundle extras){
		// Resolves the filter screen through VenueApp by the filter activity's simple class name,
		// copies the given extras onto it and starts it with REQUEST_CODE_FILTER.
		Intent intent = VenueApp.getTarget(this, FilterFragmentActivity.class.getSimpleName());
		intent.putExtras(extras);
		startActivityForResultFragment(intent, REQUEST_CODE_FILTER);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if(requestCode == REQUEST_CODE_FILTER){
			//user canceled the filter or sort dialog, leave it to the default handling
			if(data == null){
				super.onActivityResult(requestCode, resultCode, data);
				return;
			}

			// Only the most recent content fragment receives the new filter and sort extras.
			BaseContentFragment bf = getLastestFragment();
			if(bf instanceof OnFilterSortChangedListener){
				((OnFilterSortChangedListener) bf).onFilterSortChanged(data.getExtras());
			}else{
				Logs.w(this,(bf.getClass().getSimpleName()+" seems not to be interested in the filter results... (No OnFilterSortChangedListener found)"));
			}
		}else{
			super.onActivityResult(requestCode, resultCode, data);	
		}



	}
}
