/*
 * Hosts one filter fragment as the whole content of the activity and hands the back key to it. On
 * first creation the fragment is built from the intent extras and added under a fixed tag. After
 * recreation it is found again by that tag, so mContentFragment always points at the instance the
 * fragment manager holds.
 */
package com.prisaza.dm.android.venuelib.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.prisaza.dm.android.venuelib.fragments.FilterFragmentSingleDomain;

public class FilterFragmentActivity extends BaseAnimatedFragmentActivity {

    protected FilterFragmentSingleDomain mContentFragment;
    protected static final String CONTENT="content";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null bundle means first creation; on recreation the fragment manager has already
        // restored the fragment, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            View v=getWindow().getDecorView().findViewById(android.R.id.content);
            int viewId = v.getId();//to get a solid id for fragment.
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction tt = fm.beginTransaction();
            mContentFragment = new FilterFragmentSingleDomain();
            mContentFragment.setArguments(getIntent().getExtras());
            // The tag is what lets the else branch find this same fragment after recreation.
            tt.add(viewId, mContentFragment, CONTENT);
            tt.commitAllowingStateLoss();
        } else {
            mContentFragment = (FilterFragmentSingleDomain) getSupportFragmentManager().findFragmentByTag(CONTENT);
        }

    }

    @Override
    protected void onPause() {

        super.onPause();
        InputMethodManager imm = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        // getCurrentFocus() can be null when no view has focus, and then there is no window token
        // to pass.
        if(getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(),0);
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the activity only closes if the fragment's backPressed itself
        // finishes it.
        mContentFragment.backPressed();
    }




}
