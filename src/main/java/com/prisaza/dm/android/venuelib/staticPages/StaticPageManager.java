package com.prisaza.dm.android.venuelib.staticPages;

import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.common.util.SoftHashMap;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.application.VenueApp;
import com.prisaza.dm.android.venuelib.model.StaticPage;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 
 * StaticPageManager, manages all StaticPages used for navigation
 * 
 * 
 */
public class StaticPageManager {
	private static final String TAG = "StaticPageManager";
	
	static StaticPageManager sharedInstance;
	
	/**
	 * SoftHashMap keeps a Cache of static page configurations.
	 */
	private SoftHashMap<String, List<StaticPage>> staticPageCache = new SoftHashMap<String, List<StaticPage>>();
	
	public static StaticPageManager getInstance() {
		if (sharedInstance == null) {
			sharedInstance = new StaticPageManager();
		}
		return sharedInstance;
	}
	
	/**
	 * Gets a list of {@link StaticPage} for the given source file.
	 * 
	 * @param sourceLocation
	 * 			The source location.
	 * @param dataPath
	 * 			The data path for the source.
	 * @param sourceFile
	 * 			The file name of the source. (must be relative since absolute path is computed from sourceLocation & dataPath)
	 * @return
	 * 		A List<StaticPage> Object
	 */
	public List<StaticPage> getPage(String sourceLocation, String dataPath, String sourceFile) {
		// The key ignores sourceLocation and the sort flag. Both overloads share entries, so
		// whichever call fills the cache first fixes the order later callers get.
		String cacheKey = dataPath + sourceFile;
		if (!staticPageCache.containsKey(cacheKey)) {
			List<StaticPage> tempList = getStaticPage(sourceLocation, dataPath, sourceFile);
			// An empty result is returned but not cached, so the next call parses the file again.
			if (tempList.size() == 0) {
				Logs.e(TAG, "static pages are empty" + cacheKey);
				return tempList;
			}
			staticPageCache.put(cacheKey, tempList);
		}
		return staticPageCache.get(cacheKey);
	}
	
	/**
	 * Gets a list of {@link StaticPage} for the given source file.
	 * 
	 * @param sourceLocation
	 * 			The source location.
	 * @param dataPath
	 * 			The data path for the source.
	 * @param sourceFile
	 * 			The file name of the source. (must be relative since absolute path is computed from sourceLocation & dataPath)
	 * @param sortByAlphabet
	 * 			Specifies if the pages are sorted alphabetically by title.
	 * @return
	 * 		A List<StaticPage> Object
	 */
	public List<StaticPage> getPage(String sourceLocation, String dataPath, String sourceFile, boolean sortByAlphabet) {
		String cacheKey = dataPath + sourceFile;
		if (!staticPageCache.containsKey(cacheKey)) {
			List<StaticPage> tempList = getStaticPage(sourceLocation, dataPath, sourceFile, sortByAlphabet);
			// As in the other overload, an empty list is not cached and is parsed again next time.
			if (tempList.size() == 0) {
				Logs.e(TAG, "static pages are empty " + cacheKey);
				return tempList;
			}
			staticPageCache.put(cacheKey, tempList);
		}
		return staticPageCache.get(cacheKey);
	}
	
	
	/**
	 * Clears the Cache.
	 */
	public void clearCache() {
		if (staticPageCache != null)
			staticPageCache.clear();
	}
	
	/**
	 * Parses the static pages of the given source file, sorted by title if configured so.
	 * 
	 * @param sourceLocation
	 * 			The source location.
	 * @param dataPath
	 * 			The data path for the source.
	 * @param sourceFile
	 * 			The file name of the source. (must be relative since absolute path is computed from sourceLocation & dataPath)
	 * @return
	 * 		A List<StaticPage> Object
	 */
	private List<StaticPage> getStaticPage(String sourceLocation, String dataPath, String sourceFile) {
		List<StaticPage> tempList = StaticPagePListParser.getInstance().parse(sourceLocation, dataPath, sourceFile, false);
		// sort default
		if (VenueApp.str(R.string.static_page_order_by_alphabet)
				.equals(VenueApp.str(R.string.static_page_order_by))) {
			Collections.sort(tempList, getStaticPageComparator());
		}
		
		return tempList;
	}
	
	/**
	 * Parses the static pages of the given source file, optionally sorted by title.
	 * 
	 * @param sourceLocation
	 * 			The source location.
	 * @param dataPath
	 * 			The data path for the source.
	 * @param sourceFile
	 * 			The file name of the source. (must be relative since absolute path is computed from sourceLocation & dataPath)
	 * @param sortByAlphabet
	 * 			Specifies if the pages are sorted alphabetically by title.
	 * @return
	 * 		A List<StaticPage> Object
	 */
	private List<StaticPage> getStaticPage(String sourceLocation, String dataPath, String sourceFile, boolean sortByAlphabet) {
		List<StaticPage> tempList = StaticPagePListParser.getInstance().parse(sourceLocation, dataPath, sourceFile, false);
		if (sortByAlphabet) {
			Collections.sort(tempList, getStaticPageComparator());
		}
		
		return tempList;
	}
	
	/**
	 * Sorts the {@link StaticPage} objects according to their titles.
	 */
	private Comparator<StaticPage> getStaticPageComparator() {
		return new Comparator<StaticPage>() {
			@Override
			public int compare(StaticPage object1, StaticPage object2) {
				String title1 = object1.title;
				String title2 = object2.title;
				// The comparison ignores case. A null title throws NullPointerException while
				// sorting.
				return title1.compareToIgnoreCase(title2);
			}
		};
	}
}
