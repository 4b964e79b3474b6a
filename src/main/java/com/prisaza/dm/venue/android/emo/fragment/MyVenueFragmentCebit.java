/*
 * My-venue screen variant that starts with all groups expanded and adds its own action bar with a
 * username label and a login/logout button. bindViews looks up the drawer, handle icon, header,
 * list and buttons, mixing resource ids from the library and this app, and attaches the click
 * handlers. handleLogin then switches icons, backgrounds, button text and username visibility
 * between the logged-in and logged-out looks, then refreshes the list.
 */
package com.prisaza.dm.venue.android.emo.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.components.ScrollableExpandableListView;
import com.prisaza.dm.android.venuelib.fragments.MyVenueFragment;
import com.prisaza.dm.android.venuelib.ui.CommonSlidingDrawer;

public class MyVenueFragmentCebit extends MyVenueFragment {

    /**
     * These views belong only to this subclass; bindViews sets them and handleLogin uses them, so
     * bindViews must run before any login state change.
     */
    private View         usernameActionbar;
    private TextView     userName;
    private Button       loginLogoutButton;


    public MyVenueFragmentCebit() {
        super();
    }

    @Override
    protected void configure() {
        // Replaces the base configuration entirely; only expandAll is set here.
        expandAll = true;
    }

    @Override
    protected void bindViews(View rootView) {
        commonSlidingDrawer = (CommonSlidingDrawer) rootView.findViewById(R.id.drawer);
        handlerIcon = (ImageView) rootView.findViewById(com.prisaza.dm.venue.android.emo.R.id.handle);
        userName = (TextView) rootView.findViewById(com.prisaza.dm.venue.android.emo.R.id.myvenue_actionbar_username_label2);
        headerLayout = (ViewGroup) rootView.findViewById(R.id.myvenue_navigationbar);
        backgroundBorder = rootView.findViewById(R.id.myvenue_background_border);
        expandableListView = (ScrollableExpandableListView) rootView.findViewById(R.id.myvenue_accordion);
        // This fragment itself handles both child and group clicks of the accordion list.
        expandableListView.setOnChildClickListener(this);
        expandableListView.setOnGroupClickListener(this);
        usernameActionbar = rootView.findViewById(com.prisaza.dm.venue.android.emo.R.id.myvenue_actionbar_username);
        exportButton = (ImageView) rootView.findViewById(R.id.myvenue_export_icon);
        loginLogoutButton = (Button) rootView.findViewById(R.id.myvenue_login_button_icon);
        // The click handlers are attached through inherited helpers and need the buttons found
        // just above.
        onLoginLogoutButtonClick(loginLogoutButton);
        onExportButtonClick(exportButton);
    }

    @Override
    protected void handleLogin(boolean loginStatus) {
        // Logged in shows the username bar with the current user name and the logout label; the
        // else branch hides the bar and restores the default drawables and the login label.
        if (loginStatus == true) {
            usernameActionbar.setVisibility(View.VISIBLE);
            userName.setText(getUserName());
            handlerIcon.setImageResource(R.drawable.myvenue_button_icon_loggedin);
            expandableListView.setGroupIndicator(getResources().getDrawable(R.drawable.myvenue_group_indicator_login));
            loginLogoutButton.setText(com.prisaza.dm.venue.android.emo.R.string.myvenue_logout_button_logout_label);
            backgroundBorder.setBackgroundResource(R.drawable.myvenue_background_border_loggedin);
            headerLayout.setBackgroundResource(R.drawable.myvenue_header_loggedin);
        } else {
            usernameActionbar.setVisibility(View.GONE);
            handlerIcon.setImageResource(R.drawable.myvenue_button_icon);
            expandableListView.setGroupIndicator(getResources().getDrawable(R.drawable.myvenue_group_indicator));
            loginLogoutButton.setText(com.prisaza.dm.venue.android.emo.R.string.myvenue_logout_button_login_label);
            backgroundBorder.setBackgroundResource(R.drawable.myvenue_background_border);
            headerLayout.setBackgroundResource(R.drawable.myvenue_header);
        }
        // The list refresh gets the same status so its content matches the header state.
        refreshExpanableListView(loginStatus);
    }

}
