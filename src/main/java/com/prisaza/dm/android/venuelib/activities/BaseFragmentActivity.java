/*
 * Hosts a shell made of three fragment containers: a menu, a slide fragment that holds a sliding
 * drawer, and the content, all inside a SlideLayout whose open state means the content covers the
 * menu. On a fresh start onCreate builds the three fragments and adds them in one transaction;
 * after recreation it finds them again through the fragment manager by tag or container id.
 * Content changes go through replaceContentFragment, which puts each replacement on the back
 * stack, and a back-stack listener keeps mContentFragment matched to whatever the content
 * container holds. SliderScrollListener shows or hides the menu container as the slide moves.
 * onBackPressed steps back through the slide, then the drawer, then the content fragment, and last
 * the activity, in that order.
 */
package com.prisaza.dm.android.venuelib.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisaza.dm.android.common.application.CommonApp;
import com.prisaza.dm.android.common.preferences.PropertyManager;
import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.application.VenueApp;
import com.prisaza.dm.android.venuelib.fragments.BaseContentFragment;
import com.prisaza.dm.android.venuelib.fragments.BaseFragment;
import com.prisaza.dm.android.venuelib.fragments.LoginFragment;
import com.prisaza.dm.android.venuelib.fragments.MapFragment;
import com.prisaza.dm.android.venuelib.fragments.MenuFragment;
import com.prisaza.dm.android.venuelib.fragments.MyVenueFragment;
import com.prisaza.dm.android.venuelib.fragments.SlideFragment;
import com.prisaza.dm.android.venuelib.ui.CommonSlidingDrawer;
import com.prisaza.dm.android.venuelib.ui.InterstitialView;
import com.prisaza.dm.android.venuelib.ui.SlideLayout;
import com.prisaza.dm.android.venuelib.utilities.ViewServer;

/**
 * The basic class for the all venue apps.
 */
public abstract class BaseFragmentActivity extends AbstractFragmentActivity {

	/**
	 * Tags given when the fragments are first added; only MENU is used for a lookup after
	 * recreation, while the other two fragments are found by container id.
	 */
	protected static final String CONTENT = "content";
	protected static final String MENU = "menu";
	protected static final String MY_VENUE = "my_venue";

	/**
	 * Container ids from the activity layout: content holds mContentFragment, slider_container
	 * holds the current SlideFragment, and the menu container holds mMenuFragment.
	 */
	private static final int mSliderContentId = R.id.slider_container_content;
	private static final int mSliderContainerId = R.id.slider_container;
	private static final int mMenuContentId = R.id.slider_container_menu;
	/**
	 * The content fragment in the content container; it is set by replaceContent and corrected by
	 * the back-stack listener after pops.
	 */
	protected BaseContentFragment mContentFragment;
	private RelativeLayout contentNavigationbarContent;
	private RelativeLayout contentNavigationbarDetails;
	private TextView titleText;
	private RelativeLayout progressContainer;
	private View interstitialView;
	private MenuFragment mMenuFragment;
	/**
	 * mCurrentSlideFragment is whatever sits in the slider container; mMyVenueFragment keeps the
	 * my-venue fragment so it can be put back after another slide fragment, such as a
	 * LoginFragment, has replaced it.
	 */
	private SlideFragment mCurrentSlideFragment;
	private SlideFragment mMyVenueFragment;
	private SlideLayout mSlideLayout;
	private View mMenuContainerView;
	private View mContentContainerView;

