/*
 * Base for fragments that own a CommonSlidingDrawer. The chained setter openOnStart makes
 * onActivityCreated open the drawer before the superclass runs, so a subclass must assign
 * commonSlidingDrawer by then. onBackPressed returns false unless overridden.
 */
package com.prisaza.dm.android.venuelib.fragments;

import android.os.Bundle;

import com.prisaza.dm.android.venuelib.ui.CommonSlidingDrawer;

public abstract class SlideFragment extends BaseFragment {

    private boolean openOnStart;
    protected CommonSlidingDrawer commonSlidingDrawer;

    public SlideFragment openOnStart(boolean openOnStart) {
        this.openOnStart = openOnStart;
        return this;
    }

    public CommonSlidingDrawer getCommonSlidingDrawer() {
        return commonSlidingDrawer;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (openOnStart) {
            commonSlidingDrawer.open();
        }

        super.onActivityCreated(savedInstanceState);
    }

    public boolean onBackPressed() {
        return false;
    }

}
