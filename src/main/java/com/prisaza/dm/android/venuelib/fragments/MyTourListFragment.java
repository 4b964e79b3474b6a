/*
 * Lists the user's own tours by supplying the hooks that the base TourListFragment calls: layout,
 * title, cursor adapter and loader. The loader queries the provider's forlist path, and a
 * QueryHelper stored under KEY_FILTER_OPTIONS in the loader bundle supplies the selection and
 * turns on sorting by localized name. Tapping a tour opens the tour detail with its id, the base
 * class's id list and its position, and the add-more view opens tour creation.
 */
package com.prisaza.dm.android.venuelib.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.contentproviders.MyTourContentProvider;
import com.prisaza.dm.android.venuelib.database.queryhelpers.QueryHelper;
import com.prisaza.dm.android.venuelib.listadapters.MyTourListCursorAdapter;
import com.prisaza.dm.android.venuelib.utilities.UriEnum;

public class MyTourListFragment extends TourListFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // The layout from setLayoutId must contain this view, or findViewById returns null here.
        View addMoreView = v.findViewById(R.id.myvenue_addmore);
        addMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle arguments = new Bundle();
                arguments.putString("name_id", getNameIdExtra());
                arguments.putBoolean("create_new", true);
                mListener.onVenueListItemSelected(UriEnum.MY_TOUR_CREATE, arguments);
            }
        });
        return v;
    }


    @Override
    public  CursorAdapter setAdapter(){
        // Built with a null cursor, so the list shows nothing until a loaded cursor is handed to
        // the adapter.
        return new MyTourListCursorAdapter(getBaseFragmentActivity(), null);
    }

    @Override
    public void onListItemClick(final AdapterView<?> parent, final View view,
                                final int position, final long id) {
        Bundle arguments = new Bundle();
        // id is the row id of the tapped tour; the id list and position give the detail screen the
        // surrounding list.
        arguments.putLong("argument_id", id);
        arguments.putLongArray("argument_idList", idList);
        arguments.putInt("argument_position",position);
        arguments.putString("name_id", getNameIdExtra());
        mListener.onVenueListItemSelected(UriEnum.MY_TOUR_DETAIL, arguments);
    }

    @Override
    public CursorLoader createLoader(int id, Bundle bundle) {
        String selectionString = null;
        String sortOrder = null;
        Uri CONTENT_URI = Uri.withAppendedPath(MyTourContentProvider
                .getCONTENT_URI(), "forlist/");
        // Without a bundle or filter, selection and sortOrder stay null and row order is left to
        // the provider; the name sort applies only when a filter is present.
        if (bundle != null) {
            QueryHelper queryHelper = bundle
                    .getParcelable("KEY_FILTER_OPTIONS");
            if (queryHelper != null) {
                selectionString = queryHelper.getSelection();
                sortOrder = "mytour.name COLLATE LOCALIZED ASC";
            }

        }
        return new CursorLoader(mContext, CONTENT_URI, null, selectionString,
                null, sortOrder);
    }


    @Override
    public int setLayoutId(){
        return R.layout.myvenue_tourlist;
    }

    @Override
    public String setTitleText(){
        return getString(R.string.myvenuemenu_mytour_sectionitem);
    }
}
