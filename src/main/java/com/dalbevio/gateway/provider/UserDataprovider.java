/*
 * Keeps the user's licenses in a local cache database, asking the user-license plugin for fresh
 * data only when a stored last-update time plus a configured interval has passed or has been
 * reset. updateUserLicenses empties and refills the cache tables in one transaction, then rebuilds
 * UserLicensePresentationCache, an in-memory two-level tree of presentations that the read, manage
 * and file methods share. getUserLicenses, getUserLicensePresentations and
 * getUserLicensesCompoundKeys run checkUpdateUserLicenses before they read. getFile asks the
 * plugin for file details and writes caption, URL and attribute side files beside the download
 * path, and preload video folders become presentations built from file names.
 */
package com.dalbevio.gateway.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.dalbevio.cache.CacheKey;
import com.dalbevio.cache.MemoryCacheManager;
import com.dalbevio.database.CacheContentProvider;
import com.dalbevio.database.SqliteCatalogProvider;
import com.dalbevio.database.interfaces.IDataPager;
import com.dalbevio.database.tablebuilders.ImagesDataTableBuilder;
import com.dalbevio.database.tablebuilders.ItemPersonsDataTableBuilder;
import com.dalbevio.database.tablebuilders.ItemsAccessedDataTableBuilder;
import com.dalbevio.database.tablebuilders.ItemsDataTableBuilder;
import com.dalbevio.database.tablebuilders.LicensesDataTableBuilder;
import com.dalbevio.database.tablebuilders.UserLicenseItemsDataTableBuilder;
import com.dalbevio.database.tablebuilders.UserLicensesDataTableBuilder;
import com.dalbevio.dlmgr.DownloadManager;
import com.dalbevio.engine.TaskResultSummary;
import com.dalbevio.engine.datatypes.Item;
import com.dalbevio.engine.datatypes.ItemAccessed;
import com.dalbevio.engine.datatypes.License;
import com.dalbevio.engine.datatypes.Person;
import com.dalbevio.engine.datatypes.UserLicense;
import com.dalbevio.engine.datatypes.UserLicensePresentation;
import com.dalbevio.engine.datatypes.UserLicensePresentationList;
import com.dalbevio.engine.enums.PluginType;
import com.dalbevio.engine.exceptions.CredentialConfirmationException;
import com.dalbevio.engine.exceptions.EngineException;
import com.dalbevio.engine.exceptions.EngineNotInitializedException;
import com.dalbevio.engine.exceptions.InvalidTokenException;
import com.dalbevio.engine.exceptions.LoginRequiredException;
import com.dalbevio.engine.exceptions.NetworkNotConnectedException;
import com.dalbevio.engine.exceptions.TokenNotPresentException;
import com.dalbevio.engine.exceptions.VariableNotAssignedException;
import com.dalbevio.engine.interfaces.datatypes.ICatalog;
import com.dalbevio.engine.interfaces.datatypes.IFile;
import com.dalbevio.engine.interfaces.datatypes.IFile.ICaption;
import com.dalbevio.engine.interfaces.datatypes.IFile.IRange;
import com.dalbevio.engine.interfaces.datatypes.IItem;
import com.dalbevio.engine.interfaces.datatypes.IItemAccessed;
import com.dalbevio.engine.interfaces.datatypes.ILicense;
import com.dalbevio.engine.interfaces.datatypes.ILicense.type;
import com.dalbevio.engine.interfaces.datatypes.IMutableItem;
import com.dalbevio.engine.interfaces.datatypes.IMutableItemAccessed;
import com.dalbevio.engine.interfaces.datatypes.IMutableLicense;
import com.dalbevio.engine.interfaces.datatypes.IMutablePerson;
import com.dalbevio.engine.interfaces.datatypes.IMutableUserLicensePresentation;
import com.dalbevio.engine.interfaces.datatypes.IPerson;
import com.dalbevio.engine.interfaces.datatypes.ITerritory;
import com.dalbevio.engine.interfaces.datatypes.IUserLicense;
import com.dalbevio.engine.interfaces.datatypes.IUserLicensePresentation;
import com.dalbevio.engine.interfaces.datatypes.IUserLicensePresentation.SourceType;
import com.dalbevio.engine.interfaces.plugin.IUserLicensesPlugin;
import com.dalbevio.engine.interfaces.plugin.IUserLicensesPlugin.UserLicenseAction;
import com.dalbevio.engine.interfaces.providers.IContentStoreProvider;
import com.dalbevio.engine.interfaces.providers.IUserDataProvider;
import com.dalbevio.engine.utils.Constants;
import com.dalbevio.engine.utils.Constants.TaskResult;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.engine.utils.MiscUtils;
import com.dalbevio.engine.utils.PrebuildSearchKeyWords;
import com.dalbevio.gateway.configuration.Configuration;
import com.dalbevio.gateway.configuration.PreferenceUtils;
import com.dalbevio.gateway.enums.ProviderType;
import com.dalbevio.gateway.exceptions.GatewayException;
import com.dalbevio.gateway.task.TaskThread.TaskCallback;
import com.dalbevio.sdjcore.Log;
import com.dalbevio.sdjcore.ResponseValidatorException;
import com.dalbevio.sdjcore.recivers.EventReceiver;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.xml.sax.SAXException;

public class UserDataprovider extends BaseProvider implements IUserDataProvider {

    private static final String TAG = UserDataprovider.class.getSimpleName();

    /**
     * Serializes checkUpdateUserLicenses, so callers that arrive together do the time check one
     * after another. A caller that waited reads the update time the first caller wrote, if that
     * refresh succeeded, and then skips its own refresh.
     */
    private ReentrantLock mLockCheckUpdateUserLicenses = new ReentrantLock();

    /**
     * Serializes updateUserLicenses, so only one thread at a time flushes and refills the cache
     * tables. manageUserLicenses and the read methods do not take this lock.
     */
    private ReentrantLock mLockUpdateUserLicenses = new ReentrantLock();

    /**
     * Tree rebuilt from the cache database after a committed update, after rows are deleted in
     * manageUserLicenses, and on refreshUserLicensePresentationCache. It is otherwise built lazily
     * on first use.
     */
    private UserLicensePresentationCache mUserLicensePresentationCache = new UserLicensePresentationCache();

    /**
     * Parses the sell-by and sell-from columns in getLicenseFromCursor as year-month-day text,
     * using the default locale and time zone.
     */
    private static SimpleDateFormat licenseDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Column positions in a row of the user-license item query, as read by getItemFromCursor. They
     * are absolute positions: that method reads them the same way whatever indexStart it is given.
     */
    public static final int DB_ITEM_VIEWTYPE_INDEX = 0;

    public static final int DB_ITEM_ID = 1;

    public static final int DB_ITEM_TYPE = 2;

    public static final int DB_ITEM_CATEGORY = 3;

    public static final int DB_ITEM_TITLE = 4;

    public static final int DB_ITEM_SYNOPSIS = 5;

    public static final int DB_ITEM_MOBILE_SYNOPSIS = 6;

    public static final int DB_ITEM_CERTIFICATE = 7;

    public static final int DB_ITEM_VIDEO_LANG = 8;

    public static final int DB_ITEM_TRAILER_URL = 9;

    public static final int DB_ITEM_POPULARITY = 10;

    public static final int DB_ITEM_YEAR = 11;

    public static final int DB_ITEM_RUNNING_TIME = 12;

    public static final int DB_ITEM_FILE_SIZE = 13;

    public static final int DB_ITEM_ITEMS = 14;

    public static final int DB_ITEM_CAST_INDEX = 15;

    public static final int DB_ITEM_DIRECTOR_INDEX = 16;

    public static final int DB_ITEM_BUY_LICENSES_INDEX = 17;

    public static final int DB_ITEM_RENT_LICENSES_INDEX = 18;

    public static final int DB_ITEM_IMAGEURL = 19;

    public static final int DB_ITEM_UL_DESCRIPTION = 20;

    public static final int DB_ITEM_UL_WORKID = 21;

    public static final int DB_ITEM_UL_SERIESID = 22;

    /**
     * Positions in the image rows that addItemImagesUrl reads. Geometry becomes the map key and
     * the URL its value.
     */
    private static final int DB_IMAGE_ITEM_ID = 0;
  
    private static final int DB_IMAGE_GEOMETRY = 1;
    
    private static final int DB_IMAGE_URL = 2;

    private static final int DB_ITEM_GENRE_ID = 0;
    
    /**
     * Genre rows carry the display name at position 2, and getGenreFromCursor reads only that
     * column.
     */
    private static final int DB_ITEM_GENRE_NAME = 2;
    
    /**
     * Positions of the person columns that getPersonFromCursor copies into a Person.
     */
    private static final int DB_ITEM_PERSON_ID = 0;
    
    private static final int DB_ITEM_PERSON_NAME = 1;
    
    private static final int DB_ITEM_PERSON_TYPE = 2;

    private static final int DB_ITEM_LICENSE_ATTRIBUTE_NAME = 0;

    private static final int DB_ITEM_LICENSE_ATTRIBUTE_VALUE = 1;


    private static final int DB_ITEM_ITEM_ID = 1;

    /**
     * Positions in the license rows of the catalog provider, as read by getLicenseFromCursor.
     */
    public static final int DB_LICENSE_ID = 0;
    public static final int DB_LICENSE_CURRENCYSYMBOL = 1;
    public static final int DB_LICENSE_NAME = 2;
    public static final int DB_LICENSE_DESCRIPTION = 3;
    public static final int DB_LICENSE_PLAYTIME = 4;
    public static final int DB_LICENSE_WINDOW = 5;
    public static final int DB_LICENSE_PRICE = 6;
    public static final int DB_LICENSE_ITEMID = 7;
    public static final int DB_LICENSE_SELL_BY = 8;
    public static final int DB_LICENSE_SELL_FROM = 9;
    

    /**
     * Hands the USER_LICENSE provider type and the USERLICENSE plugin type to BaseProvider;
     * getEngine().getPlugin(PluginType.General.USERLICENSE) below resolves to the plugin these
     * calls talk to.
     */
    UserDataprovider() {
        super(ProviderType.USER_LICENSE, PluginType.General.USERLICENSE);
    }


    /**
     * Reads only the genre-name column of the current row; the caller owns the cursor and its
     * position.
     */
    private static String getGenreFromCursor(Cursor cursor, Context context) {
        return cursor.getString(DB_ITEM_GENRE_NAME);
    }

    /*
     * Get IPerson from cursor
     */
    private static IPerson getPersonFromCursor(Cursor cursor, Context context) {
        // Copies id, name and type from the row the caller has moved to; the type string is kept
        // as stored.
        IMutablePerson newCast = new Person();
        newCast.setId(cursor.getInt(DB_ITEM_PERSON_ID));
        newCast.setName(cursor.getString(DB_ITEM_PERSON_NAME));
        newCast.setType(cursor.getString(DB_ITEM_PERSON_TYPE));

        return newCast;
    }
    

    private static void addItemXID(IMutableItem item, Context context){
    }

