/*
 * Shows the state of a content update and lets the user check for, start and cancel one through
 * the bound UpdateService. onResume registers a broadcast receiver and binds the service. Once
 * connected, the binder either reports an update already running or is asked whether one is
 * needed. The service's progress, update-needed and IO-error broadcasts, and the update button,
 * then move updateStatus between the enum states, and each handle method sets the progress bar,
 * status text and button to match. onPause unbinds and unregisters, onStop cancels a running
 * update only when the screen is left for good, and a finished update restarts the launcher.
 */
package com.prisaza.dm.android.venuelib.fragments;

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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prisaza.dm.android.common.io.FileService;
import com.prisaza.dm.android.common.preferences.PropertyManager;
import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.activities.BaseFragmentActivity;
import com.prisaza.dm.android.venuelib.activities.LauncherActivity;
import com.prisaza.dm.android.venuelib.application.VenueApp;
import com.prisaza.dm.android.venuelib.update.UpdateService;

/**
 * Displays the current update status and governs updates.
 * Updates can be initiated automatically as well as manually.
 */
public class UpdateFragment extends BaseContentFragment {
	
	/**
	 * The button's click action is chosen from this value: check for an update, start one, or ask
	 * whether to cancel.
	 */
	public enum UpdateStatus {
		INITIAL_STATUS,
		UPDATE_NEEDED,
		UPDATING,
		UPDATING_CANCELABLE,
		UPDATED
	}

	private ViewGroup contentView;
	
	/** The button which starts the update process */
	private Button updateButton;
	
	private TextView updateStatusTextView;
	
	/**
	 * Null until the service connection or a broadcast sets it.
	 */
	private UpdateStatus updateStatus;

	/** Whether the broadcast receiver is currently registered */
	private boolean mReceiversRegistered = false;

	/**
	 * Created once and kept, because unbindService must receive the same connection object that
	 * was bound.
	 */
	private ServiceConnection mServiceConnection;
	/**
	 * Set when the service connects. Until then, button clicks are ignored.
	 */
	private UpdateService.UpdateServiceBinder mServiceBinder;
	
	private ProgressBar mProgress;
	
	/**
	 * Broadcasts are delivered on this handler's thread, and the delayed launcher restart is
	 * posted to it.
	 */
	private final Handler mHandler = new Handler();
	
	public static final String INITIAL_UPDATE = "full_update";
	
	/**
	 * When true, connecting to the service triggers an update check at once instead of showing the
	 * initial status.
	 */
	private boolean initialUpdate;

	public static final String DIALOG_STATUS = "dialog_status";
	
	/**
	 * Size of the pending download as reported by the service. At 0 the size is left off the
	 * install button.
	 */
	private long downloadSize = 0l;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = (ViewGroup) inflater.inflate(R.layout.content_update, container, false);
        updateButton = ((Button) contentView.findViewById(R.id.updateActionButton));
        updateStatusTextView = ((TextView) contentView.findViewById(R.id.updateStatus));
        mProgress = (ProgressBar) contentView.findViewById(R.id.updateProgressBar);
        updateButton.setOnClickListener(new UpdateButtonClickListener());
        
        // The fragment instance survives configuration changes, so fields such as the binder and
        // updateStatus are kept across a rotation.
        setRetainInstance(true);
        
