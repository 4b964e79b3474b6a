package com.prisaza.dm.android.venuelib.activities;

import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.fragments.OnVenueListItemSelectedListener;
import com.prisaza.dm.android.venuelib.fragments.SponsoringBaseFragment;
import com.prisaza.dm.android.venuelib.fragments.SponsoringFragment;
import com.prisaza.dm.android.venuelib.fragments.SponsoringGenericWebViewFragment;
import com.prisaza.dm.android.venuelib.fragments.SponsoringStaticPageListFragment;
import com.prisaza.dm.android.venuelib.utilities.UriEnum;

/**
 * Connects all sponsoring fragments and is therefore able to replace them
 * 
 */
public class SponsoringFragmentActivity extends BaseAnimatedFragmentActivity implements
		OnVenueListItemSelectedListener {
	/**
	 * Current displayed fragment
	 */
	private Fragment contentFragment;

	/**
	 * Fragment tag (for saved instance state)
	 */
	private static final String CONTENT_TAG = "content";

	/**
	 * Fragment id in xml
	 */
	private static final int CONTENT_ID = R.id.sponsoring_content;

	/**
	 * Title TextView in ActionBar
	 */
	private TextView title;

	/**
	 * Contains the name of the picture as string
	 */
	public static final String SPLASH_PICTURE = "splash_picture";

	/**
	 * Current runtime of splashscreen
	 */
	private long ms = 0;

	/**
	 * Splashscreen time in ms
	 */
	private long splashTime = 3000;

	/**
	 * Flag to indicate if the splashscreen is still active or not
	 */
	private boolean splashActive = true;

	/**
	 * Flag to indicate the pause state
	 */
	private boolean paused = false;

	/**
	 * Splashscreen View
	 */
	private View splash;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sponsoring_fragment);

		title = (TextView) findViewById(R.id.title_text);
		title.setText("Example Sponsor");

		splash = findViewById(R.id.splash);

		// After recreation the fragment manager restores the fragment under CONTENT_TAG, so it is
		// looked up rather than added again.
		FragmentManager fragmentManager = getSupportFragmentManager();

		// create or find fragment
		if (savedInstanceState != null)
			contentFragment = fragmentManager.findFragmentByTag(CONTENT_TAG);
		else {
			initFragments();

            FragmentTransaction transaction = fragmentManager
                    .beginTransaction();

            transaction.add(CONTENT_ID, contentFragment, CONTENT_TAG);

            transaction.commit();
		}

        /*
        Logo for splashscreen is passed as an intent extra
         */
		String picture = (String) getIntent().getExtras().get(SPLASH_PICTURE);
		int res;
        // A missing or unknown name gives 0, and setBackgroundResource(0) leaves the splash
        // without a background.
        res = getResourceByName(picture, true);
		splash.setBackgroundResource(res);

		// Counts unpaused time in 100 ms steps, so the splash hides after about 30 unpaused ticks
		// of the 3000 ms; clearing splashActive ends it early.
		Thread splashThread = new Thread() {
			@Override
			public void run() {
				try {
					while (splashActive && ms < splashTime) {
						if (!paused)
							ms = ms + 100;
						sleep(100);
					}
				} catch (Exception e) {
				} finally {
					// The finally block hides the splash even if the sleep is interrupted; view
					// changes must run on the UI thread.
					runOnUiThread(new Runnable() {
						public void run() {

							splash.setVisibility(View.GONE);
						}
					});
				}
			}
		};
		splashThread.start();
	}

	/**
	 * Creates fragment and defines his title
	 */
	private void initFragments() {

		Bundle extras = new Bundle();

        String titlestring;

        titlestring = "Example Sponsor";

		extras.putString("sponsoring_title_text", titlestring);

		contentFragment = new SponsoringFragment();

		contentFragment.setArguments(extras);
	}

	/**
	 * Gets the id of a resource by his name as string
	 * 
	 * @param resourcename
	 *            Name of the resource
	 * @param image
	 *            True if is an image, false if a string ressource
	 * @return Id of the resource
	 */
	public int getResourceByName(String resourcename, boolean image) {
		// Null or empty names return 0 without a lookup.
		if (TextUtils.isEmpty(resourcename))
			return 0;
		Resources res = getApplicationContext().getResources();
		return res.getIdentifier(resourcename,
				image ? "drawable" : "string", getApplicationContext()
						.getPackageName());
	}

	/**
	 * Replaces current content fragment with parameter
	 * 
	 * @param fragment
	 *            Fragment which should be displayed (content)
	 */
	public void replaceContent(SponsoringBaseFragment fragment) {
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
        startCustomAnimation(transaction);
		transaction.replace(CONTENT_ID, fragment);
		// The back-stack entry lets back restore the previous content; it is named after the new
		// fragment's class.
		transaction.addToBackStack(fragment.getClass().getSimpleName());
		transaction.commit();

		contentFragment = fragment;
	}

    /**
     * Sets fade animations for the fragment transaction
     *
     */
    private void startCustomAnimation(FragmentTransaction transaction) {
        // The same fades serve entering, leaving and both back-stack pops.
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
    }

	/**
	 * Gets the title TextView in ActionBar
	 */
	public TextView getTitleText() {
		return title;
	}

	/**
	 * The sponsor's page lists and web pages open here, titled by their page; other targets are
	 * not part of the sponsor's screens.
	 */
	public void onVenueListItemSelected(Enum uri, Bundle arguments) {
		SponsoringBaseFragment fragment;
		if (uri == UriEnum.STATIC_PAGE_LIST) {
			fragment = new SponsoringStaticPageListFragment();
		} else if (uri == UriEnum.GENERIC_WEB_VIEW) {
			fragment = new SponsoringGenericWebViewFragment();
		} else {
			return;
		}
		arguments.putString(SponsoringBaseFragment.TITLE_TEXT, arguments.getString("activityTitle"));
		fragment.setArguments(arguments);
		replaceContent(fragment);
	}

	@Deprecated
	public void onVenueListItemSelected(Uri uri, Bundle arguments) {
	}
}
