/*
 * Converts a user's license into a rental status and, from that, into warning flags and localized
 * countdown text. It also formats item details (release, size, genre, people, episode count) as
 * display strings and finds an item's downloaded file to decide whether playback may start. It
 * reaches the backend through one lazily created gateway, which is shared by the calls that fetch
 * licenses or items and record the last-access time. The status lookup comes first: the rental
 * checks and text builders all call getRentalLicenseStatus, then getRentalLicenseTime for the
 * hours. Fragment argument bundles are read through the fixed keys "KEY_ITEM_ID",
 * "KEY_BUNDLE_ITEM" and "KEY_ULP_ITEM".
 */
package com.dalbevio.watch.utilities;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.util.Log;

import com.dalbevio.engine.datatypes.Item;
import com.dalbevio.engine.datatypes.ItemAccessed;
import com.dalbevio.engine.exceptions.EngineAlreadyInitialisedException;
import com.dalbevio.engine.exceptions.EngineException;
import com.dalbevio.engine.exceptions.FuseLengthException;
import com.dalbevio.engine.exceptions.VariableNotAssignedException;
import com.dalbevio.engine.interfaces.datatypes.IItem;
import com.dalbevio.engine.interfaces.datatypes.ILicense;
import com.dalbevio.engine.interfaces.datatypes.IPerson;
import com.dalbevio.engine.interfaces.datatypes.IUserLicense;
import com.dalbevio.engine.interfaces.datatypes.IUserLicensePresentation;
import com.dalbevio.engine.utils.Constants;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.engine.utils.MiscUtils;
import com.dalbevio.gateway.Gateway;
import com.dalbevio.gateway.UICallbackBuilder;
import com.dalbevio.gateway.configuration.AccountPreferenceUtils;
import com.dalbevio.gateway.configuration.Configuration;
import com.dalbevio.gateway.exceptions.GatewayException;
import com.dalbevio.gateway.exceptions.TaskBlockedException;
import com.dalbevio.gateway.interfaces.IGateway;
import com.dalbevio.watch.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public final class ItemUtil {

    private static final boolean DEBUG = false;
    public static final String TAG = "ItemUtils";
    public static final String PERSON_TYPE_ACTOR = "actor";
    public static final String PERSON_TYPE_DIRECTOR = "director";
    
    public static final String EXTRA_KEY_SERVICE_ACTION_ID = "DownloadManagerActionId";
    public static final int SERVICE_ACTION_START_DOWNLOAD = 2;
    
    public static final String EXTRA_KEY_QUEUE_ITEM_ID = "QueueItemId";
    public static final String EXTRA_KEY_ORIGINATOR_PACKAGE_NAME = "OriginatorPackageName";

    /**
     * Rental states derived from a license; only NONE means the license is not treated as a
     * rental.
     */
    public static enum RentalLicenseStatus {
        NONE,
        NOT_EXPIRED,
        NOT_EXPIRED_WATCHED,
        NOT_EXPIRED_NOT_WATCH,
        EXPIRED
    };
    
    /**
     * True for every status except NONE. A license code with no entry in the status map gives
     * null, which also returns false.
     */
    public static boolean isRentalLicenseInfo(Context context, IUserLicense licenseInfo) {
        boolean bIsRentalInfo = false;
        if (licenseInfo != null) {
            RentalLicenseStatus rentalInfo = getRentalLicenseStatus(context, licenseInfo);
            bIsRentalInfo = (rentalInfo == RentalLicenseStatus.NOT_EXPIRED ||
                    rentalInfo == RentalLicenseStatus.NOT_EXPIRED_NOT_WATCH ||
                    rentalInfo == RentalLicenseStatus.NOT_EXPIRED_WATCHED ||
                    rentalInfo == RentalLicenseStatus.EXPIRED);
        }
        return bIsRentalInfo;
    }
    
    /**
     * A warning applies only to unexpired rentals with fewer than 24 whole hours left. A -1 from
     * getRentalLicenseTime (no expiry interval) also passes the hour test.
     */
    public static boolean isWarningLicenseInfo(Context context, IUserLicense licenseInfo) {
        boolean bIsWarningInfo = false;
        if (licenseInfo != null) {
            RentalLicenseStatus rentalInfo = getRentalLicenseStatus(context, licenseInfo);
            if (rentalInfo == RentalLicenseStatus.NOT_EXPIRED || rentalInfo == RentalLicenseStatus.NOT_EXPIRED_NOT_WATCH || 
                    rentalInfo == RentalLicenseStatus.NOT_EXPIRED_WATCHED) {
                long tRemainingHours = getRentalLicenseTime(context, licenseInfo);
                // Whenever the first test holds, the hours are 0 to 23, so the division gives 0
                // and the second test is also true.
                if ((tRemainingHours < 24L) && ((int)tRemainingHours/24 <= 1)) { //remaining time less day
                    bIsWarningInfo = true;
                }
            }
        }
        return bIsWarningInfo;
    }
    
    /**
     * Returns null for NONE and EXPIRED, and also when the license code is unmapped, so callers
     * must handle a null result.
     */
    public static CharSequence getRentalString(Context context, IUserLicense licenseInfo) {
        RentalLicenseStatus inforType = getRentalLicenseStatus(context, licenseInfo);
        String retString = null;
        
        // A pending rental shows the time left to start watching, in hours under 24 and in whole
        // days from 24 up.
        if (inforType == RentalLicenseStatus.NOT_EXPIRED_NOT_WATCH) {
            long tTimeToStart = getRentalLicenseTime(context, licenseInfo);
            String strTimeToStart;
            if (tTimeToStart < 24L) {
                // Zero, one or negative hours are shown as "1" with the singular hour string.
                if (tTimeToStart <= 1L) {
                    strTimeToStart = String.valueOf(1);
                    retString = String.format(context.getResources().getString(R.string.hourtoStartWatching), strTimeToStart);
                } else {
                    strTimeToStart = String.valueOf(tTimeToStart);
                    retString = String.format(context.getResources().getString(R.string.hourstoStartWatching), strTimeToStart);
                }
            } else {
                // Whole days are truncated: 30 hours gives 1 and the singular day string, and 50
                // hours gives 2 and the plural "2".
                if ((int)(tTimeToStart/24L) <= 1) {
                    strTimeToStart = String.valueOf(1);
                    retString = String.format(context.getResources().getString(R.string.daytoStartWatching), strTimeToStart);
                } else {
                    strTimeToStart = String.valueOf((int)(tTimeToStart/24L));
                    retString = String.format(context.getResources().getString(R.string.daystoStartWatching), strTimeToStart);
                }
            }
        } else if (inforType == RentalLicenseStatus.NOT_EXPIRED_WATCHED){
            long tTimeToStart = getRentalLicenseTime(context, licenseInfo);
            String strTimeToStart;
            if (tTimeToStart <= 1L) {
                strTimeToStart = String.valueOf(1);
                retString = String.format(context.getResources().getString(R.string.hourtoWatchwithin), strTimeToStart);
            } else {
                strTimeToStart = String.valueOf(tTimeToStart);
                retString = String.format(context.getResources().getString(R.string.hourstoWatchwithin), strTimeToStart);
            }
        }
        
        return retString;
    }
    
    /**
     * Maps each handled license code to a status; codes not put here make getStatus return null.
     */
    private static HashMap<IUserLicense.LicenseCode, RentalLicenseStatus> mLicenseCodeToRentalStatusMap = new HashMap<IUserLicense.LicenseCode, ItemUtil.RentalLicenseStatus>();
    
    static {
        mLicenseCodeToRentalStatusMap.put(IUserLicense.LicenseCode.pending, RentalLicenseStatus.NOT_EXPIRED_NOT_WATCH);

        mLicenseCodeToRentalStatusMap.put(IUserLicense.LicenseCode.valid, RentalLicenseStatus.NOT_EXPIRED_WATCHED);
        
        mLicenseCodeToRentalStatusMap.put(IUserLicense.LicenseCode.overactivated, RentalLicenseStatus.NOT_EXPIRED_WATCHED);
        
        mLicenseCodeToRentalStatusMap.put(IUserLicense.LicenseCode.invalid, RentalLicenseStatus.NONE);
        
        mLicenseCodeToRentalStatusMap.put(IUserLicense.LicenseCode.expired, RentalLicenseStatus.EXPIRED);

        mLicenseCodeToRentalStatusMap.put(IUserLicense.LicenseCode.window_expired, RentalLicenseStatus.EXPIRED);

    }
    
    /**
     * Plain map lookup, so an unlisted or null code returns null, not NONE.
     */
    public static RentalLicenseStatus getStatus(IUserLicense.LicenseCode licensecode) {
        return mLicenseCodeToRentalStatusMap.get(licensecode);
    }
    
    /**
     * The checks run in order, and the first match wins.
     */
    public static RentalLicenseStatus getRentalLicenseStatus(Context context, IUserLicense iul) {
        if (iul != null) {
            // An item with a non-empty preload file counts as non-rental, whatever its license
            // state.
            if (iul.getItem() == null) {
                return RentalLicenseStatus.NONE;
            }
            if (iul.getItem().getPreloadFile() != null && !iul.getItem().getPreloadFile().isEmpty()) {
                return RentalLicenseStatus.NONE;
            }
            // Validity is checked before the rent type, so an invalid license of any type reports
            // EXPIRED.
            if (iul != null && !iul.isValid(context)) {
                return RentalLicenseStatus.EXPIRED;
            }
            // Only rent licenses with a non-null state reach the map; valid licenses of other
            // types fall through to NONE.
            if (iul.getType() == ILicense.type.rent) {
                IUserLicense.LicenseCode licensecode = iul.getState();
                if (licensecode != null) {
                    return getStatus(licensecode);
                }
            }  
        }
        return RentalLicenseStatus.NONE;
    }
    
    /**Remaining hours*/
    public static long getRentalLicenseTime(Context context, IUserLicense iul) {
        if (iul != null && iul.getType() == ILicense.type.rent) {
            Long tMilesec = iul.getIntervalToUserLicenseExpiryTime(context);//milliseconds
            if (tMilesec != null) {
                // One hour is 3,600,000 ms, so 5,400,000 ms left gives 1 hour and 3,599,999 ms
                // gives 0.
                long remainingtime = tMilesec / (60*60*1000L);
                return remainingtime;
            }
        }
        return -1;
    }
    
    /**
     * True for invalid licenses of any type and for rent codes expired or window_expired.
     */
    public static boolean isExpired(Context context, IUserLicense iul) {
        RentalLicenseStatus status = getRentalLicenseStatus(context, iul);
        return status == RentalLicenseStatus.EXPIRED;
    }
    
    /**
     * Shared gateway, created on first use by getGatewayProxy and reused by every backend call
     * here.
     */
    private static IGateway mGateway = null;
    
    /**
     * If getInstance throws either caught exception, mGateway stays null and the next call tries
     * again. The callers below dereference the result directly.
     */
    public static IGateway getGatewayProxy(Context context) {
        if (mGateway == null) {
            try {
                mGateway = Gateway.getInstance(context);
            } catch (EngineAlreadyInitialisedException e) {
                e.printStackTrace();
            } catch (VariableNotAssignedException e) {
                e.printStackTrace();
            }
        }
        return mGateway;
    }
    
    /**
     * Fetches the current account's licenses asynchronously; the result goes to the callback. If
     * an engine or gateway exception is thrown, this method only prints the stack trace.
     */
    public static void getUserLicenses(Context context, UICallbackBuilder.UICallback callback) {
        try {
            getGatewayProxy(context).getUserDataGateway().getUserLicenses(AccountPreferenceUtils.getUserId(context), 
                    null, callback, context);
        } catch (EngineException e) {
            e.printStackTrace();
        } catch (GatewayException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Asks the content gateway for one item by id; the result arrives through the callback, not as
     * a return value.
     */
    public static void getSFItem(Context context, int itemId, UICallbackBuilder.UICallback callback) {
        try {
            getGatewayProxy(context).getContentGateway().getItemForId(itemId, callback, context);
        } catch (TaskBlockedException e) {
            e.printStackTrace();
        } catch (FuseLengthException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Same pattern as getSFItem, but requests the parent of the given item.
     */
    public static void getSFParentItem(Context context, int itemId, UICallbackBuilder.UICallback callback) {
        try {
            getGatewayProxy(context).getContentGateway().getParentItemForItemId(itemId, callback, context);
        } catch (TaskBlockedException e) {
            e.printStackTrace();
        } catch (FuseLengthException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns -1 when the bundle is null or lacks "KEY_ITEM_ID".
     */
    public static int getItemId(Context context, Bundle fragmentArgs) {
        int itemId = -1;
        if (fragmentArgs != null) {
            if (fragmentArgs.containsKey("KEY_ITEM_ID")) {
                itemId = fragmentArgs.getInt("KEY_ITEM_ID");
            }
            Log.w(TAG, "TESTLOG-getItemId(),itemId:" + itemId);
        }
        
        return itemId;
    }
    
    /**
     * A serialized Item under "KEY_BUNDLE_ITEM" takes priority; otherwise the item comes from the
     * license presentation, and is cast to Item.
     */
    public static Item getItem(Context context, Bundle fragmentArgs) {
        Item item = null;
        if (fragmentArgs != null) {
            if (fragmentArgs.containsKey("KEY_BUNDLE_ITEM")) {
                item = (Item) fragmentArgs.getSerializable("KEY_BUNDLE_ITEM");
            } else {
                IUserLicensePresentation iUlp = getULPresentation(context, fragmentArgs);
                if (iUlp != null) {
                    item = (Item)iUlp.getItem();
                }
            }
        }
        
        return item;
    }
    
    /**
     * Returns null when the bundle or the "KEY_ULP_ITEM" entry is missing.
     */
    public static IUserLicensePresentation getULPresentation(Context context, Bundle fragmentArgs) {
        IUserLicensePresentation iUlp = null;
        if (fragmentArgs != null) {
            if (fragmentArgs.containsKey("KEY_ULP_ITEM")) {
                iUlp = (IUserLicensePresentation) fragmentArgs.getSerializable("KEY_ULP_ITEM");
            }
        }
        return iUlp;
    }
    
    /**
     * Always returns null for every id.
     */
    public static Item getItem(Context context, int itemId) {
        return null;
    }
    
    /**
     * Always returns null for every id.
     */
    public static Item getParentItem(Context context, int itemId) {
        return null;
    }
    
    /**
     * Puts the released year before the rating, as "released, rated". Only the year is trimmed
     * before its emptiness check. Either part alone is returned by itself, and with neither the
     * result is "".
     */
    public static String getRelease(Context context, IItem item) {
        String strData = "";
        if (item != null) {
            SpannableString str1 = null, str2 = null;
            if (item.getYear() != null && item.getYear().trim().length() > 0) {
                str2 = CommonUtils.getStyledText(context.getString(R.string.detail_tv_released), item.getYear());
            }
            if (item.getCertificate() != null && item.getCertificate().length() > 0) {
                str1 = CommonUtils.getStyledText(context.getString(R.string.detail_tv_rated), item.getCertificate());
            }
            // Formatting with %s flattens the styled text to plain strings, so the styling from
            // getStyledText does not reach the result.
            if (str1 != null && str2 != null) {
                strData = String.format("%s, %s", str2, str1);
            } else {
                if (str1 != null) {
                    strData = str1.toString();
                } else if(str2 != null) {
                    strData = str2.toString();
                }
            }
        }
        
        return strData;
    }
    
    /**
     * Builds "running time, size", leaving out the running time part when it is empty. A null item
     * gives "".
     */
    public static String getSize(IItem item) {
        String strData = "";
        if (item != null) {
            StringBuilder strBuilder = new StringBuilder();
            if (item.getRunningTime() != null && item.getRunningTime().length() > 0) {
                strBuilder.append(item.getRunningTime());
                strBuilder.append(", ");
            }
            // The file size is treated as bytes: divided by 1024² for MB and then by 1024 for GB
            // when over 1024 MB. For example, 1,610,612,736 bytes gives 1536 MB, shown as "1.50
            // GB".
            float file_size = item.getFileSize();
            String strUnit = "MB";
            if (file_size > 0) {
                file_size = file_size / (1024f * 1024f);
                if (file_size > 1024) {
                    file_size = file_size / 1024f;
                    strUnit = "GB";
                }
            } else {
                // Zero or negative sizes print as "0.00 MB".
                file_size = 0f;
            }
            // String.format uses the default locale here, so the decimal separator can differ by
            // device.
            strBuilder.append(String.format("%4.2f %s", file_size, strUnit));
            strData = strBuilder.toString();
        }
        return strData;
    }
    
    /**
     * The episode count is the number of child item ids, 0 when the array is null or empty.
     */
    public static String getEpisodeSizeText(Context context, Item item) {
        String res = "";
        if (item != null) {
            int[] iEpisodeList = item.getChildItemsIds();
            int iEpisodes = 0;
            if (iEpisodeList != null && iEpisodeList.length > 0) {
                iEpisodes = iEpisodeList.length;
            } 
            SpannableString strEpisodes = CommonUtils.getStyledText(context.getString(R.string.detail_tv_episodes), iEpisodes);
            if (strEpisodes != null) {
                res = strEpisodes.toString();
            }
        }
        return res;        
    }
    
    /**
     * The raw genres string only decides whether anything is shown; the output is the label
     * followed by the genre list joined with ", ".
     */
    public static String getGenre(Context context, Item item) {
        String strData = "";
        if (item != null) {
            StringBuilder strBuilder = new StringBuilder();
            if (item.getGenres() != null && item.getGenres().length() > 0) {
                strBuilder.append(context.getString(R.string.detail_tv_genre));
                strBuilder.append(": ");
                List<String> genre_list = item.getGenresList();
                for (int i = 0; i < genre_list.size(); i++) {
                    strBuilder.append(genre_list.get(i));
                    if (i < genre_list.size() - 1) {
                        strBuilder.append(", ");
                    }
                }
                strData = strBuilder.toString();
            }
        }
        
        return strData;
    }
    
    /**
     * Falls back to the no_data string when the item is null or has no people of the given type,
     * such as PERSON_TYPE_ACTOR.
     */
    public static String getPersonByType(Context context, Item item, String strType) {
        String strData = context.getString(R.string.no_data);
        if (item != null) {
            StringBuilder strBuilder = new StringBuilder();
            List<IPerson> person_list = item.getPersonsByType(strType);
            if (person_list != null && person_list.size() > 0) {
                for (int i = 0; i < person_list.size(); i++) {
                    strBuilder.append(person_list.get(i).getName());
                    if (i < person_list.size() - 1) {
                        strBuilder.append(", ");
                    }
                }
                strData = strBuilder.toString();
            }
        }
        return strData;
    }
    
    /**
     * Needs a non-null context and non-negative ids; otherwise it logs the values and returns null
     * without calling MiscUtils.
     */
    public static File getFile(Context context, int iItemId, int iULId) {
        File f = null;
        if (context != null && iItemId >= 0 && iULId >= 0) {
            f = MiscUtils.getFile(
                    context, iItemId, iULId, Configuration.getConfiguration(context));
        }
        else {
            Log.e(TAG, "getFile() invalid parameters, context:" + context 
                    + ", iItemId: " + iItemId + ", iULId: " + iULId);
        }
        return f;
    }
    
    /* Check whether the file downloaded has reached minimum size for the 
     * Playback to start
     */
    public static final boolean isMinFileSizeForPlaybackReached(
            Context context,
            int iItemId,
            int iULId) {
        // Resolves the item's file first and then applies the same test as the File overload.
        File f = getFile(context, iItemId, iULId);
        return isMinFileSizeForPlaybackReached(context, f);
    }
    
    /* Check whether the file downloaded has reached minimum size for the 
     * Playback to start
     */
    public static final boolean isMinFileSizeForPlaybackReached(
            Context context,
            File f) {
        /* If either the minimum size is reached or
         * the file is fully downloaded then it's
         * enough to start the playback
         */
        return (
                (f != null && 
                f.length() > CommonUtils.getMinFileSizeForPlayback(context))
                ||
                (f != null &&
                com.dalbevio.sdjcore.MiscUtils.isFileFullyDownloaded(f)) 
               );
    }
    
    /**
     * Returns 0 for invalid arguments. File.length also gives 0 for a file that does not exist
     * yet.
     */
    public static long getFileSize(
            Context context,
            int iItemId,
            int iULId) {
        long lSize = 0;
        File f = getFile(context, iItemId, iULId);
        if (f != null) {
            lSize = f.length();
        }
        return lSize;
    }
    
    /**
     * Records the current time as the item's last access for the given user. Arguments are checked
     * first: negative ids, a null user id or a null context only log an error.
     */
    public static void setLastAccessedTime(int itemID, int userLicenseID, String userID, Context context) {
        if (itemID >= 0 && userLicenseID >= 0 && userID != null && context != null) {
            // Every stage of the callback is empty, including a successful SET_ITEMS_ACCESSED_INFO
            // result, so the outcome is never reported to the caller.
            UICallbackBuilder.UICallback setAccessedItemUICallack = new UICallbackBuilder()
                    .withOnPreExecuteCallbackEvent(new UICallbackBuilder.OnPreExecuteCallbackEvent() {
                        
                        @Override
                        public void dispatch(Constants.ServiceCallType serviceCallType) {
                        }
                    })
                    .withOnProgressCallbackEvent(new UICallbackBuilder.OnProgressCallbackEvent() {
                        
                        @Override
                        public void dispatch(ITaskResultSummary taskResultSummary) {
                        }
                    })
                    .withOnPostExecuteCallbackEvent(new UICallbackBuilder.OnPostExecuteCallbackEvent() {
                        
                        @Override
                        public void dispatch(ITaskResultSummary taskResultSummary) {
                            if (taskResultSummary != null &&
                                    taskResultSummary.getTaskResult() == Constants.TaskResult.NO_ERROR) {
                                if (taskResultSummary.getServiceCallType() == Constants.ServiceCallType.SET_ITEMS_ACCESSED_INFO) {
                                }
                            }
                        }
                    }).build();
            ItemAccessed itemaccess = new ItemAccessed();
            itemaccess.setItemId(itemID);
            itemaccess.setUserLicenseId(userLicenseID);
            // The timestamp is epoch milliseconds, passed as a decimal string.
            itemaccess.setLastAccessedTime(String.valueOf(System.currentTimeMillis()));
            try {
                // The call is asynchronous; gateway and engine exceptions are only printed, so a
                // failed update goes unnoticed here.
                getGatewayProxy(context).getUserDataGateway().setItemLastAccessedInfo(itemaccess,
                        userID,
                        null, 
                        setAccessedItemUICallack,
                        context);
            } catch (GatewayException e) {
                e.printStackTrace();
            } catch (EngineException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "Can't set accessed time");
        }
    }
    
}
