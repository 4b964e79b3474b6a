/*
 * Collects the keys of configuration entries as public constants, grouped by feature.
 * PropertyManager resolves such a name in the writable shared preferences first and falls back to
 * the read-only venue.properties asset, so a key can ship with a default and be overridden at
 * runtime. The string values, not the constant names, are what gets stored. Editing a value makes
 * any entry already saved under the old string unreachable. Names and values often differ, so
 * search by both.
 */
package com.prisaza.dm.android.common.preferences;

/**
 * This file holds all property keys for properties file 
 */

public class PropertyKeys {

    /**
     * The annotation only warns callers at compile time; the key still resolves through
     * PropertyManager like any other.
     */
    @Deprecated
    public static final String DEVELOPMENT_MODE = "development_mode";
    /**
     * The stored key reads application_manifest_version, so a venue.properties entry must use that
     * spelling rather than the constant's name.
     */
    public static final String APPLICATION_VERSION = "application_manifest_version";

    /**
     * Venue properties file
     */
    public static final String APPLICATION_ID = "application_id";
    public static final String COMMON_FRAGMENT_ACTIVITY = "common_fragment_activity";
    public static final String HOME_FRAGMENT = "home_fragment";

    /**
     * Database properties
     */
    public static final String DATABASE_OVERWRITE = "database_overwrite";
    /**
     * Both location keys share the database_location_ prefix, while the subfolder key below is
     * saved simply as database_subfolder.
     */
    public static final String DATABASE_LOCATION_MAP = "database_location_map";
    public static final String DATABASE_LOCATION_CONTENT = "database_location_content";
    public static final String DATABASE_LOCATION_SUBFOLDER = "database_subfolder";
    public static final String DATABASE_UPDATE_MAP_FILE = "database_update_map_file";
    public static final String DATABASE_UPDATE_DIFFDB_FILE = "database_update_diffdb_file";
    public static final String DATABASE_UPDATE_DIFFS_URL = "database_update_diffs_url";
    public static final String DATABASE_UPDATE_FULLCONTENT_FILE = "database_update_fullcontent_file";
    /**
     * The constant says folder but the key string says cache_subdirectory; use the string when
     * editing venue.properties.
     */
    public static final String DATABASE_UPDATE_CACHE_FOLDER = "database_update_cache_subdirectory";
    public static final String DATABASE_UPDATE_MAP_LOCAL_VERSION = "database_update_map_version";
    /**
     * Unlike the local version key above, this value carries a _key suffix, as do the remote min
     * version and remote version keys below, so the pairs are not symmetric.
     */
    public static final String DATABASE_UPDATE_MAP_REMOTE_VERSION = "database_update_map_remote_version_key";
    public static final String DATABASE_UPDATE_MAP_AVAILABLE = "database_update_map_available_key";
    public static final String DATABASE_UPDATE_REMOTE_MIN_VERSION = "database_update_remote_minversion_key";
    public static final String DATABASE_UPDATE_REMOTE_VERSION = "database_update_remote_version_key";
    public static final String DATABASE_CORRUPT = "database_corrupt";
    public static final String DATABASE_UPDATE_SCHEMA_VERSION = "database_update_schema_version";
    /**
     * Differs from the previous constant only by the _key suffix in both name and value; the two
     * are separate entries.
     */
    public static final String DATABASE_UPDATE_SCHEMA_VERSION_KEY = "database_update_schema_version_key";
    /**
     * The megabyte unit lives only in the constant name; the stored key is required_free_space,
     * and getInt or getLong return -1 when neither source defines it.
     */
    public static final String REQUIRED_FREE_SPACE_IN_MB = "required_free_space";
    /*
    * Update variables
    */
    public static final String UPDATE_CHECKED = "update_checked";
    public static final String UPDATE_NEEDED = "update_needed";
    /**
     * Seconds are implied by the name only; read through getInt or getLong, an absent key yields
     * -1 from both sources, so a caller cannot tell an unset interval from one set to -1.
     */
    public static final String UPDATE_SEARCH_INTERVAL_IN_SEC = "update_search_interval_in_sec";
    public static final String REMOTE_UPDATE_URL = "remote_update_url";
    public static final String REMOTE_CONTENT_COMPRESSION = "remote_content_compression";
    public static final String REMOTE_DIFF_COMPRESSION = "remote_diff_compression";
    public static final String REMOTE_CONTENT_EXT = "remote_content_ext";
    public static final String REMOTE_DIFF_EXT = "remote_diff_ext";


