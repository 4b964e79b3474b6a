/*
 * Builds the start screen grid from a menu served by the config content provider's "startscreen"
 * path. The menu loader starts in onAttach. Results for its id are handled here, and every other
 * loader id goes to the superclass. Only the first menu section's items are passed to
 * ConfigurableListComponent.
 */
package com.prisaza.dm.android.venuelib.fragments;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prisaza.dm.android.venuelib.components.ConfigurableListComponent;
import com.prisaza.dm.android.venuelib.contentproviders.ConfigContentProvider;
import com.prisaza.dm.android.venuelib.xmlparser.model.Menu;
import com.prisaza.dm.android.venuelib.xmlparser.model.MenuItem;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractStartScreenFragment extends AbstractDomainListFragment {

    /**
     * Starts empty; replaced by the first section's items once the menu loads.
     */
    protected List<MenuItem> startMenuItem = new ArrayList<MenuItem>();
    /**
     * Loader id for the menu; any other id is passed to the superclass.
     */
    private static final int LOADER_STARTSCREEN_MENU = 0;


    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // initLoader reuses an existing loader with this id rather than creating a second one.
        getLoaderManager().initLoader(LOADER_STARTSCREEN_MENU, null, this);
    }


    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        Loader<Cursor> newLoader;

        switch (id) {
            case LOADER_STARTSCREEN_MENU:
                Uri uri = Uri.withAppendedPath(ConfigContentProvider.getCONTENT_URI(),
                    "startscreen");

                newLoader = new CursorLoader(mContext, uri, null, null, null, null);
                break;
            default:
                newLoader = super.onCreateLoader(id, args);
        }
        return newLoader;
    }


    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {

        Menu menu;

        // The Menu arrives serialized in the cursor's extras under "startscreen". A null menu or
        // no sections builds no grid.
        if (loader.getId() == LOADER_STARTSCREEN_MENU && cursor != null) {
            menu = (Menu) cursor.getExtras().getSerializable("startscreen");
            if (menu != null && menu.sections != null && menu.sections.size() > 0) {
                startMenuItem = menu.sections.get(0).getItems();
                ConfigurableListComponent configurableListComponent = new ConfigurableListComponent(getBaseFragmentActivity(), contentView, startMenuItem);
                configurableListComponent.initGrid();
            }

            // Watching the startscreen URI lets the loader reload when that content changes.
            cursor.setNotificationUri(getActivity().getContentResolver(), Uri.withAppendedPath(ConfigContentProvider.getCONTENT_URI(), "startscreen"));
        } else {
            super.onLoadFinished(loader, cursor);
        }
    }


    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The menu cursor feeds no adapter, so there is nothing to release on reset.
        if (loader.getId() == LOADER_STARTSCREEN_MENU) {
            // nothing to do here
        } else {
            super.onLoaderReset(loader);
        }
    }

}