    /**
     * Reads genres from the catalog provider at the item's "genre" sub-path of CONTENT_ITEM.
     */
    private static void addItemGenres(IMutableItem item, Context context){
        Uri itemGenresUri = Uri.withAppendedPath(ContentUris.withAppendedId(
                SqliteCatalogProvider.CONTENT_ITEM, item.getId()), "genre");
        Cursor itemGenresCursor = SqliteCatalogProvider.getInstance(context).query(
                itemGenresUri, null, null, null, null);
        
        // Clearing first makes a repeated call replace the list rather than append to it; the list
        // stays empty when the query gives no cursor.
        item.getGenresList().clear();
        if (itemGenresCursor != null) {
            try {
                while (itemGenresCursor.moveToNext()) {
                    item.getGenresList().add(getGenreFromCursor(itemGenresCursor, context));
                }
            } finally {
                itemGenresCursor.close();
            }
        }
    }
    /**
     * Same pattern as addItemGenres for the "persons" sub-path: the list is cleared, then one
     * Person is added per row.
     */
    private static void addItemPersons(IMutableItem item, Context context){
        Uri itemPersonsUri = Uri.withAppendedPath(ContentUris.withAppendedId(
                SqliteCatalogProvider.CONTENT_ITEM, item.getId()), "persons");
        Cursor itemPersonsCursor = SqliteCatalogProvider.getInstance(context).query(
                itemPersonsUri, null, null, null, null);
        item.getPersons().clear();
        if (itemPersonsCursor != null){
            try {
                while (itemPersonsCursor.moveToNext())  {
                    IPerson person =  getPersonFromCursor(itemPersonsCursor, context);
                    item.getPersons().add(person);
                }

            } finally {
                itemPersonsCursor.close();
            }
        }
    }
    
    /**
     * Unlike genres and persons, images come from the cache provider, not the catalog provider,
     * and the item's image map is not cleared first. Rows read here are added to entries already
     * on the item.
     */
    private static void addItemImagesUrl(IMutableItem item, Context context) {
        Uri itemPersonsUri = Uri.withAppendedPath(ContentUris.withAppendedId(
                ImagesDataTableBuilder.CONTENT_URI, item.getId()), "images");
        Cursor itemImagesCursor = CacheContentProvider.getInstance(context).query(
                itemPersonsUri, null, null, null, null);
        if (itemImagesCursor != null) {
            try {
                while (itemImagesCursor.moveToNext()) {
                    item.getImageUris().put(itemImagesCursor.getString(DB_IMAGE_GEOMETRY),
                            itemImagesCursor.getString(DB_IMAGE_URL));
                }
            } finally {
                itemImagesCursor.close();
            }
        }
    }

    /**
     * Fills one license list per call: toOwn true fills getOwnLicences and false fills
     * getRentLicences, and neither list is cleared first. toOwn is unboxed, so callers pass a
     * literal true or false.
     */
    private static void addItemLicenses(IMutableItem item, Context context,
            Boolean toOwn){

        Uri itemLicensesUri = Uri.withAppendedPath(ContentUris.withAppendedId(
                SqliteCatalogProvider.CONTENT_ITEM, item.getId()), "licenses");
        String selectionString = null;
        // Own means playtime and window are both 'infinite', compared in lower case. For example,
        // "Infinite"/"INFINITE" goes to own and "48"/"72" goes to rent. A row with only one
        // infinite column, such as "48"/"infinite", matches neither selection and is left out.
        if (toOwn) {
            selectionString = " lower(playtime) = 'infinite' and lower(window) = 'infinite'";
        } else {
            selectionString = " lower(playtime) <> 'infinite' and lower(window) <> 'infinite' ";
        }

        
        Cursor itemLicencesCursor = SqliteCatalogProvider.getInstance(context).query(
                itemLicensesUri, null, selectionString, null, null);
        if (itemLicencesCursor != null) {
            try {
                while (itemLicencesCursor.moveToNext()) {
                    ILicense newLicense = getLicenseFromCursor(itemLicencesCursor, context);
                    // getLicenseFromCursor returns null when a sell date fails to parse, so that
                    // row is skipped rather than added.
                    if (newLicense != null ) {
                        if (toOwn) {
                            item.getOwnLicences().add(newLicense);
                        } else {
                            item.getRentLicences().add(newLicense);
                        }
                    }
                }
            } finally {
                itemLicencesCursor.close();
            }
        }

    }
    /**
     * Looks a license up by id in the cache provider. It gives null when there is no cursor or no
     * row; if several rows come back, the last one read is kept.
     */
    private ILicense fetchLicense(int licenseId, Context context) {
        ILicense license = null;
        Uri licenseUri = ContentUris.withAppendedId(
                LicensesDataTableBuilder.CONTENT_URI, licenseId);
        Cursor licenseCursor = CacheContentProvider.getInstance(context).query(
                licenseUri, null, null, null, null);
        if (licenseCursor != null) {
            try {
                while (licenseCursor.moveToNext()) {
                    license = new License();
                    license.loadFromCursor(licenseCursor);
                }
            } finally {
                licenseCursor.close();
            }
        }

        return license;
    }

    /*
     * From user license will gather associated license and item
     */

    private List<IUserLicense> getUserLicensesInternal(String structureId, Context context,
            TaskCallback taskCallBack) throws EngineNotInitializedException {

        // structureId goes into the sort-order slot of the query; getUserLicenses passes the
        // pager's text there, and null leaves the order to the provider.
        Cursor userLicensesCursor = CacheContentProvider.getInstance(context).query(
                UserLicensesDataTableBuilder.CONTENTS_URI, null, null, null, structureId);

        // Stays null only when the query gives no cursor, which getUserLicenses reports as
        // GENERAL_ERROR. No rows gives an empty list.
        List<IUserLicense> result = null;
        if (userLicensesCursor != null) {
            try {
                result = new ArrayList<IUserLicense>();
                int i = 0;
                while (userLicensesCursor.moveToNext()) {

                    IUserLicense newUserLicense = new UserLicense();
                    newUserLicense.loadFromCursor(userLicensesCursor);

                    // add the license associated to the UserLicense
                    ILicense newLicense = fetchLicense(newUserLicense.getLicenseId(),
                            context);
                    newUserLicense.setLicense(newLicense);

                    // Each row costs two more lookups, and fetchItem in turn queries images,
                    // licenses and genres, so a list of N licenses issues several queries per
                    // entry.
                    IItem newItem = fetchItem(newUserLicense.getItemId(), context);
                    newUserLicense.setItem(newItem);

                    result.add(newUserLicense);

                    i++;

                }
            } finally {
                userLicensesCursor.close();
            }

        }

        return result;
    }

    /*
     * Check License and update license from server if license is out of date or
     * not available. It use updateUserLicenses to update the real server
     */
    private void checkUpdateUserLicenses(String getuserId, Context context,
            TaskCallback taskCallBack, boolean cacheOnly) throws HttpResponseException,
            CredentialConfirmationException, LoginRequiredException,
            NetworkNotConnectedException, ClientProtocolException,
            EngineNotInitializedException, VariableNotAssignedException,
            IOException, SAXException, ResponseValidatorException, TokenNotPresentException,
            InvalidTokenException, InterruptedException {

        // With cacheOnly set, neither the lock nor the clock is touched, and the caller reads
        // whatever the cache holds, even if it is stale.
        if (!cacheOnly) {

            try {
                // An interrupt while waiting throws InterruptedException out of this method. The
                // finally block then finds the lock not held and skips the unlock.
                mLockCheckUpdateUserLicenses.lockInterruptibly();

                long currentTime = System.currentTimeMillis();
                long lastULCalled = PreferenceUtils.getLastLicenseUpdateTime(context);
                // Added to a currentTimeMillis value below, so the configured interval is in
                // milliseconds.
                long updateInterval = getEngine().getConfig().getLong("USERLICENSE_EXPIRE_TIME");

                Log.d(this, "====== Check Update UserLicense ======");
                Log.d(this, "currentTimeMillis: " + System.currentTimeMillis() + "  Last update time(" + lastULCalled
                        + ") + update interval(" + updateInterval + "): " + (lastULCalled + updateInterval));

                // A refresh is skipped only when now lies strictly between the last update and
                // last update plus interval. With last=1000 and interval=500, now=1200 skips and
                // now=1500 refreshes. A stored time in the future (last=2000, now=1200) also
                // refreshes, and so does the -1 that manageUserLicenses writes, because
                // -1+interval lies far below any real clock value.
                if (currentTime < (lastULCalled + updateInterval)
                        && lastULCalled < currentTime) {
                    Log.d(this, "No need to update UserLicense");
                } else {
                    Log.d(this, "Over expire time. Need to update UserLicense");
                    // The UPDATE_USER_LICENSES progress is sent before the network call, so a
                    // listener learns a refresh has started before the long wait.
                    if (taskCallBack != null) {
                        ITaskResultSummary progress = new TaskResultSummary();
                        progress.setTaskResult(TaskResult.UPDATE_USER_LICENSES);
                        taskCallBack.setProgress(progress);
                    }
                    try {
                        // forceUpdate is false, so the stored hash is sent and the server may
                        // answer CONTENT_UNCHANGED instead of a full list.
                        updateUserLicenses(getuserId, false, context, taskCallBack);
                    } catch (NetworkNotConnectedException nnce) {
                        Log.w(this, "No Network when getting User Licenses", nnce);
                    }
                }
            } finally {
                // lockInterruptibly may throw before the lock is acquired. Unlocking a lock this
                // thread does not hold would throw IllegalMonitorStateException, so the lock is
                // released only when held.
                if (mLockCheckUpdateUserLicenses.isHeldByCurrentThread()) {
                    mLockCheckUpdateUserLicenses.unlock();
                }

            }
        }
    }

    /*
     * Collects the item ids of the given presentations and of all their children.
     */

    private HashSet<Integer> getAllItemIdFromPresentationList(List<IUserLicensePresentation> ulpList) {
        // Walks the tree depth-first, skips ids of zero or less, and the set drops duplicates. For
        // example, root 5 with children 7 and 0 gives {5, 7}.
        HashSet<Integer> itemIDSet = new HashSet<Integer>();
        if (ulpList != null) {
            for (IUserLicensePresentation ulp : ulpList) {
                if (ulp != null) {
                    if (ulp.getItemId() > 0) {
                        itemIDSet.add(ulp.getItemId());
                    }
                    if (ulp.getChildren() != null) {
                        itemIDSet.addAll(getAllItemIdFromPresentationList(ulp.getChildren()));
                    }
                }

            }
        }
        return itemIDSet;
    }

