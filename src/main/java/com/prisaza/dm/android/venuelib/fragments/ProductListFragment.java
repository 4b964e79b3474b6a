/*
 * Lists products, optionally limited to one product category, and opens the detail screen for a
 * tapped row. The category id from the fragment arguments goes into the ProductQueryHelper, and
 * onCreateView restarts the loader with those same arguments. createLoader turns an optional
 * QueryHelper in the bundle into the selection and sort for the provider's list URI. Each load
 * that returns rows replaces idList, which is passed to the detail screen together with the tapped
 * row's id and position.
 */
package com.prisaza.dm.android.venuelib.fragments;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.components.BookmarkComponent;
import com.prisaza.dm.android.venuelib.contentproviders.ProductContentProvider;
import com.prisaza.dm.android.venuelib.database.queryhelpers.ProductQueryHelper;
import com.prisaza.dm.android.venuelib.database.queryhelpers.QueryHelper;
import com.prisaza.dm.android.venuelib.listadapters.BookmarkAllCursorAdapter;
import com.prisaza.dm.android.venuelib.listadapters.ProductListCursorAdapter;
import com.prisaza.dm.android.venuelib.model.Bookmark;
import com.prisaza.dm.android.venuelib.utilities.UriEnum;

public class ProductListFragment extends AbstractDomainListFragment {

	/**
	 * Argument key for the category whose products are listed. When it is missing, parentId stays
	 * -1.
	 */
	public static final String PRODUCT_CATEGORY_ID = "product_category_id";

	private long parentId = -1;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, 
			ViewGroup container, 
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);

		//Start Loader
		getLoaderManager().restartLoader(LOADER_ALL, getArguments(), this);

		return v;
	};

	@Override
	protected void getDataFromArguments() {
		if (getArguments() != null) {
			// A missing key gives -1L. With any other helper type, parentId is stored here but
			// never reaches a query.
			this.parentId = getArguments().getLong(PRODUCT_CATEGORY_ID, -1L);
			if (mQueryHelper instanceof ProductQueryHelper) {
				ProductQueryHelper productHelper = (ProductQueryHelper) mQueryHelper;
				productHelper.setParentId(parentId);
			} else {
				Logs.e("For Products QueryHelper must will been is ProductQueryHelper");
			}
		} 
	}

	@Override
	public CursorLoader createLoader(int loaderId, Bundle bundle) {
		CursorLoader cursorLoader = null;
		String selection = null;
		String sort = null;
		Uri uri = Uri.withAppendedPath(ProductContentProvider.getCONTENT_URI(), getUri());

		if (bundle != null) {
			// Selection and sort come only from a QueryHelper stored under KEY_FILTER_OPTIONS.
			// Without one, both stay null and the provider's defaults apply.
			QueryHelper filterOptions = bundle.getParcelable("KEY_FILTER_OPTIONS");
			if (filterOptions != null) {
				selection = filterOptions.getSelection();
				sort = filterOptions.getSort();
			}
		}
		cursorLoader = new CursorLoader(this.mContext, uri, null, selection, null, sort);
		return cursorLoader;
	}

	@Override
	public void loadFinish(Loader<Cursor> loader, Cursor data) {
		// An empty result keeps the previous idList, but the list is still updated with the empty
		// cursor.
		if (data != null && data.moveToFirst()) {
			idList = getIdListFromCursor(data);
		} else {
			Logs.d(TAG, "onLoadFinished: No results");
		}
		updateVenueList(data);

	}

	/**
	 * Path segment added to the product provider URI to select the list query.
	 */
	protected String getUri() {
		return "forlist/";
	}

	@Override
	public void loaderReset(Loader<Cursor> loader) {
		// Releases the adapter's cursor when the loader is reset, so the list no longer uses a
		// cursor that may be closed.
		mCursorAdapter.swapCursor(null);
	}

	@Override
	public int setLayoutId() {
		return R.layout.content_productlist;
	}

	@Override
	public String setTitleText() {
		String result;
		//is the Category name delivered by Fragment arguments, display this.
		// otherwise take the default string resource text
		if (getArguments() != null 
				&& getArguments().containsKey("activityTitle")) {
			result = getArguments().getString("activityTitle");
		} else {
			result = getString(R.string.content_productlist_header_text);
		}
		
		return result;
	}

	@Override
	public SimpleCursorAdapter setAdapter() {
		// The adapter starts without a cursor, and rows arrive later through updateVenueList. The
		// bookmark component uses the product bookmark type, and bookmark-all is turned on.
		ProductListCursorAdapter adapter = new ProductListCursorAdapter(mContext, null, new BookmarkComponent(mContext, Bookmark.PRODUCT_TYPE));
		adapter.setShowBookmarkAll(true);
		return adapter;
	}

	@Override
	protected QueryHelper getNewQueryHelper() {
		return new ProductQueryHelper();
	}

	@Override
	public void onListItemClick(AdapterView<?> adapterView, View v, int position, long id) {
		Bundle arguments = new Bundle();
		// These keys match the ones ProductDetailFragment reads, and "argument_id" is used for its
		// by-id query.
		arguments.putLong("argument_id", id);
		arguments.putLongArray("argument_idList", idList);
		arguments.putInt("argument_position", position);
		arguments.putString("name_id", getNameIdExtra());
		mListener.onVenueListItemSelected(UriEnum.PRODUCT_DETAIL, arguments);
	}

	/**
	 * Does nothing until the adapter exists. The query helper is passed along with the cursor and
	 * the list view is then invalidated.
	 */
	@Override
	protected void updateVenueList(Cursor cursor) {
		if (mCursorAdapter != null) {
			((BookmarkAllCursorAdapter) mCursorAdapter).swapCursor(cursor, mQueryHelper);
			invalidateListView();
		}
	}

}
