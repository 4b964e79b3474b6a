/*
 * Shows the details of one product and lets the user jump to its place on the map or to its
 * exhibitor. Loading runs in two linked steps. The by-id product loader fills the views, bookmark
 * and share text in onLoadFinished, and then starts a second loader for the product's exhibitor.
 * mProduct is set only after the first load succeeds, and the location and exhibitor clicks depend
 * on it, so they do nothing until then.
 */
package com.prisaza.dm.android.venuelib.fragments;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.contentproviders.ExhibitorContentProvider;
import com.prisaza.dm.android.venuelib.contentproviders.ProductContentProvider;
import com.prisaza.dm.android.venuelib.map.MapConstants;
import com.prisaza.dm.android.venuelib.map.model.Point3F;
import com.prisaza.dm.android.venuelib.model.Exhibitor;
import com.prisaza.dm.android.venuelib.model.Product;
import com.prisaza.dm.android.venuelib.utilities.ImageLoader;
import com.prisaza.dm.android.venuelib.utilities.UriEnum;

public class ProductDetailFragment extends BaseDetailFragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener{

	// Controller
	protected String noteMessage = "";

	// Model
	protected Product mProduct;
	protected String shareMessage;

	public ProductDetailFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Both inherited fields are set before super.onCreateView runs, so they already hold the
		// product values while the base class builds the view.
		BOOKMARK_TYPE = 1;
		LAYOUT_DETAILS_RES_ID = R.layout.content_productdetail;
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void initViews(View v) {
		((ImageView)v.findViewById(R.id.content_save_exhibitor)).setVisibility(View.GONE); //set visibility to gone, because the save exibitor img and container listener is not needed
		// Each listener is added only if the layout contains that view, so a layout without one of
		// these views still works.
		if (v.findViewById(R.id.content_detail_location) != null){
			v.findViewById(R.id.content_detail_location).setOnClickListener(this);
		}
		if (v.findViewById(R.id.content_detail_exhibitor) != null){
			v.findViewById(R.id.content_detail_exhibitor).setOnClickListener(this);
		}
		if (v.findViewById(R.id.content_save_exhibitor) != null){
			v.findViewById(R.id.content_save_exhibitor).setOnClickListener(this);
		}
		if (v.findViewById(R.id.content_share) != null){
			v.findViewById(R.id.content_share).setOnClickListener(this);
		}
	}

	/**
	 * A null product leaves mProduct and the views unchanged. The -1 passed as the last argument
	 * is used for the headline, subheadline and exhibitor text, while the location text passes its
	 * container id instead.
	 */
	protected void setProductDetails(Product product){
		if (product != null){
			this.mProduct = product;
			setTextToTextView(product.mProductName, R.id.content_header_headline, -1);
			setTextToTextView(product.mExhibitorName, R.id.content_header_subheadline, -1);
			setTextToTextView(product.getLocationString(), R.id.content_detail_location_text, R.id.content_detail_location);
			setTextToMoreTextView(product.mDescrition, R.id.content_detail_description);
			setTextToTextView(product.mExhibitorName, R.id.content_detail_exhibitor_text, -1);

		}
	}

	@Override
	protected void initRichBookmarkComponent(String legacyId) {
		super.initRichBookmarkComponent(legacyId);
		if (mProduct != null && mRichBookmarkComponent != null){
			// This local variable hides the shareMessage field, which stays unchanged. The
			// template's placeholders [$1] to [$4] are replaced by the product name, the short
			// exhibitor name, the location and the link.
			String shareMessage = getString(R.string.share_text_product);
			shareMessage = shareMessage.replace("[$1]", mProduct.mProductName);
			shareMessage = shareMessage.replace("[$2]", mProduct.mExhibitorShortName);

			StringBuilder sb = new StringBuilder();
			// Builds the location text and adds the separator only when both parts are present.
			// For example, area "Hall 3" with POI "A12" gives "Hall 3, A12", an area alone gives
			// "Hall 3", and neither gives an empty string.
			if (!TextUtils.isEmpty(mProduct.mAreaName)){
				sb.append(mProduct.mAreaName);
			}
			if (!TextUtils.isEmpty(mProduct.mAreaName) && !TextUtils.isEmpty(mProduct.mPoiName)){
				sb.append(", ");
			}
			if (!TextUtils.isEmpty(mProduct.mPoiName)){
				sb.append(mProduct.mPoiName);
			}
			shareMessage = shareMessage.replace("[$3]", sb.toString());

			// The product link is the link_to_product string followed directly by the product's
			// numeric id.
			shareMessage = shareMessage.replace("[$4]", getString(R.string.link_to_product) + mProduct.mId);

			mRichBookmarkComponent.setShareMessage(getString(R.string.share_subject), shareMessage);
		}
	}

	/**
	 * A logo URL is loaded with a placeholder and a background. An empty or null URL shows the
	 * product placeholder image instead.
	 */
	private void setLogo(String logoUrl) {
		ImageView logoIv = (ImageView) mContentView.findViewById(R.id.content_logo);
		if (!TextUtils.isEmpty(logoUrl)) {
			ImageLoader.displayImage(logoUrl, logoIv,
					R.drawable.content_list_exhibitor_placeholder,
					R.drawable.content_list_logo_background,
					mContext.getString(R.string.logo_load_method));
		} else {
			logoIv.setImageResource(R.drawable.content_list_product_placeholder);
		}
	}

	/** OnClickListener **/

