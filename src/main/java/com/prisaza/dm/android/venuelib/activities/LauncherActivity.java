package com.prisaza.dm.android.venuelib.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.prisaza.dm.android.common.io.NetworkException;
import com.prisaza.dm.android.common.io.NetworkService;
import com.prisaza.dm.android.common.preferences.PropertyManager;
import com.prisaza.dm.android.common.util.IProgressReceiver;
import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.application.VenueApp;
import com.prisaza.dm.android.venuelib.dialogs.VenueDialog;
import com.prisaza.dm.android.venuelib.init.ExtractContentDatabaseTask;
import com.prisaza.dm.android.venuelib.init.ExtractMapDatabaseTask;
import com.prisaza.dm.android.venuelib.init.InitTask;
import com.prisaza.dm.android.venuelib.init.StartInitMapTask;
import com.prisaza.dm.android.venuelib.sponsor.BannerManager;
import com.prisaza.dm.android.venuelib.sponsor.interstitial.InterstitialService;
import com.prisaza.dm.android.venuelib.update.plist.UpdatePListService;
import com.prisaza.dm.android.venuelib.utilities.OnUpdateAppVersion;

/**
 * LauncherActivity optionally extracts existing SQLite databases from the asset folder
 * and then triggers {@link StartInitMapTask}. After this it launches the {@link CommonFragmentActivity}
 * unless an alternative component was set.
 */

public class LauncherActivity extends AbstractFragmentActivity {
	private static final String TAG = "LauncherActivity";
	private ProgressBar mProgressBar;
	
	private MediaPlayer mediaPlayer;
	private InitializeTask initializeTask;
	private long musicDuration = -1;
	private View dialogUpdateSplashHeadline;
	private int REQUEST_CODE_APP_TUTORIAL = 1;

	// Duration of wait
	private static final long DURATION = 3000L;
	public static final String EXTRA_MESSAGE = "extra_message";
	public static final String EXTRA_PROGRESS = "extra_progress";
	public static final String EXTRA_MAX_PROGRESS = "extra_max_progress";
	public static final String EXTRA_IS_CANCEL_ENABLED = "extra_is_cancel_enabled";
	public static final String EXTRA_PROGRESS_TEXT = "extra_progress_text";
	private static final String PROGRESS_INTENT = "progress_intent";
	private static final String EXTRA_PROGRESS_VISIBILITY = "extra_progress_visibility";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		// Reset on every launch so the update check runs again in this session.
		PropertyManager.getInstance().setBoolean("update_checked", false);

		setContentView(R.layout.activity_splashscreen);

		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		dialogUpdateSplashHeadline = findViewById(R.id.dialog_update_splash_headline);