    @Override
    public ITaskResultSummary updateUserLicenses(String getuserId, boolean forceUpdate,
            Context context, TaskCallback taskCallBack) throws HttpResponseException,
            CredentialConfirmationException, LoginRequiredException,
            NetworkNotConnectedException, ClientProtocolException,
            EngineNotInitializedException, VariableNotAssignedException,
            IOException, SAXException, ResponseValidatorException, TokenNotPresentException,
            InvalidTokenException, InterruptedException {

        // Replaced by the plugin's result once the lock is held; an interrupt while waiting leaves
        // by exception instead.
        ITaskResultSummary licResult = new TaskResultSummary();
        licResult.setTaskResult(TaskResult.GENERAL_ERROR);

        try {
            mLockUpdateUserLicenses.lockInterruptibly();

            String usersLicensesHash;

            // A null hash makes the server send the full list; the stored hash lets it answer
            // CONTENT_UNCHANGED.
            if (forceUpdate) {
                usersLicensesHash = null;
            } else {
                usersLicensesHash = PreferenceUtils
                        .getUserLicensesHash(context);
            }

            licResult = ((IUserLicensesPlugin) getEngine().getPlugin(
                    PluginType.General.USERLICENSE)).getUserLicenses(getuserId,
                    usersLicensesHash, null);

            Log.d(this, "Start to update User Licenses from Server");
            // The server time is stored whenever the reply carries it, whatever the result code.
            if (licResult.getExtras().containsKey("http_server_time")) {
                Date lastUserLicenseUpdateTime = new Date(
                        licResult.getExtras().getLong("http_server_time"));
                PreferenceUtils.setTimeFromServer(context, lastUserLicenseUpdateTime);
            }
            // CONTENT_UNCHANGED and NO_ACCOUNT only restart the interval and leave the cache as it
            // is. Any other result that is not NO_ERROR with a List leaves the time untouched, so
            // the next check retries.
            if (licResult.getTaskResult() == Constants.TaskResult.CONTENT_UNCHANGED) {
                Log.d(this, "Server reply CONTENT UNCHANGED");

                PreferenceUtils.setLastLicenseUpdateTime(context, System.currentTimeMillis());
            } else if (licResult.getTaskResult() == Constants.TaskResult.NO_ACCOUNT) {
                PreferenceUtils.setLastLicenseUpdateTime(context, System.currentTimeMillis());
            } else if (licResult.getTaskResult() == Constants.TaskResult.NO_ERROR
                    && licResult.getContent() instanceof List<?>) {

                Log.d(this,
                        "Server reply CONTENT CHANGED, start to construct User Licenses");

                // get all License associated to the item and insert into the DB
                @SuppressWarnings("unchecked")
                List<?> ull = (List<?>) licResult.getContent();

                // The reply list may mix IUserLicense entries and IUserLicensePresentation roots,
                // and the loop below handles each kind.
                List<IItem> missingItemList = null;
                if (ull != null && ull.size() > 0) {
                    // Missing items are ids taken from a presentation root's children, minus the
                    // ids of items that user licenses already carry. For example, licenses
                    // carrying {5, 7} and children {5, 7, 9} leave {9} to fetch.
                    HashSet<Integer> missingItemSet = new HashSet<Integer>();
                    HashSet<Integer> existItemSet = new HashSet<Integer>();
                    for (int i = 0; i < ull.size(); i++) {
                        if (ull.get(i) instanceof IUserLicense) {
                            IUserLicense userLicense = (IUserLicense) ull.get(i);
                            IItem item = userLicense.getItem();
                            if (item != null && item.getId() > 0) {
                                existItemSet.add(item.getId());
                            }

                        } else if (ull.get(i) instanceof IUserLicensePresentation) {
                            IUserLicensePresentation ulp_root = (IUserLicensePresentation) ull.get(i);
                            if (ulp_root.getChildren() != null) {
                                missingItemSet = getAllItemIdFromPresentationList(ulp_root.getChildren());

                            }
                        }
                    }
                    // Removing the ids already carried means only items without a license entry in
                    // this reply are fetched again.
                    missingItemSet.removeAll(existItemSet);
                    Log.d(this, "missingItemSet: " + missingItemSet);

                    if (missingItemSet.size() > 0) {
                        // The set is copied into the int array the plugin call needs; the order
                        // follows HashSet iteration, which is unspecified.
                        int[] missingItemArray = new int[missingItemSet.size()];
                        int i = 0;
                        for (Integer missingItemID : missingItemSet) {
                            missingItemArray[i++] = missingItemID;
                        }

                        // Should collect those missing ids and create new query to
                        // load items.
                        ITaskResultSummary additionalItemsResString = ((IUserLicensesPlugin) getEngine()
                                .getPlugin(PluginType.General.USERLICENSE))
                                .getUserLicensesAdditionalItems(getuserId,
                                        missingItemArray, null);

                        // A null or failed reply for the extra items is returned before the
                        // transaction starts. The cache is untouched and no time or hash is
                        // stored, so the next check retries; the finally block still releases the
                        // lock.
                        if (additionalItemsResString == null) {
                            return additionalItemsResString;
                        } else if (additionalItemsResString.getTaskResult() == Constants.TaskResult.NO_ERROR
                                && additionalItemsResString.getContent() instanceof ICatalog) {

                            ICatalog catalog = (ICatalog) additionalItemsResString.getContent();
                            missingItemList = catalog.getItems();
                        } else {
                            return additionalItemsResString;
                        }
                    }

                }

                // Everything up to commitTransaction runs in one transaction. If any exception is
                // thrown, the catch rolls back to the previous cache content and reports
                // GENERAL_ERROR.
                try {
                    // Start the transaction
                    CacheContentProvider.getInstance(mContext).startTransaction();

                    // All five tables are emptied, so rows for licenses the server no longer lists
                    // do not survive the refill.
                    CacheContentProvider.getInstance(mContext).delete(
                            UserLicensesDataTableBuilder.CONTENT_FLUSH, null, null);
                    CacheContentProvider.getInstance(mContext).delete(
                            UserLicenseItemsDataTableBuilder.CONTENT_FLUSH, null, null);
                    CacheContentProvider.getInstance(mContext).delete(
                            ImagesDataTableBuilder.CONTENT_FLUSH, null, null);
                    CacheContentProvider.getInstance(mContext).delete(
                            ItemPersonsDataTableBuilder.CONTENT_FLUSH, null, null);
                    CacheContentProvider.getInstance(mContext).delete(
                            ItemsDataTableBuilder.CONTENT_FLUSH, null, null);

                    // The whole reply list is added first; the loop then adds the objects nested
                    // in each entry: its license and item, the license's channels, attributes and
                    // files, or a presentation root's presentations.
                    CacheContentProvider.getInstance(mContext).addListToCache(ull);
                    for (int i = 0; i < ull.size(); i++) {
                        if (ull.get(i) instanceof IUserLicense) {
                            IUserLicense userLicense = (IUserLicense) ull.get(i);
                            CacheContentProvider.getInstance(mContext)
                                    .addObjectToCache(userLicense.getLicense());
                            CacheContentProvider.getInstance(mContext)
                                    .addObjectToCache(userLicense.getItem());

                            if (userLicense.getLicense() != null
                                    && userLicense.getLicense().getChannels() != null) {
                                CacheContentProvider.getInstance(mContext)
                                        .addListToCache(
                                                userLicense.getLicense().getChannels());
                                CacheContentProvider.getInstance(mContext)
                                        .addListToCache(
                                                userLicense.getLicense().getLicenseChannels());
                            }

                            if (userLicense.getLicense() != null
                                    && userLicense.getLicense().getAttributes() != null) {
                                CacheContentProvider.getInstance(mContext)
                                        .addListToCache(
                                                userLicense.getLicense().getAttributes());
                            }

                            if (userLicense.getLicense() != null
                                    && userLicense.getLicense().getFiles() != null) {
                                CacheContentProvider.getInstance(mContext)
                                        .addListToCache(userLicense.getLicense().getFiles());
                            }

                        } else if (ull.get(i) instanceof IUserLicensePresentation) {
                            CacheContentProvider
                                    .getInstance(mContext)
                                    .addListToCache(
                                            ((IUserLicensePresentation) ull.get(i))
                                                    .getPresentations());
                        }

                        // Calls resetFuse on entries 0, 20, 40 and so on, so a long refill touches
                        // the callback at regular intervals.
                        if (taskCallBack != null && i % 20 == 0) {
                            taskCallBack.resetFuse();
                        }

                    }
                    // Items from the second plugin call are written after the license objects,
                    // inside the same transaction.
                    if (missingItemList != null && missingItemList.size() > 0) {
                        CacheContentProvider.getInstance(mContext)
                                .addListToCache(missingItemList);
                    }

                    // The keyword table is built on the writable database before the commit, so an
                    // exception there also rolls back the refilled tables.
                    SQLiteDatabase db = CacheContentProvider.getInstance(mContext)
                            .getCanWriteDatabase();
                    PrebuildSearchKeyWords keyWordBuilder = new PrebuildSearchKeyWords(db);
                    keyWordBuilder.createLicensedSearchKeyWordTable();
                    // Everything went smoothly, commit the transaction
                    CacheContentProvider.getInstance(mContext).commitTransaction();
                    // The in-memory tree is rebuilt only after the commit, so it reads the new
                    // rows.
                    mUserLicensePresentationCache.update();

                    PreferenceUtils.setLastLicenseUpdateTime(context,
                            System.currentTimeMillis());
                    // The reply's context string becomes the hash sent on the next non-forced
                    // update. It is stored only after a successful refill, so a failed refill
                    // keeps the old hash and the next request downloads the list again.
                    PreferenceUtils.setUserLicensesHash(context,
                            licResult.getContextString());

                    // Notify all activity which display user Licenses list
                    EventReceiver.sendBroadcast(context, EventReceiver.Action.USER_LICENSES_CHANGED, null);

                } catch (Exception e) { // rollback as necessary
                    // The exception is not rethrown or logged; callers see only GENERAL_ERROR, and
                    // the lock is still released in the finally block.
                    CacheContentProvider.getInstance(mContext).rollbackTransaction();
                    licResult.setTaskResult(TaskResult.GENERAL_ERROR);
                }
            }

        } finally {
            // Same guard as in checkUpdateUserLicenses: an interrupt while waiting means this
            // thread never held the lock.
            if (mLockUpdateUserLicenses.isHeldByCurrentThread()) {
                mLockUpdateUserLicenses.unlock();
            }
        }

        return licResult;

    }

    @SuppressWarnings("unused")
    @Override
    public ITaskResultSummary getUserLicenses(String getuserId,
            IDataPager pager, TaskCallback taskCallback,
            Context context) throws HttpResponseException, CredentialConfirmationException,
            LoginRequiredException, NetworkNotConnectedException,
            ClientProtocolException, EngineNotInitializedException,
            VariableNotAssignedException, IOException, SAXException,
            ResponseValidatorException, TokenNotPresentException,
            InvalidTokenException, InterruptedException {
        // This overload passes cacheOnly false, so it may trigger a network refresh before
        // reading.
        return getUserLicenses(getuserId, pager, taskCallback, context, false);
    }

    @Override
    public ITaskResultSummary getUserLicenses(String getuserId,
            IDataPager pager, TaskCallback taskCallback,
            Context context, boolean cacheOnly) throws HttpResponseException,
            CredentialConfirmationException, LoginRequiredException,
            NetworkNotConnectedException, ClientProtocolException,
            EngineNotInitializedException, VariableNotAssignedException,
            IOException, SAXException, ResponseValidatorException,
            TokenNotPresentException, InvalidTokenException,
            InterruptedException {

        // GENERAL_ERROR stays only when the cache query gives no cursor; an empty result is
        // NO_ERROR with an empty list.
        ITaskResultSummary taskSummary = new TaskResultSummary();
        taskSummary.setTaskResult(TaskResult.GENERAL_ERROR);
        String orderString = null;
        // The pager's text is used as the SQL sort order of the cache query.
        if (pager != null) {
            orderString = pager.toString();
        }

        // Refreshes first when the interval has run out, then reads, so the list reflects the
        // refresh when one happened.
        checkUpdateUserLicenses(getuserId, context, taskCallback, cacheOnly);
        List<IUserLicense> userLicenseList = getUserLicensesInternal(orderString, context,
                taskCallback);
        if (userLicenseList != null) {
            taskSummary.setTaskResult(TaskResult.NO_ERROR);
            taskSummary.setContent(userLicenseList);
        }
        return taskSummary;
    }

