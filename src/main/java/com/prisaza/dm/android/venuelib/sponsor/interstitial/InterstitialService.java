/*
 * Decides whether to show a full-screen interstitial overlay for a screen, using a map of entries
 * parsed once from a property list when the singleton is created. showInterstitial looks up the
 * entry for the activity name and filters it by the detail id in the bundle. madePrepareWork then
 * checks display counts stored in two SharedPreferences files. madeAction shows the view, attaches
 * a click handler and starts a background thread. That thread hides the view after the entry's
 * timeLine, or sooner once the click handler deactivates it. initInterstitial resets only the
 * counter file used by negative-count entries.
 */
package com.prisaza.dm.android.venuelib.sponsor.interstitial;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.prisaza.dm.android.common.io.FileService;
import com.prisaza.dm.android.common.preferences.PropertyManager;
import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.activities.BaseFragmentActivity;
import com.prisaza.dm.android.venuelib.application.VenueApp;
import com.prisaza.dm.android.venuelib.fragments.BaseContentFragment;
import com.prisaza.dm.android.venuelib.fragments.GenericWebViewFragment;
import com.prisaza.dm.android.venuelib.model.Interstitial;
import com.prisaza.dm.android.venuelib.ui.InterstitialView;
import com.prisaza.dm.android.venuelib.xmlparser.model.action.Action;
import com.prisaza.dm.android.venuelib.xmlparser.model.action.ReplaceAction;
import com.prisaza.dm.android.venuelib.xmlparser.model.action.ReplaceFragmentAction;

import java.util.HashMap;
import java.util.Map;

/***
 * InterstitialService, service used to decide if and when interstitial advertising should be showed
 * 
 *
 */
public class InterstitialService {
	/**
	 * static singleton value
	 */
	private static InterstitialService sharedService;
	/**
	 * Interstitial map
	 */
	private final Map<String, Interstitial> interstitialMap;
	/**
	 * location of the Interstitial
	 */
	private String location;
	/**
	 * dataPath of the Interstitial
	 */
	private String dataPath;

	/***
	 * SharedPreferences file name
	 */
	public static final String PREF_FILE_NAME = "Interstitial";
	
	/**
	 * Per-activity show counter for entries with a negative count; unlike PREF_FILE_NAME it is
	 * wiped by initInterstitial.
	 */
	public static final String PREF_FILE_NAME_COUNTER = "Interstitial_COUNTER";

	/**
	 * Builds the instance lazily on first call from PropertyManager values; later calls return
	 * that same instance, so changes to those properties after creation are not picked up.
	 */
	public static InterstitialService getInstance() {
		if (sharedService == null) {
			String location = PropertyManager.getInstance().getString("interstitial_location");
			String dataPath = PropertyManager.getInstance().getString("interstitial_data_path");
			sharedService = new InterstitialService(location, dataPath);
		}
		return sharedService;
	}

	private InterstitialService(String location, String dataPath) {
		this.location = location;
		this.dataPath = dataPath;
		String localeLanguage = VenueApp.getAppContext().getResources().getString(R.string.locale_language);
		// Parsed once per instance; entries are looked up by activity name, with the location
		// appended when locale support is on (see showInterstitial).
		this.interstitialMap = InterstitialPListParser.getInstance().parse(
				location,
				dataPath, 
				PropertyManager.getInstance().getString("interstitial_file_name"),
				localeLanguage, 
				PropertyManager.getInstance().getBoolean("interstitial_support_locale"));
	}

	/***
	 * Attempts to show the interstitial view with the current activityName
	 * 
	 * @param interstitialView
	 * @param activityName
	 * @throws Exception
	 */
	public void showInterstitial(final InterstitialView interstitialView, Bundle bundle, String activityName)
			throws Exception {
		// When locale support is on, the key becomes activity name plus location, for example
		// "Home" plus the location string, so it matches per-location entries in the map.
		if (PropertyManager.getInstance().getBoolean("interstitial_support_locale")) {
			activityName = activityName + location;
		}
		Interstitial interstitial = interstitialMap.get(activityName);

		if (interstitial != null) {
			// An empty additionalDetailIds list matches every screen; otherwise the bundle's
			// argument_id must be listed, so bundle must be non-null in that case.
			if (interstitial.additionalDetailIds.isEmpty() || interstitial.additionalDetailIds.contains(bundle.getLong("argument_id"))) 
				madePrepareWork(interstitialView, activityName, interstitial);
		} 
	}

