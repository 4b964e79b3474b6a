/*
 * Shows a grid of sponsor buttons read from a plist file in the assets, after a timed splash
 * screen. On the first resume, the list is empty, so onResume parses the file. If the splash has
 * not yet been shown, it also hides the content and starts splashThread. That thread counts to
 * splashTime in 100 ms steps and then shows the content again on the UI thread. splashHasShown is
 * saved in the instance state, so a recreated fragment skips the splash. Each click finds the
 * tapped item by the view's tag and turns the item's action type into a fragment-replacing Action.
 */
package com.prisaza.dm.android.venuelib.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prisaza.dm.android.common.io.FileService;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.activities.BaseFragmentActivity;
import com.prisaza.dm.android.venuelib.sponsor.AppInAppItemsPListParser;
import com.prisaza.dm.android.venuelib.utilities.SponsoringActionHelper;
import com.prisaza.dm.android.venuelib.utilities.TempSponsorItem;
import com.prisaza.dm.android.venuelib.xmlparser.model.action.Action;
import com.prisaza.dm.android.venuelib.xmlparser.model.action.ReplaceFragmentAction;
import com.prisaza.dm.android.venuelib.xmlparser.model.action.ReplaceStaticFragmentAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SponsoringSingleFragment extends BaseContentFragment implements View.OnClickListener {

    /**
     * Argument key for the title. The lowercased title also names the background drawable and the
     * plist file.
     */
    public static final String TITLE_NAME = "title_name";
    /**
     * Argument key whose value names the drawable set on the progress container while the splash
     * runs.
     */
    public static final String SPONSORING_SPLASH_SCREEN = "sponsoring_splash_screen";

    public static final String SPASH_STATUS = "splash_status";


    protected ViewGroup contentView;
    /**
     * Splash time counted so far, in milliseconds. Only splashThread advances it.
     */
    private long ms = 0;
    /**
     * With 100 ms steps, 3000 ms is 30 unpaused loop passes.
     */
    private long splashTime = 3000;
    private boolean splashActive = true;
    private boolean paused = false;
    /**
     * Restored in onCreateView and set by splashThread when it ends. When true, onResume skips the
     * splash.
     */
    protected boolean splashHasShown = false;
    /**
     * Starts empty. onResume uses emptiness as its cue to parse the plist and possibly start the
     * splash.
     */
    private List<TempSponsorItem> list = new ArrayList<TempSponsorItem>();

    /**
     * The loop ends when the count reaches splashTime or when an interrupt from onStop makes sleep
     * throw. Either way, the finally block marks the splash as shown and shows the content.
     */
    private Thread splashThread = new Thread() {
        @Override
        public void run() {
            try {
                while(splashActive && ms < splashTime) {
                    if(!paused)
                        ms += 100;

                    // Sleeps even while paused, so pausing only freezes the counter and does not
                    // end the loop.
                    sleep(100);
                }
            } catch(Exception e) {
            } finally {
                // Set in finally, so an interrupted splash also counts as shown and is not
                // replayed.
                splashHasShown = true;
                // setVisibleContent changes views, so it is posted to the UI thread instead of
                // running on this worker thread.
                getBaseFragmentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getBaseFragmentActivity().setVisibleContent(true);
                    }
                });
            }
        }
    };

    @Override
    public String setTitleText() {
        return getArguments() != null ? getArguments().getString(TITLE_NAME) : "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = (ViewGroup) inflater.inflate(R.layout.sponsoring_fragment, container, false);
        // The drawable name is built from the title. For example, the title "Partners" gives
        // "homescreen_partners".
        contentView.setBackgroundResource(getBaseFragmentActivity().getResourceByName("homescreen_" + setTitleText().toLowerCase(), true));

        if (savedInstanceState != null) {
            // Keeps the splash from replaying after the fragment is recreated, such as on
            // rotation.
            splashHasShown = savedInstanceState.getBoolean(SPASH_STATUS, false);
        }

        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(list.isEmpty()) {
            getBaseFragmentActivity().getProgressContainer().setBackgroundResource(getBaseFragmentActivity().getResourceByName(getArguments().getString(SPONSORING_SPLASH_SCREEN), true));
            if(!splashHasShown) {
                getBaseFragmentActivity().setVisibleContent(false);
                splashThread.start();
            }
            // Reads Sponsoring/<lowercased title>.plist from the assets. For example, "Partners"
            // reads "partners.plist".
            list = AppInAppItemsPListParser.getInstance().parse("assets", "Sponsoring/", setTitleText().toLowerCase() + ".plist");
        }
        // The buttons are rebuilt on every resume, so the old views are cleared first to avoid
        // duplicates.
        contentView.removeAllViews();
        // Runs before the rows are added, so views added by a subclass appear above the buttons.
        addSomeNewLayout();
        LinearLayout layout = null;
        for (int i = 0; i < list.size(); ++i) {
            // Starts a new row every third item. Items 0 to 2 go in the first row (id 1), and
            // items 3 to 5 in the second (id 4).
            if(i % 3 == 0) {
                layout = addLayout(i);
            }
            addItem(list.get(i), layout);
        }

    }


    /**
     * Hook for subclasses. It does nothing here.
     */
    protected void addSomeNewLayout()
    {
        //empty
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(SPASH_STATUS, splashHasShown);
        super.onSaveInstanceState(outState);
    }

    /**
     * Inflates one button and tags it with the item's text, which is the key onClick uses. The
     * icon and label are looked up by resource name. A weight of 1 makes the buttons in a row
     * share its width equally.
     */
    private void addItem(TempSponsorItem item, LinearLayout parent) {
        RelativeLayout viewGroup = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.sponsor_button, null);
        viewGroup.setTag(item.getText());

        LinearLayout image = (LinearLayout) viewGroup.findViewById(R.id.item_icon);
        image.setBackgroundResource(getBaseFragmentActivity().getResourceByName(item.getIcon(), true));
        TextView text = (TextView) viewGroup.findViewById(R.id.item_text);
        text.setText(getBaseFragmentActivity().getResourceByName(item.getText(), false));

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1.0f;

        viewGroup.setLayoutParams(layoutParams);

        viewGroup.setOnClickListener(this);

        parent.addView(viewGroup);
    }

    private LinearLayout addLayout(int id) {
        LinearLayout linearLayout = new LinearLayout(getActivity());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Adding 1 keeps the id positive for the row that starts at item 0.
        linearLayout.setId(id + 1);
        contentView.addView(linearLayout, params);
        return linearLayout;
    }


    @Override
    public void onClick(View view) {

        // The tag set in addItem.
        String key = (String) view.getTag();
        TempSponsorItem tempItem= null;
        // Linear search in which the first matching item wins.
        for (TempSponsorItem tmpItem : list) {
            if (key.equals(tmpItem.toString())) {
                tempItem = tmpItem;
                break;
            }
        }
        // Items with no match or no action type only show a "coming soon" toast.
        if (tempItem == null || TextUtils.isEmpty(tempItem.getActionType())) {
            Toast.makeText(getBaseFragmentActivity(), R.string.coming_soon, Toast.LENGTH_SHORT).show();
        } else {
            // Enum valueOf needs the action type to match a constant name exactly. Any other
            // string throws IllegalArgumentException.
            switch (SponsoringActionHelper.valueOf(tempItem.getActionType())) {
                case OPEN_ASSETS_HTML:
                    Map<String, String> extras = new HashMap<String, String>();
                    extras.put("WEB_URL", FileService.getInstance().getURL(FileService.ASSETS, tempItem.getPath()));
                    // Uses the item's own title if set. Otherwise it uses the string resource
                    // named by the item's text.
                    extras.put("activityTitle", TextUtils.isEmpty(tempItem.getTitle()) ? getString(getBaseFragmentActivity().getResourceByName(tempItem.getText(), false)) : tempItem.getTitle());
                    extras.put("hide_banner", Boolean.TRUE.toString());
                    Action action;
                    // The item's fragment path, if given, replaces the default web view fragment.
                    if (!TextUtils.isEmpty(tempItem.getFragmentPath())) {
                        action = new ReplaceFragmentAction(tempItem.getFragmentPath(), extras);
                    } else {
                        action = new ReplaceFragmentAction(GenericWebViewFragment.class.getSimpleName(), extras);
                    }


                    // The clicked view's context must be a BaseFragmentActivity for this cast to
                    // work.
                    action.run((BaseFragmentActivity) view.getContext());
                    break;

                // Same as the assets case, but the URL is resolved from the EXTERNAL location.
                case OPEN_EXTERNAL_HTML:
                    Map<String, String> extra = new HashMap<String, String>();
                    extra.put("WEB_URL", FileService.getInstance().getURL(FileService.EXTERNAL, tempItem.getPath()));
                    extra.put("activityTitle", TextUtils.isEmpty(tempItem.getTitle()) ? getString(getBaseFragmentActivity().getResourceByName(tempItem.getText(), false)) : tempItem.getTitle());
                    extra.put("hide_banner", Boolean.TRUE.toString());

                    Action ac;
                    if (!TextUtils.isEmpty(tempItem.getFragmentPath())) {
                        ac = new ReplaceFragmentAction(tempItem.getFragmentPath(), extra);
                    } else {
                        ac = new ReplaceFragmentAction(GenericWebViewFragment.class.getSimpleName(), extra);
                    }

                    ac.run((BaseFragmentActivity) view.getContext());
                    break;

                // Opens the fragment named in a string resource. The title is passed under
                // TITLE_NAME, the key setTitleText reads. The extras and action variables declared
                // in the first case are reused, since all cases share the switch's scope.
                case REPLACE_FRAGMENT:
                    if (TextUtils.isEmpty(getString(R.string.sponsoring_fragment_name))) {
                        Toast.makeText(getBaseFragmentActivity(), R.string.coming_soon, Toast.LENGTH_SHORT).show();
                    } else {
                        extras = new HashMap<String, String>();
                        extras.put(SponsoringSingleFragment.TITLE_NAME, TextUtils.isEmpty(tempItem.getTitle()) ? getString(getBaseFragmentActivity().getResourceByName(tempItem.getText(), false)) : tempItem.getTitle());
                        action = new ReplaceFragmentAction(getString(R.string.sponsoring_fragment_name), extras);
                        action.run(getBaseFragmentActivity());
                    }
                    break;

                case OPEN_EXTERNAL_PLIST:
                    if (TextUtils.isEmpty(tempItem.getPath())) {
                        Toast.makeText(getBaseFragmentActivity(), R.string.coming_soon, Toast.LENGTH_SHORT).show();
                    } else {
                        extras = new HashMap<String, String>();
                        // The plist path goes to StaticPageListFragment under the "staticPage"
                        // key.
                        extras.put("staticPage", tempItem.getPath());
                        extras.put("hide_banner", Boolean.TRUE.toString());
                        action = new ReplaceStaticFragmentAction(StaticPageListFragment.class.getSimpleName(), extras);
                        action.run(getBaseFragmentActivity());
                    }
                    break;
            }
        }
    }

    @Override
    public void onStop() {
        // Interrupting makes the thread's sleep throw, which ends the splash early. Content is
        // also shown at once, without waiting for the thread's posted Runnable.
        if(splashThread != null && splashThread.isAlive()) {
            splashThread.interrupt();
            getBaseFragmentActivity().setVisibleContent(true);
        }

        super.onStop();
    }
}
