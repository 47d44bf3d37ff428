/*
 * Formatting and lookup helpers for item screens, plus thin wrappers that forward content and
 * user-data requests to a lazily created gateway. The request wrappers all start from
 * getGatewayProxy, pass the caller's UICallback and Context straight through, and only print any
 * checked exception, so the method itself reports nothing back on failure. The remaining helpers
 * read item data out of argument Bundles and turn release, size, genre, price and play-time data
 * into display text. They also classify items by their type and category strings and search nested
 * license presentation trees by compound id.
 */
package com.dalbevio.watch.utilities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;

import com.dalbevio.database.interfaces.IDataPager;
import com.dalbevio.engine.datatypes.Item;
import com.dalbevio.engine.exceptions.EngineAlreadyInitialisedException;
import com.dalbevio.engine.exceptions.EngineException;
import com.dalbevio.engine.exceptions.FuseLengthException;
import com.dalbevio.engine.exceptions.VariableNotAssignedException;
import com.dalbevio.engine.interfaces.datatypes.IItem;
import com.dalbevio.engine.interfaces.datatypes.IItemXID;
import com.dalbevio.engine.interfaces.datatypes.IMutableUserLicensePresentation;
import com.dalbevio.engine.interfaces.datatypes.IUserLicensePresentation;
import com.dalbevio.engine.utils.Constants;
import com.dalbevio.engine.utils.MiscUtils;
import com.dalbevio.gateway.Gateway;
import com.dalbevio.gateway.UICallbackBuilder.UICallback;
import com.dalbevio.gateway.configuration.AccountPreferenceUtils;
import com.dalbevio.gateway.exceptions.GatewayException;
import com.dalbevio.gateway.exceptions.TaskBlockedException;
import com.dalbevio.gateway.interfaces.IGateway;
import com.dalbevio.sdjcore.Config;
import com.dalbevio.sdjcore.Log;
import com.dalbevio.sdjcore.interfaces.IConfig;
import com.dalbevio.watch.R;
import com.dalbevio.watch.enums.ItemType;
import com.dalbevio.watch.view.MainActivity;
import com.dalbevio.watch.view.MiniDetailFgm;

import java.util.List;

public final class ItemUtils {

	public static final String LOG_TAG = ItemUtils.class.getSimpleName();
	private static final String TAG = ItemUtils.class.getSimpleName();

	public static final String EXTRA_KEY_QUEUE_ITEM_ID = "QueueItemId";
	public static final String EXTRA_KEY_SERVICE_ACTION_ID = "DownloadManagerActionId";
	public static final String EXTRA_KEY_ORIGINATOR_PACKAGE_NAME = "OriginatorPackageName";
	public static final int SERVICE_ACTION_START_DOWNLOAD = 2;

	private static IGateway mGateway;
	/**
	 * Caches the gateway in a static field shared by every wrapper below. If Gateway.getInstance
	 * throws, the field stays null, null is returned, and the next call tries again.
	 */
	public static IGateway getGatewayProxy(Context c)
	{
		if (mGateway == null)
		{
			try {
				mGateway = Gateway.getInstance(c);
			} catch (EngineAlreadyInitialisedException e) {
				e.printStackTrace();
			} catch (VariableNotAssignedException e) {
				e.printStackTrace();
			}
		}
		return mGateway;
	}

	
	/**
	 * MAIN PAGE
	 */
	