	private void madePrepareWork(InterstitialView interstitialView,String activityName, Interstitial interstitial) {
		Logs.d("showInterstitial " + getCounterFromSharedPreference(activityName, interstitialView.getContext()) + " i.count=" + interstitial.count);
		// For count 0 the interstitial shows every time; for a positive count n it shows while the
		// stored state is below n. For example, count 3 shows on stored values 0, 1 and 2, then
		// never again, because PREF_FILE_NAME is never cleared here.
		if (interstitial.count >= 0
				&& 
				((checkStateFromSharedPreference(activityName, interstitialView.getContext()) < interstitial.count)
					|| interstitial.count == 0)) { 

			// The state is incremented after showing, so the stored value equals the number of
			// times it was shown.
			madeAction(interstitial, interstitialView, activityName);
			saveStateToSharedPreference(activityName, interstitialView.getContext());
		} else if (interstitial.count < 0 && getCounterFromSharedPreference(activityName, interstitialView.getContext()) < Math.abs(interstitial.count)) {
			madeAction(interstitial, interstitialView, activityName);
			saveCounterToSharedPreference(activityName, interstitialView.getContext());
		}
	}

	private void madeAction(Interstitial interstitial,	InterstitialView interstitialView, String activityName) {
		// The drawable is resolved by name through BaseFragmentActivity, so the view's context
		// must be that activity or the cast throws.
		if (!TextUtils.isEmpty(interstitial.drawable)) {
			interstitialView.getMainLayout()
					.setBackgroundResource(
							((BaseFragmentActivity) interstitialView.getContext()).getResourceByName(interstitial.drawable,true));
		}
		interstitialView.setVisibleInterstitialView(true);
		// The same runnable is passed to the click handler so a click can end the display before
		// timeLine elapses.
		InterstitialRunnable run = new InterstitialRunnable(interstitialView,interstitial.timeLine);
		setOnClickListener(interstitialView, interstitial, run);
	
		Thread thread = new Thread(run);
		thread.start();
	}