    /**
     * Feature flags
     */
    public static final String FEATURE_SHOW_BOOKMAR_ALL = "feature_show_bookmark_all_enable";

    /*
     * GCM push notification
     */
    public static final String GCM_PUSH_ENABLE = "gcm_push_enable";
    public static final String GCM_SENDER_ID = "gcm_sender_id";
    public static final String GCM_SERVER_URL = "gcm_server_url";
    public static final String GCM_SERVER_API_USERNAME = "gcm_server_api_username";
    public static final String GCM_SERVER_API_PASSWORD = "gcm_server_api_password";

    /**
     * PASSBOOK configuration properties
     */
    public static final String TICKET_DOWNLOAD_LOCATION = "ticket_download_location";
    public static final String TICKET_DOWNLOAD_PATH = "ticket_download_path";
    public static final String TICKET_PASSBOOK_URL = "ticket_passbook_url";
    public static final String TICKET_PASSBOOK_DOWNLOAD_LOCATION = "ticket_passbook_download_location";
    public static final String TICKET_PASSBOOK_DOWNLOAD_PATH = "ticket_passbook_download_path";
    public static final String TICKET_REGISTRATION = "ticket_registration";
    public static final String TICKET_REGISTRATION_URL = "ticket_registration_url";

    /**
     * MAP configuration
     */
    public static final String MAP_FILTER = "map_filter";
    public static final String TILED_MAP_FOLDER = "tiled_map_folder";
    public static final String MAP_DATA_CACHE = "map_data_cache";
    /**
     * Saved as map_type, not map_mode; the constant name and key diverge here.
     */
    public static final String MAP_MODE = "map_type";
    public static final String MAP_ROUTING = "map_routing";
    public static final String MAP_SPONSOR = "map_sponsor";
    public static final String MAP_BOOKMARK = "map_bookmark";
    public static final String MAP_AVAILABILITY = "map_availability";
    public static final String MAP_CAREERPOINT = "map_careerpoint";

    /**
     * The key keeps the spelling submited; changing the string would lose any flag already stored
     * under it.
     */
    public static final String GLOBAL_SURVEY_SUBMITED = "global_survey_submited";

    /**
     * MyVenue account properties
     */
    public static final String MYVENUE_BASE_URL = "myvenue_base_url";
    /**
     * The value ends in _uri while the constant does not, matching MYVENUE_REGISTER_URI on the
     * next line.
     */
    public static final String MYVENUE_LOGIN = "myvenue_login_uri";
    public static final String MYVENUE_REGISTER_URI = "myvenue_register_uri";
    public static final String MYVENUE_FORGOT_PASSWORD = "myvenue_forgot_password";
    /**
     * This value starts with my_venue_, with an underscore, unlike the myvenue_ keys around it.
     */
    public static final String MYVENUE_NOT_SHOW_GROUP_SECTION = "my_venue_not_show_group_section";
    public static final String MYVENUE_USER_NAME = "myvenue_user_name";
    public static final String MYVENUE_USER_PASSWORD = "myvenue_user_password";
    public static final String MYVENUE_LOGIN_LAST_USERNAME = "myvenue_login_last_username";
    public static final String MYVENUE_LOGGED_IN = "myvenue_logged_in";
    /**
     * Neither this key nor search_static below carries the myvenue_ prefix, despite their place in
     * this group.
     */
    public static final String REMINDER_SERVICE_TIME = "reminder_service_time";
    public static final String SEARCH_STATIC = "search_static";

