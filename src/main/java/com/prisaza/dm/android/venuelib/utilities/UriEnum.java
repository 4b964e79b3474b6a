package com.prisaza.dm.android.venuelib.utilities;

/**
 * Targets passed to OnVenueListItemSelectedListener by ReplaceFragmentUriAction. That action reads
 * its constant from the uriEnum XML attribute by name, so renaming a constant breaks menu files
 * that use the old name.
 */
public enum UriEnum {
	// universal lists and details
	EVENT_LIST,
	EVENT_DETAIL,
	EXHIBITOR_LIST,
	EXHIBITOR_DETAIL,
	PRODUCT_CATEGORY_LIST,
	PRODUCT_LIST,
	PRODUCT_DETAIL,
	HOME,
	GLOBAL_SEARCH,
	MY_EXHIBITOR_DETAIL,
	MY_PRODUCT_DETAIL,
	MY_EVENT_DETAIL,
	FACILITY_LIST,

	/** Shows a list of facility categories */
	FACILITY_CATEGORIES_LIST,
	MAP_FACILITY,

	GENERIC_WEB_VIEW,
    
    STATIC_PAGE_LIST,
    TICKET_LIST,
	
	MAP,
	RSS_LIST,
	RSS_DETAIL,
	NAVIGATION,
	SET_POSITION,
	VICINITY_RESULTS,
	
	/** conference -
	 *  detailviews on my* must be globally unique, so add My prefix */
	SPEAKER_DETAIL,
	CONFERENCE_SPEAKER_DETAIL,
	MY_SPEAKER_DETAIL,
	TALK_DETAIL,
	SESSION_DETAIL,
	MY_SESSION_DETAIL,
	MY_TALK_DETAIL,

	/** Conference lists **/
	SPEAKER_LIST,
	SESSION_LIST,
	TALK_LIST,
	MY_TALK_LIST,
	
	MY_EVENT_LIST,
	MY_EXHIBITOR_LIST,
	MY_SESSION_LIST,

	LIBRARY_ENTRY_DETAIL,
	CONFERENCE_SPEAKER_LIST,
	LIBRARY_ENTRY_LIST,
	TILED_MAP_DETAIL,
	FACILITY_LIST_TILED_MAP,
	TILED_MAP,
	TRADEMARK_LIST_CLICKED,
	
	OPEN_TOUR_DETAIL,
	MY_TOUR_CREATE,
	MY_TOUR_DETAIL,
	TOURPOINT_DETAIL
	

}