        return contentView;
    }
	
	/**
	 * Registers the update receiver and binds the update service.
	 */
	@Override
    public void onResume() {
        super.onResume();
        Logs.v(this, "onResume");
        
        Intent updateIntent = new Intent(getBaseFragmentActivity(), UpdateService.class);
        
        updateStatusTextView.setText(R.string.content_loading);
                
        // when started from the dialog, check for updates instantly
        if(getArguments() != null) {
        	// A non-empty DIALOG_STATUS argument marks a start from the dialog.
        	String status = getArguments().getString(DIALOG_STATUS);
        	if(!TextUtils.isEmpty(status)) {
        		this.initialUpdate = true;
        	}
        }
        
        IntentFilter intentToReceiveFilter = new IntentFilter();
        intentToReceiveFilter.addAction("com.prisaza.dm.venue.android.UPDATE_PROGRESS_INTENT");
        intentToReceiveFilter.addAction("com.prisaza.dm.venue.android.UPDATE_NEEDED_INTENT");
        intentToReceiveFilter.addAction("com.prisaza.dm.venue.android.UPDATE_SERVICE_IO_ERROR;");
        // Passing mHandler makes onReceive run on that handler's thread, where the views are
        // changed.
        getBaseFragmentActivity().registerReceiver(mIntentReceiver, intentToReceiveFilter, null, mHandler);
        // BIND_AUTO_CREATE creates the service if needed; the binder arrives in
        // onServiceConnected.
        getBaseFragmentActivity().bindService(updateIntent, getServiceConnection(), Context.BIND_AUTO_CREATE);
        mReceiversRegistered = true;
        
        // The button stays disabled until the service or a broadcast reports what it should do.
        updateButton.setEnabled(false);
    }
	
	@Override
	public void onStop() {
		Logs.v(this, "onStop");
        // Leaving the screen for good cancels any update in progress. A rotation or Home stops the
        // fragment without removing it, and the started service goes on with the update.
        if (mServiceBinder != null && (isRemoving() || getActivity().isFinishing())) {
        	mServiceBinder.cancel();
        }
        super.onStop();
	}
	
	@Override
	public void onPause() {
		Logs.v(this, "onPause");
        try {
        	// unbindService throws IllegalArgumentException when the connection is not bound, for
        	// example if binding never succeeded. That case is only logged.
        	getBaseFragmentActivity().unbindService(mServiceConnection);
        }
        catch(IllegalArgumentException ie){
        	Logs.e(this, ""+ie);
        }
        // The flag keeps unregisterReceiver, which throws for a receiver that is not registered,
        // from running twice.
        if (mReceiversRegistered) {
        	getBaseFragmentActivity().unregisterReceiver(mIntentReceiver);
            mReceiversRegistered = false;
        }
        super.onPause();
	}
	
	@Override
	public String setTitleText() {
		return getString(R.string.update_title);
	}
	
	/**
	 * Gets the service connection for the update service
	 * @return the lazily created service connection
	 */
	private ServiceConnection getServiceConnection() {
        if (mServiceConnection == null) {
        	mServiceConnection = new ServiceConnection() {
                
                public void onServiceConnected(ComponentName className, IBinder service) {
                	
                	// The IBinder must be the service's UpdateServiceBinder, or this cast fails.
                	mServiceBinder = (UpdateService.UpdateServiceBinder) service;
                	
                	// A running update, for example one that continued through a rotation,
                	// restores its message, progress and text.
                	if(mServiceBinder.isUpdating()) {
                		handleUpdating(mServiceBinder.getCurrentUpdateMessage(), mServiceBinder.getCurrentUpdateProgress(), mServiceBinder.getProgressText());
                	}
                	else if(getBaseFragmentActivity().getIntent().getBooleanExtra(INITIAL_UPDATE, false) || initialUpdate) {
                		initialUpdate = true;
                		mServiceBinder.updateNeeded();
                	}
                	else {
                		handleInitialStatus();
                	}
                }
                
                public void onServiceDisconnected(ComponentName className) {
                }
            };
        }
        return mServiceConnection;
    }
	
	/**
	 * Sets the update button, etc. to its initial state.
	 * No update information is available yet.
	 */
	private void handleInitialStatus() {
		mProgress.setVisibility(View.INVISIBLE);
		// Shows the "last_updated" property, or the "never" text when no value has been stored.
		updateStatusTextView.setText(getString(R.string.update_last_update) + " " + PropertyManager.getInstance().getString("last_updated", getString(R.string.update_never)));
		setUpdateButtonStatus(true, getString(R.string.update_check_date));
		updateStatus = UpdateStatus.INITIAL_STATUS;
	}
	
	/**
	 * Sets the update button, etc. to its status when an
	 * update is needed.
	 */
	private void handleUpdateNeeded() {		
		mProgress.setVisibility(View.INVISIBLE);
		String content =  getString(R.string.update_install_now);
		// For a positive size, the formatted size is appended in parentheses after the install
		// text. A size of 0 shows the plain text.
		if(this.downloadSize > 0) {
			content += " (" + FileService.getFormattedFileSize(downloadSize) + ")"; 
		}
		setUpdateButtonStatus(true, content);
		updateStatusTextView.setText(getString(R.string.update_available));
		updateStatus = UpdateStatus.UPDATE_NEEDED;
	}

	/**
	 * Sets the update button, etc. to its status when no
	 * update is needed.
	 */
	private void handleUpdateNotNeeded() {
		mProgress.setVisibility(View.INVISIBLE);
		setUpdateButtonStatus(false, getString(R.string.update_up_to_date));
		updateStatus = UpdateStatus.UPDATED;
		// Persists that no update is needed.
		PropertyManager.getInstance().setBoolean("update_needed", false);
	}
	
	/**
	 * Makes layout visible which shows the progress.
	 * Fills textviews etc. with the given information.
	 * @param message The message to display
	 * @param progress Used to set the current progress for the progressbar
	 * @param why Progress text appended to the button text
	 */
	private void handleUpdating(String message, int progress, String why)  {		
		mProgress.setVisibility(View.VISIBLE);
		mProgress.setProgress(progress);
		if(message != null) {
			updateStatusTextView.setText(message);
		}
		// The status set before the call decides the button. UPDATING_CANCELABLE gives an enabled
		// cancel button; anything else gives a disabled "installing" button. Either one is
		// followed by the progress text.
		if(updateStatus == UpdateStatus.UPDATING_CANCELABLE) {
			setUpdateButtonStatus(true, getString(R.string.cancel) + " " + why);
		}
		else  {
			setUpdateButtonStatus(false, getString(R.string.update_installing) + " " + why);
		}
		
		
		
		// Whatever the incoming status, it is UPDATING_CANCELABLE afterwards. The receiver sets
		// the status again before each progress call.
		updateStatus = UpdateStatus.UPDATING_CANCELABLE;		
	}
	
	/**
	 * Update was cancelled
	 */
	private void handleUpdateCanceled() {
		// Returns to the update-needed state so the user can start again. The last known
		// downloadSize is reused.
		handleUpdateNeeded();
	}
	
	/**
	 * Sets the update buttons text
	 * @param text
	 */
	private void setUpdateButtonStatus(boolean enabled, String text) {
		updateButton.setEnabled(enabled);
		if(enabled) {
			// The enabled and disabled states use different grey text colours.
			updateButton.setTextColor(getResources().getColor(R.color.grey_1));
		}
		else {
			updateButton.setTextColor(getResources().getColor(R.color.grey_4));
		}
		
		updateButton.setText(text);
	}
	
	/**
	 * Update is fully finished.
	 */
	private void handleUpdateFinished() {
		// Resets database_overwrite, shows the status for 1500 ms without blocking the UI thread,
		// then replaces this activity with the launcher.
		// FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing launcher instance.
		handleUpdateNotNeeded();
		mProgress.setVisibility(View.INVISIBLE);
		PropertyManager.getInstance().setBoolean("database_overwrite",false);
		// Taken before posting, so the runnable finishes and restarts through this activity even
		// if the fragment has been detached by then.
		final BaseFragmentActivity activity = getBaseFragmentActivity();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				activity.finish(); // Closing current activity
				
				activity.startActivityFragment(
						VenueApp.getTarget(activity, LauncherActivity.class.getSimpleName()).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			}
		}, 1500);
	}
	
	/**
	 * Shows an alert box
	 * @param title
	 * @param message
	 */
	private void showAlert(String title, String message) {
		AlertDialog.Builder alertbox = new AlertDialog.Builder(getBaseFragmentActivity());
		alertbox.setTitle(title);
		alertbox.setMessage(message);
		alertbox.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
					}
		});
		alertbox.show();
	}
	
	private void showAlertBoxToCancel() {
		AlertDialog.Builder alertbox = new AlertDialog.Builder(getBaseFragmentActivity());
		alertbox.setTitle(getString(R.string.app_title));
		alertbox.setMessage(R.string.update_cancel);
		alertbox.setPositiveButton(R.string.yesButton, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				// The binder is non-null here, because the dialog is opened only from the click
				// listener after its null check.
				mServiceBinder.cancel();
				finish();
			}
		});
		alertbox.setNegativeButton(R.string.noButton,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
			}
		});
		alertbox.show();
		
	}
	
	private class UpdateButtonClickListener implements View.OnClickListener {
        @Override
		public void onClick(View v) {
			// Clicks are ignored until the service has connected.
			if (mServiceBinder != null) {
				if(updateStatus == UpdateStatus.UPDATING_CANCELABLE) {
					showAlertBoxToCancel();
				}
				else if(updateStatus == UpdateStatus.INITIAL_STATUS) {
					mServiceBinder.updateNeeded();	
				}
				else if(updateStatus == UpdateStatus.UPDATE_NEEDED) {
					// Shows the wait message first, with a disabled button since the status is
					// still UPDATE_NEEDED. It then starts the service, so the update keeps running
					// independently of the binding.
					handleUpdating(getString(R.string.update_please_wait), 0, "");// This disables the button
					getBaseFragmentActivity().startService(new Intent(getBaseFragmentActivity(), UpdateService.class));
				} else {
					// up-to-date
					handleUpdateNotNeeded();
				}
			}
		}
    }
	
	/**
	 * Receiver for the status messages from the background service
	 */
	private final BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
            // The finished and cancelled flags are checked before the progress values, and either
            // one ends handling of the broadcast.
            if(intent.getAction().equals("com.prisaza.dm.venue.android.UPDATE_PROGRESS_INTENT")) {
            	boolean finished = intent.getBooleanExtra("update_finished", false);
            	if(finished == true) {
            		handleUpdateFinished();
            		return;
            	}
            	
            	boolean cancelled = intent.getBooleanExtra("update_canceled", false);
            	if(cancelled == true) {
            		handleUpdateCanceled();
            		return;
            	}
            	int updateValue = intent.getIntExtra("UPDATE_VALUE_KEY", 0);
            	String msg = intent.getStringExtra("update_messsage");
            	String description = intent.getStringExtra("progress_text");
            	
            	// update status
            	boolean cancelEnabled = intent.getBooleanExtra("cancel_enabled",false);
            	// cancel_enabled decides whether handleUpdating offers an enabled cancel button.
            	// For example, cancel_enabled true, UPDATE_VALUE_KEY 40 and progress_text "x" give
            	// a bar at 40 and a button reading the cancel text followed by "x".
            	updateStatus = cancelEnabled? UpdateStatus.UPDATING_CANCELABLE:UpdateStatus.UPDATING;
            	
            	handleUpdating(msg, updateValue, description);
            	
            }          
            
            if(intent.getAction().equals("com.prisaza.dm.venue.android.UPDATE_NEEDED_INTENT")) {
            	// The same UPDATE_VALUE_KEY extra carries a boolean here. A missing value counts
            	// as no update needed.
            	boolean needed = intent.getBooleanExtra("UPDATE_VALUE_KEY", false);
            	updateButton.setEnabled(needed);
            	if (needed) {
            		// downloadSize is refreshed only when an update is needed.
            		downloadSize = intent.getLongExtra("download_size", 0l);
            		handleUpdateNeeded();
            	}
            	else {
            		handleUpdateNotNeeded();
            	}
            }    
            
            if (intent.getAction().equals("com.prisaza.dm.venue.android.UPDATE_SERVICE_IO_ERROR;")) {
            	showAlert(getString(R.string.app_title), getResources().getString(R.string.error_network_io_exception));
            	// After the error dialog the screen falls back to the initial state, so the check
            	// can be tried again.
            	handleInitialStatus();
			}
        }
	};
	

}
