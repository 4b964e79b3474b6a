/*
 * Drives the sponsor banners. On creation it parses the sponsoring plist for the app's language,
 * keeps every banner for exclusive lookups, and picks a random start among those marked for
 * rotation. Screens register banner views with addView, which shows the current rotating banner
 * and starts a single BannerRunnable on a Handler; each run moves to the next banner, wrapping to
 * the first, shows it in every registered view and reposts itself every five seconds until
 * removeView takes out the last view. A banner's images and display height are loaded the first
 * time it is shown, and each shown banner gets a click listener that runs its configured action.
 */
package com.prisaza.dm.android.venuelib.sponsor;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.prisaza.dm.android.common.io.FileService;
import com.prisaza.dm.android.common.preferences.PropertyManager;
import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.activities.BaseFragmentActivity;
import com.prisaza.dm.android.venuelib.activities.SponsoringFragmentActivity;
import com.prisaza.dm.android.venuelib.application.VenueApp;
import com.prisaza.dm.android.venuelib.fragments.GenericWebViewFragment;
import com.prisaza.dm.android.venuelib.fragments.OnVenueListItemSelectedListener;
import com.prisaza.dm.android.venuelib.model.Banner;
import com.prisaza.dm.android.venuelib.ui.SponsorBannerView;
import com.prisaza.dm.android.venuelib.utilities.UriEnum;
import com.prisaza.dm.android.venuelib.xmlparser.model.action.Action;
import com.prisaza.dm.android.venuelib.xmlparser.model.action.ReplaceFragmentAction;
import com.prisaza.dm.android.venuelib.xmlparser.model.sponsoring.SponsoringAction;
import com.prisaza.dm.android.venuelib.xmlparser.model.sponsoring.SponsoringSingleAction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class BannerManager {
	/**
	 * Milliseconds between two rotation steps.
	 */
	private final long CHANGING_INTERVALL = 5000L;
	private static BannerManager instance;
	private Handler bannerHandler;
	private String dataPath;
	private String location;
	private volatile BannerRunnable bannerRunnable;
	private List<Banner> bannerList;
	/**
	 * Only banners flagged for rotation; currentBannerPosition indexes into this array.
	 */
	private Banner[] rotatedBannerArray = null;

	/**
	 * Every parsed banner, searched in order by showExclusiveBanner.
	 */
	private Banner[] allBannerArray = null;
	private List<String> supportSponsorFragmentList = null;
	private String absolutePathToHTML;
	private static final String PLIST = "Infolist-static.sponsoring.plist";
	private volatile int currentBannerPosition = 0;
	/**
	 * Views in the rotation, keyed by the id the caller passed to addView.
	 */
	private volatile SparseArray<SponsorBannerView> views = new SparseArray<SponsorBannerView>();

	private BannerManager(String location, String dataPath,
			String htmlDataPath, String pictureLocation) {
		this.location = location;
		this.dataPath = dataPath;
		this.absolutePathToHTML = FileService.getInstance().getURL(location,
				htmlDataPath);
		// The language comes from the app's locale_language string resource.
		String locale = VenueApp.getAppContext().getResources()
				.getString(R.string.locale_language);
		bannerList = BannerPListParser.getInstance().parse(location, dataPath,
				PLIST, locale);
		allBannerArray = bannerList.toArray(new Banner[0]);

		List<Banner> rotatedBannerList = new ArrayList<Banner>();
		for (Banner b : bannerList) {
			if (b.bannerRotation) {
				rotatedBannerList.add(b);
			}
		}

		rotatedBannerArray = rotatedBannerList.toArray(new Banner[0]);
		if (rotatedBannerArray.length > 0) {
			// nextInt gives 0..length-1; the length check matters because Random.nextInt(0) throws
			// IllegalArgumentException.
			currentBannerPosition = getRandomBanner(rotatedBannerArray.length);
		}
	}

	/**
	 * Built once from the stored sponsoring and static page properties.
	 */
	public static BannerManager getInstance() {
		if (instance == null) {
			String location = PropertyManager.getInstance().getString(
					"sponsoring_location");
			String dataPath = PropertyManager.getInstance().getString(
					"sponsoring_data_path");
			String htmlDataPath = PropertyManager.getInstance().getString(
					"static_page_data_path");
			String pictureLocation = PropertyManager.getInstance()
					.getString("sponsoring_picture_location");
			instance = new BannerManager(location, dataPath, htmlDataPath,
					pictureLocation);
		}
		return instance;
	}

	/**
	 * Re-reads the location and data path properties into the existing
	 * instance, or creates the instance if there is none yet.
	 */
	public static BannerManager restartBannerService() {
		BannerManager instance;
		// An existing instance only gets new paths; the banners already parsed and the rotation
		// state are kept.
		if (BannerManager.instance == null) {
			instance = getInstance();
		} else {
			String htmlDataPath = PropertyManager.getInstance().getString(
					"static_page_data_path");
			BannerManager.instance.location = PropertyManager.getInstance()
					.getString("sponsoring_location");
			BannerManager.instance.dataPath = PropertyManager.getInstance()
					.getString("sponsoring_data_path");
			BannerManager.instance.absolutePathToHTML = FileService
					.getInstance().getURL(BannerManager.instance.location,
							htmlDataPath);
			instance = BannerManager.instance;
		}
		return instance;
	}

	/**
	 * 
	 * @param context
	 * @param categoryId
	 * @param id
	 * @return true if there is a banner shown.
	 */
	public boolean showExclusiveBanner(SponsorBannerView view, Context context,
			String categoryId, Integer id) {
		// The category id is lower-cased with the English locale and checked for containing the
		// banner's exclusive key as written, e.g. "Food-Court" matches the key "food"; the first
		// matching banner in array order wins.
		if (allBannerArray != null && allBannerArray.length >= 1
				&& categoryId != null) {
			for (int j = 0; j < allBannerArray.length; j++) {
				Banner banner = allBannerArray[j];
				if (!TextUtils.isEmpty(banner.exklusive) && categoryId.toLowerCase(Locale.ENGLISH).contains(banner.exklusive)) {
					// Taking the id out of the rotation stops the next rotation step from
					// replacing the exclusive banner.
					views.remove(id);
					showBanner(view, banner);
					return true;
				}
			}
		}
		return false;
	}

	public boolean isSupportedScreen(String fragmentId) {
		// The supported screen list is read from resources once and cached; a fragment id must
		// equal an entry exactly.
		if (supportSponsorFragmentList == null) {
			Context context = VenueApp.getAppContext();
			String[] sponsor_list = context.getResources().getStringArray(
					R.array.sponsoring_support_screens);
			supportSponsorFragmentList = Arrays.asList(sponsor_list);
		}
		return !TextUtils.isEmpty(fragmentId)
				&& supportSponsorFragmentList.contains(fragmentId);
	}

	/**
	 * 
	 * @param view
	 *            the view for showing the Banner
	 */
	public void addView(SponsorBannerView view, Integer id) {
		// With no rotating banners the view is hidden and never registered.
		if (view != null && rotatedBannerArray.length == 0) {
			view.setVisibility(View.GONE);
		} else if (view != null) {
			view.setVisibility(View.VISIBLE);
		}
		// rotate posts its first run with no delay, so a freshly started cycle moves on to the
		// next banner almost at once.
		if (isVisible(view) && rotatedBannerArray.length > currentBannerPosition) {
			views.put(id, view);
			showBanner(view, rotatedBannerArray[currentBannerPosition]);
			rotate();
		}
	}

	/**
	 * Takes a view whose screen has closed out of the rotation, so neither it nor its activity is
	 * kept. The rotation stops with the last view and starts again with the next addView.
	 */
	public void removeView(SponsorBannerView view) {
		// SparseArray.indexOfValue compares by reference, so only the same view instance is
		// removed.
		int index = views.indexOfValue(view);
		if (index >= 0) {
			views.removeAt(index);
		}
		if (views.size() == 0 && bannerRunnable != null) {
			// Clearing bannerRunnable lets the next addView start a new cycle through rotate.
			bannerHandler.removeCallbacks(bannerRunnable);
			bannerRunnable = null;
		}
	}

	private void incrementCurrentBannerPosition() {
		currentBannerPosition++;
		// Wraps to the start, e.g. with 3 banners position 2 goes to 3 and then back to 0.
		if (currentBannerPosition > rotatedBannerArray.length - 1) {
			currentBannerPosition = 0;
		}
	}

	private boolean isVisible(View view) {
		return view != null;
	}

	private void rotate() {
		// bannerRunnable is set here and cleared when the last view leaves, so at most one cycle
		// runs at a time.
		if (bannerRunnable == null && rotatedBannerArray != null
				&& rotatedBannerArray.length > 0) {
			if (bannerHandler == null) {
				// new Handler() binds to the calling thread's Looper, so the first rotation must
				// start on a thread that has one, such as the main thread.
				bannerHandler = new Handler();
			}
			bannerRunnable = new BannerRunnable();
			bannerHandler.post(bannerRunnable);
		}
	}

	private Banner addBannerInfo(Banner banner, View v) {
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) v.getContext().getSystemService(
				Context.WINDOW_SERVICE);
		// The screen density picks the image variant, and the width feeds the height calculation
		// below.
		wm.getDefaultDisplay().getMetrics(metrics);
		banner.drawable = FileService.getInstance().getDrawableFromFile(
				PropertyManager.getInstance().getString(
						"sponsoring_picture_location"), dataPath,
				banner.banner, metrics.densityDpi);
		banner.drawableMenu = FileService.getInstance().getDrawableFromFile(
				PropertyManager.getInstance().getString(
						"sponsoring_picture_location"), dataPath,
				banner.bannerMenu, metrics.densityDpi);
		
		// Scales the banner to the screen width in dp, e.g. 1080 px at density 3 is 360 dp, and a
		// 320 by 50 banner gives round(360*50/320) = 56.
		banner.displayHeight = Math.round((metrics.widthPixels
				/ metrics.density * banner.height) / banner.width);
		return banner;
	}

	/**
	 * Returns the parsed list itself, so changes made by a caller reach the manager.
	 */
	public List<Banner> getBanner() {
		return bannerList;
	}

	private int getRandomBanner(int length) {
		Random generator = new Random();
		return generator.nextInt(length);
	}

	/**
	 * Shows the given banner in the view.
	 */
	private synchronized void showBanner(SponsorBannerView view, Banner banner) {
		// A null drawable marks a banner not yet loaded, so images load once and then stay on the
		// Banner for every view.
		if (banner.drawable == null) {
			addBannerInfo(banner, view);
		}

		// Menu views use the menu image only when the banner names one; otherwise they fall back
		// to the normal image.
		view.getImage().setImageDrawable(
				view.isBannerForMenu() && !TextUtils.isEmpty(banner.bannerMenu) ? banner.drawableMenu
						: banner.drawable);
		
		setOnClickListener(view, banner);
		view.setVisibility(View.VISIBLE);
		view.invalidate();
	}

	private void setOnClickListener(SponsorBannerView view, final Banner banner) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Action names are matched exactly; a banner with any other action does nothing on
				// click.
				if ("static_page".equals(banner.action)) {
					if (!TextUtils.isEmpty(banner.linkedResource)) {
						Map<String, String> extras = new HashMap<String, String>();
						// Full http or https links are used as they are; anything else is a page
						// name under the static page location.
						if (banner.linkedResource != null
								&& (banner.linkedResource
										.startsWith("http://") || banner.linkedResource
										.startsWith("https://"))) {
							extras.put("WEB_URL",
									banner.linkedResource);
						} else {
							extras.put(
									"WEB_URL",
									getURLForStaticPageResource(banner.linkedResource));
						}

						extras.put("activityTitle",
								banner.pageTitle);
						extras.put(
								"staticPageLocation",
								PropertyManager
										.getInstance()
										.getString(
												"static_page_location"));
						// The web page opened from a banner is told to hide banners.
						extras.put("hide_banner", "true");

						Action action = new ReplaceFragmentAction(
								GenericWebViewFragment.class.getSimpleName(),
								extras);
						// The view's context must be a BaseFragmentActivity; any other context
						// makes this cast throw.
						action.run((BaseFragmentActivity) view.getContext());
					} else {
						Toast.makeText(view.getContext(),
								view.getContext().getString(R.string.no_info),
								Toast.LENGTH_SHORT).show();
					}
				} else if ("showexhibitordetail".equals(banner.action)) {
					// The linked resource must be all digits, e.g. "1234" opens exhibitor 1234
					// with a one-id list.
					if (TextUtils.isEmpty(banner.linkedResource)
							|| !TextUtils.isDigitsOnly(banner.linkedResource)) {
						Logs.w(this, "banner.linkedResource is not a number");
					} else {
						try {
							OnVenueListItemSelectedListener mListener = (OnVenueListItemSelectedListener) view
									.getContext();
							Bundle bundle = new Bundle();
							bundle.putLong("argument_id",
									Long.valueOf(banner.linkedResource));
							bundle.putInt(
									"argument_position", 1);
							bundle.putLongArray(
									"argument_idList",
									new long[] { Long
											.valueOf(banner.linkedResource) });
							mListener.onVenueListItemSelected(
									UriEnum.EXHIBITOR_DETAIL, bundle);
						} catch (ClassCastException e) {
							// A context without the listener only logs, and no screen opens.
							Logs.v(this, view.getContext()
									+ " should implement OnVenueListItemSelectedListener.");
						}
					}
				} else if ("showexternalhtmlpageinbrowser"
						.equals(banner.action)) {
					// Hands the link to whatever app handles ACTION_VIEW for that URI.
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
							Uri.parse(banner.linkedResource));
					view.getContext().startActivity(intent);
				} else if ("app_in_app".equals(banner.action)) {
					SponsoringAction action = new SponsoringAction();
					action.run(view.getContext(), SponsoringFragmentActivity.class.getSimpleName(),
							banner.splash);
				} else if ("app_in_app_fragment".equals(banner.action)) {
					SponsoringSingleAction action = new SponsoringSingleAction();
					action.run(view.getContext(), banner.name, banner.splash,
							banner.path);
				}
			}
		});
	}

	private String getURLForStaticPageResource(String strValue) {
		StringBuilder urlToHtmlpage = new StringBuilder(FileService
				.getInstance().getURL(
						PropertyManager.getInstance().getString(
								"static_page_location"),
						PropertyManager.getInstance().getString(
								"static_page_data_path")).toString());
		// The page name is appended straight after the base URL with no separator; appending ""
		// adds nothing.
		urlToHtmlpage.append(strValue).append("");
		return urlToHtmlpage.toString();
	}

	public static int getSponsorDrawableResId(Context context, String sponsorId) {
		Resources res = context.getResources();
		// e.g. sponsor id "42" looks up the drawable "sponsor_42"; 0 comes back when there is
		// none.
		int drawableId = res.getIdentifier("sponsor_" + sponsorId, "drawable",
				context.getPackageName());
		return drawableId;
	}

	public final class BannerRunnable implements Runnable {

		@Override
		public void run() {
			// Steps to the next banner before showing it, so every run shows a different banner
			// whenever there is more than one.
			incrementCurrentBannerPosition();
			Banner banner = rotatedBannerArray[currentBannerPosition];
			
			for(int i = 0; i < views.size(); i++) {
				SponsorBannerView view = views.valueAt(i); 
				showBanner(view,banner);
			}

			// Each run schedules the next one; the chain ends only when removeView removes the
			// pending callback.
			bannerHandler.postDelayed(this, CHANGING_INTERVALL);
		}
	}

}
