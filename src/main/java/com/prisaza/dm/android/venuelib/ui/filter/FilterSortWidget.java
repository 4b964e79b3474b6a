package com.prisaza.dm.android.venuelib.ui.filter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisaza.dm.android.common.customviews.CustomSwitch;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.activities.FilterChoosingListActivity;
import com.prisaza.dm.android.venuelib.application.VenueApp;
import com.prisaza.dm.android.venuelib.database.queryhelpers.QueryHelper;

/**
 * Convenience component for the filter/sort-header for the module-lists for the hallplan, the event-list etc.
 *
 */
public abstract class FilterSortWidget extends RelativeLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /** flag is set each time the chooser-activity was started */
    protected boolean isStartedChooser = false;

    /** default sorting strategy */
    protected QueryHelper.SORT mySorting = QueryHelper.SORT.SORT_AZ;

    /** touched country ids */
    protected String[] myCountries;

    /** touched hall ids */
    protected String[] myHalls;

    /** touched type ids */
    protected String[] myTypes;

    /** touched bookmarks id*/
    protected String[] myBookmarks;

    /** customized switch for the actionbar */
    protected CustomSwitch switchOnOff;

    /** sort button left */
    protected TextView left;

    /** sort button right */
    protected TextView right;

    /** touched ihk ids */
    protected String[] myIHK;

    /** touched state ids */
    protected String[] myStates;

    /**
     * Both stay null until init(). The choosers do nothing without a fragment, and onDonePressed
     * needs the query helper.
     */
    protected Fragment mFragment = null;

    protected QueryHelper mQueryHelper = null;

    /**
     * Runs after the RelativeLayout constructor but before the constructor body. It calls the
     * subclass override before the subclass's own fields are set, so getLayoutResId must return a
     * constant.
     */
    protected int resourceId = getLayoutResId();

    /**
     * Implementation has to provide the Id of the correct content-layout (resource-ID)
     *
     * @return Layout resource ID
     */
    protected abstract int getLayoutResId();

    public FilterSortWidget(Context context) {
        this(context, null, 0);
    }

    public FilterSortWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FilterSortWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Attaches the subclass layout to this view. It must hold every id looked up in this
        // class, or findViewById returns null.
        LayoutInflater.from(context).inflate(resourceId, this);

        // Must run before handleSortButton, which reads left and right and only highlights while
        // the switch is checked. The hooks called below are subclass overrides running before
        // subclass fields are initialized.
        initViews();

        // by Default it is sorted by name
        handleSortButton(mySorting);

        // have also all unselected
        handleFilterTextViewsSelected();

        // Change the content/label/background according the selected value of the switch
        handleActionbarSwitch();
    }

    /**
     * let's initialize this custom-view
     */
    protected void initViews() {
        // get the switch in the header
        switchOnOff = ((CustomSwitch) findViewById(R.id.filtersort_actionbar_switch));
        // Checked before the listener is registered, so onCheckedChanged is not used here. The
        // constructor applies the switch look explicitly at its end.
        switchOnOff.setChecked(true);
        switchOnOff.setOnCheckedChangeListener(this);

        // sorting buttons
        left = ((TextView) findViewById(R.id.filtersort_tabbar_left));
        right = ((TextView) findViewById(R.id.filtersort_tabbar_right));
    }

    /**
     * Prepares the component's usage
     *
     * @param fragment
     * @param qh
     */
    public void init(Fragment fragment, QueryHelper qh) {
        // Order matters. Listeners and reset come first, then restore, which replaces the reset
        // values only when qh is not null.
        mFragment = fragment;
        mQueryHelper = qh;

        // setup listeners for all elements
        initFilter();

        // reset all values
        resetFilterSort();

        // restore values
        restoreValuesFromBundle();
    }

    /**
     * INVISIBLE keeps the switch's space in the layout. The switch keeps its checked state and
     * still decides isEnabled.
     */
    public void enableSwitchOnOff(boolean enable) {
        if (enable) {
            switchOnOff.setVisibility(VISIBLE);
        } else {
            switchOnOff.setVisibility(INVISIBLE);
        }
    }

    /**
     * Initiates the Component for displaying the filter.
     * Makes the view visible and sets listener for the switch and all items
     */
    protected void initFilter() {
        // make this view visible
        setVisibility(VISIBLE);

        // switch the actionbar on
        handleActionbarSwitch(true);

        // set the listener for all children
        setOnClickListenerToChildren(this, this);
    }

    /**
     * Resets the filter to it's initial settings and highlights/shows the filter in this way
     */
    protected void resetFilterSort() {
        // reset all variables
        myCountries = null;
        myHalls = null;
        myTypes = null;
        myBookmarks = null;
        myStates = null;
        myIHK = null;

        handleActionbarSwitch(true);

        mySorting = QueryHelper.SORT.SORT_AZ;
        handleSortButton(mySorting);

        handleFilterTextViewsSelected();
    }

    /**
     * Restores the values from the query helper
     */
    protected void restoreValuesFromBundle() {
        if (mQueryHelper != null) {
            mySorting = mQueryHelper.getSortStrategy();

            myCountries = mQueryHelper.getCountries();
            myHalls = mQueryHelper.getHalls();
            myStates = mQueryHelper.getStates();
            myIHK = mQueryHelper.getIhks();

            myTypes = mQueryHelper.getTypes();
            myBookmarks = mQueryHelper.getBookmarks();
            boolean checked = mQueryHelper.isEnable();

            // The switch is set before handleSortButton, which only highlights while the switch is
            // checked.
            CustomSwitch cs = ((CustomSwitch) findViewById(R.id.filtersort_actionbar_switch));
            cs.setChecked(checked);
            handleSortButton(mySorting);
            handleFilterTextViewsSelected();
            handleActionbarSwitch();
        }
    }

    /**
     * -1 is Activity.RESULT_OK. A result is accepted only while a chooser started from onClick is
     * pending, and only for request code 108, which every chooser uses.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // check the request-code and result of the chooser-activity
        if (requestCode == FilterChoosingListActivity.REQUESTCODE && resultCode == -1 && isStartedChooser) {
            String[] answer;

            // get returned items
            answer = data.getExtras().getStringArray("filterchoosinglistactivity_saved_choice");
            // Maps the chooser mode back to a field: 1 countries, 2 states, 3 IHK, 4 to 7 halls, 8
            // to 12 types, 14 bookmarks. Any other mode, including 13, drops the answer. data must
            // carry extras.
            switch (data.getExtras().getInt("filterchoosinglistactivity_mode")) {
                case FilterChoosingListActivity.MODE_COUNTRIES:
                    myCountries = answer;
                    break;
                case FilterChoosingListActivity.MODE_STATES:
                    myStates = answer;
                    break;
                case FilterChoosingListActivity.MODE_IHK:
                    myIHK = answer;
                    break;
                case FilterChoosingListActivity.MODE_HALLS_EXHIBITOR:
                    myHalls = answer;
                    break;
                case FilterChoosingListActivity.MODE_HALLS_EVENTS:
                    myHalls = answer;
                    break;
                case FilterChoosingListActivity.MODE_HALLS_TALKS:
                    myHalls = answer;
                    break;
                case FilterChoosingListActivity.MODE_HALLS_SESSIONS:
                    myHalls = answer;
                    break;
                case FilterChoosingListActivity.MODE_TYPES_EXHIBITOR:
                    myTypes = answer;
                    break;
                case FilterChoosingListActivity.MODE_TYPES_EVENTS:
                    myTypes = answer;
                    break;
                case FilterChoosingListActivity.MODE_TYPES_TALKS:
                    myTypes = answer;
                    break;
                case FilterChoosingListActivity.MODE_TYPES_SESSIONS:
                    myTypes = answer;
                    break;
                case FilterChoosingListActivity.MODE_TYPES_LIBRARYENTRIES:
                    myTypes = answer;
                    break;
                case FilterChoosingListActivity.MODE_TYPES_BOOKMARKS:
                    myBookmarks = answer;
                    break;
                default:
                    break;
            }

            handleFilterTextViewsSelected();

            // Cleared only after an accepted result. A cancelled chooser leaves the flag set.
            isStartedChooser = false;
        }
    }

    /**
     * Handler for when RESET was clicked on the actionbar
     */
    public void onResetPressed() {
        resetFilterSort();
    }

    /**
     * Handler for when DONE was clicked on the actionbar; writes all values into the query helper
     *
     * @param b unused
     */
    public QueryHelper onDonePressed(Bundle b) {
        // Requires init() first. The enable flag is the switch state, read through the isEnabled
        // override.
        mQueryHelper.setEnable(isEnabled());
        mQueryHelper.setCountries(myCountries);
        mQueryHelper.setHalls(myHalls);
        mQueryHelper.setStates(myStates);
        mQueryHelper.setIhks(myIHK);
        mQueryHelper.setTypes(myTypes);
        mQueryHelper.setBookmarks(myBookmarks);
        mQueryHelper.setSortStrategy(mySorting);

        return mQueryHelper;
    }

    /**
     * Gets called when switch is pressed and checks the appearance + content of the switch
     */
    protected void handleActionbarSwitch() {
        // Switch on shows the filter content and the active colors. Switch off hides the content
        // with GONE, so it takes no space.
        boolean on = ((CustomSwitch) findViewById(R.id.filtersort_actionbar_switch)).isChecked();

        // if switch is on
        if (on) {
            // switch on appearance
            findViewById(R.id.filtersort_actionbar).setBackgroundResource(R.color.filtersort_actionbar_active_color);
            findViewById(R.id.filtersort_actionbar_border_bottom).setBackgroundResource(R.color.filtersort_actionbar_border_bottom_active_color);
            findViewById(R.id.filtersort_actionbar_border_top).setBackgroundResource(R.color.filtersort_actionbar_border_top_active_color);

            // switch on content
            findViewById(R.id.filtersort_content).setVisibility(View.VISIBLE);

            // switch on label
            ((TextView) findViewById(R.id.filtersort_actionbar_text)).setTextColor(getColor(R.color.filtersort_actionbar_text_active_color));
        } else {
            // switch off appearance
            findViewById(R.id.filtersort_actionbar).setBackgroundResource(R.color.filtersort_actionbar_inactive_color);
            findViewById(R.id.filtersort_actionbar_border_bottom).setBackgroundResource(R.color.filtersort_actionbar_border_bottom_inactive_color);
            findViewById(R.id.filtersort_actionbar_border_top).setBackgroundResource(R.color.filtersort_actionbar_border_top_inactive_color);

            // switch off content
            findViewById(R.id.filtersort_content).setVisibility(View.GONE);

            // switch off label
            ((TextView) findViewById(R.id.filtersort_actionbar_text)).setTextColor(getColor(R.color.filtersort_actionbar_text_inactive_color));
        }

        // postInvalidate may be called from any thread.
        postInvalidate();
    }

    /**
     * Forces the switch in the header to a value.
     *
     * @param newValue
     */
    protected void handleActionbarSwitch(boolean newValue) {
        // set value
        switchOnOff.setChecked(newValue);
        handleActionbarSwitch();
    }

    protected void handleFilterTextViewsSelected() {
        // overridden by subclasses
    }

    /**
     * Highlights either the LEFT or the RIGHT button of the sorting options
     *
     * @param sortType which button is activated
     */
    protected void handleSortButton(QueryHelper.SORT sortType) {
        // can only be done, if this is enabled
        if (isEnabled()) {
            // While the switch is off nothing changes, not even the old highlight, but the caller
            // still keeps its mySorting value.
            unhighlightAll();

            // Any value other than these two leaves both buttons unhighlighted.
            switch (sortType) {
                case SORT_DISTANCE:
                    highlight(right);
                    break;
                case SORT_AZ:
                    highlight(left);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Highlights the given TextView
     *
     * @param view
     */
    protected void highlight(TextView view) {
        view.setBackgroundColor(getColor(R.color.filtersort_button_active_color));
        view.setTextColor(getColor(R.color.filtersort_button_text_active_color));
    }

    /**
     * Resets all items
     */
    protected void unhighlightAll() {
        // reset left
        left.setBackgroundColor(getColor(R.color.filtersort_button_inactive_color));
        left.setTextColor(getColor(R.color.filtersort_button_text_inactive_color));

        // reset right
        right.setBackgroundColor(getColor(R.color.filtersort_button_inactive_color));
        right.setTextColor(getColor(R.color.filtersort_button_text_inactive_color));
    }

    @Override
    public boolean isEnabled() {
        // The widget counts as enabled exactly when the header switch is checked. setEnabled does
        // not change this result.
        return ((CustomSwitch) findViewById(R.id.filtersort_actionbar_switch)).isChecked();
    }

    // HELPER-METHODS

    /**
     * Helper-method for getting colors from the ressources
     *
     * @param id id of the needed color-ressource
     * @return
     */
    protected int getColor(int id) {
        return getContext().getResources().getColor(id);
    }

    /**
     * Sets the OnClickListener to all children of root.
     *
     * @param root     container (implements ViewGroup)
     * @param listener listener
     */
    protected static void setOnClickListenerToChildren(ViewGroup root, OnClickListener listener) {
        // iterate all children of root
        for (int t = 0; t < root.getChildCount(); t++) {
            // if current child is a ViewGroup we'll recurse
            if (root.getChildAt(t) instanceof ViewGroup) {
                // Only leaf views get the listener, found depth-first. The containing ViewGroups
                // themselves get none.
                setOnClickListenerToChildren((ViewGroup) root.getChildAt(t), listener);
            } else {
                root.getChildAt(t).setOnClickListener(listener);
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        handleActionbarSwitch();
    }

    @Override
    public void onClick(View v) {
        // Views with other ids are ignored. The chooser flag is set after each choose call, so the
        // next matching onActivityResult is accepted.
        if (v != null) {
            int id = v.getId();
            if (id == R.id.filtersort_tabbar_left) {
                mySorting = QueryHelper.SORT.SORT_AZ;
                handleSortButton(mySorting);
            } else if (id == R.id.filtersort_tabbar_right) {
                mySorting = QueryHelper.SORT.SORT_DISTANCE;
                handleSortButton(mySorting);
            } else if (id == R.id.filtersort_filter_icon_countries) {
                chooseCountries();
                isStartedChooser = true;
            } else if (id == R.id.filtersort_filter_icon_hall) {
                chooseHalls();
                isStartedChooser = true;
            } else if (id == R.id.filtersort_filter_icon_type) {
                chooseTypes();
                isStartedChooser = true;
            } else if (id == R.id.filtersort_filter_icon_ihk) {
                chooseIHKs();
                isStartedChooser = true;
            } else if (id == R.id.filtersort_filter_icon_state) {
                chooseStates();
                isStartedChooser = true;
            } else if (id == R.id.filtersort_filter_icon_bookmarks) {
                chooseBookmarks();
                isStartedChooser = true;
            }
        }
    }

    /**
     * This function starts the chooser for the countries
     */
    protected void chooseCountries() {
        if (mFragment != null) {
            // startActivityForResult on the fragment delivers the result to the fragment, which
            // has to pass it on to onActivityResult here. The mode sent is the one read back there
            // to pick the field.
            Intent intent = VenueApp.getTarget(getContext(), FilterChoosingListActivity.class.getSimpleName());
            intent.putExtra("filterchoosinglistactivity_mode", FilterChoosingListActivity.MODE_COUNTRIES);
            intent.putExtra("filterchoosinglistactivity_saved_choice", myCountries);
            mFragment.startActivityForResult(intent, FilterChoosingListActivity.REQUESTCODE);
        }
    }

    protected void chooseStates() {
        if (mFragment != null) {
            Intent intent = VenueApp.getTarget(getContext(), FilterChoosingListActivity.class.getSimpleName());
            // Mode 2 comes back into myStates.
            intent.putExtra("filterchoosinglistactivity_mode", FilterChoosingListActivity.MODE_STATES);
            intent.putExtra("filterchoosinglistactivity_saved_choice", myStates);
            mFragment.startActivityForResult(intent, FilterChoosingListActivity.REQUESTCODE);
        }
    }

    /**
     * This function starts the chooser for the halls
     */
    protected void chooseHalls() {
        if (mFragment != null) {
            Intent intent = VenueApp.getTarget(getContext(), FilterChoosingListActivity.class.getSimpleName());
            // Mode 4 comes back into myHalls. Subclasses may send 5 instead, which lands in the
            // same field.
            intent.putExtra("filterchoosinglistactivity_mode", FilterChoosingListActivity.MODE_HALLS_EXHIBITOR);
            intent.putExtra("filterchoosinglistactivity_saved_choice", myHalls);
            mFragment.startActivityForResult(intent, FilterChoosingListActivity.REQUESTCODE);
        }
    }

    /**
     * This function starts the chooser for the types
     */
    protected void chooseTypes() {
        if (mFragment != null) {
            Intent intent = VenueApp.getTarget(getContext(), FilterChoosingListActivity.class.getSimpleName());
            // Mode 9 comes back into myTypes, as do the other modes from 8 to 12 that subclasses
            // send.
            intent.putExtra("filterchoosinglistactivity_mode", FilterChoosingListActivity.MODE_TYPES_EVENTS);
            intent.putExtra("filterchoosinglistactivity_saved_choice", myTypes);
            mFragment.startActivityForResult(intent, FilterChoosingListActivity.REQUESTCODE);
        }
    }

    /**
     * This function starts the chooser for the ihks
     */
    protected void chooseIHKs() {
        if (mFragment != null) {
            Intent intent = VenueApp.getTarget(getContext(), FilterChoosingListActivity.class.getSimpleName());
            // Mode 3 comes back into myIHK.
            intent.putExtra("filterchoosinglistactivity_mode", FilterChoosingListActivity.MODE_IHK);
            intent.putExtra("filterchoosinglistactivity_saved_choice", myIHK);
            mFragment.startActivityForResult(intent, FilterChoosingListActivity.REQUESTCODE);
        }
    }

    /**
     * This function starts the chooser for the bookmarks
     */
    protected void chooseBookmarks() {
        if (mFragment != null) {
            Intent intent = VenueApp.getTarget(getContext(), FilterChoosingListActivity.class.getSimpleName());
            // Mode 14 comes back into myBookmarks. It is the only mode stored there.
            intent.putExtra("filterchoosinglistactivity_mode", FilterChoosingListActivity.MODE_TYPES_BOOKMARKS);
            intent.putExtra("filterchoosinglistactivity_saved_choice", myBookmarks);
            mFragment.startActivityForResult(intent, FilterChoosingListActivity.REQUESTCODE);
        }
    }
}
