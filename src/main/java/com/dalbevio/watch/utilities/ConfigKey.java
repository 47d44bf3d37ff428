/*
 * Holds the string and integer constants that the rest of the app shares as keys, intent action
 * names, a sync authority, message codes and column-style identifiers, so that the code writing a
 * value and the code reading it agree by naming the same field. Every member is a public static
 * final compile-time constant, so javac copies its value into each class that uses it. Changing a
 * value therefore means recompiling all users, and renaming a field does not change the key it
 * stands for. No two constants share a value, which keeps entries apart in any map or bundle that
 * holds several of them.
 */
package com.dalbevio.watch.utilities;

/**
 * Has no instance state and is used only through its class name.
 */
public class ConfigKey {
    public static final String KEY_ITEM_TITLE = "KEY_ITEM_TITLE";
    public static final String KEY_ITEM_TXT = "KEY_ITEM_TXT";
    public static final String KEY_ULP_ITEM = "KEY_ULP_ITEM";
    public static final String KEY_ULP_THUMBNAIL = "KEY_ULP_THUMBNAIL";

    public static final String KEY_UL_DESCRIPTION = "KEY_UL_DESCRIPTION";
    public static final String KEY_GRACENOTE_ID = "KEY_GRACENOTE_ID";
    /**
     * Unlike most of its neighbours, the value is lower case and does not repeat the field name,
     * so a direct lookup of item_type matches this key while KEY_ITEM_TYPE does not.
     */
    public static final String KEY_ITEM_TYPE = "item_type";
    public static final String KEY_CATALOGGROUP_ID = "KEY_CATALOGGROUP_ID";
    public static final String KEY_CATALOGGROUP_NAME = "KEY_CATALOGGROUP_NAME";

    public static final String KEY_ITEM_CERTIFICATE = "KEY_ITEM_CERTIFICATE";
    public static final String KEY_ITEM_CATEGORY = "KEY_ITEM_CATEGORY";
    public static final String KEY_ITEM_ID = "KEY_ITEM_ID";
    public static final String KEY_ITEM_RENTAL_STATUS = "KEY_ITEM_RENTAL_STATUS";
    public static final String KEY_ITEM_RENTAL_TIME = "KEY_ITEM_RENTAL_TIME";
    public static final String KEY_ITEM_IMG = "KEY_ITEM_IMG";
    /**
     * The stored value drops the underscore between IS and ON, so it cannot be rebuilt from the
     * field name; refer to the field instead.
     */
    public static final String KEY_ITEM_IS_ON_DEVICE = "KEY_ITEM_ISONDEVICE";
    public static final String KEY_ITEM_ISTODELETE = "KEY_ITEM_ISTODELETE";
    public static final String KEY_ITEM_RELATED = "KEY_ITEM_RELATED";
    /**
     * The four scene keys use lower-case values with no KEY_ prefix.
     */
    public static final String KEY_SCENE_ID = "scene_id";
    public static final String KEY_SCENE = "scene";
    public static final String KEY_SCENE_MAX_SIZE = "scene_max_size";
    public static final String KEY_SCENE_TOTAL_LENGTH = "scene_total_length";

    public static final String KEY_DONT_DELETE_FILES_ARRAY = "DONT_DELETE_FILES_ARRAY";
    public static final String KEY_BUNDLE_ITEM = "KEY_BUNDLE_ITEM";
    public static final String KEY_BUNDLE_DEL_LIST = "KEY_BUNDLE_DEL_LIST";

    public static final String KEY_CATALOG_SECTIONS_ARRAY = "CATALOG_SECTIONS_ARRAY";