    /*
     * Manage the UserLicenses, which is deactivate or activate or remove it.
     *
     * After it, should update the local cache db via the updateUserLicenses and the list of
     * UserLicenses from the getUserLicenses
     */
    @Override
    public ITaskResultSummary manageUserLicenses(String userID,
            int userlicenseId, UserLicenseAction action, Context context)
            throws HttpResponseException, CredentialConfirmationException,
            LoginRequiredException, NetworkNotConnectedException,
            ClientProtocolException, EngineNotInitializedException,
            VariableNotAssignedException, IOException, SAXException,
            ResponseValidatorException, TokenNotPresentException,
            InvalidTokenException {
        // Both flags below are read in the finally block, so they take effect on every exit path,
        // including an early return or an exception.
        ITaskResultSummary result = new TaskResultSummary();
        result.setTaskResult(TaskResult.GENERAL_ERROR);

        boolean needToSyncUserLicense = false;
        boolean hasDeleteSomethingFromDB = false;

        try {
            // If action is delete, we need to check does it exist another
            // userLicense which is valid and lastest for this item? If so, we
            // need delete that first.

            if (action == UserLicenseAction.inactive) {
                // Uses the full list (get), not the pruned one, so redundant rentals are still
                // present to be found. For an inactive action, the entry of the license being
                // removed is found first.
                List<IUserLicensePresentation> ulpList = mUserLicensePresentationCache
                        .get();
                IUserLicensePresentation currentUlp = null;
                for (IUserLicensePresentation ulp : ulpList) {
                    if (ulp.getUserLicense() != null
                            && ulp.getUserLicense().getId() == userlicenseId) {
                        currentUlp = ulp;
                        break;
                    }
                }

                // Only top-level entries are scanned here; children are not searched for the
                // license or for other entries of the same item.
                if (currentUlp != null) {
                    for (IUserLicensePresentation ulp : ulpList) {
                        if (ulp != currentUlp
                                && ulp.getUserLicense() != null
                                && currentUlp.getUserLicense() != null
                                && ulp.getUserLicense().getItemId() == currentUlp
                                        .getUserLicense().getItemId()) {

                            // isRedundant holds only for an expired license that another entry for
                            // the same item shadows. Such entries are deactivated on the server
                            // before the requested one.
                            if (isRedundant(ulp, ulpList)) {
                                // Need to delete this userLicense first
                                Log.d(TAG, "Delete redundant ulp: " + ulp);
                                int userLicenseId = ulp.getUserLicense().getId();
                                result = ((IUserLicensesPlugin) getEngine().getPlugin(
                                        PluginType.General.USERLICENSE)).manageUserLicenses(
                                        userID, userLicenseId,
                                        UserLicenseAction.inactive, true, null);
                                // If deactivating a redundant license fails, the method returns
                                // before the requested license is touched; the finally block still
                                // forces a resync when earlier redundant ones succeeded.
                                if (result.getTaskResult() != TaskResult.NO_ERROR) {
                                    return result;
                                }
                                needToSyncUserLicense = true;
                                // The local row is found by the user-license id appended to the
                                // UserLicenseItems content URI.
                                Uri deleteUri = ContentUris.withAppendedId(
                                        UserLicenseItemsDataTableBuilder.CONTENT_URI, userLicenseId);
                                if (CacheContentProvider.getInstance(context).delete(deleteUri, null,
                                        null) > 0) {
                                    hasDeleteSomethingFromDB = true;
                                }
                            }
                        }
                    }
                }

            }

            Log.d(TAG, "manageUserLicenses() - UserLicenseAction: " + action + "  userLicenseId: " + userlicenseId);
            result = ((IUserLicensesPlugin) getEngine().getPlugin(PluginType.General.USERLICENSE))
                    .manageUserLicenses(userID, userlicenseId, action, true, null);

            // Only a successful server call marks the cache for resync and removes the local row;
            // a failed result is returned with the cache untouched.
            if (result.getTaskResult() == TaskResult.NO_ERROR) {
                needToSyncUserLicense = true;
                if (action == UserLicenseAction.inactive) {// Delete
                    // remove the reference
                    Uri deleteUri = ContentUris.withAppendedId(
                            UserLicenseItemsDataTableBuilder.CONTENT_URI,
                            userlicenseId);
                    if (CacheContentProvider.getInstance(context).delete(
                            deleteUri, null, null) > 0) {
                        // In order to keep valid data in the list, we should reconstruct the cache database
                        hasDeleteSomethingFromDB = true;
                    }
                }
            }

            return result;
        } finally {
            if (needToSyncUserLicense) {
                // An update time of -1 falls outside the window in checkUpdateUserLicenses, so the
                // next read refreshes from the server.
                PreferenceUtils.setLastLicenseUpdateTime(context, -1);
            }
            if (hasDeleteSomethingFromDB) {
                // The tree is rebuilt from the cache only when a row was actually deleted, so
                // readers stop seeing the removed license without waiting for the resync.
                mUserLicensePresentationCache.update();
            }
        }

    }

    /*
     * get item related information, which owned by other user license, from cache. so
     * update from server is better. Should check whether the cache has all of them, if
     * not, need update from server
     */
    @Override
    public ITaskResultSummary getUserLicensesAdditionalItems(String userID,
            int[] item_ID, boolean cacheOnly, IDataPager pager)
            throws HttpResponseException, CredentialConfirmationException,
            LoginRequiredException, NetworkNotConnectedException,
            ClientProtocolException, EngineNotInitializedException,
            VariableNotAssignedException, IOException, SAXException,
            ResponseValidatorException, TokenNotPresentException,
            InvalidTokenException {

        // No result is set up front; NO_ERROR is set only when the final query returns a cursor.
        ITaskResultSummary taskSummary = new TaskResultSummary();

        // Unless cacheOnly, the user-license table is emptied through its truncate URI, then the
        // listed items are fetched from the plugin and added to the cache when the reply is a
        // List.
        if (!cacheOnly) {
            CacheContentProvider.getInstance(mContext).delete(
                    UserLicensesDataTableBuilder.CONTENT_TRUNCATE, null, null);
            ITaskResultSummary licResult = ((IUserLicensesPlugin) getEngine()
                    .getPlugin(PluginType.General.USERLICENSE))
                    .getUserLicensesAdditionalItems(userID, item_ID, null);

            if (licResult.getTaskResult() == TaskResult.NO_ERROR
                    && licResult.getContent() instanceof List<?>) {
                // store the fetched items in the cache DB
                @SuppressWarnings("unchecked")
                List<IItem> missingItemList = (List<IItem>) licResult.getContent();
                CacheContentProvider.getInstance(mContext).addListToCache(
                        missingItemList);
            }
        }

        // The ids are joined by MiscUtils.intArraytoCommaString into an SQL IN selection on the
        // itemID column.
        String selectionSQL = "itemID in (" + MiscUtils.intArraytoCommaString(item_ID) + ")";
        String orderString = null;
        if (pager != null) {
            // A leading space is added before the pager's text, which is used as the sort order.
            orderString = " " + pager.toString();
        }



        Cursor userLicensesCursor = CacheContentProvider.getInstance(mContext)
                .query(ItemsDataTableBuilder.CONTENTS_URI,
                        null, selectionSQL, null, orderString);
        if (userLicensesCursor != null) {
            taskSummary.setTaskResult(TaskResult.NO_ERROR);
            taskSummary.setContent(userLicensesCursor); // The caller is
            // responsible
            // for closing
            // it
        }

        return taskSummary;

    }

    /*
     * Get user license while it used the cache data
     */

    @SuppressWarnings("unused")
    @Override
    public ITaskResultSummary getUserLicenseById(int userlicenseId,
            boolean cacheOnly, IDataPager pager, Context context,
            TaskCallback taskCallBack) throws HttpResponseException,
            CredentialConfirmationException, LoginRequiredException,
            NetworkNotConnectedException, ClientProtocolException,
            EngineNotInitializedException, VariableNotAssignedException,
            IOException, SAXException {
       
        // Reads only the cache: cacheOnly, pager and the callback are not consulted. The result is
        // NO_ERROR even when no row exists, in which case the content is null.
        ITaskResultSummary result = new TaskResultSummary();
        result.setContent(fetchUserLicense(userlicenseId, context));
        result.setTaskResult(TaskResult.NO_ERROR);

        return result;
    }

    /*
     * Fetch use license from user license ID
     */
    private IUserLicense fetchUserLicense(int userlicenseId, Context context) {
        // The user license, its license and its item are each a separate lookup. A missing id
        // gives null; several rows keep the last one read.
        IUserLicense userLicense = null;
        Uri userLicenseUri = ContentUris.withAppendedId(
                UserLicensesDataTableBuilder.CONTENT_URI, userlicenseId);

        Cursor userLicensesCursor = CacheContentProvider.getInstance(mContext)
                .query(userLicenseUri, null, null, null, null);
        if (userLicensesCursor != null) {
            try {
                while (userLicensesCursor.moveToNext()) {

                    userLicense = new UserLicense();
                    userLicense.loadFromCursor(userLicensesCursor);

                    // add the license associated to the UserLicense
                    ILicense newLicense = fetchLicense(userLicense.getLicenseId(), context);
                    userLicense.setLicense(newLicense);

                    IItem newItem = fetchItem(userLicense.getItemId(), context);
                    userLicense.setItem(newItem);
                }
            } finally {
                userLicensesCursor.close();
            }
        }
        return userLicense;
    }

    @SuppressWarnings("unused")
    @Override
    public ITaskResultSummary getUserLicenseByItemId(int itemId,
            boolean cacheOnly, IDataPager pager, Context context,
            TaskCallback taskCallBack) throws HttpResponseException,
            CredentialConfirmationException, LoginRequiredException,
            NetworkNotConnectedException, ClientProtocolException,
            EngineNotInitializedException, VariableNotAssignedException,
            IOException, SAXException {

        // Unlike fetchUserLicense, this collects every user license of the item, since one item
        // may have several licenses.
        ITaskResultSummary result = new TaskResultSummary();
        IUserLicense newUserLicense = null;
        result.setTaskResult(TaskResult.GENERAL_ERROR);
        List<IUserLicense> userLicenses = new ArrayList<IUserLicense>();

        String orderString = null;
        // The int id is concatenated into the selection, so the text can only be a number.
        String selectionString = "tblUserLicenseItems.[itemID] = " + itemId;

        Cursor userLicensesCursor = CacheContentProvider.getInstance(mContext)
                .query(UserLicensesDataTableBuilder.CONTENTS_URI, null,
                        selectionString, null, orderString);

        if (userLicensesCursor != null) {
            try {
                result.setTaskResult(TaskResult.NO_ERROR);
                while (userLicensesCursor.moveToNext()) {

                    newUserLicense = new UserLicense();
                    newUserLicense.loadFromCursor(userLicensesCursor);

                    // add the license associated to the UserLicense
                    ILicense newLicense = fetchLicense(newUserLicense.getLicenseId(), context);
                    newUserLicense.setLicense(newLicense);

                    IItem newItem = fetchItem(newUserLicense.getItemId(), context);
                    newUserLicense.setItem(newItem);
                    userLicenses.add(newUserLicense);
                }
            } finally {
                userLicensesCursor.close();
            }

        }

        // The result ends as NO_ERROR even when the query gave no cursor; callers then get an
        // empty list.
        result.setContent(userLicenses);
        result.setTaskResult(TaskResult.NO_ERROR);
        return result;
    }

    /*
     * Fetch item from cache database
     */
    private IItem fetchItem(int itemId, Context context) {
        // Looks the item up in the UserLicenseItems table by item id and builds it from the first
        // row only; no cursor or no row gives null.
        Uri userLicenseItemUri = ContentUris.withAppendedId(
                UserLicenseItemsDataTableBuilder.CONTENT_URI, itemId);
        Cursor userLicenseItemCursor = CacheContentProvider.getInstance(context).query(
                userLicenseItemUri, null, null, null, null);
        
        IItem item = null;
        if (userLicenseItemCursor != null) {
            try {
                if (userLicenseItemCursor.moveToFirst()) {
                    item = getItemFromCursor(userLicenseItemCursor, DB_ITEM_VIEWTYPE_INDEX, context);
                }
            } finally {
                userLicenseItemCursor.close();
            }
        }
        return item;
    }

