/*
 * Sets up the search field of a list fragment after the base view is built: this fragment watches
 * the field's text. When the "search_static" property is true, the filter button is hidden and
 * tapping the unfocusable search field opens the filter instead.
 */
package com.prisaza.dm.android.venuelib.fragments;

import android.view.View;
import android.view.ViewGroup;

import com.prisaza.dm.android.common.preferences.PropertyManager;

public abstract class AbstractDomainListFragment extends BaseListFragment {

    @Override
    protected void initView(ViewGroup view) {
        super.initView(view);

        initStaticSearch();
    }


    protected void initStaticSearch() {

        if (this.searchView != null) {

            this.searchView.addTextChangedListener(this);

            Boolean searchStatic = PropertyManager.getInstance().getBoolean("search_static");
            // A missing property (null) counts as not static.
            if (searchStatic != null && searchStatic) {
                setFilterButtonVisibilityGone(true);
                this.searchView.setFocusable(false);
                this.searchView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        onFilterClick();
                    }
                });
            }

        }
    }

}
