/*
 * Drives the update screen by binding to UpdateService while visible and listening for its
 * progress, update-needed and I/O error broadcasts. Each event becomes a value of the private
 * UpdateStatus enum, plus a matching progress bar, status text and button label. The single update
 * button acts according to that state: in INITIAL_STATUS it asks the bound service for a check, in
 * UPDATE_NEEDED it starts the service, and while cancelable it offers to cancel. Binding and
 * receiver registration happen in onResume and are undone in onPause, so broadcasts are handled
 * only between those two calls.
 */
package com.prisaza.dm.android.venuelib.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prisaza.dm.android.common.io.FileService;
import com.prisaza.dm.android.common.preferences.PropertyManager;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.application.VenueApp;
import com.prisaza.dm.android.venuelib.update.UpdateService;

/**
 * The Class UpdateActivity.
 */
public class UpdateActivity extends BaseAnimatedFragmentActivity {
	
	/** The Constant INITIAL_UPDATE. */
	public static final String INITIAL_UPDATE = "full_update";
	
	/** The m receivers registered. */
	private boolean mReceiversRegistered = false;

	/** The m handler. */
	private final Handler mHandler = new Handler();

	/** The m update button. */
	private Button updateButton;

	/** The update status text view. */
	private TextView updateStatusTextView;

	/** The m progress. */
	private ProgressBar mProgress;

	/** The m service binder. */
	private UpdateService.UpdateServiceBinder mServiceBinder;

	/** The m service connection. */
	private ServiceConnection mServiceConnection;

	/** The update status. */
	private UpdateStatus updateStatus;
	
	/** The download size. */
	private long downloadSize = 0;
	
	/**
	 * Set when the activity is launched with the INITIAL_UPDATE extra and never cleared. While it
	 * is set, later binds keep requesting a check, and Back sends the task to the background
	 * instead of returning.
	 */
	private boolean initialUpdate;

	/**
	 * The Enum UpdateStatus.
	 */
	private enum UpdateStatus {

		/** The initial status. */
		INITIAL_STATUS,

		/** The update needed. */
		UPDATE_NEEDED,

		/** The updating. */
		UPDATING,

		/** The updating cancelable. */
		UPDATING_CANCELABLE,