		InterstitialService.initInterstitial(this);
	}

	protected void onNewIntent(android.content.Intent intent) {
		Log.i(TAG, "onNewIntent()");
		super.onNewIntent(intent);
	};
	
	@Override
	protected void onStart() {

		Log.i(TAG, "onStart()");
		if (initializeTask == null && getLastCustomNonConfigurationInstance() == null) {
			// The order matters: both databases are extracted before the map init task runs. A new
			// task is built only when this instance has none yet and none was retained from a
			// previous instance, so returning from Home does not start a second one.
			InitTask[] initTasks = new InitTask[] { new ExtractMapDatabaseTask(), new ExtractContentDatabaseTask(), new StartInitMapTask(getApplicationContext()) };
			initializeTask = new InitializeTask();
			initializeTask.execute(initTasks);
		} else if (initializeTask == null) {
			// After a configuration change the running task is reused, so the databases are not
			// extracted twice. It finishes on this instance, not on the destroyed one.
			initializeTask = (InitializeTask) getLastCustomNonConfigurationInstance();
			initializeTask.activity = this;
		}
		super.onStart();
	}
	
	/**
	 * Hands the running InitializeTask to the next activity instance so onStart() can pick it up.
	 */
	public Object onRetainCustomNonConfigurationInstance() {
		return initializeTask;
	};
	
	@Override
	protected void onResume() {
		Log.i(TAG, "onResume()");
		// Runs on every resume, not only on first launch.
		startPlayMusic();
		BannerManager.restartBannerService();
		IntentFilter intentFilter = new IntentFilter(PROGRESS_INTENT);
		LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver,
				intentFilter);
		super.onResume();
	};
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.i(TAG, "onSaveInstanceState()");
		// Progress bar state is saved here so a recreated activity shows the same progress until
		// new broadcasts arrive.
		outState.putInt(EXTRA_PROGRESS_VISIBILITY, mProgressBar.getVisibility());
		outState.putInt(EXTRA_MAX_PROGRESS, mProgressBar.getMax());
		outState.putInt(EXTRA_PROGRESS, mProgressBar.getProgress());
		super.onSaveInstanceState(outState);
	};
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		Log.i(TAG, "onRestoreInstanceState()");
		mProgressBar.setVisibility(savedInstanceState.getInt(EXTRA_PROGRESS_VISIBILITY));
		mProgressBar.setMax(savedInstanceState.getInt(EXTRA_MAX_PROGRESS));
		mProgressBar.setProgress(savedInstanceState.getInt(EXTRA_PROGRESS));
		super.onRestoreInstanceState(savedInstanceState);
	};
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means the splash screen has no options menu.
		return false;
	}
	
	@Override
	protected void onPause() {
		// This pairs with the registration in onResume(), so no updates are applied while the
		// activity is paused.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				mBroadcastReceiver);
		// onResume() starts the music again.
		stopPlayMusic();
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		Log.i(TAG, "onStop()");
		super.onStop();
	}
	
	public void onBackPressed() {
		Log.i(TAG, "onBackPressed()");
		super.onBackPressed();
	}
	
	/**
	 * Start to play music which is defined by {@link #getMusicResourceId()}.
	 * Music is only played if the ringer mode is normal.
	 */
	private void startPlayMusic(){
		if(getMusicResourceId() != -1){
			
			AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			switch( audio.getRingerMode() ){
		        case AudioManager.RINGER_MODE_NORMAL:
		        	mediaPlayer = MediaPlayer.create(getApplicationContext(), getMusicResourceId());
					// Overrides the fixed splash duration in onPostExecute(). It stays -1 when the
					// ringer is silent or vibrate.
					musicDuration  = mediaPlayer.getDuration();
					mediaPlayer.start();
		            break;
		        default:
		            break;
			}
		}
	}
	
	/**
	 * Stop playing music which is defined by {@link #getMusicResourceId()}.
	 */
	private void stopPlayMusic(){
		if(getMusicResourceId() != -1){
			if(mediaPlayer != null)	{
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
	}
	
	/**
	 * If this method was overridden in the project, the specific music will be played
	 * on launch of application.
	 * @return the music resource id, or -1 for no music
	 */
	protected int getMusicResourceId(){
		return -1;
	}
	
	/**
	 * Binds the reminder service through {@link VenueApp}.
	 */
	void doBindReminderService(){
		VenueApp.doBindReminderService();
	}

	/**
	 * Called after {@link StartInitMapTask} has finished.
	 * Shows the app tutorial if requested, otherwise launches the home activity.
	 */
	void startMainActivity() {
		Boolean showApptutorial = PropertyManager.getInstance().getBoolean("show_app_tutorial");
		if (showApptutorial != null && showApptutorial) {
			// The flag is cleared before launching, so the tutorial is shown only once.
			PropertyManager.getInstance().setBoolean("show_app_tutorial", false);
			Intent intent = VenueApp.getTarget(this, AppTutorialActivity.class.getSimpleName());
			startActivityForResult(intent, REQUEST_CODE_APP_TUTORIAL);
		} else {
			startHomeActivity();
		}
	};

	private void startHomeActivity() {
		// A non-empty "common_fragment_activity" property replaces CommonFragmentActivity as the
		// home target.
		startActivity(VenueApp.getTarget(this, 
				TextUtils.isEmpty(PropertyManager.getInstance().getString("common_fragment_activity")) ? CommonFragmentActivity.class.getSimpleName() 
						: PropertyManager.getInstance().getString("common_fragment_activity")));
		// The launcher is finished so Back from the home screen does not return to the splash.
		finish();
	}

	/**
	 * Receive broadcast from {@link InitializeTask#setProgress(String, int, boolean)}
	 * and update {@link LauncherActivity#mProgressBar} according to
	 * values.
	 */
	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, "onReceive()");
			// Extract data included in the Intent
			Bundle extras = intent.getExtras();
			if(extras.containsKey(EXTRA_MAX_PROGRESS)) {
				Log.i(TAG, "EXTRA_MAX_PROGRESS = " +extras.getInt(EXTRA_MAX_PROGRESS));
				mProgressBar.setMax(extras.getInt(EXTRA_MAX_PROGRESS));
			}
			if(extras.containsKey(EXTRA_PROGRESS)) {
				Log.i(TAG, "EXTRA_PROGRESS = " +extras.getInt(EXTRA_PROGRESS));
				mProgressBar.setProgress(extras.getInt(EXTRA_PROGRESS));
			}
			if(dialogUpdateSplashHeadline != null){
				dialogUpdateSplashHeadline.setVisibility(View.VISIBLE);
			}
			// Any progress broadcast reveals the bar and the headline, even one carrying no
			// progress values.
			mProgressBar.setVisibility(View.VISIBLE);
			mProgressBar.refreshDrawableState();
		}
	};
	/**
	 * Runs the {@link InitTask}s that are started in {@link LauncherActivity#onStart()}.
	 */
	private class InitializeTask extends AsyncTask<InitTask, Void, InitResult> implements IProgressReceiver {
		
		private int mMaxProgress;
		/** The splash screen that the task finishes on; onStart sets the new one after a rotation. */
		private LauncherActivity activity = LauncherActivity.this;

		@Override
		protected InitResult doInBackground(InitTask... initTasks) {
			long start = System.currentTimeMillis();
			InitResult result;

			try {
				preInitializeChecking();

				boolean errorInInitTasks = false;
				// A failing or throwing task only marks the result as failed. The loop still runs
				// the remaining tasks, in array order.
				for (InitTask initTask : initTasks) {
					try {
						if (initTask.needsInit()) {
							initTask.processInit(this);
							if (!initTask.initSuccessful()) {
								errorInInitTasks = true;
							}
						}
					} catch (Exception e) {
						errorInInitTasks = true;
					}
				}
				if (errorInInitTasks) {
					result = new InitResult(System.currentTimeMillis() - start, false);
				} else {
					result = new InitResult(System.currentTimeMillis() - start, true);
				}
			} catch (Exception e) {
				Logs.e(TAG, "Error on init:"+e);
				result = new InitResult(System.currentTimeMillis() - start, false);
			}
			
			return result;
		}
		/**
		 * After the remaining splash delay, either {@link LauncherActivity#startMainActivity()}
		 * is called or, if the databases are missing, a dialog offering a full update is shown.
		 */
		@Override
		protected void onPostExecute(final InitResult result) {
			// The splash stays up for the music length if music plays, otherwise for DURATION,
			// minus the time initialization already took. For example, with no music and 1200 ms
			// of init the wait is 1800 ms; with 4000 ms of init the negative result is clamped to
			// 0 below.
			long delayInMillis;
			
			if(activity.musicDuration != -1) {
				delayInMillis = activity.musicDuration - result.elapsedTime;
			} else {
				delayInMillis = DURATION - result.elapsedTime;
			}
			
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					// The user left the splash with Back: neither the next screen nor the dialog opens.
					if (activity.isFinishing()) {
						return;
					}
					activity.stopPlayMusic();
					// A false result means some init step failed or threw. The stored map version
					// is reset to 0 before the full-update dialog is offered.
					if(result.databasesPresent == false) {
						// Forces the next update to treat the local map as absent.
						PropertyManager.getInstance().setInt("database_update_map_version", 0);
						activity.showDialogToContinue();
					}else{
						activity.doBindReminderService();
						activity.startMainActivity();
					}
				}
				
			}, delayInMillis > 0 ? delayInMillis : 0);
		}

		@Override
		protected void onCancelled() {
			Log.i(TAG, "onCancelled()");
			super.onCancelled();
		}

		/**
		 * Check availability of Map. Just for information not functionality.
		 */
		private void setMapAvailablity() {
			try {
				if (NetworkService.isNetworkAvailable(LauncherActivity.this)) {
					UpdatePListService updatePListService = new UpdatePListService();
					boolean isMapVersionAccessible = updatePListService
							.getVersion(PropertyManager.getInstance().getString("database_update_map_available_key")) > 0;
					if (isMapVersionAccessible) {
						int remoteMapVersion = updatePListService
								.getVersion(PropertyManager.getInstance().getString(
										"database_update_map_remote_version_key"));
						int localMapVersion = PropertyManager.getInstance().getInt(
								"database_update_map_version");
						if (remoteMapVersion >= localMapVersion) {
							PropertyManager.getInstance().setBoolean("map_availability",
									true);
						}
					}
				}
			} catch (NetworkException e) {
				Logs.i(TAG, e.toString());
			}
		}

		/**
		 * Update current state and send broadcast to receivers 
		 * which listens on the broadCast.
		 * @param message
		 * @param progress
		 * @param isCancelEnabled
		 */
		public void setProgress(String message, int progress,
				boolean isCancelEnabled) {
			// Create intent and send progress broadcast
			Intent intent = new Intent(PROGRESS_INTENT);
			intent.putExtra(EXTRA_MESSAGE, message);
			intent.putExtra(EXTRA_PROGRESS, progress);
			intent.putExtra(EXTRA_IS_CANCEL_ENABLED, isCancelEnabled);
			// The current max is sent with every update, so the receiver re-applies it each time.
			intent.putExtra(EXTRA_MAX_PROGRESS, mMaxProgress);
			LocalBroadcastManager.getInstance(LauncherActivity.this).sendBroadcast(
					intent);
		}

		@Override
		public void setProgress(String message, int progress,
				boolean isCancelEnabled, String progressText) {
			// Create intent and send progress broadcast
			Intent intent = new Intent(PROGRESS_INTENT);
			intent.putExtra(EXTRA_MESSAGE, message);
			intent.putExtra(EXTRA_PROGRESS, progress);
			intent.putExtra(EXTRA_IS_CANCEL_ENABLED, isCancelEnabled);
			intent.putExtra(EXTRA_PROGRESS_TEXT, progressText);
			intent.putExtra(EXTRA_MAX_PROGRESS, mMaxProgress);
			LocalBroadcastManager.getInstance(LauncherActivity.this).sendBroadcast(
					intent);

		}

		public boolean isTaskToBeCanceled() {
			// The init tasks are never asked to cancel.
			return false;
		}

		public void setMax(long max) {
			Log.i(TAG, "setMax(" + max +")");
			// Values beyond the int range are truncated by the cast.
			mMaxProgress = (int) max;
		}

		public long getMax() {
			return activity.mProgressBar.getMax();
		}
		
	}
	
	/**
	 * Holds the elapsed time of the initialization and whether the
	 * databases are present in internal storage.
	 */
	private class InitResult {
		public Long elapsedTime;
		public boolean databasesPresent = false;
		public InitResult(Long elapsedTime, boolean databaseAvailable) {
			this.elapsedTime = elapsedTime;
			this.databasesPresent = databaseAvailable;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_APP_TUTORIAL) {
			// Home is started whatever result code the tutorial returns.
			startHomeActivity();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	protected void showDialogToContinue() {
		try {
			final VenueDialog dialog = new VenueDialog(this);
			dialog.setIcon(R.drawable.appicon);
			dialog.setTitle(R.string.app_title);
			dialog.setMessage(R.string.update_initial);
			dialog.setPositiveButton(R.string.ok, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					LauncherActivity.this.startActivity(VenueApp.getTarget(LauncherActivity.this, UpdateActivity.class.getSimpleName()).putExtra("full_update", true));
					dialog.dismiss();
				}
			});
			dialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// Cancelling ends the whole process, because the app cannot run without its
					// databases.
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			});
			dialog.show();
		} catch (WindowManager.BadTokenException e) {

			Logs.e(TAG, e.toString());
		}
	}

	protected void preInitializeChecking() {
		// This must be read before getManifestApplicationVersion() runs, because that call
		// overwrites the stored value with the current version.
		int lastAppVersionName = PropertyManager.getInstance(getApplicationContext())
				.getInt("application_manifest_version");
		int currentAppVersionName = getManifestApplicationVersion();
		
		Logs.v(this, "lastAppVersionName:" + lastAppVersionName + " / currentAppVersionName:" + currentAppVersionName);
		
		// -1 is treated as no previous version. If the current version could not be parsed it is
		// -1, no upgrade is seen, and old data is kept.
		if (lastAppVersionName == -1 || currentAppVersionName > lastAppVersionName) {
			OnUpdateAppVersion onUpdateAppVersion = new OnUpdateAppVersion(getApplicationContext(), currentAppVersionName);
			onUpdateAppVersion.deleteOldData();
		}
	};

	private int getManifestApplicationVersion() {
		int currentAppVersionName = -1;
		try {
			String vName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			// Only the part before the first dot is kept, e.g. "3.2.1" becomes 3. With no dot,
			// substring(0, -1) throws, -1 is returned and nothing is stored.
			currentAppVersionName = Integer.valueOf(vName.substring(0, vName.indexOf(".")));
			PropertyManager.getInstance().setInt("application_manifest_version", currentAppVersionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return currentAppVersionName;
	}
}
