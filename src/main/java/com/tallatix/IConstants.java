package com.tallatix;

/**
 * Project wide constants.
 */
public interface IConstants {

    /**
     * The prefix for all intent extra keys.
     */
    String PACKAGE_NAME = "com.tallatix.android.app.";

    /**
     * Application name.
     */
    String APP_NAME = "com.tallatix.android.app";

    /**
     * The account manager account type
     */
    String ACCOUNT_MANAGER_accountType = APP_NAME;

    /**
     * The account manager auth token type
     */
    String ACCOUNT_MANAGER_authTokenType = APP_NAME;

    /**
     * The authority for the sync adapter's content provider.
     */
    String SYNC_CONTENT_AUTHORITY = PACKAGE_NAME + "provider";

    /**
     * The KEY for the selected station identity.
     */
    String KEY_stationId = PACKAGE_NAME + "stationId";

    /**
     * The KEY for the extra server key associated with a given model.
     */
    String KEY_serverKey = PACKAGE_NAME + "serverKey";

    /**
     * The KEY for the next activity.
     */
    String KEY_nextActivity = PACKAGE_NAME + "nextActivity";

    /**
     * The Loader IDs.
     */
    int LOADER_ID_STATION_GRID_FRAGMENT = 10;
    /**
     * Loader IDs identify loaders within one LoaderManager, so fragments sharing a host need
     * distinct values. Calling initLoader with an ID already in use reuses that loader instead of
     * creating a new one.
     */
    int LOADER_ID_CONTENT_LIST_FRAGMENT = 11;
    int LOADER_ID_CONTENT_FILMSTRIP_FRAGMENT = 12;

    /**
     * The KEY for the station list type.
     */
    String KEY_stationListType = PACKAGE_NAME + "stationListType";
    /**
     * Unlike the KEY_ constants, these three have no PACKAGE_NAME prefix. They are the bare words,
     * so any match against them must use exactly this spelling and case.
     */
    String KEY_stationListType_Featured = "Featured";
    String KEY_stationListType_Presets = "Presets";
    String KEY_stationListType_Nearby = "Nearby";

    /**
     * The KEY for the station widget identity.
     */
    String KEY_stationWidget = PACKAGE_NAME + "stationWidget";

    /**
     * TheKEY the name(class) of fragment.
     */
    String KEY_fragmentName = PACKAGE_NAME + "fragmentName";

    /**
     * The KEY for the category widget identity.
     */
    String KEY_categoryWidget = PACKAGE_NAME + "categoryWidget";

    /**
     * The KEY for the category path for a category list.
     */
    String KEY_categoryPath = PACKAGE_NAME + "categoryPath";

    /**
     * The KEY for the station detail category path (ie. station's home root).
     */
    String KEY_stationDetailCategoryPath = PACKAGE_NAME + "stationDetailCategoryPath";

    /**
     * The KEY for the station identity.
     */
    String KEY_smId = PACKAGE_NAME + "smId";

    /**
     * The KEY for the user station identity and the content identity.
     */
    String KEY_usrStationId = PACKAGE_NAME + "usrStationId";
    /**
     * This shares the description above and resolves to PACKAGE_NAME plus "contentId", that is
     * "com.tallatix.android.app.contentId".
     */
    String KEY_contentId = PACKAGE_NAME + "contentId";

    /**
     * The KEY for the station detail model.
     */
    String KEY_stationDetail = PACKAGE_NAME + "stationDetail";

    /**
     * The KEY for the station header widget model.
     */
    String KEY_headerWidget = PACKAGE_NAME + "headerWidget";

    /**
     * The KEY for the station widget list model.
     */
    String KEY_widgetList = PACKAGE_NAME + "widgetList";

    /**
     * The KEY for the message model.
     */
    String KEY_messageWidget = PACKAGE_NAME + "messageWidget";

    /**
     * The KEY for the search page model.
     */
    String KEY_searchWidget = PACKAGE_NAME + "searchWidget";

    /**
     * The KEY for the search text.
     */
    String KEY_searchText = PACKAGE_NAME + "search";

    /**
     * The KEY for data sync class name.
     */
    String KEY_syncClassName = PACKAGE_NAME + "syncClassName";

    /**
     * The KEY for is launch.
     */
    String KEY_isLaunch = PACKAGE_NAME + "isLaunch";

    /**
     * The KEY for a given url.
     */
    String KEY_url = PACKAGE_NAME + "url";

    /**
     * The KEY for the activity request code.
     */
    String KEY_requestCode = PACKAGE_NAME + "requestCode";

    /**
     * Session defaults for Aha sessions.
     */
    String AHA_HTTP_HEADER_X_Aha_Remote_Address = "X-Aha-Remote-Address";
    /**
     * Cache policy names have no PACKAGE_NAME prefix, so a caller passing one must use the exact
     * uppercase spelling.
     */
    String CACHE_POLICY_NO_CACHE = "NO_CACHE";
    String CACHE_POLICY_CACHE = "CACHE";
    String CACHE_POLICY_SESSION = "SESSION";

    /**
     * The URI Matcher code for the all Station Detail content URI.
     */
    int STATION_DETAIL_DIR_URI_CODE = 10;

    /**
     * The URI Matcher code for the given station home Station Detail content URI.
     */
    int STATION_DETAIL_ITEM_URI_CODE = 20;

    /**
     * The URI Matcher code for the all Widget List Model content URI.
     */
    int WIDGET_LIST_MODEL_DIR_URI_CODE = 30;

    /**
     * The URI Matcher code for the given station home Widget List Model content URI.
     */
    int WIDGET_LIST_MODEL_ITEM_URI_CODE = 40;

    /**
     * The URI Matcher code for the all Category List Model content URI.
     */
    int CATEGORY_LIST_DIR_URI_CODE = 50;

    /**
     * The URI Matcher code for the given id Category List Model content URI.
     */
    int CATEGORY_LIST_ITEM_URI_CODE = 60;

    /**
     * The URI Matcher code for the all Station Model content URI.
     */
    int STATION_MODEL_DIR_URI_CODE = 70;

    /**
     * The URI Matcher code for the given id Station Model content URI.
     */
    int STATION_MODEL_ITEM_URI_CODE = 80;

    /**
     * The URI Matcher code for the all Station List Model content URI.
     */
    int STATION_MODEL_LIST_DIR_URI_CODE = 90;

    /**
     * The URI Matcher code for the given id Station List Model content URI.
     */
    int STATION_MODEL_LIST_ITEM_URI_CODE = 100;

    /**
     * The URI Matcher code for the all Content Model content URI.
     */
    int CONTENT_MODEL_DIR_URI_CODE = 110;

    /**
     * The URI Matcher code for the given id Content Model content URI.
     */
    int CONTENT_MODEL_ITEM_URI_CODE = 120;

}