	public static void getUserLicenses (Context c, UICallback callback) {
		try {
			// The user id comes from the stored account preferences, so an account must be set up
			// before this call can be used.
			getGatewayProxy(c).getUserDataGateway().getUserLicenses(AccountPreferenceUtils.getUserId(c), null, callback, c );
		} catch (EngineException e) {
			e.printStackTrace();
		} catch (GatewayException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * ITEM LIST
	 */
	
	public static void getUserLicensePresentations( Context c, boolean cachedThumbsOnly, UICallback callback) {
		try {
			getGatewayProxy(c).getUserDataGateway().getUserLicensePresentations(AccountPreferenceUtils.getUserId(c), cachedThumbsOnly, null, callback, c );
		} catch (EngineException e) {
			e.printStackTrace();
		} catch (GatewayException e) {
			e.printStackTrace();
		}
	}

	public static void getSFItem(Context c, int itemId, UICallback callback)
	{
		try {
			getGatewayProxy(c).getContentGateway().getItemForId(itemId, callback, c);
		} catch (TaskBlockedException e) {
			e.printStackTrace();
		} catch (FuseLengthException e) {
			e.printStackTrace();
		}
	}

	public static void getSFParentItem(Context c, int parentId, UICallback callback)
	{
		try {
			getGatewayProxy(c).getContentGateway().getParentItemForItemId(parentId, callback, c);
		} catch (TaskBlockedException e) {
			e.printStackTrace();
		} catch (FuseLengthException e) {
			e.printStackTrace();
		}
	}

	public static void getCursorItemsForId(
			Context c, int itemId, String locale, IDataPager pager, UICallback callback) 
	{
		try {
			getGatewayProxy(c).getContentGateway().getCursorItemsForId(itemId, locale, pager, callback, c);
		} catch (TaskBlockedException e) {
			e.printStackTrace();
		} catch (FuseLengthException e) {
			e.printStackTrace();
		}
	}

	public static void getFile(Context c, String userId, int itemId,
			int userLicenseId, Integer fileId, UICallback callback) 
	{
			try {
				getGatewayProxy(c).getUserDataGateway().getFile(userId, itemId, 
						userLicenseId, fileId, callback, c);
			} catch (GatewayException e) {
				e.printStackTrace();
			} catch (EngineException e) {
				e.printStackTrace();
			}
	}
	
	/**
	 * EXTRA
	 */
	
	public static int getItemId(Context c, Bundle args) {
	    // Returns -1 when there are no arguments or the item id key is absent, so callers can tell
	    // a missing id from a real one.
	    return (args == null || !args.containsKey("KEY_ITEM_ID")) 
	            ? -1 
	            : args.getInt("KEY_ITEM_ID");
	}
	
	public static Item getItem(Context c, Bundle args) {
	    if (args == null) 
	        return null;

	    // A serialized Item under KEY_BUNDLE_ITEM takes priority; otherwise the item is taken from
	    // the license presentation stored under KEY_ULP_ITEM, and null comes back if neither is
	    // present.
	    if (args.containsKey("KEY_BUNDLE_ITEM"))
	    	return (Item) args.getSerializable("KEY_BUNDLE_ITEM");
	    
	    IUserLicensePresentation item = getULPresentation(c, args);
	    return item != null ? (Item) item.getItem() : null;
	}
	
	public static IUserLicensePresentation getULPresentation(Context c, Bundle args) {
	    return (args == null || !args.containsKey("KEY_ULP_ITEM")) 
	            ? null 
	            : (IUserLicensePresentation) args.getSerializable("KEY_ULP_ITEM");
	}
	
	/**
	 * Returns "" for a null item and also when neither a year nor a certificate is present.
	 */
	public static String getRelease(Context c, Item item) {
		if (item == null)
			return "";
		
		SpannableString ss_year = null;
		// The year is trimmed before its emptiness check, so a whitespace-only year is skipped;
		// the certificate is not trimmed.
		if (item.getYear() != null
				&& item.getYear().trim().length() > 0)
			ss_year = CommonUtils.getStyledText(c.getString(R.string.detail_tv_released), item.getYear());

		SpannableString ss_cert = null;
		if (item.getCertificate() != null
				&& item.getCertificate().length() > 0)
			ss_cert = CommonUtils.getStyledText(c.getString(R.string.detail_tv_rated), item.getCertificate());

		String res = "";
		// Formatting the SpannableStrings with %s or toString keeps only their text, so any
		// styling from getStyledText is not in the returned String.
		if (ss_year != null && ss_cert != null)
			res = String.format("%s, %s", ss_year, ss_cert);
		else if (ss_year != null)
			res = ss_year.toString();
		else if (ss_cert != null)
			res = ss_cert.toString();
		
		return res;
	}

	/**
	 * Converts bytes to MB, and to GB above 1024 MB. For example, a running time of "90 min" with
	 * 1,572,864 bytes gives "90 min, 1.50 MB", and 2,147,483,648 bytes gives "2.00 GB".
	 */
	public static String getSize(Item item) {
		if (item == null)
			return "";
		
		StringBuilder size_str = new StringBuilder();

		if (item.getRunningTime() != null && item.getRunningTime().length() > 0)
			size_str.append(item.getRunningTime()).append(", ");

		String unit = "MB";
		float file_size = item.getFileSize();
		if (file_size > 0) {
			file_size = file_size / (1024 * 1024);
			if (file_size > 1024) {
				file_size = file_size / 1024;
				unit = "GB";
			}
		}
		else
			file_size = 0;

		size_str.append(String.format("%4.2f %s", file_size, unit));

		return size_str.toString();
	}

	public static String getGenre(Context c, Item item) {
		if (item == null)
			return "";
		
		StringBuilder sb = new StringBuilder();
		// The non-empty check is made on the genres string, while the names that are joined come
		// from getGenresList.
		if (item.getGenres() != null
				&& item.getGenres().length() > 0) {
			sb.append(c.getString(R.string.detail_tv_genre)).append(": ");
			List<String> listArray = item.getGenresList();
			for (int i = 0; i < listArray.size(); i++) {
				sb.append(listArray.get(i));
				if (i < listArray.size() - 1)
					sb.append(", ");
			}
			return sb.toString();
		}
		
		return "";
	}
	
	/**
	 * Takes the labels as arguments instead of resources. Each present value becomes "label:
	 * value", and the two parts are joined with ", " only when CommonUtils.ISEMPTYSTR reports
	 * neither of them as empty.
	 */
	public static String getRelease(String rel, String cer, String year, String cert) {
		String ss_year = "";
		if (year != null
				&& year.trim().length() > 0)
			ss_year = String.format("%s: %s", rel, year);

		String ss_cert = "";
		if (cert != null
				&& cert.length() > 0)
			ss_cert = String.format("%s: %s", cer, cert);

		String res = "";
		if (CommonUtils.ISEMPTYSTR(ss_year) || CommonUtils.ISEMPTYSTR(ss_cert))
			res = String.format("%s%s", ss_year, ss_cert);
		else
			res = String.format("%s, %s", ss_year, ss_cert);
		
		return res;
	}
	
	/**
	 * Unlike the Item overload, a size of zero or less adds no size part at all. A positive size
	 * is always prefixed with ", ", so an empty duration with 1,048,576 bytes gives ", 1.00 MB".
	 */
	public static String getSize(String dur, long _size) {
		StringBuilder size_str = new StringBuilder();

		if (dur != null && dur.length() > 0)
			size_str.append(dur);

		long file_size = _size;

		if (file_size > 0) {
			String unit = "MB";
			float f_size = (float) file_size / (1024 * 1024);
			if (f_size > 1024) {
				f_size = f_size / 1024;
				unit = "GB";
			}				
			size_str.append(String.format(", %4.2f %s", f_size, unit));
		}

		return size_str.toString();
	}
	
	/**
	 * A null or empty genre list yields "" instead of a bare label. Otherwise the names are joined
	 * with ", " after "genre: ".
	 */
	public static String getGenre(String genre, List<String> _listArray) {
		if (_listArray != null && _listArray.size() > 0) {
			StringBuilder sb = new StringBuilder();

			sb.append(genre).append(": ");
			List<String> listArray = _listArray;
			for (int i = 0; i < listArray.size(); i++) {
				sb.append(listArray.get(i));
				if (i < listArray.size() - 1)
					sb.append(", ");
			}
				
			return sb.toString();
		}
		return "";
	}
	
	/**
	 * The currency string is used as the format pattern, with the price as its argument. If
	 * formatting throws, the price part stays empty and the licence name is still shown.
	 */
	public static String getPrice(IItem item) {
		String ownString = "";
		for (int i = 0; i < item.getOwnLicences().size(); i++) {
			String price = "";
			try {
				price = String.format(item.getOwnLicences().get(i).getCurrency(), item.getOwnLicences().get(i).getPrice());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Each loop pass replaces ownString instead of appending to it, so only the last own
			// licence ends up in the result; the rent loop below does the same.
			ownString = String.format("%s <b>%s<b>", item.getOwnLicences().get(i).getName(), price);
		}
		String rentString = "";
		for (int i = 0; i < item.getRentLicences().size(); i++) {
			String price = "";
			try {
				price = String.format(item.getRentLicences().get(i).getCurrency(), item.getRentLicences().get(i).getPrice());
			} catch (Exception e) {
				e.printStackTrace();
			}
			rentString = String.format("%s <b>%s<b>", item.getRentLicences().get(i).getName(), price);
		}
		
		String res = "";
		// Rent text comes before own text. Html.fromHtml then strips the markup, so the returned
		// string is plain text.
		if (CommonUtils.ISEMPTYSTR(ownString) || CommonUtils.ISEMPTYSTR(rentString))
			res = String.format("%s%s", rentString, ownString);
		else
			res = String.format("%s, %s", rentString, ownString);
		
		return Html.fromHtml(res).toString();		
	}
	
	/**
	 * Formats milliseconds as mm:ss, or hh:mm:ss from one hour up. For example, 45,000 gives
	 * "00:45", 3,725,000 gives "01:02:05", and a positive value under 1000 gives "00:00".
	 */
	public static String getStartTime(int timeInMs)
	{
		if (timeInMs <= 0)
		{
			return "00:00";
		}
		StringBuilder text = new StringBuilder(8);
		int secs = timeInMs / 1000;
		if (secs < 60)
		{
			text.append("00:");
			if (secs < 10)
			{
				text.append("0");
			}
			text.append(secs);
		}
		else
		{
			int seconds = secs % 60;
			int minutes = secs / 60;
			
			// has it got hours?
			int hours = minutes / 60;
			if (hours > 0)
			{
				// Minutes are reduced modulo 60 only once hours are split off, so under an hour
				// the minute count is shown in full.
				minutes = minutes % 60;
				String strHours = hours < 10 ? "0" : "";
				strHours += hours + ":";
				text.append(strHours);
			}
			String strMins = (minutes < 10 ? "0" : "");
			strMins += (minutes + ":");
			strMins += (seconds < 10 ? "0" : "");
			strMins += seconds;
			text.append(strMins);
		}
		return text.toString();
	}

    public static String getValidString(String s) {
        return !isValidString(s) ? "" : s;
    }

    public static boolean isValidString(String s) {
        return !(s == null || s.isEmpty());
    }


	
    /**
     * Both strings are compared case-insensitively, and only four type/category pairs are
     * recognised. Any other pair, or a null item, gives ItemType.UnKnown.
     */
    public static ItemType getItemType(IItem item)
    {
		ItemType type = ItemType.UnKnown;

		if (item != null)
		{
			if("video".equalsIgnoreCase(item.getType()) && "tv".equalsIgnoreCase(item.getCategory()))
			{
				type = ItemType.Episode;
			}else if("tv_season".equalsIgnoreCase(item.getType()) && "tv".equalsIgnoreCase(item.getCategory()))
			{
				type = ItemType.Season;
			}else if("tv_show".equalsIgnoreCase(item.getType()) && "tv".equalsIgnoreCase(item.getCategory()))
			{
				type = ItemType.Series;
			}else if("video".equalsIgnoreCase(item.getType()) && "film".equalsIgnoreCase(item.getCategory()))
			{
				type = ItemType.Movie;
			}
		}
		
		return type;
    }
	
	/**
	 * Returns the value of the item's external id that matches the configured
	 * external source and the item's type, or null if there is none.
	 */
	public static String getXidByItem(Context context, IItem item)
	{
		IConfig config = Config.getConfig(context);
		String xidItem = null;
		
		String externalName = config.getString("KEY_EXTERNAL_SOURCE");
		if (externalName == null)
		{
			Log.w(LOG_TAG, "No ExternalService Name in engine config");
		}else{
			if(item.getExternalIds()!=null){
				ItemType itemType = getItemType(item);
				List<IItemXID> list = item.getExternalIds();
				String xidSourceType="";
				// Movies and episodes both use the ITEM source type. An unknown type leaves the
				// expected name as "", so only an external id whose name is exactly "" could
				// match.
				switch (itemType)
            	{
            	case Movie:
            	case Episode: xidSourceType = IItem.XIDSourceTYPE.ITEM.toString(); break;
            	case Season: xidSourceType = IItem.XIDSourceTYPE.SEASON.toString(); break;
            	case Series: xidSourceType = IItem.XIDSourceTYPE.SERIES.toString(); break;
            	default:
            	}
				
				for(IItemXID xid : list){
					// The source id is compared case-insensitively and the name exactly. The first
					// matching entry in list order wins.
					if(externalName.equalsIgnoreCase(xid.getSourceID())&&xidSourceType.contentEquals(xid.getName())){
						xidItem = xid.getValue();
						break;
					}
				}
			}else{
				Log.d(LOG_TAG, "item do not have xid list");
			}
		}
		return xidItem;
	}
	
    public static void showDetail(Activity context, int itemId)
    {
		// Only a MainActivity can open the detail fragment; with any other activity nothing
		// happens.
		if (context instanceof MainActivity)
		{
			MainActivity activity = (MainActivity) context;
			Bundle args = new Bundle();
			args.putInt("KEY_ITEM_ID", itemId);
			activity.startFragment(MiniDetailFgm.class.getName(), args, 1);
		}
    }
    
    public static String getOwnerItemThumbnailPath(Context context, IItem item)
    {
    	String path = null;
    	// Preload items never get a thumbnail path, so null comes back for them as well as for a
    	// null item.
    	if (item != null && !PreloadUtils.isPreloadItem(item))
    	{
    		if (context == null)
    		{
    			android.util.Log.e(TAG, "getOwnerItemThumbnailPath, context == null");
    			path = getOwnerItemThumbnailPath(item);
    		}
    		else
    		{
    			// large screens get the large image, everything else the medium one
    			path = (context.getResources().getConfiguration().screenLayout & 0xf) == 3
    					? item.getImageUriByGeometry(Constants.ImageGeometry.LARGE.getGeometry())
    					: item.getImageUriByGeometry(Constants.ImageGeometry.MEDIUM.getGeometry());
    		}
    	}
    	return path;
    }
    
    /**
     * Depth-first search in list order. Each entry is checked before its children, so the first
     * match found is returned, and null comes back if nothing matches.
     */
    public static IUserLicensePresentation findItem(long compoundId, List<IUserLicensePresentation> list)
	{
		for (IUserLicensePresentation item : list)
		{
			// The compound id is built by MiscUtils from the item id together with the user
			// license id, so the same item under another license does not match.
			if (MiscUtils.getCompoundID(item.getItemId(), item.getUserLicenseId()) == compoundId)
			{
				return item;
			}
			
			if (item.getChildren() != null && item.getChildren().size() > 0)
			{
				IUserLicensePresentation children = findItem(compoundId, item.getChildren());
				if (children != null)
				{
					return children;
				}
			}
		}
		return null;
	}

    public static boolean clearItemDownloadInfo(long compoundId, List<IUserLicensePresentation> list)
	{
		boolean found = false;
		// The cast is unchecked, so the matching presentation must also implement
		// IMutableUserLicensePresentation.
		IMutableUserLicensePresentation uli = (IMutableUserLicensePresentation) findItem(compoundId, list);
		if (uli != null)
		{
			// Both the download info and the current file size are reset. The return value only
			// says whether a matching entry was found.
			uli.setDownloadInfo(null);
			uli.setCurrentFileSize(0L);
			found = true;
		}
		return found;
	}

    /**
     * Without a Context the screen size is unknown, so this overload always asks for the medium
     * geometry.
     */
    public static String getOwnerItemThumbnailPath(IItem item)
    {
    	return (item != null && !PreloadUtils.isPreloadItem(item))
    			? item.getImageUriByGeometry(Constants.ImageGeometry.MEDIUM.getGeometry())
    			: null;
    }
    
}