	@Override
	public synchronized void onClick(View v) {
		Logs.v(this, "View was clicked:"+ v);
		// Every branch below compares this id; a click on a view whose id matches none of them
		// only shows the coming-soon toast.
		int id = getIdWithNullCheck(v);

		if (id == R.id.content_save_exhibitor) {
			// do nothing for now - see BaseDetailFragment.initViews (setVisibility GONE)
		} else if (id == R.id.content_detail_location) {
			onPositionMapClick();
		} else if (id == R.id.content_share) {
			// do nothing for now
		} else if (id == R.id.content_detail_exhibitor) {
			// Opens the exhibitor detail screen with a list of one id at position 0, using the
			// same argument keys that list screens pass to detail screens.
			if (mProduct != null) {
				Bundle arguments = new Bundle();
				arguments.putLong("argument_id", mProduct.mExhibitorID);
				arguments.putLongArray("argument_idList", new long[]{mProduct.mExhibitorID});
				arguments.putInt("argument_position", 0);
				arguments.putString("name_id", "Exhibitor");
				ExhibitorDetailFragment edf = new ExhibitorDetailFragment();
				edf.setArguments(arguments);
				replaceFragment(edf);
			}
		} else {
			Toast.makeText(mContext, R.string.coming_soon, Toast.LENGTH_SHORT ).show();
		}
	}

	/** LoaderCallbacks<Cursor> **/

	@Override
	public Loader<Cursor> onCreateLoader(int loaderID, Bundle bundle) {
		Logs.v(getTag(), "onCreateLoader. ProductContentProvider.CONTENT_URI:" + ProductContentProvider.getCONTENT_URI());

		CursorLoader result = null;

		// Each loader id builds a provider URI ending in "byid/<id>". Any other id returns null.
		switch (loaderID) {

			case LOADERID_BYID:
				// The bundle must not be null here. It is either the arguments given to
				// reloadDetails or the bundle built in onLoadFinished.
				long id = bundle.getLong("argument_id");
				result = new CursorLoader(
						mContext, 
						Uri.withAppendedPath(ProductContentProvider.getCONTENT_URI(), "byid/"+String.valueOf(id)),
						null,
						null, 
						null, 
						null);
				break;

			case LOADERID_EXHIBITORBYID:
				long exhibitorId = bundle.getLong("EXHIBITOR_ARG_ID");
				result = new CursorLoader(
						mContext, 
						Uri.withAppendedPath(ExhibitorContentProvider.getCONTENT_URI(), "byid/"+ String.valueOf(exhibitorId)),
						null,
						null, 
						null, 
						null);
				break;

			default:
				break;
		}

		return result;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		Logs.v(getTag(), "onFinishedLoader");

		switch (loader.getId()) {

			case LOADERID_BYID: 

				// An empty result or a null cursor leaves the screen unchanged and does not start
				// the exhibitor loader.
				if (cursor != null && cursor.moveToFirst()) {
					mProduct = new Product();
					mProduct.setValuesFromCursor(cursor);
					setProductDetails(mProduct);

					// The product must be stored before the two bookmark calls, because
					// initRichBookmarkComponent builds the share text from mProduct and skips it
					// while that field is null.
					String legacyId = String.valueOf(mProduct.mId);
					initBookmarkComponent(legacyId, 1);
					initRichBookmarkComponent(legacyId);

					setLogo(mProduct.mLogo);

					// The key here must match the one onCreateLoader reads for
					// LOADERID_EXHIBITORBYID. restartLoader makes sure a new product's exhibitor
					// replaces any earlier result.
					Bundle b = new Bundle();
					b.putLong("EXHIBITOR_ARG_ID", mProduct.mExhibitorID);
					getLoaderManager().restartLoader(LOADERID_EXHIBITORBYID, b, this);
				} 
				break;

			case LOADERID_EXHIBITORBYID: 
				// The exhibitor row is read into an object, but nothing on screen is changed.
				if (cursor != null && cursor.moveToFirst()) {
					Exhibitor ex = new Exhibitor();
					ex.setValuesFromCursor(cursor);
					//aktuell übernehmen wir keine Exhibitorinformationen
				}
				break;

			default:
				break;
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		Logs.v(getTag(), "onLoaderReset");
	}

	public void onPositionMapClick(){
		if (mProduct != null){
			// If the product has no coordinate, x and y stay 0 while z still takes the product's
			// level. For example, level 2 with no coordinate gives (0, 0, 2).
			Point3F coordinates = new Point3F(0.0F, 0.0F, 0.0F);
	
			if (mProduct.mCoordinate != null){
				coordinates.setX(mProduct.mCoordinate.x);
				coordinates.setY(mProduct.mCoordinate.y);
			}
			coordinates.setZ(mProduct.mLevel);
	
			Bundle arguments = new Bundle();
			arguments.putInt("MAP_MODE", MapConstants.MAP_MODE_MARKER);
			arguments.putFloat("COORDINATE_X", coordinates.getX());
			arguments.putFloat("COORDINATE_Y", coordinates.getY());
			arguments.putFloat("COORDINATE_Z", coordinates.getZ());
			// The map receives the booth id as well as the coordinates, in marker mode.
			arguments.putLong("BOOTH_ID", mProduct.mBoothID);
	
			mListener.onVenueListItemSelected(UriEnum.MAP, arguments);
		}
	}
	
	@Override
	public String setTitleText() {
		// Returns null, so no title text is supplied for this screen.
		return null;
	}

	@Override
	public void reloadDetails(Bundle newArguments) {
		// The new arguments must hold "argument_id", which onCreateLoader reads for the product
		// query.
		getLoaderManager().restartLoader(LOADERID_BYID, newArguments, this);
	}

}