	/**
	 * Class name read from the "home_fragment" property; getBaseHomeContentFragment instantiates
	 * it.
	 */
	private String homeFragmentClassname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_fragment);
		homeFragmentClassname = getHomeFragment();
		FragmentManager manager = getSupportFragmentManager();
		// After a pop the content container holds an older fragment, so this points
		// mContentFragment at it again; without this, onBackPressed and getLastestFragment would
		// act on a fragment that was already removed.
		manager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {

			@Override
			public void onBackStackChanged() {
				if ((mContentFragment == null)
						|| (!mContentFragment.equals(getSupportFragmentManager().findFragmentById(
								mSliderContentId)))) {
					mContentFragment = ((BaseContentFragment) getSupportFragmentManager()
							.findFragmentById(mSliderContentId));
				}
			}
		});
		// mSlideLayout stays null when R.id.slider is missing or is not a SlideLayout, which is
		// why most methods check it before use.
		initViews();
		// On recreation the fragment manager restores the fragments on its own, so they are only
		// looked up; adding them again would duplicate them. mMyVenueFragment stays null here and
		// onBackPressed rebuilds it lazily.
		if (savedInstanceState != null) {
			mMenuFragment = ((MenuFragment) manager.findFragmentByTag(MENU));
			mCurrentSlideFragment = ((SlideFragment) manager.findFragmentById(mSliderContainerId));
			mContentFragment = ((BaseContentFragment) manager.findFragmentById(mSliderContentId));
		} else {
			initFragments();
			// The three fragments are added in one transaction. commit is asynchronous, so they
			// are not yet attached when onCreate returns.
			FragmentTransaction transaction = manager.beginTransaction();
			transaction.add(mMenuContentId, mMenuFragment, MENU);
			transaction.add(mSliderContainerId, mCurrentSlideFragment, MY_VENUE);
			transaction.add(mSliderContentId, mContentFragment, CONTENT);
			transaction.commit();
		}
	}

	private void initViews() {
		View v = findViewById(R.id.slider);
		if ((v != null) && (v instanceof SlideLayout)) {
			mSlideLayout = (SlideLayout) v;
		}
		mMenuContainerView = findViewById(mMenuContentId);
		mContentContainerView = findViewById(mSliderContentId);
		interstitialView = findViewById(R.id.content_interstitial_view);
		contentNavigationbarContent = (RelativeLayout) findViewById(R.id.content_navigationbar_content);
		contentNavigationbarDetails = (RelativeLayout) findViewById(R.id.content_navigationbar_details);
		titleText = (TextView) findViewById(R.id.title_text);
		progressContainer = (RelativeLayout) findViewById(R.id.content_progress);
	}

	/**
	 * A missing property fails here at creation rather than later, when getBaseContentFragment
	 * would be given a null name.
	 */
	private String getHomeFragment() {
		String homeFragment = PropertyManager.getInstance().getString("home_fragment");
		if (homeFragment == null) {
			throw new IllegalStateException("home fragment with id home_fragment not defined.");
		}
		return homeFragment;
	}

	/**
	 * Shows the content or the progress container instead of it.
	 * 
	 * @deprecated
	 * 
	 * @param isVisible
	 *            whether the content is shown.
	 */
	@Deprecated
	public void setVisibleContent(boolean isVisible) {
		// getLatestFragmentFromMyVenue returns the current slide fragment, so it is shown or
		// hidden together with the content container and the navigation bar, while the progress
		// container takes the opposite state.
		FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
		if (isVisible) {
			mContentContainerView.setVisibility(View.VISIBLE);
			findViewById(R.id.content_navigationbar).setVisibility(View.VISIBLE);
			tr.show(getLatestFragmentFromMyVenue());
			progressContainer.setVisibility(View.GONE);
		} else {
			progressContainer.setVisibility(View.VISIBLE);
			tr.hide(getLatestFragmentFromMyVenue());
			mContentContainerView.setVisibility(View.GONE);
			findViewById(R.id.content_navigationbar).setVisibility(View.GONE);
		}
		tr.commit();
	}

	public void setVisibleInterstitialView(boolean isVisible) {
		// While the interstitial is up, the slide is locked and the slide fragment is hidden, and
		// onBackPressed does nothing. Hiding it hands the choice of showing the slide fragment
		// again to the current content fragment.
		if (isVisible) {
			mSlideLayout.lock();

			FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
			tr.hide(getLatestFragmentFromMyVenue());
			tr.commit();
			interstitialView.setVisibility(View.VISIBLE);
		} else {
			mSlideLayout.unlock();
			interstitialView.setVisibility(View.GONE);
			getLastestFragment().hideOrShowMyVenueFragment();
		}
	}

	/**
	 * Method to get resource id by <code>name</code> from <code>res</code>. (Only for a drawable or string resources
	 * type).
	 * 
	 * @param name
	 *            resource name.
	 * @param isPicture
	 *            true for a drawable, false for a string.
	 * @return a resource id.
	 */
	public int getResourceByName(String name, boolean isPicture) {
		// A null or empty name gives 0, the same value getIdentifier returns when nothing matches.
		// For example ("ic_logo", true) looks up the drawable ic_logo in the application package.
		return TextUtils.isEmpty(name) ? 0 : getApplicationContext()
				.getResources()
				.getIdentifier(name, isPicture ? "drawable" : "string",
						getApplicationContext().getPackageName());
	}

	@Override
	protected void onStart() {
		// Registers the window with the view server in developer mode.
		if (CommonApp.DEVELOPER_MODE) {
			// Paired with removeWindow in onDestroy and setFocusedWindow in onResume, and only in
			// developer mode.
			ViewServer.get(this).addWindow(this);
		}
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (CommonApp.DEVELOPER_MODE) {
			ViewServer.get(this).removeWindow(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (CommonApp.DEVELOPER_MODE) {
			ViewServer.get(this).setFocusedWindow(this);
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Drawer listeners go only on the slide fragment that is current at attach time;
		// replaceSlideFragment does not call this method again.
		setListenersToMyVenue();
		if (mSlideLayout != null) {
			// Three separate instances; they share no state and each callback only changes menu
			// visibility.
			mSlideLayout.setOnSliderCloseListener(new SliderScrollListener());
			mSlideLayout.setOnSliderOpenListener(new SliderScrollListener());
			mSlideLayout.setOnSliderScrollListener(new SliderScrollListener());
		}
	}

	// Without a slide layout the content is always considered shown.
	public boolean isContentShowing() {
		// isOpened being true means the content is slid over the menu.
		return (mSlideLayout == null) ? true : mSlideLayout.isOpened();
	}

	public void setListenersToMyVenue() {
		if (mCurrentSlideFragment != null) {
			// Slide swiping is disabled exactly while the drawer is open. On close, the content
			// fragment decides whether the slide fragment is shown again.
			mCurrentSlideFragment.getCommonSlidingDrawer().setOnDrawerCloseListener(
					new CommonSlidingDrawer.OnDrawerCloseListener() {

						@Override
						public void onDrawerClosed() {
							getLastestFragment().hideOrShowMyVenueFragment();
							if (mSlideLayout != null) {
								mSlideLayout.enableSwipe(true);
							}
						}
					});
			mCurrentSlideFragment.getCommonSlidingDrawer().setOnDrawerOpenListener(
					new CommonSlidingDrawer.OnDrawerOpenListener() {

						@Override
						public void onDrawerOpened() {
							if (mSlideLayout != null) {
								mSlideLayout.enableSwipe(false);
							}
						}
					});
		}
	}

	protected final String getTag() {
		return getClass().getSimpleName();
	}

	public void startActivityFragment(Intent intent) {
		// The activity starts at once in both branches. When the menu was showing, the slide is
		// then opened without animation and its scroll listener is reset.
		if (isContentShowing()) {
			startActivity(intent);
			startCustomAnimation();
		} else {
			startActivity(intent);
			startCustomAnimation();
			if (mSlideLayout != null) {
				mSlideLayout.open();
				mSlideLayout.setOnSliderScrollListener(new SliderScrollListener());
			}
		}

	}

	public void startActivityForResultFragment(final Intent intent, final int requestCode) {
		// isContentShowing is true when there is no slide layout, so the else branch only runs
		// with one. There, the launch waits until the open animation ends.
		if (isContentShowing()) {
			startActivityForResult(intent, requestCode);
			startCustomAnimation();
		} else {
			if (mSlideLayout != null) {
				mSlideLayout.animateOpen();
				mSlideLayout
						.setOnSliderScrollListener(new SliderScrollListener() {
							// super runs first so the menu is hidden, then the plain listener is
							// put back so the launch happens only once.
							@Override
							public void onScrollEnded() {
								super.onScrollEnded();
								mSlideLayout
										.setOnSliderScrollListener(new SliderScrollListener());
								startActivityForResult(intent, requestCode);
								startCustomAnimation();
							}
						});
			}
		}
	}

	@Override
	public void onBackPressed() {
		// While the interstitial is visible, back is ignored. Otherwise: with the menu showing,
		// the content opens; with the drawer open, a LoginFragment is swapped back to the my-venue
		// fragment, or else the drawer closes; the content fragment can then consume the press;
		// only then does the default run.
		if (getInterstitialView().getVisibility() != View.VISIBLE) {
			if (!isContentShowing()) {
				if (mSlideLayout != null) {
					mSlideLayout.animateOpen();
				}
			} else if (mCurrentSlideFragment != null
					&& mCurrentSlideFragment.getCommonSlidingDrawer().isOpened()) {
				if (getSupportFragmentManager().findFragmentById(mSliderContainerId) instanceof LoginFragment) {
					// This is null after recreation, because onCreate only restores
					// mCurrentSlideFragment.
					if (mMyVenueFragment == null) {
						mMyVenueFragment = getMyVenueFragment();
					}
					replaceSlideFragment(mMyVenueFragment, true);
				} else {
					mCurrentSlideFragment.getCommonSlidingDrawer().animateClose();
				}
			} else if (!(mContentFragment != null && mContentFragment.onBackPressed())) {
				super.onBackPressed();
			}
		}
	}

	private void initFragments() {
		mMenuFragment = new MenuFragment();
		// The same instance goes in both fields, so mMyVenueFragment can later restore it.
		mCurrentSlideFragment = mMyVenueFragment = getMyVenueFragment();
		mContentFragment = getBaseHomeContentFragment();
	}

	/**
	 * Can be overridden to supply another my venue fragment.
	 * 
	 * @return a new my venue fragment.
	 */
	protected MyVenueFragment getMyVenueFragment() {
		return new MyVenueFragment();
	}

	public BaseContentFragment getBaseHomeContentFragment() {
		Bundle bundle = new Bundle();
		BaseContentFragment fr = getBaseContentFragment(homeFragmentClassname);
		// The home content fragment always receives "Home" as its "name_id" argument.
		bundle.putString("name_id", "Home");
		fr.setArguments(bundle);
		return fr;
	}

	@SuppressWarnings("unchecked")
	public static BaseContentFragment getBaseContentFragment(String name) {
		BaseContentFragment fragment = null;
		try {
			// A name containing a dot is used as a fully qualified class name; otherwise the
			// package of BaseFragment is prepended, so "NewsFragment" becomes
			// com.prisaza.dm.android.venuelib.fragments.NewsFragment. Any failure, such as an
			// unknown class, no public no-arg constructor, or a class that is not a
			// BaseContentFragment, is logged and returns null.
			Class<BaseContentFragment> fragmentClass = (Class<BaseContentFragment>) Class.forName(name
					.contains(".") ? name : (BaseFragment.class.getPackage().getName() + "." + name));
			fragment = fragmentClass.newInstance();
		} catch (Exception e) {
			Logs.e(VenueApp.getAppContext(), "" + e);
		}
		return fragment;
	}

	public void replaceContentFragment(BaseContentFragment fragment) {

		// The soft keyboard is hidden before switching content.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), 0);
		}
		// With the menu showing, the content is replaced and the slide opened. With the drawer
		// open, the content is replaced and the drawer then animates closed.
		if (!isContentShowing()) {
			replaceContentFromMenu(fragment);
		} else {
			if (mCurrentSlideFragment.getCommonSlidingDrawer().isOpened()) {
				replaceContent(fragment);
				mCurrentSlideFragment.getCommonSlidingDrawer().animateClose();
			} else {
				replaceContent(fragment);
			}
		}
	}

	public void removeTheLatestTransaction() {
		// The pop is asynchronous; once it runs, the back-stack listener resets mContentFragment.
		getSupportFragmentManager().popBackStack();
	}

	private void replaceContent(BaseContentFragment fragment) {
		// Each replacement fades in and out and goes on the back stack under its simple class
		// name. mContentFragment is set right away because the commit, and with it the listener,
		// runs later.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		startCustomAnimation(transaction);
		transaction.replace(mSliderContentId, fragment);
		transaction.addToBackStack(fragment.getClass().getSimpleName());
		transaction.commit();
		mContentFragment = fragment;
	}

	public void replaceSlideFragment(SlideFragment fragment, boolean isNeedOpenOnStart) {
		if (fragment != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (getCurrentFocus() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), 0);
			}

			final SlideFragment f = fragment;
			// The open-on-start flag is set before the transaction adds the fragment.
			f.openOnStart(isNeedOpenOnStart);
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(mSliderContainerId, fragment);
			transaction.commit();
			// The commit has not run yet, so this still sees the previous fragment. If that one is
			// a MyVenueFragment, it is kept in mMyVenueFragment before mCurrentSlideFragment is
			// overwritten.
			if (getSupportFragmentManager().findFragmentById(mSliderContainerId) instanceof MyVenueFragment) {
				mMyVenueFragment = mCurrentSlideFragment;
			}
			mCurrentSlideFragment = fragment;
			if (mSlideLayout != null) {
				mSlideLayout.open();
			}
		}
	}

	private void replaceContentFromMenu(BaseContentFragment fr) {
		replaceContent(fr);
		if (mSlideLayout != null) {
			mSlideLayout.open();
			mSlideLayout.setOnSliderScrollListener(new SliderScrollListener());
		}
	}

	@SuppressWarnings("unused")
	private void clearBackStack() {
		FragmentManager fm = getSupportFragmentManager();
		for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
			fm.popBackStack();
		}
	}

	/**
	 * Returns the tracked field, which can run ahead of the container until pending transactions
	 * execute.
	 */
	public BaseContentFragment getLastestFragment() {
		return mContentFragment;
	}

	private void setMenuVisibility(int visibility) {
		mMenuContainerView.setVisibility(visibility);
	}

	public Intent getTarget(String simpleName) {
		// The action is the package name plus ".activities." plus the given name; for package p
		// and "Detail" it is "p.activities.Detail".
		return new Intent(getPackageName() + ".activities." + simpleName);
	}

	private void invalidateMenu() {
		// The menu is refreshed only while a MapFragment is the content.
		if (getLastestFragment() instanceof MapFragment) {
			mMenuFragment.invalidateMenu();
		}
	}

	/**
	 * One class serves all three slide callbacks. The menu container is visible while the slide
	 * moves or is closed, and gone once the content fully covers it.
	 */
	class SliderScrollListener implements SlideLayout.OnSliderScrollListener, SlideLayout.OnSliderCloseListener,
			SlideLayout.OnSliderOpenListener {

		@Override
		public void onScrollStarted() {
			setMenuVisibility(View.VISIBLE);
		}

		@Override
		public void onScrollEnded() {
			// The final slide state decides: content shown hides the menu, menu shown refreshes
			// and keeps it.
			if (isContentShowing()) {
				setMenuVisibility(View.GONE);
			} else {
				invalidateMenu();
				setMenuVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onSliderClosed() {
			setMenuVisibility(View.VISIBLE);
		}

		@Override
		public void onSliderOpened() {
			setMenuVisibility(View.GONE);
		}
	}

	/**
	 * The activity transition override takes effect only when called right after startActivity,
	 * which is where every caller places it.
	 */
	private void startCustomAnimation() {
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	private void startCustomAnimation(FragmentTransaction transaction) {
		// The same fades are used for entering, exiting and popping the back stack.
		transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
	}

	/**
	 * Lock a slide and a slide fragment.
	 */
	public void lockContent() {
		if (mSlideLayout != null) {
			mSlideLayout.lock();
		}
		if (mCurrentSlideFragment != null) {
			// The drawer of the current slide fragment is locked along with the slide.
			mCurrentSlideFragment.getCommonSlidingDrawer().lock();
		}
	}

	/**
	 * Unlock a slide and a slide fragment.
	 */
	public void unlockContent() {
		if (mSlideLayout != null) {
			mSlideLayout.unlock();
		}
		if (mCurrentSlideFragment != null) {
			mCurrentSlideFragment.getCommonSlidingDrawer().unlock();
		}
	}

	/**
	 * Just open a main field.
	 */
	public void showContent() {
		if (mSlideLayout != null) {
			mSlideLayout.open();
		}
	}

	public void showContentWithAnimated() {
		if (mSlideLayout != null) {
			mSlideLayout.animateOpen();
		}
	}

	public void showMenuWithAnimated() {
		if (mSlideLayout != null) {
			mSlideLayout.animateClose();
		}
	}

	public RelativeLayout getContentNavigationbarContent() {
		return contentNavigationbarContent;
	}

	public RelativeLayout getContentNavigationbarDetails() {
		return contentNavigationbarDetails;
	}

	public TextView getTitleText() {
		return titleText;
	}

	public void animatedOpen() {
		if (mSlideLayout != null) {
			mSlideLayout.animateOpen();
		}
	}

	public MenuFragment getmMenuFragment() {
		return mMenuFragment;
	}

	public SlideFragment getLatestFragmentFromMyVenue() {
		return mCurrentSlideFragment;
	}

	public RelativeLayout getProgressContainer() {
		return progressContainer;
	}

	public InterstitialView getInterstitialView() {
		// Returns null when the layout has no such view; a view of another type throws
		// ClassCastException here.
		return interstitialView != null ? (InterstitialView) interstitialView : null;
	}
}