    public static final String KEY_CATALOG_EXPIRE_TIME = "CATALOG_EXPIRE_TIME";
    public static final String KEY_LOGIN_EXPIRE_TIME = "LOGIN_EXPIRE_TIME";
    /**
     * The three HTTP_ values do not follow their field names (KEY_TERRITORY_KEY holds
     * HTTP_TERRITORY_PARAM), so search by value when tracing where an entry is read or written.
     */
    public static final String KEY_TERRITORY_KEY = "HTTP_TERRITORY_PARAM";
    public static final String KEY_TERRITORY_VALUE = "HTTP_TERRITORY_VALUE";
    public static final String KEY_X_REMOTE_ADDRESS = "HTTP_X_REMOTE_ADDRESS";
    public static final String KEY_FAVORITES_ID = "KEY_FAVORITES_ID";
    public static final String KEY_URL_GROUPS = "GROUPS_URL";
    public static final String KEY_BUNDLE_CATALOGGROUP= "KEY_BUNDLE_CATALOGGROUP";
    public static final String KEY_GRAND_CATALOGGROUP_ID= "KEY_GRAND_CATALOGGROUP_ID";
    public static final String KEY_URL_ITEMS = "ITEMS_URL";

    public static final String KEY_EULA_URL = "EULA_URL";
    public static final String KEY_HELP_URL = "HELP_URL";
    public static final String KEY_DOWNLOAD_FILES_DIR = "KEY_DOWNLOAD_FILES_DIR";
    public static final String KEY_SERVER_URL = "SERVER_URL";
    public static final String KEY_SERVER_SECURE_URL = "SERVER_SECURE_URL";
    public static final String KEY_CACHE_PATH = "CACHE_PATH";
    public static final String KEY_APP_ROOT_FOLDER = "APP_ROOT_FOLDER";
    public static final String KEY_OUTPUT_PATH = "KEY_OUTPUT_PATH";
    public static final String KEY_COMPOUND_ID = "KEY_COMPOUND_ID";
    public static final String KEY_USER_NAME = "KEY_USER_NAME";
    public static final String KEY_DEF_THUMBNAIL_RESID = "KEY_DEF_THUMBNAIL_RESID";
    public static final String KEY_ULP_TOGGLE_CHECKED = "KEY_ULP_TOGGLE_CHECKED";
    public static final String KEY_PRELOAD_THUMBNAIL = "KEY_PRELOAD_THUMBNAIL";
    public static final String KEY_PRELOAD_COVER = "KEY_PRELOAD_COVER";
    public static final String KEY_MIGRATION_NEED = "NEED_MIGRATION";

    public static final String KEY_HACK_DELETE_DRM_LICENSES_OPTION = "HACK_DELETE_DRM_LICENSES_OPTION";
    public static final String KEY_HACK_RESET_ALL_DATA_OPTION = "HACK_RESET_ALL_DATA_OPTION";
    public static final String KEY_TEST_PLAYER_DRM_INFO = "TEST_PLAYER_DRM_INFO";
    public static final String KEY_ALLOWED_TERRITORIES = "ALLOWED_TERRITORIES";

    public static final String SHARE_CONTENT = "SHARED_CONTENT";
    public static final String DATABASES_DIR = "DATABASES_DIR";
    public static final String KEY_START_TAB_ID = "KEY_START_TAB_ID";
    public static final String KEY_USER_LICENSES_CACHE_PATH = "USER_LICENSES_CACHE_PATH";
    public static final String KEY_USER_LICENSES_URL = "USER_LICENSES_URL";
    public static final String KEY_POS_INLIST = "KEY_POS_INLIST";
    public static final String KEY_FULLSCREEN_PLAYER = "KEY_FULLSCREEN_PLAYER";
    public static final String KEY_AUTO_PLAY = "KEY_AUTO_PLAY";
    public static final String KEY_IS_EXPANDABLE_ITEM = "KEY_IS_EXPANDABLE_ITEM";

    public final static String KEY_IS_FROM_NEWINTENT = "KEY_IS_FROM_NEWINTENT";
    /**
     * The value is camel case, unlike the upper-case keys around it, and must be matched exactly.
     */
    public final static String EXTRA_FROM_ANY_TO_DOWNLOADING = "fromAnyToDownloading";
    /**
     * Intent action strings in reverse-domain form; ACTION_GOOGLE_SEARCH holds the same value as
     * the platform's Intent.ACTION_SEARCH, and ACTION_IFACE_DOWNLOAD sits under a different
     * package prefix from the other app actions, so each must stay spelled exactly as the
     * component that receives it declares.
     */
    public final static String ACTION_HTC_SHARE = "com.htc.app.SHARE";
    public final static String ACTION_GOOGLE_SEARCH = "android.intent.action.SEARCH";
    public final static String ACTION_DUMMY_SYNC = "com.dalbevio.watch.DUMMY_SYNC";
    public final static String ACTION_FORCE_SYNC = "com.dalbevio.watch.FORCE_SYNC";
    public final static String ACTION_IFACE_DOWNLOAD = "com.dalbevio.dlmgr.iface.IDownload";
    public final static String ACTION_START_SYNC = "com.dalbevio.watch.START_SYNC";
    public final static String ACTION_CANCEL_SYNC = "com.dalbevio.watch.CANCEL_SYNC";

