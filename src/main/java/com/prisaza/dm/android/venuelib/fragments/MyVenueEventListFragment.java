/*
 * Shows only the user's bookmarked events by reusing the parent event list and narrowing its
 * loader query to the ids held by a BookmarkComponent. setAdapter creates that component and
 * registers this fragment as its external quick-action listener. createLoader reads the
 * component's legacy ids, and action id 1 from the component restarts the loader so the list
 * follows bookmark changes. The layout also has a reminder-setting label, refreshed in onResume
 * from the stored reminder time, and an add-more button that hands the full event list to the host
 * listener.
 */
package com.prisaza.dm.android.venuelib.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.prisaza.dm.android.common.preferences.PropertyManager;
import com.prisaza.dm.android.common.util.StringHelper;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.activities.ReminderSettingFragmentActivity;
import com.prisaza.dm.android.venuelib.application.VenueApp;
import com.prisaza.dm.android.venuelib.components.BookmarkComponent;
import com.prisaza.dm.android.venuelib.dialogs.QuickAction;
import com.prisaza.dm.android.venuelib.listadapters.EventListCursorAdapter;
import com.prisaza.dm.android.venuelib.model.Bookmark;
import com.prisaza.dm.android.venuelib.utilities.UriEnum;

public class MyVenueEventListFragment extends EventListFragment implements QuickAction.OnActionItemClickListener {

    public MyVenueEventListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        //set the click listener on the content_reminder_setting
        TextView tv = (TextView) v.findViewById(R.id.content_reminder_setting);
        // A tap opens the reminder settings screen, which VenueApp.getTarget looks up by the
        // activity's simple class name, with request code 0. onResume rewrites this label when the
        // fragment is shown again.
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = VenueApp.getTarget(mContext, ReminderSettingFragmentActivity.class.getSimpleName());
                startActivityForResultFragment(intent, 0); //Start settings
            }
        });
        View addMoreView = v.findViewById(R.id.myvenue_addmore);
        addMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fragment does not navigate itself: the host listener receives
                // UriEnum.EVENT_LIST with the fixed name_id "Event".
                Bundle arguments = new Bundle();
                arguments.putString("name_id", "Event");
                mListener.onVenueListItemSelected(UriEnum.EVENT_LIST, arguments);
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A stored value of -1 means no reminder is set and shows the no-reminder string. Any
        // other value is formatted by StringHelper.getSizeString, so the label reflects the latest
        // setting each time the fragment resumes.
        final int time = PropertyManager.getInstance().getInt("reminder_service_time");
        String text;
        if (time != -1) {
            text = StringHelper.getSizeString(mContext, time);
        } else {
            text = getString(R.string.content_reminder_no_reminder);
        }
        TextView tv = (TextView) getView().findViewById(R.id.content_reminder_setting);
        tv.setText(text);
    }

    @Override
    public CursorLoader createLoader(final int id, final Bundle bundle) {
        // Bookmarked ids 3 and 7 give "events._id IN (3 , 7)".
        String idsString = TextUtils.join(" , ", bookmarkComponent.getLegacyIds());
        // The ids come from the bookmarkComponent assigned in setAdapter, so that component must
        // exist by the time the loader is built.
        String selection = "events._id IN (" + idsString + ")";

        CursorLoader loader = super.createLoader(id, bundle);
        String selectionFromLoader = loader.getSelection();

        // The parent's selection is kept and the bookmark filter is ANDed in parentheses. For
        // example, "type = 2" becomes "type = 2 AND (events._id IN (3 , 7))". With no parent
        // selection, the bookmark filter stands alone.
        if (selectionFromLoader != null) {
            selectionFromLoader = selectionFromLoader + " AND (" + selection + ")";
            loader.setSelection(selectionFromLoader);
        } else {
            loader.setSelection(selection);
        }

        return loader;
    }

    @Override
    public String setTitleText() {
        Bundle bundle = getArguments();
        String bundleTitleName = null;
        // The title comes from the "activityTitle" argument whenever that key is present. The
        // header string is used only when the bundle is missing or lacks the key.
        if (bundle != null && bundle.containsKey("activityTitle")) {
            if (bundle.getString("activityTitle") != null) {
                bundleTitleName = bundle.getString("activityTitle");
            }
        } else {
            bundleTitleName = getString(R.string.myvenue_eventlist_header_text);
        }
        return bundleTitleName;
    }

    @Override
    public int setLayoutId() {
        return R.layout.myvenue_eventlist;
    }

    @Override
    public SimpleCursorAdapter setAdapter() {
        // The component is created here rather than in onCreate. Registering this fragment sends
        // the component's action clicks to onItemClick.
        bookmarkComponent = new BookmarkComponent(mContext, Bookmark.EVENT_TYPE);
        bookmarkComponent.setExternalActionItemClickListener(this);
        EventListCursorAdapter eventListCursorAdapter = new EventListCursorAdapter(mContext, null,
                EventListCursorAdapter.DEFAULT_FROM, bookmarkComponent);

        return eventListCursorAdapter;
    }

    @Override
    public void onItemClick(QuickAction source, int pos, int actionId) {
        if (actionId == 1) { //Reload the list
            // Restarting runs the query again, so the list picks up bookmarks added or removed
            // through the quick action.
            getLoaderManager().restartLoader(LOADER_ALL, getArguments(), this);
        }
    }

    @Override
    public void onListItemClick(AdapterView<?> adapter, View view, int position, long id) {
        // The detail screen gets the row id, the loaded idList and the tapped position. The
        // name_id comes from getNameIdExtra rather than a fixed string.
        Bundle arguments = new Bundle();
        arguments.putLong("argument_id", id);
        arguments.putLongArray("argument_idList", idList);
        arguments.putInt("argument_position", position);
        arguments.putString("name_id", getNameIdExtra());
        mListener.onVenueListItemSelected(UriEnum.MY_EVENT_DETAIL, arguments);
    }
}