    /*
    * Keys for Venue properties
    */
    public static final String BOOKMARK_EXPORT_ENABLED = "bookmark_export_enable";
    public static final String BOOKMARK_EXPORT_TO_DEVICE = "bookmark_export_to_device";
    public static final String BOOKMARK_EXPORT_TO_MAIL = "bookmark_export_to_mail";
    public static final String BOOKMARK_SYNCHRONIZED = "bookmark_synchronized";
    public static final String BOOKMARK_SYNCHRONIZE_URI = "bookmark_synchronize_uri";
    /**
     * The value spells getall as one word, where the constant uses GET_ALL.
     */
    public static final String BOOKMARK_GET_ALL_URI = "bookmark_getall_uri";
    public static final String NEWS_JSON_ENABLED = "news_json_enabled";
    public static final String NEWS_JSON_URI = "news_json_uri";

    /**
     * Development related feedback properties
     */
    @Deprecated
    public static final String FEEDBACK_URL = "feedback_url";
    /**
     * Deprecated like the feedback URL above, yet still readable through PropertyManager.
     */
    @Deprecated
    public static final String FEEDBACK_INTERCEPTION_URL = "feedback_interception_url";

    public static final String TICKET_LIST = "ticket_list";
    public static final String TICKET_IMAGE_URL = "ticket_image_url";
    public static final String SHOW_ALL_DAYS_FOR_EVENT = "show_all_days_for_event";
    public static final String SHOW_APP_TUTORIAL = "show_app_tutorial";
    /**
     * Settings to configure sponsoring, interstitials and static pages
     */
    public static final String SPONSORING_LOCATION = "sponsoring_location";
    public static final String SPONSORING_PICTURE_LOCATION = "sponsoring_picture_location";
    public static final String SPONSORING_VERSION = "sponsoring_version";
    public static final String INTERSTITIAL_ENABLE = "interstitial_enable";
    public static final String INTERSTITIAL_LOCATION = "interstitial_location";
    public static final String INTERSTITIAL_SUPPORT_LOCALE = "interstitial_support_locale";
    public static final String INTERSTITIAL_SHOW_CLOSE_BUTTON = "interstitial_show_close_button";
    public static final String STATIC_PAGE_TEMPLATE = "static_page_template";
    public static final String STATIC_PAGE_LOCATION = "static_page_location";
    public static final String STATIC_PAGE_PREFERRED_INSTALL_LOCATION = "static_page_preferred_install_location";
    public static final String START_SCREEN_CONFIG_LOCATION = "start_screen_config_location";
    public static final String STATIC_PAGE_VERSION = "static_page_version";
    public static final String STATIC_PAGE_REMOTE_URL = "static_page_remote_url";
    public static final String SPONSORING_REMOTE_URL = "sponsoring_remote_url";
    public static final String STATIC_PAGE_REMOTE_FILE = "static_page_remote_file";
    public static final String SPONSORING_REMOTE_FILE = "sponsoring_remote_file";
    /**
     * The value is sponsoring_version_server_key, with its words in a different order from the
     * constant's name.
     */
    public static final String SPONSORING_SERVER_VERSION_KEY = "sponsoring_version_server_key";
    /**
     * The constant lacks the KEY suffix its sponsoring counterpart has, but its value still ends
     * in _server_key.
     */
    public static final String STATIC_PAGE_SERVER_VERSION = "static_page_version_server_key";
    public static final String INTERSTITIAL_DATA_PATH = "interstitial_data_path";
    public static final String STATIC_PAGE_DATA_PATH = "static_page_data_path";
    public static final String SPONSORING_DATA_PATH = "sponsoring_data_path";
    public static final String START_SCREEN_CONFIG_PATH = "start_screen_config_path";
    public static final String INTERSTITIAL_FILE_NAME = "interstitial_file_name";

    public static final String LAST_UPDATED = "last_updated";

    public static final String CUSTOM_RANK_TABLES = "custom_rank_tables";

}
