/*
 * Loads bitmaps into ImageViews in the background, looking first in an in-memory LruCache, then in
 * ImageStorage, then in the requested FileService locations; anything fetched from those locations
 * is saved to ImageStorage before it is read back. A fixed pool of five threads does the loading,
 * and results are posted through a Handler created lazily by the first displayImage call that
 * misses the cache. The imageViews map keeps the latest URL asked for by each view, and workers
 * drop results whose view has since been bound to another URL. Separate helpers turn drawable
 * names into resource IDs, with a shared cache of the IDs found.
 */
package com.prisaza.dm.android.venuelib.utilities;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.prisaza.dm.android.common.io.FileException;
import com.prisaza.dm.android.common.io.FileService;
import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.application.VenueApp;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class ImageLoader {

	private static final int TREAD_POOL_SIZE = 5;
	private static final String TAG = "ImageLoader";

	/**
	 * The first values other than -1 passed to displayImage are kept for all later calls;
	 * different resources passed later are ignored.
	 */
	private static int emptyDrawableResId = -1;
	private static int backgroudDrawableResId = -1;
	/**
	 * Shared by both drawable lookups: getEventTypeDrawable stores "eventtype_"-prefixed keys, and
	 * getTypeDrawable stores raw names. Only IDs that were found are stored.
	 */
	private static HashMap<String, Integer> categoryDrawable = new HashMap<String, Integer>();

	/**
	 * Handler() binds to the Looper of the thread that creates it, which is the first thread to
	 * miss the cache.
	 */
	private static Handler mHandler;
	/**
	 * Weak keys let views that are gone be collected. The map is synchronized because worker
	 * threads read it while callers write it.
	 */
	private static Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private static ExecutorService executorService = Executors.newFixedThreadPool(TREAD_POOL_SIZE);

	private static LruCache<String, Bitmap> mMemoryCache;

	// Memory cache sized to a quarter of the app's memory class
	static {
		// This runs at class load, so VenueApp.getAppContext() must already be available. The
		// memory class is in megabytes: 64 gives a limit of 16,777,216 bytes.
		final int memClass = ((ActivityManager) VenueApp.getAppContext().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		final int cacheSize = 1024 * 1024 * memClass / 4;
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap b) {
				// Measures the pixel data in bytes, matching the byte-based limit.
				return b.getRowBytes() * b.getHeight();
			}
		};
	}

	/**
	 * The view's URL is registered first so that loaders still running for an older URL on this
	 * view see the change and stop. On a miss, the empty placeholder is shown with no background
	 * until the worker posts the result. pLocation lists the sources to try.
	 */
	public static void displayImage(final String pUrl, final ImageView pImageView, final int pEmptyRessource, final int pBgRessource, String... pLocation) {
		imageViews.put(pImageView, pUrl);
		if (backgroudDrawableResId == -1) {
			backgroudDrawableResId = pBgRessource;
		}
		if (emptyDrawableResId == -1) {
			emptyDrawableResId = pEmptyRessource;
		}
		Bitmap bitmap = mMemoryCache.get(pUrl);
		if (bitmap != null) {
			pImageView.setImageBitmap(bitmap);
			pImageView.setBackgroundResource(backgroudDrawableResId);
			Logs.d(TAG, "hit:" + pUrl + " - " + (bitmap.getRowBytes() * bitmap.getHeight()) + "byte");
		} else {
			if (mHandler == null) mHandler = new Handler();
			queuePhoto(pUrl, pImageView, pEmptyRessource, pLocation);
			pImageView.setImageResource(emptyDrawableResId);
			pImageView.setBackgroundDrawable(null);
		}
		pImageView.postInvalidate();
	}

	public static void displayImage(final String pUrl, final ImageView pImageView, final int pEmptyRessource, final int pBgRessource) {
		// This overload tries only the web location.
		displayImage(pUrl, pImageView, pEmptyRessource, pBgRessource, FileService.WEB);
	}

	private static void queuePhoto(String pUrl, ImageView pImageView, int pEmptyRessource, String... pLocation) {
		PhotoToLoad p = new PhotoToLoad(pUrl, pImageView, pEmptyRessource, pLocation);
		executorService.submit(new PhotosLoader(p));
	}

	/**
	 * Tries ImageStorage first, then STATIC_PAGE if requested, then WEB if still nothing was
	 * found. For STATIC_PAGE, a relative path is used as is, while a URL ending in "/img/a.png" is
	 * reduced to "a.png". Any Throwable gives null, and an OutOfMemoryError also empties the
	 * memory cache.
	 */
	private static Bitmap getBitmap(String pUrl, String... pLocation) {
		Bitmap b = ImageStorage.getBitmap(pUrl);
		if (b == null) {
			Set<String> locationForDownload = new HashSet<String>(Arrays.asList(pLocation));
			try {
				Bitmap bitmap = null;
				if (locationForDownload.contains(FileService.STATIC_PAGE) && !pUrl.startsWith("http")) {
					bitmap = loadFromLocation(FileService.STATIC_PAGE, pUrl);
				} else if(locationForDownload.contains(FileService.STATIC_PAGE) && pUrl.contains("/")) {
					String temp = pUrl.substring(pUrl.lastIndexOf('/') + 1, pUrl.length());
					bitmap = loadFromLocation(FileService.STATIC_PAGE, temp);
				}
				if (bitmap == null && (locationForDownload.contains(FileService.WEB))) {
					bitmap = loadFromLocation(FileService.WEB, pUrl);
				}
				b = bitmap;
			} catch (Throwable ex) {
				if (ex instanceof OutOfMemoryError) mMemoryCache.evictAll();
				b = null;
			}
		}
		return b;
	}

	/**
	 * The stream is saved to ImageStorage under pUrl and then read back from there. A
	 * FileException is logged and gives null.
	 */
	private static Bitmap loadFromLocation(String pLocation, String pUrl) {
		Bitmap bitmap = null;
		InputStream is;
		try {
			is = FileService.getInstance().getInputStream(pLocation, pUrl);
			ImageStorage.saveBitmap(is, pUrl);
			bitmap = ImageStorage.getBitmap(pUrl);
		} catch (FileException e) {
			Logs.e(TAG, "" + e);
		}
		return bitmap;
	}

	/**
	 * True when the view now maps to another URL or to none, meaning this load is stale.
	 */
	private static boolean imageViewReused(PhotoToLoad photoToLoad) {
		String tag = imageViews.get(photoToLoad.imageView);
		if (tag == null || !tag.equals(photoToLoad.url)) return true;
		return false;
	}

	private static class PhotosLoader implements Runnable {
		PhotoToLoad photoToLoad;

		PhotosLoader(PhotoToLoad photoToLoad) {
			this.photoToLoad = photoToLoad;
		}

		@Override
		public void run() {
			// Checked both before and after the slow load, because the view can be rebound while
			// loading.
			if (imageViewReused(photoToLoad)) return;
			final Bitmap bmp = getBitmap(photoToLoad.url, photoToLoad.locations);
			if (mMemoryCache.get(photoToLoad.url) == null) {
				if (bmp != null) {
					mMemoryCache.put(photoToLoad.url, bmp);
				} else {
					final Bitmap bm = BitmapFactory.decodeResource(photoToLoad.imageView.getContext().getResources(), photoToLoad.emptyRes);
					mMemoryCache.put(photoToLoad.url, bm);
				}
			}
			if (imageViewReused(photoToLoad)) return;
			BitmapDisplayer bd = new BitmapDisplayer(bmp, photoToLoad);
			// Posted to the Handler's thread, where the view is updated.
			mHandler.post(bd);
		}

	}

	private static class BitmapDisplayer implements Runnable {
		Bitmap bitmap;
		PhotoToLoad photoToLoad;

		public BitmapDisplayer(Bitmap b, PhotoToLoad p) {
			bitmap = b;
			photoToLoad = p;
		}
		
		@Override
		public void run() {
			// A last check on the Handler thread, right before the view is changed.
			if (imageViewReused(photoToLoad)) return;
			if (bitmap != null) {
				photoToLoad.imageView.setImageBitmap(bitmap);
				photoToLoad.imageView.setBackgroundDrawable(null);
			} else {
				photoToLoad.imageView.setImageResource(emptyDrawableResId);
				photoToLoad.imageView.setBackgroundDrawable(null);
			}
			photoToLoad.imageView.postInvalidate();
			photoToLoad.imageView.requestLayout();
		}
	}

	private static class PhotoToLoad {
		public String url;
		public ImageView imageView;
		private int emptyRes;
		private String[] locations;

		public PhotoToLoad(String u, ImageView i, int emptyRes, String... locations) {
			url = u;
			imageView = i;
			this.emptyRes = emptyRes;
			this.locations = locations;
		}
	}

	/**
	 * The key is "eventtype_" plus the id, so "talk" looks up "eventtype_talk". A miss returns the
	 * placeholder without caching it, so the lookup runs again on every call.
	 */
	public static int getEventTypeDrawable(Context pContext, String pDrawableId) {
		int drawableID;
		String key = "eventtype_" + pDrawableId;
		if (categoryDrawable.containsKey(key)) {
			drawableID = categoryDrawable.get(key);
		} else {
			String packageName = pContext.getPackageName();
			drawableID = pContext.getResources().getIdentifier(key, "drawable", packageName);
			if (drawableID != 0) {
				categoryDrawable.put(key, drawableID);
			} else {
				drawableID = R.drawable.content_list_event_placeholder;
			}
		}
		return drawableID;
	}

	/**
	 * Same lookup as getEventTypeDrawable but without a prefix; both write to the same cache map.
	 */
	public static int getTypeDrawable(Context pContext, String pDrawableId) {
		int drawableID;
		if (categoryDrawable.containsKey(pDrawableId)) {
			drawableID = categoryDrawable.get(pDrawableId);
		} else {
			String packageName = pContext.getPackageName();
			drawableID = pContext.getResources().getIdentifier(pDrawableId, "drawable", packageName);
			if (drawableID != 0) {
				categoryDrawable.put(pDrawableId, drawableID);
			} else {
				drawableID = R.drawable.content_list_event_placeholder;
			}
		}
		return drawableID;
	}
}