    /**
     * Shares the app's reverse-domain prefix but differs from every ACTION_ value, so it cannot be
     * confused with one.
     */
    public static final String SYNC_AUTHORITY = "com.dalbevio.watch.sync";
    
    public static final String EXTRA_LICENSE_SELECTOR  = "extra_license_selector";
    
    /**
     * Three consecutive ints, distinct from one another, so a switch over them can tell timeout,
     * cancel and start apart; a new code needs a value not already used here.
     */
    public static final int ACTION_MSG_SYNC_TIMEOUT = 1234567;
    public static final int ACTION_MSG_SYNC_CANCEL = 1234568;
    public static final int ACTION_MSG_SYNC_START = 1234569;

    /**
     * Values in this group mix cases and spellings (CurrentTask, Kill_Self), and the value, not
     * the field name, is what gets matched.
     */
    public static final String KEY_BUNDLE = "KEY_BUNDLE";
    public static final String KEY_BUNDLE_CURRENT_TASK = "CurrentTask";
    public static final String KEY_BUNDLE_KILL_MAINPAGE = "Kill_Self";
    public static final String KEY_BUNDLE_CATALOG_LOADED = "CatalogLoaded";
    /**
     * The value ends in PERSON rather than CONTRIBUTOR and keeps the BOUNDLE spelling, so a lookup
     * must use this exact string.
     */
    public static final String KEY_BOUNDLE_CONTRIBUTOR= "KEY_BOUNDLE_PERSON";
    public static final String KEY_BUNDLE_TERRITORY_CHANGED = "Territory_Changed";

    /**
     * Every DB_ value is the prefix ContentStoreProvider. followed by the field name, e.g.
     * DB_ITEM_TYPE holds ContentStoreProvider.DB_ITEM_TYPE; keeping that pattern when adding one
     * lets the value be read off the name.
     */
    public static final String DB_ITEM_ID = "ContentStoreProvider.DB_ITEM_ID";
    public static final String DB_GROUP_GROUPS_INDEX = "ContentStoreProvider.DB_GROUP_GROUPS_INDEX";
    public static final String DB_GROUP_NAME_INDEX = "ContentStoreProvider.DB_GROUP_NAME_INDEX";
    public static final String DB_GROUP_TITLE = "ContentStoreProvider.DB_GROUP_TITLE";
    public static final String DB_GROUP_IMAGEURL_INDEX = "ContentStoreProvider.DB_GROUP_IMAGEURL_INDEX";
    public static final String DB_GROUP_ID_INDEX = "ContentStoreProvider.DB_GROUP_ID_INDEX";
    public static final String DB_ITEM_TITLE = "ContentStoreProvider.DB_ITEM_TITLE";
    public static final String DB_ITEM_TYPE = "ContentStoreProvider.DB_ITEM_TYPE";
    public static final String DB_ITEM_IMAGEURL = "ContentStoreProvider.DB_ITEM_IMAGEURL";
    public static final String DB_ITEM_CERTIFICATE = "ContentStoreProvider.DB_ITEM_CERTIFICATE";
    public static final String DB_ITEM_BUY_LICENSES_INDEX = "ContentStoreProvider.DB_ITEM_BUY_LICENSES_INDEX";
    public static final String DB_ITEM_RENT_LICENSES_INDEX = "ContentStoreProvider.DB_ITEM_RENT_LICENSES_INDEX";
    public static final String DB_ITEM_CATEGORY = "ContentStoreProvider.DB_ITEM_CATEGORY";
    public static final String DB_ITEM_RUNNING_TIME = "ContentStoreProvider.DB_ITEM_RUNNING_TIME";

}