		/** The updated. */
		UPDATED

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update);
		updateButton = (Button) findViewById(R.id.updateActionButton);
		updateStatusTextView = (TextView) findViewById(R.id.updateStatus);
		mProgress = (ProgressBar) findViewById(R.id.updateProgressBar);
	}

	@Override
	protected void onResume() {
		super.onResume();
		final Intent updateIntent = new Intent(this, UpdateService.class);
		// BIND_AUTO_CREATE creates the service if it is not running; the connection callback then
		// rebuilds the screen from the service's current state.
		bindService(updateIntent, getServiceConnection(), Context.BIND_AUTO_CREATE);
		final IntentFilter intentToReceiveFilter = new IntentFilter();
		intentToReceiveFilter.addAction("com.prisaza.dm.venue.android.UPDATE_PROGRESS_INTENT");
		intentToReceiveFilter.addAction("com.prisaza.dm.venue.android.UPDATE_NEEDED_INTENT");
		intentToReceiveFilter.addAction("com.prisaza.dm.venue.android.UPDATE_SERVICE_IO_ERROR;");
		// The receiver runs on mHandler, created with this activity on the main thread, so its
		// callbacks may touch views directly.
		registerReceiver(mIntentReceiver, intentToReceiveFilter, null, mHandler);
		mReceiversRegistered = true;
		// The button stays disabled until the service connection or a broadcast picks a state that
		// enables it.
		updateButton.setEnabled(false);
	}

	/**
	 * Gets the service connection.
	 * 
	 * @return the service connection
	 */
	private ServiceConnection getServiceConnection() {
		// No connection is retained across a configuration change (see
		// onRetainCustomNonConfigurationInstance), so each instance binds with a connection whose
		// callbacks write into its own fields and views.
		if (getLastCustomNonConfigurationInstance() == null) {
			mServiceConnection = new ServiceConnection() {

				public void onServiceConnected(final ComponentName className, final IBinder binder) {
					mServiceBinder = (UpdateService.UpdateServiceBinder) binder;
					// A running update takes precedence over the initial-update request, so
					// reopening the screen mid-update shows that update's progress.
					if (mServiceBinder.isUpdating()) {
						handleUpdating(mServiceBinder.getCurrentUpdateMessage(),
								mServiceBinder.getCurrentUpdateProgress(), mServiceBinder.getProgressText());
					} else {
						if (getIntent().getBooleanExtra(INITIAL_UPDATE, false) || initialUpdate){
							initialUpdate = true;
							// Skips the initial screen and requests the check at once; the button
							// stays disabled from onResume until a handler sets a state.
							mServiceBinder.updateNeeded();
						}
						else
							handleInitialStatus();
					}
				}

				public void onServiceDisconnected(final ComponentName className) {
				}
			};

		} else {
			mServiceConnection = (ServiceConnection) getLastCustomNonConfigurationInstance();
		}
		return mServiceConnection;
	}

	@Override
	protected void onPause() {
		try {
			// unbindService throws IllegalArgumentException when the connection is not bound; that
			// case is ignored so pausing cannot crash.
			unbindService(mServiceConnection);
		} catch (final IllegalArgumentException e) {
		}
		// The flag prevents unregisterReceiver from being called on a receiver that is not
		// registered, which would throw.
		if (mReceiversRegistered) {
			unregisterReceiver(mIntentReceiver);
			mReceiversRegistered = false;
		}
		super.onPause();
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// The old connection's callbacks would update the destroyed activity, so none is retained.
		return null;
	}

	/**
	 * Handles a click on the update button.
	 *
	 * @param view the view
	 */
	public void onClickUpdate(final View view) {
		// Clicks before the service has connected are ignored.
		if (mServiceBinder != null) {
			if (updateStatus == UpdateStatus.UPDATING_CANCELABLE) {
				showAlertBoxToCancel();
			} else {
				if (updateStatus == UpdateStatus.INITIAL_STATUS) {
					mServiceBinder.updateNeeded();
				} else if (updateStatus == UpdateStatus.UPDATE_NEEDED) {
					// The screen switches to the progress view, at 0 with empty progress text,
					// before the service is started.
					handleUpdating(getString(R.string.update_please_wait), 0, "");
					startService(new Intent(this, UpdateService.class));
				} else {
					// Any other state, including null before any handler has run, shows the
					// up-to-date view and clears the stored update_needed flag.
					handleUpdateNotNeeded();
				}
			}
		}
	}

	/**
	 * Handle initial status.
	 */
	private void handleInitialStatus() {
		mProgress.setVisibility(View.INVISIBLE);
		// Shows the stored last_updated value, or the "never" string as the default when none is
		// stored.
		updateStatusTextView.setText(getString(R.string.update_last_update) + " "
				+ PropertyManager.getInstance().getString("last_updated", getString(R.string.update_never)));
		setUpdateButtonStatus(true, getString(R.string.update_check_date));
		updateStatus = UpdateStatus.INITIAL_STATUS;
	}

	/**
	 * Handle update needed.
	 */
	private void handleUpdateNeeded() {
		mProgress.setVisibility(View.INVISIBLE);
		String buttonText = getString(R.string.update_install_now);
		// The size is appended only when the last UPDATE_NEEDED broadcast carried a positive
		// download_size; a size of 0 leaves just the install label.
		if (downloadSize > 0) {
			buttonText += " (" + FileService.getFormattedFileSize(downloadSize) + ")";
		}
		setUpdateButtonStatus(true, buttonText);
		updateStatusTextView.setText(getString(R.string.update_available));
		updateStatus = UpdateStatus.UPDATE_NEEDED;
	}

	private void handleUpdateNotNeeded() {
		mProgress.setVisibility(View.INVISIBLE);
		setUpdateButtonStatus(false, getString(R.string.update_up_to_date));
		updateStatus = UpdateStatus.UPDATED;
		// Persists that no update is pending.
		PropertyManager.getInstance().setBoolean("update_needed", false);
	}

	/**
	 * Handle updating.
	 *
	 * @param message the message
	 * @param progress the progress
	 * @param progressText the progress text
	 */
	private void handleUpdating(final String message, final int progress, final String progressText) {
		mProgress.setVisibility(View.VISIBLE);
		mProgress.setProgress(progress);
		// A null message keeps the previous status text.
		if (message != null) {
			updateStatusTextView.setText(message);
		}
		// The branch follows the state before this call: the receiver sets updateStatus from
		// cancel_enabled just before calling. UPDATING_CANCELABLE gives an enabled Cancel button;
		// anything else gives a disabled Installing label. progressText is appended in both cases.
		if (updateStatus == UpdateStatus.UPDATING_CANCELABLE) {
			setUpdateButtonStatus(true, getString(R.string.cancel) + " " + progressText);
		} else {
			setUpdateButtonStatus(false, getString(R.string.update_installing) + " " + progressText);
		}
		// Whichever branch ran, the status ends as UPDATING_CANCELABLE; the receiver overwrites it
		// from cancel_enabled before each progress update.
		updateStatus = UpdateStatus.UPDATING_CANCELABLE;
	}

	/**
	 * Handle update canceled.
	 */
	private void handleUpdateCanceled() {
		// A canceled update returns to the install-now view, reusing the last downloadSize
		// received.
		handleUpdateNeeded();
	}

	/**
	 * Sets the update button status.
	 *
	 * @param enabled the enabled
	 * @param text the text
	 */
	private void setUpdateButtonStatus(boolean enabled, final String text) {
		updateButton.setEnabled(enabled);
		if (enabled) {
			updateButton.setTextColor(getResources().getColor(R.color.grey_1));
		} else {
			updateButton.setTextColor(getResources().getColor(R.color.grey_4));
		}
		updateButton.setText(text);
	}

	/**
	 * Handle update finished.
	 */
	private void handleUpdateFinished() {
		// Order matters: the stored flags are written before this activity finishes and the
		// launcher is started. The finished status shows for 3 s without blocking the UI thread.
		handleUpdateNotNeeded();

		mProgress.setVisibility(View.INVISIBLE);
		
		// Clears the stored database_overwrite flag once the update has finished.
		PropertyManager.getInstance().setBoolean("database_overwrite", false);
		
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
				// The launcher intent comes from VenueApp.getTarget using the class's simple name.
				// FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing launcher
				// instance in the task.
				startActivity(VenueApp.getTarget(UpdateActivity.this, LauncherActivity.class.getSimpleName())
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			}
		}, 3000);

	}

	@Override
	public void onBackPressed() {
		// Once updated, Back behaves normally. During an initial update it backgrounds the task
		// and finishes. Otherwise Back is ignored while the progress bar is showing.
		if (updateStatus == UpdateStatus.UPDATED) {
			super.onBackPressed();
		} else if (initialUpdate) {
			moveTaskToBack(true);
			finish();
		} else if (!mProgress.isShown()) {
			super.onBackPressed();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onMenuOpened(int,
	 * android.view.Menu)
	 */
	@Override
	public boolean onMenuOpened(final int featureId, final Menu menu) {
		// The menu is blocked while the progress bar is visible.
		return !mProgress.isShown() ? super.onMenuOpened(featureId, menu) : false;
	}

	/**
	 * Show alert.
	 *
	 * @param title the title
	 * @param message the message
	 */
	private void showAlert(final String title, final String message) {
		final AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		alertbox.setTitle(title);
		alertbox.setMessage(message);
		alertbox.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface arg0, int arg1) {
			}
		});
		alertbox.show();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is ever shown.
		return false;
	}
	
	/**
	 * Show alert box to exit.
	 */
	public void showAlertBoxToExit() {

		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		alertbox.setTitle(getString(R.string.app_title));
		alertbox.setMessage(R.string.exitMessage);
		// Yes moves the task to the background without finishing the activity; No only dismisses
		// the dialog.
		alertbox.setPositiveButton(R.string.yesButton, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface arg0, int arg1) {
				// minimize
				moveTaskToBack(true);
			}
		});

		alertbox.setNegativeButton(R.string.noButton, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface arg0, int arg1) {
			}
		});
		alertbox.show();
	}

	/**
	 * Shows the alert box to cancel.
	 */
	private void showAlertBoxToCancel() {
		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		alertbox.setTitle(getString(R.string.app_title));
		alertbox.setMessage(R.string.update_cancel);
		alertbox.setPositiveButton(R.string.yesButton, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface arg0, int arg1) {
				// mServiceBinder is non-null here because this dialog is reachable only through
				// onClickUpdate after its null check.
				mServiceBinder.cancel();
			}
		});

		alertbox.setNegativeButton(R.string.noButton, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface arg0, int arg1) {
			}
		});
		alertbox.show();
	}

	/**
	 * Each action is tested in its own if statement. The extra keys read below must match the
	 * sender's key names exactly.
	 */
	private final BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(final Context context, final Intent intent) {
			if (intent.getAction().equals("com.prisaza.dm.venue.android.UPDATE_PROGRESS_INTENT")) {
				// update_finished takes precedence over update_canceled, and both take precedence
				// over a plain progress update.
				if (intent.getBooleanExtra("update_finished", false)) {
					handleUpdateFinished();
				} else {
					if (intent.getBooleanExtra("update_canceled", false)) {
						handleUpdateCanceled();
					} else {
						final int progress = intent.getIntExtra("UPDATE_VALUE_KEY", 0);
						final String message = intent.getStringExtra("update_messsage");
						final String progressText = intent.getStringExtra("progress_text");
						final boolean isUpdating = intent.getBooleanExtra("cancel_enabled", false);
						// cancel_enabled decides whether handleUpdating shows an enabled Cancel
						// button or a disabled Installing label.
						updateStatus = (isUpdating) ? UpdateStatus.UPDATING_CANCELABLE : UpdateStatus.UPDATING;
						handleUpdating(message, progress, progressText);
					}
				}
			}
			if (intent.getAction().equals("com.prisaza.dm.venue.android.UPDATE_NEEDED_INTENT")) {
				final boolean updateNeeded = intent.getBooleanExtra("UPDATE_VALUE_KEY", false);
				updateButton.setEnabled(updateNeeded);
				
				if (updateNeeded) {
					// The download size is stored only when an update is needed, so a later cancel
					// shows the same size on the install button.
					downloadSize = intent.getLongExtra("download_size", 0);
					handleUpdateNeeded();
				} else {
					handleUpdateNotNeeded();
				}
			}
			if (intent.getAction().equals("com.prisaza.dm.venue.android.UPDATE_SERVICE_IO_ERROR;")) {
				showAlert(getString(R.string.app_title), getResources().getString(R.string.error_network_io_exception));
				// After an I/O error, the screen returns to the initial check state so the user
				// can retry.
				handleInitialStatus();
			}
		}
	};

}
