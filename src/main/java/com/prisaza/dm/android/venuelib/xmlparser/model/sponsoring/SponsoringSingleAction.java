/*
 * Replaces the content of a BaseFragmentActivity with a sponsoring fragment and passes the title
 * and splash picture as its arguments. An empty or null path selects the default
 * SponsoringSingleFragment; otherwise path names the fragment to look up.
 */
package com.prisaza.dm.android.venuelib.xmlparser.model.sponsoring;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.prisaza.dm.android.venuelib.activities.BaseFragmentActivity;
import com.prisaza.dm.android.venuelib.fragments.BaseContentFragment;
import com.prisaza.dm.android.venuelib.fragments.SponsoringSingleFragment;

public class SponsoringSingleAction {

    public void run(Context context, String title, String splash_picture, String path) {
        // The cast requires the context to be a BaseFragmentActivity, and any other context throws
        // ClassCastException here.
        BaseFragmentActivity activity = (BaseFragmentActivity) context;
        Bundle bundle = new Bundle();
        BaseContentFragment fragment;

        if (TextUtils.isEmpty(path)) {
            fragment = new SponsoringSingleFragment();
        } else {
            // The fragment returned for the path is used as is, and the arguments below are set on
            // it before the replace.
            fragment = BaseFragmentActivity.getBaseContentFragment(path);
        }

        bundle.putString("title_name", title);
        bundle.putString("sponsoring_splash_screen", splash_picture);

        fragment.setArguments(bundle);
        activity.replaceContentFragment(fragment);

    }

}
