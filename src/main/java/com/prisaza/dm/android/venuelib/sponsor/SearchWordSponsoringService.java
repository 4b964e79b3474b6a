/*
 * Shows a sponsor banner for a search word while the user types. handleSearchWordSponsoring
 * debounces input: it cancels whatever is pending on the caller's Handler and posts a
 * SearchWordSponsoringRunnable after DELAY_TIME ms. That runnable queries the database on the
 * handler's thread and posts the view changes back through bannerView. A filled banner gets a
 * SearchWordOnClickListener that acts on the banner's action string. The shared instance reads its
 * storage location and HTML path from preferences once, when it is first created.
 */
package com.prisaza.dm.android.venuelib.sponsor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisaza.dm.android.common.io.FileService;
import com.prisaza.dm.android.common.preferences.PropertyManager;
import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.database.queries.SponsoringQueries;
import com.prisaza.dm.android.venuelib.model.Banner;
import com.prisaza.dm.android.venuelib.model.SearchWordBanner;

import java.io.ByteArrayOutputStream;

public class SearchWordSponsoringService {
	/**
	 * Debounce delay in milliseconds between the last call and the database lookup.
	 */
	public final static int DELAY_TIME = 400;
	
	/**
	 * Base URL of the static HTML pages; a banner's linkedResource is appended to it.
	 */
	private String absolutePathToHTML;
	
	private static SearchWordSponsoringService sharedService;

	/**
	 * Created on the first call. Later changes to sponsoring_location or static_page_data_path do
	 * not reach the existing instance.
	 */
	public static SearchWordSponsoringService getInstance() {
		if (sharedService == null) {
			String location = PropertyManager.getInstance().getString("sponsoring_location");
			String dataPath = PropertyManager.getInstance().getString("sponsoring_data_path");
			String htmlDataPath = PropertyManager.getInstance().getString("static_page_data_path");
			PropertyManager.getInstance().getString("sponsoring_picture_location");
			sharedService = new SearchWordSponsoringService(location, dataPath, htmlDataPath);
		}
		return sharedService;
	}

	public SearchWordSponsoringService(String location, String dataPath, String htmlDataPath) {
		absolutePathToHTML = FileService.getInstance().getURL(location, htmlDataPath);
	}
	
	public void handleSearchWordSponsoring(final String searchWord, final Handler handler, final View bannerView) {
		
		// Words shorter than two characters, or a missing handler, only hide the banner. For
		// example, "a" hides it while "ab" schedules a lookup.
		if (TextUtils.isEmpty(searchWord) || searchWord.length() < 2 || handler == null) {
			hideBannerView(bannerView); //hide if there is an open Banner
		} else {
		// Clears every pending callback and message on this handler, not only earlier lookups.
		// Typing "ab" then "abc" within 400 ms therefore runs only the "abc" query.
		handler.removeCallbacksAndMessages(null);

		SearchWordSponsoringRunnable runnable = new SearchWordSponsoringRunnable(searchWord, bannerView);
		handler.postDelayed(runnable, DELAY_TIME);
	}
	}

	
	private void hideBannerView(final View bannerView) {
		// isShown is false when the view or any ancestor is not visible, so a banner that is
		// already hidden is left untouched.
		if (bannerView.isShown()) {
			bannerView.setVisibility(View.GONE);
		}
	}
	
	private String getURLForHTMLResource(String strValue) {
		// Joins the base and the name directly, so any separator must already end
		// absolutePathToHTML.
		StringBuffer stringValue = new StringBuffer(absolutePathToHTML);
		return stringValue.append(strValue).append("").toString();
	}
	


	public final class SearchWordSponsoringRunnable implements Runnable {
		int i = 0;

		public SearchWordSponsoringRunnable(final String searchWord, final View bannerView) {
			this.searchWord = searchWord;
			this.bannerView = bannerView;
		}

		private final String searchWord;
		private final View bannerView;

		@Override
		public void run() {
			long time = System.currentTimeMillis();
			final SearchWordBanner banner = SponsoringQueries.getBannerForSearchWord(searchWord);
			Logs.v("zeitmessung", "Benötigte Zeit für Sponsorsuche: " + (System.currentTimeMillis() - time) + "ms");
			if ( banner == null) {
				bannerView.post(new Runnable() {
					@Override
					public void run() {
						SearchWordSponsoringService.this.hideBannerView(bannerView);
					}
				});
			} else {
				
				bannerView.post(new Runnable() {
					@Override
					public void run() {
						TextView tv = (TextView) bannerView.findViewById(R.id.searchword_name);
						tv.setText(banner.name);
						
						TextView claim = (TextView) bannerView.findViewById(R.id.searchword_claim);
						claim.setText(banner.claim);
						
						ImageView iv = (ImageView) bannerView.findViewById(R.id.searchword_image);
						// A picture that is missing or cannot be decoded gives null, and the image
						// view keeps its previous picture.
						Bitmap bm = stringToBitmap(banner.picture);
						if (bm != null && iv != null) {
							iv.setImageBitmap(bm);
						}
						
						bannerView.setVisibility(View.VISIBLE);
						// Each successful lookup installs a new listener, so a click acts on the
						// latest banner.
						bannerView.setOnClickListener(new SearchWordOnClickListener(bannerView, banner));
					}
				});

			}
		}
	}
	
	public class SearchWordOnClickListener implements View.OnClickListener {
		View view;
		Banner banner;

		public SearchWordOnClickListener(View v, Banner b) {
			view = v;
			banner = b;
		}

		@Override
		public void onClick(View v) {
			Logs.e("test", "linkedRes: " + banner.linkedResource);
			Logs.e("test", "banner.action: " + banner.action);
			// For the internal-page action the page URL is built from linkedResource and logged.
			// For the external action, linkedResource is parsed as a URI and opened with an
			// ACTION_VIEW intent through the banner view's context.
			if ("showinternalhtmlpage".equals(banner.action)) {
				String stringhtml = getURLForHTMLResource(banner.linkedResource);
				Logs.e("test", "linkedRes: " + banner.linkedResource);
				Logs.e("test", "stringHtml: " + stringhtml);
			} else if ("showexternalhtmlpageinbrowser".equals(banner.action)) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(banner.linkedResource));
				view.getContext().startActivity(intent);
			}
		}

	}
	
	/**
	 * Encodes the bitmap as PNG, where the quality value 100 has no effect because PNG is
	 * lossless. Returns Base64 text with default flags, which is the form stringToBitmap reads.
	 */
	public String bitmapToString(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return Base64.encodeToString(baos.toByteArray(), 0);
	}
	
	public Bitmap stringToBitmap(String encodedString) {
		// Any exception, such as null or malformed Base64 input, returns null. decodeByteArray
		// also returns null when the bytes are not an image.
		try {
			byte[] encodeByte = Base64.decode(encodedString, Base64.DEFAULT);
			return BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
		} catch (Exception e) {
			e.getMessage();
			return null;
		}
	}

}