	private void setOnClickListener(final InterstitialView interstitialView,final Interstitial interstitial, final InterstitialRunnable run) {
		interstitialView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clickedView) {
				// Three action values are handled; any other value makes a click do nothing, and
				// the overlay stays until timeLine runs out.
				if ("static_page".equals(interstitial.action)) {
					if (!TextUtils.isEmpty(interstitial.actionResource)) {
						Map<String, String> bundle = new HashMap<String, String>();
						// Absolute http or https resources are used as they are; anything else is
						// resolved against the static page location and data path.
						if (interstitial.actionResource != null && (interstitial.actionResource.startsWith("http://") || interstitial.actionResource.startsWith("https://"))) {
							bundle.put("WEB_URL", interstitial.actionResource);
						} else {
							bundle.put("WEB_URL",getURLForStaticPageResource(interstitial.actionResource));
						}
						bundle.put("activityTitle", interstitial.pageTitle);
						bundle.put("staticPageLocation",PropertyManager.getInstance().getString("static_page_location"));
						bundle.put("hide_banner", "true");
						Action replaceAction = new ReplaceFragmentAction(GenericWebViewFragment.class.getSimpleName(),bundle);
						replaceAction.run((BaseFragmentActivity) interstitialView.getContext());
					} else {
						// Even when nothing can be opened, the runnable is deactivated below, so
						// the overlay is dismissed.
						Toast.makeText(interstitialView.getContext(),interstitialView.getContext().getString(R.string.no_info),Toast.LENGTH_SHORT).show();
					}
					run.isActive(false);
				} else if ("showexternalhtmlpageinbrowser".equals(interstitial.action)) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(interstitial.actionResource));
					interstitialView.getContext().startActivity(browserIntent);
					run.isActive(false);
				} else if ("replace_fragment_detail".equals(interstitial.action) && !TextUtils.isEmpty(interstitial.actionResource)) {
					// Expected form is three space-separated parts: fragment name, a token with
					// "id:" before the number, and a name id. For example "DetailFragment id:42
					// venue" gives id 42.
					final String[] actionResourceComponents = interstitial.actionResource.split(" ");
					// With fewer than three parts the click does nothing and the overlay stays
					// until timeLine ends.
					if (actionResourceComponents.length >= 3) {
						BaseContentFragment startFragment = BaseFragmentActivity.getBaseContentFragment(actionResourceComponents[0]);
						long id;
						try {
							id = Long.valueOf(actionResourceComponents[1].substring(actionResourceComponents[1].indexOf("id:") + 3));
						} catch (Exception e) {
							// A failed id parse returns before deactivating, so the overlay hides
							// only when timeLine runs out.
							return;
						}
						Bundle bundle = new Bundle();
						bundle.putLong("argument_id", id);
						bundle.putLongArray("argument_idList", new long[] {id});
						bundle.putInt("argument_position", 0);
						bundle.putString("name_id", actionResourceComponents[2]);
						ReplaceAction action = new ReplaceFragmentAction();
						action.run(((BaseFragmentActivity)interstitialView.getContext()),bundle, startFragment);
						run.isActive(false);
					}
				}
			}
		});
	}
	
	/**
	 * Appends the resource name straight after the FileService URL, so any separator must already
	 * end that URL or begin the name.
	 */
	private String getURLForStaticPageResource(String resourceName) {
		StringBuilder builder = new StringBuilder(FileService
				.getInstance()
				.getURL(
						PropertyManager.getInstance()
								.getString("static_page_location"),
						PropertyManager.getInstance().getString(
								"static_page_data_path")).toString()).append(resourceName)
				.append("");
		return builder.toString();
	}

	/**
	 * Increments the per-activity show count in PREF_FILE_NAME, starting at 1 when the key is
	 * absent; commit writes synchronously.
	 */
	private void saveStateToSharedPreference(String activityName, Context context) {
		final SharedPreferences preference = context.getSharedPreferences(InterstitialService.PREF_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		if (preference.contains(activityName)) {
			int count = preference.getInt(activityName, 0);
			count++;
			editor.putInt(activityName, count);
		} else {
			editor.putInt(activityName, 1);
		}
		editor.commit();
	}
	
	private void saveCounterToSharedPreference(String activityName, Context context) {
		final SharedPreferences preference = context.getSharedPreferences(InterstitialService.PREF_FILE_NAME_COUNTER, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		if (preference.contains(activityName)) {
			int count = preference.getInt(activityName, 0);
			count++;
			editor.putInt(activityName, count);
		} else {
			editor.putInt(activityName, 1);
		}
		editor.commit();
	}

	/**
	 * Returns 0 for an activity never shown, so a positive-count entry is eligible on its first
	 * call.
	 */
	private int checkStateFromSharedPreference(String activityName, Context context) {
		final SharedPreferences preference = context.getSharedPreferences(InterstitialService.PREF_FILE_NAME, Context.MODE_PRIVATE);
		if (preference.contains(activityName)) {
			return preference.getInt(activityName, 0);
		}
		return 0;
	}
	
	private int getCounterFromSharedPreference(String activityName, Context context) {
		final SharedPreferences preference = context.getSharedPreferences(InterstitialService.PREF_FILE_NAME_COUNTER, Context.MODE_PRIVATE);
		if (preference.contains(activityName)) {
			return preference.getInt(activityName, 0);
		}
		return 0;
	}

	/**
	 * Keeps the overlay visible for about timeLine milliseconds by sleeping in 100 ms steps. For
	 * example, timeLine 3000 allows up to 30 sleeps. A timeLine of 0 or less hides it at once. The
	 * finally block hides the view however the loop ends, including on interruption.
	 */
	private final class InterstitialRunnable implements Runnable {
		private long ms = 0;
		private boolean isActive = true;
		private InterstitialView interstitialView;
		private int timeLine;

		public InterstitialRunnable(InterstitialView interstitialView, int timeLine) {
			this.interstitialView = interstitialView;
			this.timeLine = timeLine;
		}

		@Override
		public void run() {
			try {
				while(ms < timeLine && isActive) {
					ms += 100;
					Thread.sleep(100);
				}
			} catch (Exception e) {			
			} finally {
				interstitialView.setVisibleInterstitialView(false);
			}
		}
		
		/**
		 * Passing false makes the loop stop within about one 100 ms step, after which the view is
		 * hidden.
		 */
		public void isActive(boolean isActive) {
			this.isActive = isActive;
		}
	}
	
	/**
	 * Clears only the counter file, so negative-count entries can show again while positive-count
	 * state is kept.
	 */
	public static void initInterstitial(final Context context) {
		final SharedPreferences preference = context.getSharedPreferences(InterstitialService.PREF_FILE_NAME_COUNTER, Context.MODE_PRIVATE);
		preference.edit().clear().commit();
	}
}