    /*
     * Function returns the IUserLicensePresentation object, which give the item information
     * and its userLicense.
     *
     * If userLicenseId is 0, the item is loaded through the content store provider instead
     * of the cache.
     */
    private IUserLicensePresentation getUserLicensePresentation(int itemId,
            int userLicenseId, long lastAccessedTime, Context context) {

        // A positive license id loads the license from the cache and reuses its item when the ids
        // match. Otherwise the item is fetched separately, so a child item listed under its
        // parent's license still gets its own item. For example, itemId 12 with license 40 whose
        // item is 11 gives license 40 and fetchItem(12). A negative id gives no license and an
        // item from the cache.
        IMutableUserLicensePresentation result = new UserLicensePresentation();
        result.setRecentActivityTime(lastAccessedTime);
        // The content-store lookup uses the device's ISO3 language; any exception is logged and
        // leaves the item null, so the presentation is still returned.
        if (userLicenseId == 0) {

            try {
                IContentStoreProvider provider = (IContentStoreProvider) ProviderManager.getInstance()
                        .getProvider(ProviderType.CONTENT);

                ITaskResultSummary itemResult = provider.getItemforItemId(itemId,
                        null, Locale.getDefault().getISO3Language(), context,
                        null);
                if (itemResult != null) {
                    if (itemResult.getTaskResult() == TaskResult.NO_ERROR
                            && itemResult.getContent() instanceof IItem) {

                        IItem item = (IItem) itemResult.getContent();
                        result.setItem(item);

                    }
                }
            } catch (Exception e) {
                Log.e(this, e.getMessage(), e);
            }
        } else {
            IUserLicense userLicense = null;
            if (userLicenseId > 0) {
                userLicense = fetchUserLicense(userLicenseId, context);
                result.setUserLicense(userLicense);
            }

            if (userLicense != null && userLicense.getItemId() == itemId) {
                result.setItem(userLicense.getItem());
            } else {
                result.setItem(fetchItem(itemId, context));
            }
        }

        return result;
    }

    /**
     * Rows of the item_access view filtered by parent item: 0 selects the top-level rows, and a
     * parent item id selects its children. The caller must close the cursor.
     */
    private Cursor getUserLicenseItemsCursor(int parentItemID, Context context) {
        Uri userLicenseItemsUri = Uri.withAppendedPath(
                UserLicenseItemsDataTableBuilder.CONTENTS_URI, "item_access");

        return CacheContentProvider.getInstance(context).query(userLicenseItemsUri,
                null, "parentItemID = " + parentItemID, null, null);
    }

    @Override
    public ITaskResultSummary getUserLicensePresentations(String getuserId,
            boolean cacheOnly, IDataPager pager, Context context,
            TaskCallback taskCallBack) throws HttpResponseException,
            ClientProtocolException, IOException, SAXException,
            ResponseValidatorException, MissingResourceException,
            IllegalArgumentException, GatewayException, EngineException,
            InterruptedException {

        // The final result is NO_ERROR even when the cache tree is null.
        ITaskResultSummary taskSummary = new TaskResultSummary();
        taskSummary.setTaskResult(TaskResult.GENERAL_ERROR);

        // With a callback, the cached tree is pushed as progress before the possibly slow check,
        // so a screen can show it at once. It is read again afterwards so that a refresh is
        // reflected.
        if (taskCallBack != null) {
            List<IUserLicensePresentation> resultUlpList = mUserLicensePresentationCache.getWithoutRedundant();
            if (resultUlpList != null) {
                taskSummary.setContent(resultUlpList);
                taskSummary.setTaskResult(TaskResult.NO_ERROR);
                taskCallBack.setProgress(taskSummary);
            }
        }
        checkUpdateUserLicenses(getuserId, context, taskCallBack,
                cacheOnly);

        List<IUserLicensePresentation> resultUlpList = mUserLicensePresentationCache.getWithoutRedundant();
        taskSummary.setContent(resultUlpList);
        taskSummary.setTaskResult(TaskResult.NO_ERROR);

        return taskSummary;
    }

    @Override
    public ITaskResultSummary refreshUserLicensePresentationCache() {
        // Rebuilds the tree from the cache database without contacting the server; the result is
        // always NO_ERROR.
        ITaskResultSummary response = new TaskResultSummary();
        response.setTaskResult(TaskResult.NO_ERROR);
        mUserLicensePresentationCache.update();
        return response;
    }

    /**
     * Logs the roots and their direct children only; deeper levels are not walked.
     */
    public static void dumpUserLicensePresentationList(List<IUserLicensePresentation> ulpList) {
        Log.d(TAG, "Dump User License Presentation List");
        if (ulpList == null) {
            Log.d(TAG, "Empty List");
        } else {
            for (IUserLicensePresentation ulp : ulpList) {
                Log.d(TAG, "" + ulp);
                if (ulp != null && ulp.getChildren() != null) {
                    for (IUserLicensePresentation childUlp : ulp.getChildren()) {
                        Log.d(TAG, "" + childUlp);
                    }
                }
            }
        }



    }

    /**
     * Builds a two-level tree: roots come from rows whose parent id is 0, and each root's children
     * from rows whose parent is that root's item id. Every node resolves its item and license
     * through getUserLicensePresentation, so each row costs several further queries.
     */
    private List<IUserLicensePresentation> fetchUserLicensePresentations() {
        List<IUserLicensePresentation> ulpList = new UserLicensePresentationList();
        Cursor itemAccessCursor;
        Cursor childItemAccessCursor;

        Log.d(this, "========== Start get user licnese from cache database ==========");
        // 0 is the parent id that selects the top-level rows.
        itemAccessCursor = getUserLicenseItemsCursor(0, mContext);

        if (itemAccessCursor!= null) {
            try {
                while (itemAccessCursor.moveToNext())  {

                    int itemID = itemAccessCursor.getInt(itemAccessCursor.getColumnIndexOrThrow("itemID"));
                    int userLicenseId = itemAccessCursor.getInt(itemAccessCursor.getColumnIndexOrThrow("userLicenseID"));
                    long lastAccessedTime = itemAccessCursor.getLong(itemAccessCursor.getColumnIndexOrThrow("lastAccessedTime"));
                    IUserLicensePresentation ulpParentItem = getUserLicensePresentation(itemID, userLicenseId,lastAccessedTime, mContext);
                    ulpList.add(ulpParentItem);

                    childItemAccessCursor = getUserLicenseItemsCursor(itemAccessCursor.getInt(itemAccessCursor.getColumnIndexOrThrow("itemID")), mContext);

                    if (childItemAccessCursor != null && ulpParentItem != null) {
                        try {
                            while (childItemAccessCursor.moveToNext()) {

                                int child_itemID = childItemAccessCursor
                                        .getInt(childItemAccessCursor
                                                .getColumnIndexOrThrow("itemID"));
                                int child_userLicenseId = childItemAccessCursor
                                        .getInt(childItemAccessCursor
                                                .getColumnIndexOrThrow("userLicenseID"));

                                long child_lastAccessedTime = childItemAccessCursor.getLong(itemAccessCursor
                                        .getColumnIndexOrThrow("lastAccessedTime"));

                                // Let set child to the same user license
                                if (child_userLicenseId == -1) {
                                    // A child row with license id -1 inherits its parent's
                                    // license. For example, with parent license 40, the child is
                                    // built with license 40, and because that license's item
                                    // differs from the child's, the child's own item is fetched.
                                    child_userLicenseId = userLicenseId;
                                }

                                IUserLicensePresentation ulpCSubItem = getUserLicensePresentation(
                                        child_itemID, child_userLicenseId, child_lastAccessedTime, mContext);

                                // Children attach only to their root, so the tree has at most two
                                // levels.
                                ulpParentItem.add(ulpCSubItem);

                            }
                        } finally {
                            childItemAccessCursor.close();
                        }
                    }
                }
            } finally {
                itemAccessCursor.close();
            }

        }
        Log.d(this, "********* End get user licnese from cache database *********");
        Log.d(this, "********* ulpList size  is " + ulpList.size() + " *********");
        return ulpList;
    }

    /**
     * Prunes bottom-up: children first, then the current level, always judged against the whole
     * tree in allUlpList. The lists are changed in place.
     */
    private void deleteRedundantRentals(List<IUserLicensePresentation> ulpList,
            List<IUserLicensePresentation> allUlpList) {
        if (ulpList != null && ulpList.size() > 0) {
            for (IUserLicensePresentation ulp : ulpList) {
                if (ulp != null && ulp.getChildren() != null) {
                    deleteRedundantRentals(ulp.getChildren(), allUlpList);
                }
            }
            // Candidates are collected into a separate list and removed afterwards, which keeps
            // the for-each loop from modifying the list it iterates.
            List<IUserLicensePresentation> removeList = getRedundantRentals(ulpList, allUlpList);
            if (removeList != null && removeList.size() > 0) {
                ulpList.removeAll(removeList);
            }
        }

    }


    private List<IUserLicensePresentation> getRedundantRentals(List<IUserLicensePresentation> ulpList,
            List<IUserLicensePresentation> allUlpList) {

        // Holds the entries of this level that isRedundant marks; an empty list means nothing is
        // removed.
        List<IUserLicensePresentation> resultList = new ArrayList<IUserLicensePresentation>();

        if (ulpList != null) {
            for (IUserLicensePresentation ulp : ulpList) {
                if (isRedundant(ulp, allUlpList)) {
                    resultList.add(ulp);
                }

            }
        }
        return resultList;
    }

    /**
     * An entry is redundant only if it has an expired user license and another entry for the same
     * item, anywhere in the tree, has an owned license, a valid one, or an expired one with a
     * higher id. For example, two expired rentals 40 and 52 for item 12: 40 is redundant because
     * 52 is newer, while 52 is kept.
     */
    private boolean isRedundant(IUserLicensePresentation ulp, List<IUserLicensePresentation> ulpList) {
        if (ulp == null || ulpList == null) {
            return false;
        }

        // An entry with no license or a valid license is always kept.
        if (ulp.getUserLicense() == null || ulp.getUserLicense().isValid(mContext)) {
            return false;
        }

        for (IUserLicensePresentation compare : ulpList) {
            if (compare != null) {
                // Searching each entry's children too lets an entry be shadowed by a match at any
                // level of the tree.
                if (compare.getChildren() != null && isRedundant(ulp, compare.getChildren())) {
                    return true;
                }

                // The identity check keeps an entry from being matched against itself.
                if (ulp != compare && ulp.getItemId() == compare.getItemId()) {
                    IUserLicense compareUserLicense = compare.getUserLicense();
                    if (compareUserLicense != null) {
                        String str = "(" + ulp.getItemId() + ", " + ulp.getUserLicenseId() + ") will be removed because ("
                                + compare.getItemId() + ", " + compareUserLicense.getId() + ")";
                        if (compareUserLicense.getType() == type.own) {
                            Log.d(this, "isRedundant: " + str + " has ownership");
                            return true;
                        } else if (compareUserLicense.isValid(mContext)) {
                            Log.d(this, "isRedundant: " + str + " is not expired (isValid)");
                            return true;
                        } else if (!compareUserLicense.isValid(mContext) && compareUserLicense.getId() > ulp.getUserLicenseId()) {
                            Log.d(this, "isRedundant: " + str + " is expired but newer");
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    @Override
    public ITaskResultSummary getUserLicensesCompoundKeys(String getuserId, IDataPager pager,
            Context context, TaskCallback taskCallBack) throws HttpResponseException,
            CredentialConfirmationException, LoginRequiredException,
            NetworkNotConnectedException, ClientProtocolException,
            EngineNotInitializedException, VariableNotAssignedException, IOException,
            SAXException, ResponseValidatorException, TokenNotPresentException, InvalidTokenException,
            InterruptedException {
        // Unlike getUserLicenses, this overload defaults cacheOnly to true, so it never starts a
        // network refresh.
        return getUserLicensesCompoundKeys(getuserId, pager, context, taskCallBack, true);
    }

    /*
     * Returns a cursor over the compound keys of the user licenses.
     */
    @Override
    public ITaskResultSummary getUserLicensesCompoundKeys(String getuserId, IDataPager pager,
            Context context, TaskCallback taskCallBack, boolean cacheOnly) throws HttpResponseException,
            CredentialConfirmationException, LoginRequiredException,
            NetworkNotConnectedException, ClientProtocolException,
            EngineNotInitializedException, VariableNotAssignedException, IOException,
            SAXException, ResponseValidatorException, TokenNotPresentException, InvalidTokenException, InterruptedException {

        // The cursor from the compoundkeys path is returned as content and the caller must close
        // it; the result is NO_ERROR even when the cursor is null.
        ITaskResultSummary taskSummary = new TaskResultSummary();
        taskSummary.setTaskResult(TaskResult.GENERAL_ERROR);

        checkUpdateUserLicenses(getuserId, context, taskCallBack, cacheOnly);

        Uri keysUri = Uri.withAppendedPath(
                UserLicenseItemsDataTableBuilder.CONTENTS_URI, "compoundkeys");

        Cursor resultCursor = CacheContentProvider.getInstance(context).query(keysUri,
                null, null, null, null);

        taskSummary.setContent(resultCursor);
        taskSummary.setTaskResult(TaskResult.NO_ERROR);

        return taskSummary;
    }

    @Override
    public ITaskResultSummary getFile(String getuserId, int itemId, int userLicenseId,
            Integer fileId, Context context) throws HttpResponseException,
            CredentialConfirmationException, LoginRequiredException, NetworkNotConnectedException,
            ClientProtocolException, EngineNotInitializedException, VariableNotAssignedException,
            IOException, SAXException, ResponseValidatorException, TokenNotPresentException, InvalidTokenException {

        // Only a NO_ERROR result whose content is an IFile is processed. A null summary is
        // returned as is, and other content gives GENERAL_ERROR.
        ITaskResultSummary taskSummary = ((IUserLicensesPlugin) getEngine().getPlugin(
                PluginType.General.USERLICENSE)).getFile(getuserId, itemId, userLicenseId, fileId, null);

        if (taskSummary != null) {
            if (taskSummary.getTaskResult() == TaskResult.NO_ERROR
                    && taskSummary.getContent() instanceof IFile) {

                IFile result = (IFile) taskSummary.getContent();

                // An empty range list leaves the summary as the plugin sent it and writes no side
                // files.
                List<IRange> list = result.getRanges();
                if (list.size() != 0) {
                    // The name comes from the first range's URL: the text from the last slash on,
                    // with the query cut off. For example, "a/b/movie.mp4?t=1" gives "/movie.mp4",
                    // so the leading slash joins it to the directory below.
                    String fileName = list.get(0).getFileUrl();
                    int begin = fileName.lastIndexOf("/");
                    if (begin >= 0) {
                        fileName = fileName.substring(begin);
                    }

                    int end = fileName.indexOf("?");
                    if (end >= 0) {
                        fileName = fileName.substring(0, end);
                    }
                    String dir = MiscUtils.getFileDirectory(context, itemId,
                            userLicenseId, Configuration.getConfiguration(context));

                    String filePath = dir + fileName;

                    // Store file Attribute
                    StoreAttributeForFile(dir, fileName, fileId, context);

                    // StoreAttributeForFile above has already written the .fid file for this file
                    // id into the same directory before the path is set.
                    result.setFilePath(filePath);

                    String FileUrl = null;

                    // Add SRT
                    List<ICaption> captionList = result.getCaptions();
                    // Captions whose language equals the territory's ISO code become "<path>.srt",
                    // others "<path>_<lang>.srt", and empty languages "<path>_.srt". For example,
                    // "/d/movie.mp4" with "fr" gives "/d/movie.mp4_fr.srt". Download failures do
                    // not stop getFile.
                    ITerritory territory = PreferenceUtils.getTerritory(context);
                    String localCode = "";
                    if (territory != null) {
                        localCode = territory.getIso();
                    }
                    if (captionList != null) {
                        for (ICaption caption : captionList) {
                            String language = caption.getLang();
                            String captionFileUrl = caption.getURL();
                            if (!TextUtils.isEmpty(language)) {
                                if (localCode.equals(language)) {
                                    getFileFromNetwork(captionFileUrl, filePath + ".srt");
                                } else {
                                    getFileFromNetwork(captionFileUrl, filePath + "_" + language + ".srt");
                                }
                            } else {
                                Log.e(this, "language code of captions is empty");
                                getFileFromNetwork(captionFileUrl, filePath + "_.srt");
                            }

                        }
                    }

                    // Every range writes its LA_URL, CMS_URL and RT_URL query values and its
                    // rewritten URL to the same side files beside filePath, so with several ranges
                    // the last one's values remain on disk.
                    for (IRange range : list) {
                        Uri uri = Uri.parse(range.getFileUrl());

                        String laUrl = uri.getQueryParameter("LA_URL");
                        Log.d(this, "LA_URL=" + laUrl);
                        if (!TextUtils.isEmpty(laUrl)) {
                            com.dalbevio.sdjcore.MiscUtils.storeStringInFile(
                                    new File(filePath + ".lau"), laUrl);
                        }

                        String cmsUrl = uri.getQueryParameter("CMS_URL");
                        Log.d(this, "CMS_URL=" + cmsUrl);
                        if (!TextUtils.isEmpty(cmsUrl)) {
                            com.dalbevio.sdjcore.MiscUtils.storeStringInFile(
                                    new File(filePath + ".cmsUrl"), cmsUrl);
                        }

                        String rtUrl = uri.getQueryParameter("RT_URL");
                        Log.d(this, "RT_URL=" + rtUrl);
                        if (!TextUtils.isEmpty(rtUrl)) {
                            com.dalbevio.sdjcore.MiscUtils.storeStringInFile(
                                    new File(filePath + ".rtUrl"), rtUrl);
                        }

                        // The URL is rebuilt from scheme, host and path, and only the
                        // sdsdece_outlet parameter is carried over, so all other query parameters
                        // are dropped. A malformed URL throws an IOException out of getFile.
                        URL Url = new URL(uri.getScheme(), uri.getHost(),
                                uri.getPath());
                        Uri.Builder bu = Uri.parse(Url.toString())
                                .buildUpon();
                        if (uri.getQueryParameter("sdsdece_outlet") != null) {
                            bu.appendQueryParameter("sdsdece_outlet",
                                    uri.getQueryParameter("sdsdece_outlet"));
                        }
                        // The stripped URL is saved in the .furl file and replaces the range's URL
                        // in the returned IFile.
                        FileUrl = bu.build().toString();

                        com.dalbevio.sdjcore.MiscUtils.storeStringInFile(new File(filePath + ".furl"), FileUrl);
                        Log.d(this, "Altering file url from: " + range.getFileUrl());
                        range.setFileUrl(FileUrl);
                        Log.d(this, "Altering file url to: " + range.getFileUrl());
                    }

                    // Holds the last range's stripped URL, which is compared with the .furl files
                    // of expired licenses.
                    String previousFileUrl = FileUrl;
                    List<IUserLicensePresentation> ulpList = null;
                    // A failure to build the tree is logged and leaves ulpList null, which makes
                    // the on-device check do nothing.
                    try {
                        ulpList = mUserLicensePresentationCache.get();
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage(), e);
                    }

                    checkIfFileIsAlreadyOnDevice(filePath, previousFileUrl, ulpList, context);

                } else {
                    taskSummary.setTaskResult(TaskResult.GENERAL_ERROR);
                }
            }

        }
        return taskSummary;

    }

    /*
     * Close the close-able object
     */
    private static final String closestream(Closeable obj) {
        // Returns null on success or the close error's message; the callers here ignore it.
        try {
            if (obj != null) {
                obj.close();
            }
            return null;
        } catch (IOException e) {
            return e.getMessage();
        }
    }

    /*
     * Copy the inputstream and output stream
     */
    private static final int copy(InputStream in, OutputStream out)
            throws IOException {
        // Copies in 2048-byte chunks until end of stream, flushes, and returns the number of bytes
        // copied.
        int accumulate = 0;
        int len = 0;
        final byte[] b = new byte[2048];
        while ((len = in.read(b)) != -1) {
            out.write(b, 0, len);
            accumulate += len;
        }
        out.flush();
        return accumulate;
    }

    /*
     * Get caption with retry for 5 times
     */
    private boolean getFileFromNetwork(String getUrl, String filePath) {
        // Returns true once an attempt succeeds. If file creation fails, it is only logged and the
        // download still runs.
        boolean result = false;
        File localFile = new File(filePath);
        // An existing file is kept here but overwritten by the FileOutputStream of the first
        // attempt.
        if (!localFile.exists()) {
            try {
                if (localFile.getParentFile().exists()) {
                    localFile.createNewFile();
                } else {
                    localFile.getParentFile().mkdirs();
                    localFile.createNewFile();
                }
            } catch (IOException e) {
                Log.w(this, "Error trying to create file/dir = " + filePath, e);
            }
        }
        Log.d(this, "get caption from network, url = " + getUrl + " file path = " + filePath);
        // Up to five attempts in a row with no pause; each reopens the URL and truncates the file,
        // and the loop stops at the first success.
        for (int i = 0; i < 5; ++i) {
            BufferedInputStream bis = null;
            BufferedOutputStream bos = null;
            try {
                bis = new BufferedInputStream(new URL(getUrl).openStream());
                bos = new BufferedOutputStream(new FileOutputStream(localFile));
                copy(bis, bos);
                bos.flush();
                result = true;
                break;
            } catch (final Exception e) {
                Log.d(this, "Exception when get caption file, retry count = " + i, e);
            } finally {
                closestream(bos);
                closestream(bis);
            }

        }
        return result;

    }

    /*
     * Cancel the download work which for the same hashcode
     */
    private static void cancelWithoutDelete(Context context, long QueueItemId) {

        // Asks the DownloadManager service, by explicit intent, to cancel the queue entry while
        // keeping its downloaded data.
        Intent CancelIntent = new Intent();
        CancelIntent.setClass(context, DownloadManager.class);
        CancelIntent.putExtra(DownloadManager.EXTRA_KEY_ORIGINATOR_PACKAGE_NAME, context.getPackageName());
        CancelIntent.putExtra(DownloadManager.EXTRA_KEY_SERVICE_ACTION_ID, DownloadManager.SERVICE_ACTION_CANCEL_DOWNLOAD_WITHOUT_DELETE);
        CancelIntent.putExtra(DownloadManager.EXTRA_KEY_QUEUE_ITEM_ID, QueueItemId);
        context.startService(CancelIntent);
    }

    /*
     * Check does it exist the item already on device for this user license. If so, we can copy
     * the .lfurl file and .lenght file from old user license.
     */
    private void checkIfFileIsAlreadyOnDevice(String filePath, String fileUrl,
            List<IUserLicensePresentation> ulpList, Context context) {
        // Searches the whole tree for entries with an expired license whose stored .furl equals
        // the new file URL, so the new license can reuse the file that is already downloaded.
        if (ulpList != null) {
            for (IUserLicensePresentation ulp : ulpList) {
                if (ulp != null && ulp.getItem() != null && ulp.getUserLicense() != null && !ulp.getUserLicense().isValid(context)) {
                    Log.d(this, "checkFileOnDevice, UserLicense is expire, Item id = "
                            + ulp.getItemId() + ", UserLicense id = " + ulp.getUserLicenseId());
                    File f = MiscUtils.getFile(context,
                            ulp.getItemId(),
                            ulp.getUserLicenseId(),
                            Configuration.getConfiguration(context));
                    if (f != null) {
                        String orygFileUrl = MiscUtils
                                .readStringFromFile(
                                        new File(f.toString() + ".furl"));
                        // On a match, the new path gets a .lfurl file pointing at the old file,
                        // and the old .lenght file is moved beside the new path.
                        if (orygFileUrl != null && orygFileUrl.equals(fileUrl)) {
                            Log.d(this, "checkFileOnDevice, Item have the same FileUrl, move the .lfurl file to new licenseid folder");

                            MiscUtils.storeStringInFile(
                                    new File(filePath + ".lfurl"), f.toString());
                            File lenghtFile = new File(f.toString() + ".lenght");
                            // The rename result is not checked; when there is no .lenght file,
                            // nothing moves.
                            lenghtFile.renameTo(new File(filePath + ".lenght"));

                            // Cancel the download of the expired user license without deleting its file
                            long QueueItemID = MiscUtils.getCompoundID(ulp.getItemId(), ulp.getUserLicenseId());
                            cancelWithoutDelete(context, QueueItemID);
                            // break ends only the scan of this level; a parent level that recursed
                            // here keeps scanning its later entries.
                            break;

                        }

                    } else {
                        Log.d(this, "checkFileOnDevice, file is null");
                    }

                }
                // Children are searched after their parent's own check.
                if (ulp != null && ulp.getChildren() != null && !ulp.getChildren().isEmpty()) {
                    checkIfFileIsAlreadyOnDevice(filePath, fileUrl, ulp.getChildren(), context);
                }
            }
        }
    }
    
    /**
     * Writes "<dir><name without extension>.fid" as a Properties file holding fileId and the
     * file's attribute rows from the catalog provider. For example, "/movie.mp4" gives dir plus
     * "/movie.fid".
     */
    private void StoreAttributeForFile(String dir, String fileName, Integer fileId, Context context) {
        if (TextUtils.isEmpty(fileName) ||TextUtils.isEmpty(dir)) {
            Log.d(this, "Attribute : There is no input file name/path" );
            return;
        }
        
        
        // Remove any .fid files left in the directory
        File dir_File = new File(dir);
        // Every .fid file in the directory is deleted before the fileId check, so a call without a
        // file id still removes old attribute files.
        if (dir_File.exists()) {
           File[] files = dir_File.listFiles();
           int len = files.length;
           for (int i = 0; i<len; i++) {
               if (files[i].getName().endsWith(".fid")) {
                   files[i].delete();
               }
           }
        }
        
        if (fileId == null || fileId <= 0) {
            return;
        }
        
        // A name without a dot yields no base name, and the method returns after the cleanup.
        int index = fileName.lastIndexOf(".");
        String fileName_fid = null;
        if (index >= 0) {
            fileName_fid = fileName.substring(0, index);
        }
        
        
        if (TextUtils.isEmpty(fileName_fid)) {
            Log.d(this, "Attribute : file name format fault" );
            return;
        }
        
        fileName_fid = dir + fileName_fid + ".fid";
        Cursor ItemLicenseFileAttributesCursor = null;
        FileOutputStream fos = null;
        try {
            File file = new File(fileName_fid);
            // An existing .fid is deleted and a missing one is created; the FileOutputStream below
            // writes the file anew either way.
            if (!file.exists()){
                if (file.getParentFile().exists()) {
                	file.createNewFile();
                }
                else{
                	file.getParentFile().mkdirs();
                	file.createNewFile();
                }
            }
            else {
                file.delete();
            }
        
            Uri ItemLicenseFileAttributesUri = Uri.withAppendedPath(
                                ContentUris.withAppendedId(SqliteCatalogProvider.CONTENT_FILE, fileId), "attributes");
    
            ItemLicenseFileAttributesCursor = SqliteCatalogProvider
                                .getInstance(context).query(ItemLicenseFileAttributesUri,
                                        null, null, null, null);
        
            // With no cursor, the method returns and the created .fid is left empty.
            if (ItemLicenseFileAttributesCursor == null) {
                return;
            }
        
            fos = new FileOutputStream(file);
            Properties prop = new Properties();
            int index1 = 0;
            prop.setProperty("fileId", fileId.toString());
            
            while (ItemLicenseFileAttributesCursor.moveToNext()) {
                String key = ItemLicenseFileAttributesCursor.getString(0);
                // Repeated keys get a counter prefix shared by all keys. For example, three
                // "codec" rows give codec, 0;codec and 1;codec. A row named fileId likewise
                // becomes "0;fileId" rather than replacing the id.
                if (prop.containsKey(key)) {
                    key = index1 + ";" + key;
                    index1++;
                }
                Log.d(this, "getAttribute: " + key + " : " + ItemLicenseFileAttributesCursor.getString(1));
                prop.setProperty(key, ItemLicenseFileAttributesCursor.getString(1));
            }
            
            // Properties.store writes key=value lines with escaping and a timestamp comment line.
            prop.store(fos, null);
            fos.flush();
        } catch (FileNotFoundException e) {
            Log.d(this, "Unable to write current Attribute to file");
            e.printStackTrace();
        } catch (IOException e) {
        	Log.d(this, "Unable to write current Attribute to file IOException", e);
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
                MiscUtils.closeCursor(ItemLicenseFileAttributesCursor);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Log.d(this, "Store Attribute success");
    }

    @Override
    public ITaskResultSummary getUserLicensePresentations(
            List<String> listFile, Context context, TaskCallback taskCallBack)
            throws HttpResponseException, ClientProtocolException,
            IOException, SAXException, ResponseValidatorException,
            MissingResourceException, GatewayException, EngineException {
        // Builds presentations for the video files in each listed folder.
        Log.v(this,"UserDataProvider: getUserLicensePresentations begin ");
        ITaskResultSummary taskSummary = new TaskResultSummary();
        taskSummary.setTaskResult(TaskResult.GENERAL_ERROR);

        List<IUserLicensePresentation> result = null;
        
        result = prepareULPListforPreloads(listFile,context,taskCallBack);
        
        // The list is placed in the summary only when a callback is given; without one, the
        // summary stays GENERAL_ERROR with no content.
        if(taskCallBack != null) {
        	taskSummary.setTaskResult(TaskResult.NO_ERROR);
        	taskSummary.setContent(result);
        taskCallBack.setProgress(taskSummary);
        }
        return taskSummary;
    }
    
    // Add preloaded files to result list
    //need to prepare a fake ULP object to store preloaded videos info and then save ULP object to result list.
    private List<IUserLicensePresentation> prepareULPListforPreloads(List<String> listFile, Context context, TaskCallback taskCallBack)
    																										throws HttpResponseException,
																										ClientProtocolException,
																										IOException,
																										SAXException,
																										ResponseValidatorException,
																										MissingResourceException,
																										GatewayException,
																										EngineException {
    	// The last four characters of a file name are cut off as its extension, and an item id is
    	// read from the text before the first underscore. For example, "123_title.mp4" gives item
    	// 123, while "trailer.mp4" fails to parse and leaves -1.
    	Log.v(this, "UserDataProvider: prepareULPListforPreloads begin ");
    	ArrayList<IUserLicensePresentation> result = new ArrayList<IUserLicensePresentation>();
    	// Folders are processed in the given order, and each folder's files in the order
    	// getAllVideosListInDir returns them.
    	for(String preloadDir:listFile){
    		
    			ArrayList<String> preloadVideoFilesList = getAllVideosListInDir(context,preloadDir);
    			for(String preloadVideoFileName:preloadVideoFilesList){
    			    String itemName = preloadVideoFileName.substring(0, preloadVideoFileName.length() - 4);
    				int index1 = -1;
    				int index2 = -1;
    				int itemID = -1;
    				int userLicenseID = 0;
    				try {
    					index1 = itemName.indexOf("_");
    					itemID = Integer.parseInt(itemName.substring(0, index1));
    				} catch (Exception e) {
    				}
    				try {
    					index2 = itemName.indexOf("_", index1 + 1);
    				} catch (Exception e) {
    				}
    				
    				//Fill in default data first, in case we can't find anything in cache db
    				IMutableUserLicensePresentation ulp = prepareULPForPreload(itemID, userLicenseID, preloadDir, preloadVideoFileName, context, taskCallBack);
    				// userLicenseID stays 0, so each presentation's item is loaded through the
    				// content-store provider rather than the cache.
    				if(ulp!=null)
    					result.add(ulp);
    			}
    	}
    	return result;
    }
    
    private IMutableUserLicensePresentation prepareULPForPreload(int itemID, int userLicenseID,
    														String preloadDir,
    														String preloadVideoFileName,
    														Context context, TaskCallback taskCallBack)
    																				throws HttpResponseException,
    																				ClientProtocolException,
    																				IOException,
    																				SAXException,
    																				ResponseValidatorException,
    																				MissingResourceException,
    																				GatewayException,
    																				EngineException {
    	// This summary serves only as callback progress; the method returns the presentation, not
    	// the summary.
    	ITaskResultSummary taskSummary = new TaskResultSummary();
        taskSummary.setTaskResult(TaskResult.GENERAL_ERROR);

    	// Lookup with no user license and a last-access time of 0.
    	IMutableUserLicensePresentation ulp = (IMutableUserLicensePresentation)getUserLicensePresentation(itemID, userLicenseID, 0, context);
    	if(ulp!=null){
    		//determine preload source type before set data to ULP object
    		if(preloadDir.contains("Movie"))
    			ulp.setSourceType(SourceType.preload_movie);
    		else if(preloadDir.contains("Trailer"))
    			ulp.setSourceType(SourceType.preload_trailer);
    		//get related item object
    		IItem item = updateItemForPreload((IMutableItem)ulp.getItem(),preloadDir,preloadVideoFileName,context,taskCallBack);
    		// The preload cover and file paths are set on the item before it is stored in the
    		// presentation and the cache.
    		ulp.setItem(item);
    		
	        // The item, including its preload paths, is written to the cache for each preload
	        // file.
	        CacheContentProvider.getInstance(mContext).addObjectToCache(item);
	        
	        if(taskCallBack != null) {
        		taskSummary.setTaskResult(TaskResult.NO_ERROR);
        		taskSummary.setContent(item);
        	taskCallBack.setProgress(taskSummary);
        	}
    	}
    	return ulp;
    }
    
    private IItem updateItemForPreload(IMutableItem item, String preloadDir, String preloadVideoFileName,
    					Context context, TaskCallback taskCallBack) {
    	// The name is the file name without its four-character extension. The title is set only
    	// when no item was found; the cover is expected at "<dir>/<name>.jpg".
    	String itemName = preloadVideoFileName.substring(0, preloadVideoFileName.length() - 4);
    	if (item == null) {
    	    item = new Item();
    	    item.setTitle(itemName);
    	}
    	item.setPreloadCover(preloadDir+"/"+itemName+".jpg");
    	item.setPreloadFile(preloadDir + "/" + preloadVideoFileName);
    	
    	return item;
    }
    
    /**
     * Collects the 3gp, wmv, mp4 and eny files in that order. Each extension is four characters
     * long, which the callers' four-character cut relies on.
     */
    private ArrayList<String> getAllVideosListInDir(Context context,String preloadDir){
    	ArrayList<String> video3gpList = MiscUtils.getAllFilesOfType(context,".3gp",preloadDir);
		ArrayList<String> videoWmvList = MiscUtils.getAllFilesOfType(context,".wmv",preloadDir);
		ArrayList<String> videoMp4List = MiscUtils.getAllFilesOfType(context,".mp4",preloadDir);
		ArrayList<String> videoEnyList = MiscUtils.getAllFilesOfType(context,".eny",preloadDir);
		ArrayList<String> result = new ArrayList<String>();
		if(video3gpList!=null&&video3gpList.size()>0)
			result.addAll(video3gpList);
		if(videoWmvList!=null&&videoWmvList.size()>0)
			result.addAll(videoWmvList);
		if(videoMp4List!=null&&videoMp4List.size()>0)
			result.addAll(videoMp4List);
		if(videoEnyList!=null&&videoEnyList.size()>0)
			result.addAll(videoEnyList);
		return result;
    }

    
    
    
    @Override
    public ITaskResultSummary setItemLastAccessedInfo(
            IItemAccessed itemAccessed, String getuserId, IDataPager pager,
            TaskCallback mTaskCallback, Context context)
            throws HttpResponseException, CredentialConfirmationException,
            LoginRequiredException, NetworkNotConnectedException,
            ClientProtocolException, EngineNotInitializedException,
            VariableNotAssignedException, IOException, SAXException,
            ResponseValidatorException {

        // The row is keyed by item id, then user-license id, appended to the items-accessed URI.
        ITaskResultSummary taskSummary = new TaskResultSummary();
        taskSummary.setTaskResult(TaskResult.GENERAL_ERROR);

        Uri itemLastAccessedUri = ContentUris.withAppendedId(
                ItemsAccessedDataTableBuilder.CONTENT_URI, itemAccessed.getItemId());
        itemLastAccessedUri = ContentUris.withAppendedId(itemLastAccessedUri,
                itemAccessed.getUserLicenseId());
        ContentValues contentValues = itemAccessed.getContentValues();

        // Only a successful insert updates the in-memory tree and reports NO_ERROR with the new
        // row's URI.
        Uri uriResult = CacheContentProvider.getInstance(context).insert(itemLastAccessedUri, contentValues);
        if (uriResult != null) {
            updateItemLastAccessTime(itemAccessed, context);
            taskSummary.setTaskResult(TaskResult.NO_ERROR);
            taskSummary.setContent(uriResult);
        }

        return taskSummary;

    }

    /**
     * Searches the pruned tree, each root's children before the root itself, and stops at the
     * first entry matching both ids.
     */
    private void updateItemLastAccessTime(IItemAccessed itemAccessed, Context context) {
        if (itemAccessed != null) {
            List<IUserLicensePresentation> resultUlpList = mUserLicensePresentationCache.getWithoutRedundant();
            if (resultUlpList != null) {
                for (IUserLicensePresentation ulp : resultUlpList) {
                    if (ulp != null) {
                        if (ulp.getChildren() != null) {
                            for (IUserLicensePresentation subUlp : ulp.getChildren()) {
                                if (subUlp != null && updateItemLastAccessTime(subUlp, itemAccessed, context)) {
                                    return;
                                }
                            }
                        }
                        if (updateItemLastAccessTime(ulp, itemAccessed, context)) {
                            return;
                        }

                    }
                }
            }
        }
    }

    private boolean updateItemLastAccessTime(IUserLicensePresentation ulp, IItemAccessed itemAccessed, Context context) {
        if (ulp == null || itemAccessed == null) {
            return false;
        }
        // Both the item id and the user-license id must match, since one item can appear under
        // several licenses.
        if (ulp.getItemId() == itemAccessed.getItemId() && ulp.getUserLicenseId() == itemAccessed.getUserLicenseId()) {
            try {
                // A non-numeric or non-positive time leaves the entry unchanged but still counts
                // as a match, so the search stops.
                long itemAccessedLastAccessedTime = Long.parseLong(itemAccessed.getLastAccessedTime());
                if (itemAccessedLastAccessedTime > 0) {
                    ((IMutableUserLicensePresentation) ulp).setRecentActivityTime(itemAccessedLastAccessedTime);
                }
            } catch (Exception e) {
            	//Do nothing
            }
           
          
            return true;
        }




        return false;

    }

    @Override
    public ITaskResultSummary getItemLastAccessedInfo(int itemId, int userLicenseId,
            String getuserId, IDataPager pager, TaskCallback mTaskCallback, Context context)
            throws HttpResponseException, CredentialConfirmationException,
            LoginRequiredException, NetworkNotConnectedException,
            ClientProtocolException, EngineNotInitializedException,
            VariableNotAssignedException, IOException, SAXException,
            ResponseValidatorException {

        // No cursor or no row is NO_ERROR with no content; a found row is NO_ERROR with the last
        // row read as content.
        ITaskResultSummary taskSummary = new TaskResultSummary();
        taskSummary.setTaskResult(TaskResult.GENERAL_ERROR);
        Uri itemLastAccessedUri = ContentUris.withAppendedId(
                ItemsAccessedDataTableBuilder.CONTENT_URI, itemId);
        itemLastAccessedUri = ContentUris.withAppendedId(itemLastAccessedUri, userLicenseId);

        Cursor itemLastAccessedCursor = CacheContentProvider.getInstance(context).query(
                itemLastAccessedUri, null, null, null, null);

        IMutableItemAccessed itemAccessed = null;
        if (itemLastAccessedCursor != null) {
            try {
                if (itemLastAccessedCursor.getCount() == 0) {
                    taskSummary.setTaskResult(TaskResult.NO_ERROR);
                }

                while (itemLastAccessedCursor.moveToNext()) {

                    itemAccessed = new ItemAccessed();
                    itemAccessed.loadFromCursor(itemLastAccessedCursor);
                    Log.d(this, "getItemLastAccessedInfo: itemAccessed is " + itemAccessed);
                }
            } finally {
                itemLastAccessedCursor.close();
            }

        } else {
            taskSummary.setTaskResult(TaskResult.NO_ERROR);
        }

        if (itemAccessed != null) {
            taskSummary.setTaskResult(TaskResult.NO_ERROR);
            taskSummary.setContent(itemAccessed);
        }

        return taskSummary;
    }

    /**
     * Inner class, so it uses the provider's fetchUserLicensePresentations and
     * deleteRedundantRentals. Both lists live in the shared MemoryCacheManager under two keys.
     */
    class UserLicensePresentationCache {

        private final MemoryCacheManager mMemoryCacheManager = MemoryCacheManager.getInstance();

        /**
         * Set only by checkInitialized, so update calls made elsewhere before the first read do
         * not prevent that one extra rebuild on the first read.
         */
        private boolean mInitialized;

        /**
         * Stores the list under the full key, prunes redundant rentals in place, then stores it
         * under the without-redundant key.
         */
        private synchronized void set(List<IUserLicensePresentation> ulpList) {
            Log.d(this, "ulpList size is " + ((ulpList != null) ? ulpList.size() : "null"));
            mMemoryCacheManager.addToCache(CacheKey.USER_LICENSE_PRESENTATIONS, ulpList);

            deleteRedundantRentals(ulpList, ulpList);
            Log.d(this, "ulpList without redundant size is " + ((ulpList != null) ? ulpList.size() : "null"));
            mMemoryCacheManager.addToCache(CacheKey.USER_LICENSE_PRESENTATIONS_WITHOUT_REDUNDANT, ulpList);
        }

        /**
         * Queries the cache database, logs the result, and replaces both cached lists under the
         * instance lock.
         */
        private synchronized void update() {
            Log.d(this, "Update user license presentation cache");
            List<IUserLicensePresentation> ulpList = fetchUserLicensePresentations();
            dumpUserLicensePresentationList(ulpList);
            set(ulpList);
        }

        /**
         * Synchronized, so two first readers cannot both build the tree.
         */
        private synchronized void checkInitialized() {
            if (!mInitialized) {
                update();
                mInitialized = true;
            }
        }

        /**
         * Builds the tree on first use, then reads the full list from the memory cache.
         */
        private List<IUserLicensePresentation> get() {
            checkInitialized();
            return (List<IUserLicensePresentation>) mMemoryCacheManager.get(CacheKey.USER_LICENSE_PRESENTATIONS);
        }

        /**
         * Same as get, but reads the list with redundant rentals removed.
         */
        private List<IUserLicensePresentation> getWithoutRedundant() {
            checkInitialized();
            return (List<IUserLicensePresentation>) mMemoryCacheManager.get(CacheKey.USER_LICENSE_PRESENTATIONS_WITHOUT_REDUNDANT);
        }
    }

    /*
     * Get item information from cursor
     */
    public static IItem getItemFromCursor(Cursor cursor, int indexStart,
            Context context) {
        // Only the columns read below are copied; other columns of the row are not read.
        IMutableItem newItem = new Item();

        newItem.setId(cursor.getInt(DB_ITEM_ID));
        newItem.setType(cursor.getString(DB_ITEM_TYPE));
        newItem.setCategory(cursor.getString(DB_ITEM_CATEGORY));
        newItem.setTitle(cursor.getString(DB_ITEM_TITLE));
        newItem.setSynopsis(cursor.getString(DB_ITEM_SYNOPSIS));
        newItem.setMobileSynopsis(cursor
                .getString(DB_ITEM_MOBILE_SYNOPSIS));
        newItem.setCertificate(cursor.getString(DB_ITEM_CERTIFICATE));
        newItem.setUriTrailer(cursor.getString(DB_ITEM_TRAILER_URL));
        newItem.setPopularity(cursor.getInt(DB_ITEM_POPULARITY));
        newItem.setYear(cursor.getString(DB_ITEM_YEAR));
        newItem.setRunningTime(cursor.getString(DB_ITEM_RUNNING_TIME));
        newItem.setFileSize(cursor.getLong(DB_ITEM_FILE_SIZE));
        newItem.setChildItemIds(cursor.getString(DB_ITEM_ITEMS));

        // Commas get a following space for display, so "A,B" becomes "A, B"; null stays null.
        String castString = cursor.getString(DB_ITEM_CAST_INDEX);
        castString = castString == null ? null : castString.replace(",", ", ");
        newItem.setCast(castString);
        
        String directorString = cursor.getString(DB_ITEM_DIRECTOR_INDEX);
        directorString = directorString == null ? null : directorString.replace(",", ", ");
        newItem.setDirectors(directorString);
       
        // Image loading sits outside the try, so its exceptions propagate to the caller. License
        // and genre failures below are logged and return a partly filled item.
        addItemImagesUrl(newItem, context);

        try {
            addItemLicenses(newItem, context , true);
            addItemLicenses(newItem, context , false);
            addItemGenres(newItem, context);
        } catch (Exception e) {
            Log.w(TAG, e.getMessage(), e);
        }

        return newItem;

    }


    private static ILicense getLicenseFromCursor(Cursor cursor, Context context) {
        
        // Columns are read by the DB_LICENSE_* positions; persistent is always false for licenses
        // built here.
        IMutableLicense lic = new License();

        lic.setId(cursor.getInt(DB_LICENSE_ID));
        lic.setCurrency(cursor.getString(DB_LICENSE_CURRENCYSYMBOL));
        lic.setDescription(cursor.getString(DB_LICENSE_DESCRIPTION));
        lic.setName(cursor.getString(DB_LICENSE_NAME));
        lic.setPersistent(false);
        lic.setPlayTime(cursor.getString(DB_LICENSE_PLAYTIME));
        lic.setPrice(cursor.getDouble(DB_LICENSE_PRICE));
        
        // Only ParseException is caught; on that, the whole license is dropped, and
        // addItemLicenses then skips the row.
        try {
            Date sellBy = licenseDateFormat.parse(cursor.getString(DB_LICENSE_SELL_BY));
            lic.setSellBy(sellBy.getTime());
            Date sellFrom = licenseDateFormat.parse(cursor.getString(DB_LICENSE_SELL_FROM));
            lic.setSellFrom(sellFrom.getTime());
        }
        catch (ParseException e) {
            Log.e(context, "unable to Parse License Date from "+cursor.getString(DB_LICENSE_SELL_FROM)+" to "+cursor.getString(DB_LICENSE_SELL_BY));
            lic = null;
        }
        return lic;
    }

}
