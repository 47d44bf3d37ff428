/*
 * Serves catalog and content data by querying the SQLite catalog provider and the cache content
 * provider through content URIs. It turns cursor rows into catalog groups, items, licenses, images
 * and content partners, or hands the raw and merged cursors back to the caller, who then owns
 * them. Account, parental-control and content-partner fetches go to the content plugin obtained
 * from the engine. Parental-control results are written into preferences and can trigger a
 * user-license cache refresh and a download-cancel service request. Most query methods start their
 * result summary at GENERAL_ERROR and switch it to a success code only once data is read. The
 * index constants must match the column order of the query each cursor comes from.
 */
package com.dalbevio.gateway.provider;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.dalbevio.database.CacheContentProvider;
import com.dalbevio.database.SDDatabaseManager;
import com.dalbevio.database.SqliteCatalogProvider;
import com.dalbevio.database.interfaces.IDataPager;
import com.dalbevio.database.tablebuilders.ContentPartnerDataTableBuilder;
import com.dalbevio.database.tablebuilders.ContentPartnerEnableDataTableBuilder;
import com.dalbevio.database.tablebuilders.UserLicenseItemsDataTableBuilder;
import com.dalbevio.dlmgr.DownloadManager;
import com.dalbevio.engine.TaskResultSummary;
import com.dalbevio.engine.datatypes.Attribute;
import com.dalbevio.engine.datatypes.CatalogGroup;
import com.dalbevio.engine.datatypes.Image;
import com.dalbevio.engine.datatypes.Item;
import com.dalbevio.engine.datatypes.ItemFile;
import com.dalbevio.engine.datatypes.ItemXID;
import com.dalbevio.engine.datatypes.License;
import com.dalbevio.engine.datatypes.LicenseAttribute;
import com.dalbevio.engine.datatypes.Person;
import com.dalbevio.engine.datatypes.contentpartner.ContentPartner;
import com.dalbevio.engine.datatypes.contentpartner.ContentPartnerEnable;
import com.dalbevio.engine.enums.PluginType;
import com.dalbevio.engine.enums.PluginType.General;
import com.dalbevio.engine.exceptions.CredentialConfirmationException;
import com.dalbevio.engine.exceptions.EngineException;
import com.dalbevio.engine.exceptions.EngineNotInitializedException;
import com.dalbevio.engine.exceptions.InvalidTokenException;
import com.dalbevio.engine.exceptions.LoginRequiredException;
import com.dalbevio.engine.exceptions.NetworkNotConnectedException;
import com.dalbevio.engine.exceptions.TokenNotPresentException;
import com.dalbevio.engine.exceptions.UnSupportedDataType;
import com.dalbevio.engine.exceptions.VariableNotAssignedException;
import com.dalbevio.engine.interfaces.datatypes.IApplicationRemoteSettingsStoreFront;
import com.dalbevio.engine.interfaces.datatypes.ICatalogGroup;
import com.dalbevio.engine.interfaces.datatypes.IImage;
import com.dalbevio.engine.interfaces.datatypes.IItem;
import com.dalbevio.engine.interfaces.datatypes.ILicense;
import com.dalbevio.engine.interfaces.datatypes.IMutableAttribute;
import com.dalbevio.engine.interfaces.datatypes.IMutableItem;
import com.dalbevio.engine.interfaces.datatypes.IMutableItemFile;
import com.dalbevio.engine.interfaces.datatypes.IMutableLicenceAttribute;
import com.dalbevio.engine.interfaces.datatypes.IMutableLicense;
import com.dalbevio.engine.interfaces.datatypes.IMutablePerson;
import com.dalbevio.engine.interfaces.datatypes.IParentalControlLevel;
import com.dalbevio.engine.interfaces.datatypes.IPerson;
import com.dalbevio.engine.interfaces.datatypes.ITerritory;
import com.dalbevio.engine.interfaces.datatypes.IUserLicensePresentation;
import com.dalbevio.engine.interfaces.datatypes.contentpartner.IContentPartner;
import com.dalbevio.engine.interfaces.datatypes.contentpartner.IContentPartnerEnable;
import com.dalbevio.engine.interfaces.datatypes.contentpartner.IResponse;
import com.dalbevio.engine.interfaces.datatypes.gracenote.IMutableAvWork;
import com.dalbevio.engine.interfaces.plugin.IContentPlugin;
import com.dalbevio.engine.interfaces.providers.IContentStoreProvider;
import com.dalbevio.engine.interfaces.providers.IGraceNoteProvider;
import com.dalbevio.engine.interfaces.providers.IUserDataProvider;
import com.dalbevio.engine.utils.Constants;
import com.dalbevio.engine.utils.Constants.TaskResult;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.engine.utils.PrebuildSearchKeyWords;
import com.dalbevio.engine.utils.SearchCursor;
import com.dalbevio.gateway.configuration.PreferenceUtils;
import com.dalbevio.gateway.enums.ProviderType;
import com.dalbevio.gateway.exceptions.GatewayException;
import com.dalbevio.gateway.exceptions.ProviderNotFoundException;
import com.dalbevio.gateway.exceptions.WrongOverridePluginTypeException;
import com.dalbevio.gateway.task.TaskThread;
import com.dalbevio.gateway.task.TaskThread.TaskCallback;
import com.dalbevio.gateway.task.plugins.GetParentalControlsLevelTask;
import com.dalbevio.sdjcore.Log;
import com.dalbevio.sdjcore.MiscUtils;
import com.dalbevio.sdjcore.ResponseValidatorException;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.xml.sax.SAXException;

/**
 * Provider implementing the methods that are explicitly related to content
 */

public class ContentStoreProvider extends BaseProvider implements  IContentStoreProvider{
	/**
	 * Column positions in catalog group cursors. They follow the select order built in
	 * getCursorForCatalogGroupsIds (viewtype, groupID, name, type, groups, items, url), so
	 * reordering that query means moving these with it.
	 */
	public static final int DB_GROUP_VIEWTYPE_INDEX = 0;
	public static final int DB_GROUP_ID_INDEX = 1;
	public static final int DB_GROUP_NAME_INDEX = 2;
	public static final int DB_GROUP_TYPE_INDEX=3;
	public static final int DB_GROUP_GROUPS_INDEX=4;
	public static final int DB_GROUP_ITEMS_INDEX=5;
    public static final int DB_GROUP_IMAGEURL_INDEX=6;
    
    /**
     * These alias the positions of the url column (6) and the name column (2) in the same group
     * cursor.
     */
    public static final int DB_GROUP_IMAGE =6;
    public static final int DB_GROUP_TITLE =2;
    /**
     * database mapping on cursor for tblItems
     */
	public static final int DB_ITEM_VIEWTYPE_INDEX = 0;
	/**
	 * Column positions read by getItemFromCursor from catalog item rows. Positions 0 to 16 follow
	 * the same order as the ItemColumns list below.
	 */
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
	public static final int DB_ITEM_CAST_INDEX=15;
	public static final int DB_ITEM_DIRECTOR_INDEX=16;
	
	/**
	 * Position 19 comes after the two license columns at 17 and 18.
	 */
	public static final int DB_ITEM_IMAGEURL=19;
	
	public static final int DB_ITEM_BUY_LICENSES_INDEX=17;
	public static final int DB_ITEM_RENT_LICENSES_INDEX=18;
	
	/**
	 * Position 21 may be SQL NULL; getItemFromCursor checks isNull before reading it.
	 */
	public static final int DB_ITEM_DESCRIPTION=20;
	public static final int DB_ITEM_PROVIDER=21;
	
    /**
     * database mapping on cursor for tblUserLicenseItems
     */
	public static final int DB_ITEM_UL_WORKID = 21;
	public static final int DB_ITEM_UL_SERIESID= 22;
	public static final int DB_ITEM_UL_DESCRIPTION=20;
	
	/**
	 * Positions in the xid cursor read by addItemXID: name at 0, value at 1, service at 2. ItemXID
	 * takes them in a different order (service, name, value).
	 */
	private static final int DB_XID_NAME =0;
	private static final int DB_XID_SERIVICE =2;
	private static final int DB_XID_VALUE =1;
	
    /**
     * database mapping on cursor for tblLicenses
     */
	public static final int DB_LICENSE_ID= 0;
	public static final int DB_LICENSE_CURRENCYSYMBOL=1;
	public static final int DB_LICENSE_NAME= 2;
	public static final int DB_LICENSE_DESCRIPTION= 3;
	public static final int DB_LICENSE_PLAYTIME= 4;
	public static final int DB_LICENSE_WINDOW= 5;
	public static final int DB_LICENSE_PRICE= 6;
	public static final int DB_LICENSE_ITEMID=  7;
	public static final int DB_LICENSE_SELL_BY=8;
	public static final int DB_LICENSE_SELL_FROM=9;
	
	
	private static final int DB_ITEM_ITEM_ID=1;
	/**
	 * Name and value positions shared by license attribute rows and file attribute rows in
	 * addFileItemFilesToLicense.
	 */
	private static final int DB_ITEM_LICENSE_ATTRIBUTE_NAME=0;
	private static final int DB_ITEM_LICENSE_ATTRIBUTE_VALUE=1;
	
	/**
	 * Positions in the persons cursor read by getPersonFromCursor.
	 */
	private static final int DB_ITEM_PERSON_ID=0;
	private static final int DB_ITEM_PERSON_NAME=1;
	private static final int DB_ITEM_PERSON_TYPE=2;
	
	private static final int DB_ITEM_ID_XID_ITEM_ID=0;
	private static final int DB_ITEM_ID_XID_SERVICE=1;
	private static final int DB_ITEM_ID_XID_NAME=2;
	private static final int DB_ITEM_ID_XID_VALUE=3;
	
	
	
	private static final int DB_SETTING_VALUE=0;
	/**
	 * Only the genre name at position 2 is read, by getGenreFromCursor.
	 */
	private static final int DB_ITEM_GENRE_NAME=2;
	private static final int DB_ITEM_GENRE_ID=0;

	/**
	 * Positions in the license file cursor. Only the file id, size and MD5 are read; the device id
	 * comes from the DEVICE_ID setting instead.
	 */
	private static final int DB_LICENSE_FILE_DEVICEID = 0;
	private static final int DB_LICENSE_FILE_FILEID = 1;
	private static final int DB_LICENSE_FILE_FILESIZE = 2;
	private static final int DB_LICENSE_FILE_MD5 = 3;
	private static final int DB_LICENSE_FILE_ITEM_ID = 4;
	private static final int DB_LICENSE_FILE_LICENCE_ID = 5;
	
	
	/**
	 * Positions 1 and 2 match the "select itemID,geometry,url" column order used in
	 * addGroupImagesUrl and the item images query.
	 */
	private static final int DB_IMAGE_ITEM_ID = 0;
	private static final int DB_IMAGE_GEOMETRY = 1;
	private static final int DB_IMAGE_URL = 2;
	
	/**
	 * First column of the user-license item list row; searchItemsFromCatalog passes its text as a
	 * selection argument to the catalog search.
	 */
	private static final int DB_UL_ITEMS = 0;
	

	/**
	 * List of columns in the item table for content query
	 */
	private final String[] ItemColumns = new String[] { "viewtype", "tblItems.itemID",
																			"tblItems.type",
																			"tblItems.category",
																			"tblItems.title",
																			"tblItems.synopsis",
																			"tblItems.mobileSynopsis",
																			"tblItems.certificate",
																			"tblItems.videoLanguage",
																			"tblItems.trailerUrl",
																			"tblItems.popularity",
																			"tblItems.year",
																			"tblItems.runningTime",
																			"tblItems.filesize",
																			"items",
																			"cast",
																			"directors",
																			"url"
																			};
	
	/**
	 * Parses license sale dates in the device's default time zone into epoch milliseconds. Text
	 * that does not match the pattern raises ParseException, which getLicenseFromCursor turns into
	 * a dropped license.
	 */
	SimpleDateFormat licenseDateFormat=new SimpleDateFormat("yyyy-MM-dd"); 


	/**
	 * List of columns in the group table for content query
	 */
	private final String[] CatalogColumns = new String[] {
			"tg.groupID",
			"tg.name",
			"tg.type",
			"groups", "items",
			"url" };

	/**
	 * Set only after a parental-control check sees the certificate group id change. When the
	 * storefront interval is 0, isResultAvailableNow returns this flag, so checks repeat until
	 * such a change is seen and then stop for the life of this provider instance.
	 */
	private boolean wasSessionBasedCheckPerformed = false;

	/**
	 * constructor
	 */
	ContentStoreProvider()
	{
		// pass provider type and plugin type to the base provider
		super(ProviderType.CONTENT, PluginType.General.CONTENT);
	}
	


	/**
	 * Pure delegation to the content plugin. The taskCallBack argument is not forwarded; the
	 * plugin receives null, and its exceptions propagate unchanged.
	 */
	@Override
	public ITaskResultSummary createContentAccount(String userId, String territory, final TaskCallback taskCallBack) throws EngineNotInitializedException, VariableNotAssignedException, WrongOverridePluginTypeException, NetworkNotConnectedException, HttpResponseException, CredentialConfirmationException, LoginRequiredException, ClientProtocolException, IOException, SAXException, ResponseValidatorException, TokenNotPresentException, InvalidTokenException
	{
		return ((IContentPlugin)this.getEngine().getPlugin(General.CONTENT)).createContentAccount(userId, territory, null);
	}
	
	/**
	 * Same delegation pattern as createContentAccount; the callback is replaced by null.
	 */
	@Override
	public ITaskResultSummary editContentAccount(String userId, String firstName, String lastName, Boolean isSendPromo , String territory, final TaskCallback taskCallBack) throws EngineNotInitializedException, VariableNotAssignedException, WrongOverridePluginTypeException, NetworkNotConnectedException, HttpResponseException, CredentialConfirmationException, LoginRequiredException, ClientProtocolException, IOException, SAXException, ResponseValidatorException, TokenNotPresentException, InvalidTokenException
	{
		return ((IContentPlugin)this.getEngine().getPlugin(General.CONTENT)).editContentAccount(userId, firstName, lastName, isSendPromo, territory, null);
	}
	
	/**
	 * Same delegation pattern; the plugin's summary is returned as is.
	 */
	@Override
	public ITaskResultSummary  getContentAccountDetails(String userId, String territory, final TaskCallback taskCallBack) throws EngineNotInitializedException, VariableNotAssignedException, WrongOverridePluginTypeException, NetworkNotConnectedException, HttpResponseException, CredentialConfirmationException, LoginRequiredException, ClientProtocolException, IOException, SAXException, ResponseValidatorException, TokenNotPresentException, InvalidTokenException
	{
		return ((IContentPlugin)this.getEngine().getPlugin(General.CONTENT)).getContentAccountDetails(userId, territory, null);
	}

	/**
	 * Builds a group-type URI, queries the catalog, and converts every row into a CatalogGroup.
	 * The order of each group is its row position, starting at 0. An empty or null cursor leaves
	 * GENERAL_ERROR and no content.
	 */
	@Override
	public ITaskResultSummary getCatalogGroupsOfType(String groupType, ICatalogGroup parentCatalogGroup, IDataPager dataPager, String imageGeometry, Context context, TaskCallback taskCallBack)
	{
		Cursor c = null;
		Uri groupTypeUri;
		ITaskResultSummary returnResult = new TaskResultSummary();
		returnResult.setTaskResult(Constants.TaskResult.GENERAL_ERROR);

		try
		{
			// With a parent, the URI becomes CONTENT_GROUP/<parentId>/<groupType>, for example
			// .../42/<groupType> for parent 42. Without one, it becomes CONTENT_GROUP/<groupType>.
			if (parentCatalogGroup != null)
			{
				groupTypeUri = ContentUris.withAppendedId(SqliteCatalogProvider.CONTENT_GROUP, parentCatalogGroup.getId());
				groupTypeUri = Uri.withAppendedPath(groupTypeUri, groupType);
			}
			else
				groupTypeUri = Uri.withAppendedPath(SqliteCatalogProvider.CONTENT_GROUP, groupType);

			String sortOrder = null;
			// The pager's toString form is passed as the sortOrder argument, so whatever text it
			// yields goes into the provider query.
			if (dataPager != null)
				sortOrder = dataPager.toString();

			String whereString = null;
			// Restricts image rows to one geometry; a null geometry applies no selection.
			if (imageGeometry != null)
				whereString = " geometry = '" + imageGeometry + "'";
		
			c = SqliteCatalogProvider.getInstance(context).query(groupTypeUri, null, whereString, null, sortOrder);

			if (c != null && c.moveToFirst())
			{
				List<ICatalogGroup> catalogGroups = new ArrayList<ICatalogGroup>();
				int orderId = 0;
	
				do {
					catalogGroups.add(getCatalogGroupFromCursor(c, orderId, context, taskCallBack));
					orderId++;
				}
				while (c.moveToNext());
	
				returnResult.setContent(catalogGroups);
				returnResult.setTaskResult(Constants.TaskResult.NO_ERROR);
			}
		}
		finally
		{
			// Closing here is safe because every group has already copied its values out of the
			// rows.
			if (c != null)
				c.close();
		}
		return returnResult;
	}

	/**
	 * Reads the current row only, then runs one more image query for this group. Building N groups
	 * therefore costs N extra queries. The groups and items columns hold comma-joined id strings,
	 * as produced by group_concat in getCursorForCatalogGroupsIds.
	 */
	private ICatalogGroup getCatalogGroupFromCursor(Cursor cursor, int order, Context context, TaskCallback taskCallBack)
	{
		ICatalogGroup catalogGroup = new CatalogGroup();
		catalogGroup.setId(cursor.getInt(DB_GROUP_ID_INDEX));
		catalogGroup.setName(cursor.getString(DB_GROUP_NAME_INDEX));
		catalogGroup.setType(cursor.getString(DB_GROUP_TYPE_INDEX));
		catalogGroup.setOrder(order);
		catalogGroup.setItems(cursor.getString(DB_GROUP_ITEMS_INDEX));		
		catalogGroup.setGroupsById(cursor.getString(DB_GROUP_GROUPS_INDEX));
		
		addGroupImagesUrl(catalogGroup, context);
		return catalogGroup;
	}

	/**
	 * Copies scalar columns from the current row, then enriches the item with six follow-up
	 * queries (images, own licenses, rent licenses, persons, genres, external ids). Each license
	 * adds further queries for its attributes and files.
	 */
	private IItem getItemFromCursor(Cursor cursor, int order, Context context)
	{
		IMutableItem item = new Item();
		item.setId(cursor.getInt(DB_ITEM_ID));
		item.setType(cursor.getString(DB_ITEM_TYPE));
		item.setCategory(cursor.getString(DB_ITEM_CATEGORY));
		item.setTitle(cursor.getString(DB_ITEM_TITLE));
		item.setSynopsis(cursor.getString(DB_ITEM_SYNOPSIS));
		item.setMobileSynopsis(cursor.getString(DB_ITEM_MOBILE_SYNOPSIS));
		item.setCertificate(cursor.getString(DB_ITEM_CERTIFICATE));
		item.setUriTrailer(cursor.getString(DB_ITEM_TRAILER_URL));
		item.setPopularity(cursor.getInt(DB_ITEM_POPULARITY));
		item.setYear(cursor.getString(DB_ITEM_YEAR));
		item.setRunningTime(cursor.getString(DB_ITEM_RUNNING_TIME));
		item.setFileSize(cursor.getLong(DB_ITEM_FILE_SIZE));
		

		
		item.setChildItemIds(cursor.getString(DB_ITEM_ITEMS));
		// A NULL provider column is kept as null rather than read through getString.
		item.setProvider(cursor.isNull(DB_ITEM_PROVIDER) ? null : cursor.getString(DB_ITEM_PROVIDER));
		
		// Cast and directors arrive comma-joined without spaces; "a,b" becomes "a, b" for display.
		// A NULL column stays null.
		String cast=cursor.getString(DB_ITEM_CAST_INDEX);
		item.setCast(cast==null ? null : cast.replace(",", ", "));
		String directors=cursor.getString(DB_ITEM_DIRECTOR_INDEX);
		item.setDirectors(directors == null ? null :directors.replace(",", ", ") );
		
		addItemImagesUrl(item,context);
		// The first call fills the own licenses (both playtime and window infinite). The second
		// fills the rent licenses (neither infinite).
		addItemLicenses(item,context,true);
		addItemLicenses(item,context,false);
		
		addItemPersons(item, context);
		addItemGenres(item, context);
		
		addItemXID(item, context);
		
		
		return item;
	}

	/**
	 * Builds a non-persistent license from the current row, attaches its attributes and device
	 * files, then parses the two sale dates. If either date fails to parse, the whole license
	 * becomes null, and addItemLicenses then skips it.
	 */
	private ILicense getLicenseFromCursor(Cursor  cursor, Context context,int itemId)
	{
		IMutableLicense license = new License();
		license.setId(cursor.getInt(DB_LICENSE_ID));
		license.setCurrency(cursor.getString(DB_LICENSE_CURRENCYSYMBOL));
		license.setDescription(cursor.getString(DB_LICENSE_DESCRIPTION));
		license.setName(cursor.getString(DB_LICENSE_NAME));
		license.setPersistent(false);
		license.setPlayTime(cursor.getString(DB_LICENSE_PLAYTIME));
		license.setPrice(cursor.getDouble(DB_LICENSE_PRICE));
		
		// Attributes and files are fetched before the dates are parsed, so a license later dropped
		// for a bad date has still cost those queries.
		addFileItemFilesToLicense(license, context, itemId);
		
		try {
		// Each date is parsed to midnight of that day in the default time zone and stored as
		// milliseconds.
		license.setSellBy(licenseDateFormat.parse(cursor.getString(DB_LICENSE_SELL_BY)).getTime());
		license.setSellFrom(licenseDateFormat.parse(cursor.getString(DB_LICENSE_SELL_FROM)).getTime());
		} catch (ParseException e) {
			Log.e(this, "unable to Parse License Date from " + cursor.getString(DB_LICENSE_SELL_FROM)
					+ " to " + cursor.getString( DB_LICENSE_SELL_BY));
					license = null;
		}
		return license;
	}
	/*
	 * Attaches the license attributes and the files for this device to the license
	 */
	private void addFileItemFilesToLicense(IMutableLicense license, Context context, int itemId){

		// The device id is read from the DEVICE_ID setting row, using its first column parsed as
		// an int. A non-numeric value throws NumberFormatException out of this method.
		Uri settingUri = Uri.withAppendedPath(SqliteCatalogProvider.CONTENT_SETTINGS, "DEVICE_ID");

		// -1 marks that no device id was found. In that case, neither license attributes nor files
		// are attached.
		Integer deviceId = -1;

// device id work start
		Cursor settingsCursor = SqliteCatalogProvider.getInstance(context).query(settingUri, null, null, null, null);
		if (settingsCursor != null) {

			try {
				boolean deviceIdFound = settingsCursor.moveToFirst();
				if (deviceIdFound)
				deviceId = Integer.parseInt(settingsCursor.getString(0));

			}
			finally {
				settingsCursor.close();
			}
			
		}
// device id work end

		if (deviceId != -1) {

// get item license attributes
			
			Uri ItemLicenseAttributesUri = Uri.withAppendedPath(
					ContentUris.withAppendedId(
						ContentUris.withAppendedId(SqliteCatalogProvider.CONTENT_ITEM, itemId), license.getId()),
					"attributes");
			
			// Queries CONTENT_ITEM/<itemId>/<licenseId>/attributes. Each row becomes a
			// LicenseAttribute tagged with this license's id.
			Cursor itemLicenseAttributesCursor = SqliteCatalogProvider.getInstance(context).query(ItemLicenseAttributesUri, null, null, null, null);

			if (itemLicenseAttributesCursor != null) {

				try {

					while (itemLicenseAttributesCursor.moveToNext()) {

						IMutableLicenceAttribute attribute = new LicenseAttribute();
						attribute.setLicenseId(license.getId());
						attribute.setTypeAsString(itemLicenseAttributesCursor.getString(DB_ITEM_LICENSE_ATTRIBUTE_NAME));
						attribute.setValueAsString(itemLicenseAttributesCursor.getString(DB_ITEM_LICENSE_ATTRIBUTE_VALUE));
						license.getAttributes().add(attribute);

					}

				} finally {

					itemLicenseAttributesCursor.close();

				}

			}

			// File rows are keyed by item, license and device. Item 12, license 3 and device 7
			// give CONTENT_ITEM/12/3/7.
			Uri licenseFiles = ContentUris.withAppendedId( ContentUris.withAppendedId(
					ContentUris.withAppendedId(SqliteCatalogProvider.CONTENT_ITEM, itemId), license.getId()),
					deviceId);
			Cursor licenseFilesCursor = SqliteCatalogProvider.getInstance(context).query(licenseFiles, null, null, null, null);

			if (licenseFilesCursor != null) {
				try {

					while (licenseFilesCursor.moveToNext()) {

						IMutableItemFile itemFile = new ItemFile();
						itemFile.setId(licenseFilesCursor.getInt(DB_LICENSE_FILE_FILEID));
						itemFile.setDeviceId(deviceId);
						itemFile.setFileSize(licenseFilesCursor.getLong(DB_LICENSE_FILE_FILESIZE));
						itemFile.setMD5(licenseFilesCursor.getString(DB_LICENSE_FILE_MD5));

						Uri ItemLicenseFileAttributesUri = Uri.withAppendedPath(
									ContentUris.withAppendedId(SqliteCatalogProvider.CONTENT_FILE, itemFile.getId()),
									"attributes");
						// One more query per file, on CONTENT_FILE/<fileId>/attributes, whose rows
						// are added to the file's attribute list.
						Cursor fileAttributesCursor = SqliteCatalogProvider.getInstance(context).query(ItemLicenseFileAttributesUri, null, null, null, null);
								
						if (fileAttributesCursor != null) {
							try {

								while (fileAttributesCursor.moveToNext()) {

									IMutableAttribute attribute = new Attribute();
									attribute.setTypeAsString(fileAttributesCursor.getString(DB_ITEM_LICENSE_ATTRIBUTE_NAME));
									attribute.setValueAsString(fileAttributesCursor.getString(DB_ITEM_LICENSE_ATTRIBUTE_VALUE));
									itemFile.getAttributes(context).add(attribute);
								}

							} finally {
								fileAttributesCursor.close();
							}
						}
						// The file is attached even when its attribute cursor was null.
						license.getFiles().add(itemFile);
					}
				} finally {
					licenseFilesCursor.close();
				}
			}

		}
	}
	
	/**
	 * Returns only the genre name; the genre id column is not read.
	 */
	private String getGenreFromCursor(Cursor  cursor, Context context)
	{
		return cursor.getString(DB_ITEM_GENRE_NAME);
	}
	private IPerson getPersonFromCursor(Cursor cursor, Context context)
	{
		IMutablePerson person = new Person();
		
		person.setId(cursor.getInt(DB_ITEM_PERSON_ID));
		person.setName(cursor.getString(DB_ITEM_PERSON_NAME));
		person.setType(cursor.getString(DB_ITEM_PERSON_TYPE));

		return person;
	}

	
	
	/**
	 * Appends one ItemXID per row of CONTENT_ITEM/<id>/xid. The list is not cleared first, so
	 * calling this twice on the same item duplicates entries.
	 */
	private void addItemXID(IMutableItem item, Context context){
		
		Uri uri = ContentUris.withAppendedId(SqliteCatalogProvider.CONTENT_ITEM, item.getId());
		uri = Uri.withAppendedPath(uri, "xid");

		Cursor cursor = SqliteCatalogProvider.getInstance(context).query(uri, null, null, null, null);
		
		if (cursor != null) {

			try {

				// The index is the row position within this item's xid cursor, starting at 0, not
				// a database key.
				int index = 0;

				while (cursor.moveToNext()) {
					item.getExternalIds().add(
							new ItemXID(index, cursor.getString(DB_XID_SERIVICE),cursor.getString(DB_XID_NAME), cursor.getString(DB_XID_VALUE)));
						
					index++;
				}

			} finally {

				cursor.close();

			}

		}
		
		
	}
	
	private void addItemGenres(IMutableItem item, Context context)
	{
		Uri uri = ContentUris.withAppendedId(SqliteCatalogProvider.CONTENT_ITEM, item.getId());
		// Clearing the genre list before filling it makes a repeated call replace the genres
		// rather than append to them.
		uri = Uri.withAppendedPath(uri, "genre");

		Cursor cursor = SqliteCatalogProvider.getInstance(context).query(uri, null, null, null, null);
		
		item.getGenresList().clear();
		
		if (cursor != null)
		{
			try{
				while(cursor.moveToNext()){
					item.getGenresList().add(getGenreFromCursor(cursor,context));
				}
			}
			finally{
				cursor.close();
			}
		}
	}
	
	private void addItemPersons(IMutableItem item,Context context)
	{
		// The persons list is likewise cleared first. Each row becomes a Person with id, name and
		// type.
		Uri uri = ContentUris.withAppendedId(SqliteCatalogProvider.CONTENT_ITEM, item.getId());
		uri = Uri.withAppendedPath(uri, "persons");

		Cursor cursor = SqliteCatalogProvider.getInstance(context).query(uri, null, null, null, null);
		
		item.getPersons().clear();
		if (cursor != null)
		{
			try{
				while(cursor.moveToNext()){
					IPerson newPerson = getPersonFromCursor(cursor,context);
					item.getPersons().add(newPerson);
				}
			}
			finally{
				cursor.close();
			}
			
		}
	}
	
	/**
	 * Fills the geometry-to-URL map from CONTENT_ITEM/<id>/images. When two rows share a geometry,
	 * the later row's URL replaces the earlier one.
	 */
	private void addItemImagesUrl(IMutableItem item,Context context)
	{
		Uri uri = ContentUris.withAppendedId(SqliteCatalogProvider.CONTENT_ITEM, item.getId());
		uri = Uri.withAppendedPath(uri, "images");
		
		Cursor cursor = SqliteCatalogProvider.getInstance(context).query(uri, null, null, null, null);
		
		if (cursor != null)
		{
			try{
				while(cursor.moveToNext())
					item.getImageUris().put(cursor.getString(DB_IMAGE_GEOMETRY), cursor.getString(DB_IMAGE_URL));
			}
			finally{
				cursor.close();
			}
		}

	}
	/**
	 * Splits licenses by comparing playtime and window to 'infinite', ignoring case. A license
	 * with one infinite value and one finite value matches neither filter, and neither does one
	 * with a NULL in either column, since lower(NULL) compares as unknown in SQL. Such licenses
	 * therefore land in neither list.
	 */
	private void addItemLicenses(IMutableItem item,Context context,Boolean toOwn){
		Uri uri = ContentUris.withAppendedId(SqliteCatalogProvider.CONTENT_ITEM, item.getId());
		uri = Uri.withAppendedPath(uri, "licenses");
		String whereString;
		if (toOwn){
			
			whereString=" lower(playtime) = 'infinite'" +
					" and lower(window) = 'infinite'";
		}
		else {
			whereString=" lower(playtime) <> 'infinite'" +
					" and lower(window) <> 'infinite'" +
							" ";
		}
		
		
		Cursor cursor = SqliteCatalogProvider.getInstance(context).query(uri, null, whereString, null, null);
		if (cursor != null)
		{
			try{
				while(cursor.moveToNext())
				{
					ILicense license;
					 license = getLicenseFromCursor(cursor,context,item.getId());
					
					// Licenses dropped because of an unparsable sale date are skipped. The else
					// belongs to the inner toOwn test.
					if (license!=null)
						if (toOwn)
							item.getOwnLicences().add(license);
						else
							item.getRentLicences().add(license);
				}
			}
			finally
			{
				cursor.close();
			}
		}
	}
	
	/**
	 * Queries tblImages directly through the shared SQLiteDatabase rather than the catalog
	 * provider. Rows sharing a geometry overwrite each other in the map, so the last row wins.
	 */
	private void addGroupImagesUrl(ICatalogGroup catalogGroup, Context context)
	{
		SDDatabaseManager dbHelper = SDDatabaseManager.getInstance(context);
		SQLiteDatabase db = dbHelper.getDb();
		String query  = "select itemID,geometry,url from tblImages where groupID = " +catalogGroup.getId();
		
		Log.v(ContentStoreProvider.class.getSimpleName(), "addImagesUrl Groups query = " + query);
		
		Cursor cursor = db.rawQuery(query, null);
		if (cursor != null)
		{
			try 
			{
				while(cursor.moveToNext())
					catalogGroup.getImageUrls().put(cursor.getString(DB_IMAGE_GEOMETRY), cursor.getString(DB_IMAGE_URL));
			}
			finally
			{
				cursor.close();
			}
		}
	}

	
	/**
	 * This method is generating the group query 
	 * @param cataglogGroups
	 * @return
	 */
	private Cursor getCursorForCatalogGroupsIds(int[] cataglogGroups, Context context, String imageGeometry, String[] excludes) {
		// Builds raw SQL returning the group column layout that the DB_GROUP_* constants index. It
		// adds comma-joined child group and item ids via group_concat, and one image URL taken
		// from a scalar subquery, which yields the first matching row when several match.
		SDDatabaseManager dbHelper = SDDatabaseManager.getInstance(context);
		SQLiteDatabase db = dbHelper.getDb();
		String query = "select 'GROUP' as viewtype,tg.groupID,tg.name,tg.type,";
		query += " (select group_concat(childGroupID) from tblGroupGroups tgg where tgg.groupID = tg.groupID order by [order]) as groups,";
		query += " (select group_concat(itemID) from tblGroupItems tgi where tgi.groupID = tg.groupID order by [order]) as items,";
        query +=" (select url from tblImages where tblimages.groupID = tg.groupID ";
		query += (imageGeometry == null ? "" : "and geometry = '" + imageGeometry + "'");
		query += ") as url,";
		// The inner join on childGroupID means only groups listed as a child in tblGroupGroups are
		// returned. A group with several parents appears once per parent, and rows are ordered by
		// the parent link's [order].
		query += " [tblGroupGroups].[order] from tblGroups tg join tblGroupGroups on tg.groupID = tblGroupGroups.childGroupID where tg.groupID in (" + MiscUtils.intArraytoCommaString(cataglogGroups) + ")";
		// Excluded group types are appended as a "type not in (...)" condition only when at least
		// one is given.
		if (excludes != null && excludes.length > 0) {
			query += "and type not in (";
			query += MiscUtils.stringArraytoCommaString(excludes);
			query += ")";			
		}
		query += "order by [tblGroupGroups].[order]";
		
		Log.v(ContentStoreProvider.class.getSimpleName(), "getCursorForCatalogGroupsIds() query = " + query);

		return db.rawQuery(query, null);
	}

	/**
	 * Wraps the single id in an array. Because of the child join, a group with no parent link
	 * yields no rows and the result stays GENERAL_ERROR.
	 */
	@Override
	public ITaskResultSummary getCatalogGroupsForId(int groupId, Context context, TaskCallback taskCallBack) {
		ITaskResultSummary returnResult = new TaskResultSummary();
		returnResult.setTaskResult(Constants.TaskResult.GENERAL_ERROR);

		Cursor c = getCursorForCatalogGroupsIds(new int[]{groupId}, context, null, null);

		if (c != null && c.moveToFirst()) {

			List<ICatalogGroup> catalogGroups = new ArrayList<ICatalogGroup>();
			int orderId = 0;
			do {
				catalogGroups.add(getCatalogGroupFromCursor(c, orderId, context, taskCallBack));
				orderId++;
			}
			while (c.moveToNext());

			returnResult.setContent(catalogGroups);
			returnResult.setTaskResult(Constants.TaskResult.NO_ERROR);
		}
		return returnResult;
	}

	/**
	 * Group orders are assigned in the [order] sequence of the rows, starting at 0.
	 */
	@Override
	public ITaskResultSummary getCatalogGroupsForIds(int[] cataglogGroups, Context context, TaskCallback taskCallBack) {
		ITaskResultSummary returnResult = new TaskResultSummary();
		returnResult.setTaskResult(Constants.TaskResult.GENERAL_ERROR);

		Cursor c = getCursorForCatalogGroupsIds(cataglogGroups, context, null, null);

		if (c != null && c.moveToFirst()) {
			try {
				List<ICatalogGroup> catalogGroups = new ArrayList<ICatalogGroup>();
				int orderId = 0;
				do {
					catalogGroups.add(getCatalogGroupFromCursor(c, orderId, context, taskCallBack));
					orderId++;
				}
				while (c.moveToNext());
	
				returnResult.setContent(catalogGroups);
				returnResult.setTaskResult(Constants.TaskResult.NO_ERROR);
			} finally {
				c.close();
			}

		}
		return returnResult;
	}
	
	/**
	 * On success, the cursor is returned already positioned on its first row, and the caller must
	 * close it.
	 */
	@Override
	public ITaskResultSummary getCursorCatalogGroupsForIds(int[] cataglogGroups, String imageGeometry, String[] excludes, Context context, TaskCallback taskCallBack) {
		ITaskResultSummary returnResult = new TaskResultSummary();
		returnResult.setTaskResult(Constants.TaskResult.GENERAL_ERROR);

		Cursor cursor = getCursorForCatalogGroupsIds(cataglogGroups, context, imageGeometry, excludes);

		if (cursor != null && cursor.moveToFirst()) {
			returnResult.setContent(cursor);
			returnResult.setTaskResult(Constants.TaskResult.NO_ERROR);
		}
		return returnResult;
	}

	/**
	 * Returns a list of up to two cursors: the group's own groups and items, then the items of its
	 * NEW_PROMOTION path. The result is NO_ERROR even when both queries return null and the list
	 * is empty. The caller closes every cursor in the list.
	 */
	@Override
	public ITaskResultSummary getCursorForGroupsAndItemsForId(int groupId, String imageGeometry, String[] excluds,
			IDataPager dataPager, Context context, TaskCallback taskCallBack) 
	{
		ITaskResultSummary returnResult = new TaskResultSummary();
		returnResult.setTaskResult(Constants.TaskResult.GENERAL_ERROR);
		List<Cursor> resultList = new ArrayList<Cursor>();
		// For group 42, this builds CONTENT_GROUP/42/NEW_PROMOTION/items.
		Uri promoTypeUri=Uri.withAppendedPath(Uri.withAppendedPath(ContentUris.withAppendedId(SqliteCatalogProvider.CONTENT_GROUP, groupId),"NEW_PROMOTION"),"items");
				

		Uri groupsAndItemUri = ContentUris.withAppendedId(SqliteCatalogProvider.CONTENT_GROUP, groupId);
		groupsAndItemUri = Uri.withAppendedPath(groupsAndItemUri, "groupsanditems");

		String sortOrder = null;
		if (dataPager != null)
			sortOrder = dataPager.toString();

		String whereString = null;
		if (imageGeometry != null)
			whereString = " geometry = '" + imageGeometry + "'";
		
		Cursor groupandItemCursor=SqliteCatalogProvider.getInstance(context).query(groupsAndItemUri, null, whereString, null, sortOrder);
		if (groupandItemCursor != null)
			resultList.add(groupandItemCursor);
		
		// The promotion query reuses the same geometry selection and sort order as the main query.
		Cursor promoCursor = SqliteCatalogProvider.getInstance(context).query(promoTypeUri, null, whereString, null, sortOrder);
		if (promoCursor != null)
			resultList.add(promoCursor);
		
		returnResult.setContent(resultList);
		returnResult.setTaskResult(Constants.TaskResult.NO_ERROR);
	
		return returnResult;
	}
	
	
	/**
	 * Returns the child-item cursor at CONTENT_ITEM/<itemId>/items for the caller to close. Any
	 * Throwable is swallowed and leaves GENERAL_ERROR.
	 */
	@Override
	public ITaskResultSummary getCursorItemsForId(int itemId, String imageGeometry, IDataPager dataPager, Context context, TaskCallback taskCallBack) {
		ITaskResultSummary returnResult = new TaskResultSummary();
		returnResult.setTaskResult(Constants.TaskResult.GENERAL_ERROR);
		try {
			Uri uri = ContentUris.withAppendedId(SqliteCatalogProvider.CONTENT_ITEM, itemId);
			uri = Uri.withAppendedPath(uri, "items");

			String sortOrder = null;
			if (dataPager != null)
				sortOrder = dataPager.toString();

			String whereString = null;
			if (imageGeometry != null)
				whereString = " geometry = '" + imageGeometry + "'";

			Cursor cursor = SqliteCatalogProvider.getInstance(context).query(uri, null, whereString, null, sortOrder);
			if (cursor != null) {
				returnResult.setContent(cursor);
				returnResult.setTaskResult(Constants.TaskResult.NO_ERROR);
			}
		}
		catch (Throwable e) { }
		return returnResult;
	}

	/**
	 * Returns the child-group cursor at CONTENT_GROUP/<groupId>/groups. Failures are swallowed, as
	 * in getCursorItemsForId.
	 */
	@Override
	public ITaskResultSummary getCursorGroupsForId(int groupId, String imageGeometry, IDataPager dataPager, Context context, TaskCallback taskCallBack)
	{
		ITaskResultSummary returnResult = new TaskResultSummary();
		returnResult.setTaskResult(Constants.TaskResult.GENERAL_ERROR);
		try {
			Uri groupsByIdUri = ContentUris.withAppendedId(SqliteCatalogProvider.CONTENT_GROUP, groupId);
			groupsByIdUri = Uri.withAppendedPath(groupsByIdUri, "groups");

			String sortOrder = null;
			if (dataPager != null)
				sortOrder = dataPager.toString();

			String whereString = null;
			if (imageGeometry != null)
				whereString = " geometry = '" + imageGeometry + "'";
			
			final Cursor groupsCursor = SqliteCatalogProvider.getInstance(context).query(groupsByIdUri, null, whereString, null, sortOrder);
			if (groupsCursor != null) {
				returnResult.setContent(groupsCursor);
				returnResult.setTaskResult(Constants.TaskResult.NO_ERROR);
			}
		}
		catch (Throwable e) { }
		return returnResult;
	}

	/**
	 * Unlike getCatalogGroupsOfType, this reports NO_ERROR as soon as the query returns, even if
	 * the cursor is null or empty.
	 */
	@Override
	public ITaskResultSummary getCursorGroupsOfType(String groupType, ICatalogGroup parentCatalogGroup, IDataPager dataPager, String imageGeometry, Context context, TaskCallback taskCallBack)
	{
		ITaskResultSummary returnResult = new TaskResultSummary();
		returnResult.setTaskResult(Constants.TaskResult.GENERAL_ERROR);

		try {
			Uri groupTypeUri;
			if (parentCatalogGroup != null)
			{
				groupTypeUri = ContentUris.withAppendedId(SqliteCatalogProvider.CONTENT_GROUP, parentCatalogGroup.getId());
				groupTypeUri = Uri.withAppendedPath(groupTypeUri, groupType);

			}
			else
				groupTypeUri = Uri.withAppendedPath(SqliteCatalogProvider.CONTENT_GROUP, groupType);
			String sortOrder = null;
			if (dataPager != null)
				sortOrder = dataPager.toString();

			String whereString = null;
			if (imageGeometry != null)
				whereString = " geometry = '" + imageGeometry + "'";

			Cursor c = SqliteCatalogProvider.getInstance(context).query(groupTypeUri, null, whereString, null, sortOrder);
			returnResult.setContent(c);
			returnResult.setTaskResult(Constants.TaskResult.NO_ERROR);
		}
		catch (Throwable e) { }
		return returnResult;
	}

	/**
	 * Returns the item cursor at CONTENT_GROUP/<groupId>/items. The caller closes it.
	 */
	@Override
	public ITaskResultSummary getCursorItemsForGroupId(int groupId, String imageGeometry, IDataPager dataPager, Context context, TaskCallback taskCallBack) {
		ITaskResultSummary returnResult = new TaskResultSummary();
		returnResult.setTaskResult(Constants.TaskResult.GENERAL_ERROR);
		try {
			Uri uri = ContentUris.withAppendedId(SqliteCatalogProvider.CONTENT_GROUP, groupId);
			uri = Uri.withAppendedPath(uri, "items");

			String sortOrder = null;
			if (dataPager != null)
				sortOrder = dataPager.toString();

			String whereString = null;
			if (imageGeometry != null)
				whereString = " geometry = '" + imageGeometry + "'";

			Cursor cursor = SqliteCatalogProvider.getInstance(context).query(uri, null, whereString, null, sortOrder);
			if (cursor != null) {
				returnResult.setContent(cursor);
				returnResult.setTaskResult(Constants.TaskResult.NO_ERROR);
			}
		}
		catch (Throwable e) {
		}
		return returnResult;
	}
	
	/**
	 * True only when Integer.parseInt accepts the text. "1977" gives true; "1e3", "12a", values
	 * above the int range such as "99999999999", and null (parseInt throws NumberFormatException)
	 * all give false.
	 */
	public boolean isInteger( String input )  
	{  
	   try  
	   {  
	      Integer.parseInt( input );  
	      return true;  
	   }  
	   catch( Exception e)  
	   {  
	      return false;  
	   }  
	}  
	
	/**
	 * Builds the LIKE conditions on the prebuilt searchKeyWords column. A word must start the
	 * keyword text or follow a comma, space or pipe, and it matches as a prefix. Integer words
	 * match anywhere, and words are joined with AND. For "star 1977", the clause is (col like
	 * "star%" or col like "%,star%" or col like "% star%" or col like "%|star%") AND (col like
	 * "%1977%").
	 */
	private String getSearchWhereClauseFor(String searchTerm) {

		// escape double quotes, the terms are placed inside double quoted literals
		searchTerm = searchTerm.replace("\"", "\"\"");
		// Consecutive spaces produce empty words, whose prefix condition becomes like "%" and so
		// matches every non-null value without narrowing the search. Trailing spaces are dropped
		// by split.
		String[] searchStrings = searchTerm.split(" ");
		String finalSearchQuery = new String();

		String searchFormat = " (%1$s like \"%2$s%%\" or %1$s like \"%%,%2$s%%\" or %1$s like \"%% %2$s%%\" or %1$s like \"%%|%2$s%%\") ";
		String keyWordColumnName = PrebuildSearchKeyWords.getTableName() + "." + "searchKeyWords";

		if (searchStrings.length > 1) {

			for (int i = 0; i < searchStrings.length; i++) {
				
				if (isInteger(searchStrings[i])){
					/** forming the year based search query **/
					finalSearchQuery += String.format(" (%1$s like \"%%%2$s%%\") ", keyWordColumnName, searchStrings[i]);	
				}
				else{
					finalSearchQuery += String.format(searchFormat, keyWordColumnName, searchStrings[i]);
				}
				
				if (i < searchStrings.length - 1)
					finalSearchQuery += " AND ";
			}

		} else {

			// A term without spaces always uses the prefix form, even when it is numeric.
			finalSearchQuery = String.format(searchFormat, keyWordColumnName, searchTerm);

		}
		return finalSearchQuery;

	}
	
	/**
	 * Searches the user-license cache in two steps. First it collects the matching item ids and
	 * their person details; then it queries those items and prepends a divider cursor. It returns
	 * either an empty list or exactly [divider, results].
	 */
	private List<SearchCursor> searchItemsFromCacheContentProvider ( String searchTerm,String imageGeometry, IDataPager dataPager,TaskCallback taskCallBack ,Context context){
		
		List<SearchCursor> resultCursors = new ArrayList<SearchCursor>();
		
		Uri dividerUri = Uri.withAppendedPath(
				UserLicenseItemsDataTableBuilder.CONTENT_URI, 
				"divider");
		
		String whereString;
		
		String sortOrder = null;
		if (dataPager != null)
			sortOrder = dataPager.toString();
		
		whereString=getSearchWhereClauseFor(searchTerm);
		
		Uri searchUri;
		
		StringBuilder searchItems=new StringBuilder();
		Map<Integer,SearchCursor.PersonCombine> map;
		map = new HashMap<Integer,SearchCursor.PersonCombine>();
		searchUri = Uri.withAppendedPath(UserLicenseItemsDataTableBuilder.CONTENTS_URI,"title_person_search");
		
		// Column 0 of each matching row is an item id, and columns 1 and 2 are the person details
		// stored in the map.
		Cursor searchCursor =CacheContentProvider.getInstance(context).query(searchUri, null, whereString, null, null);
		if (searchCursor != null)
		{
			try
			{
				if (searchCursor.moveToFirst()){
					// If the first row's id is null or empty, the whole cursor is treated as no
					// match and no id is collected.
					if (searchCursor!=null && searchCursor.getString(0) !=null && !searchCursor.getString(0).isEmpty())
					{
						searchCursor.moveToFirst();
						for (;!searchCursor.isAfterLast();)
						{
							searchItems.append(searchCursor.getString(0));
							// The comma is skipped after the last row, so ids 5, 8 and 13 become
							// "5,8,13".
							if (!searchCursor.isLast())
							 searchItems.append(",");
				

							// Keyed by item id, so a later row for the same id replaces the
							// earlier person details.
							map.put(searchCursor.getInt(0), new SearchCursor.PersonCombine(searchCursor.getString(1), searchCursor.getString(2)));	

							searchCursor.moveToNext();
						}
					}
				}
			}
			finally
			{
				searchCursor.close();
			}	
		}
		
		if (searchItems.length()>0)
		{
			searchUri = Uri.withAppendedPath(UserLicenseItemsDataTableBuilder.CONTENTS_URI, 
					"search");
	
			// The collected ids go straight into an in-list. The image geometry is the only
			// selection argument, and the map lets the SearchCursor attach person details per
			// item.
			SearchCursor ulCursor = new SearchCursor(CacheContentProvider.getInstance(context).query(searchUri, null,
					" tblUserLicenseItems.itemID in (" + searchItems.toString() + ")",
					new String[] { imageGeometry},  null),map);
			if (ulCursor != null)
			{	
				if (ulCursor.getCount() > 0)
				{
					
					
					// The divider is only added together with a non-empty result set, and its
					// query receives the text 'ULITEM' as TYPE as its argument.
					SearchCursor dividerCursor =new SearchCursor( CacheContentProvider.getInstance(context).query(dividerUri, null, null, 
							new String[]{"'ULITEM' as TYPE"}, null),null);
					if (dividerCursor != null)
					{
						resultCursors.add(dividerCursor);				
						resultCursors.add(ulCursor);
					}
				}
			}
			
		}
		return resultCursors;
		
	}
	
	/**
	 * Same two-step search as searchItemsFromCacheContentProvider, but against the catalog. The
	 * results query also gets the pager's sort order and the user-license item list. The divider
	 * argument is 'ITEM' as TYPE.
	 */
	private List<SearchCursor> searchItemsFromCatalog ( String searchTerm,String imageGeometry, IDataPager dataPager,TaskCallback taskCallBack ,Context context){
		
		List<SearchCursor> resultCursors = new ArrayList<SearchCursor>();
		
		String whereString;
		
		String sortOrder = null;
		if (dataPager != null)
			sortOrder = dataPager.toString();
		
		whereString=getSearchWhereClauseFor(searchTerm);
		
		Uri searchUri;
		
		StringBuilder searchItems=new StringBuilder();
		Map<Integer,SearchCursor.PersonCombine> map=new HashMap<Integer,SearchCursor.PersonCombine>();
		searchUri = Uri.withAppendedPath(SqliteCatalogProvider.CONTENT_ITEM,"title_person_search");
		
		Cursor searchCursor =SqliteCatalogProvider.getInstance(context).query(searchUri, null, whereString, null, null);
		if (searchCursor != null)
		{
			try
			{
				if (searchCursor.moveToFirst()){
					if (searchCursor!=null && searchCursor.getString(0) !=null && !searchCursor.getString(0).isEmpty())
					{
						searchCursor.moveToFirst();
						for (;!searchCursor.isAfterLast();)
						{
							searchItems.append(searchCursor.getString(0));
							if (!searchCursor.isLast())
							 searchItems.append(",");
				

							map.put(searchCursor.getInt(0), new SearchCursor.PersonCombine(searchCursor.getString(1), searchCursor.getString(2)));	

							searchCursor.moveToNext();
						}
					}
				}
			}
			finally
			{
				searchCursor.close();
			}	
		}
		
		if (searchItems.length()>0)
		{		 
			String filteItems= null;
			// Reads the first column of the first row, if any. The value stays null when the cache
			// returns no cursor or no rows.
			Cursor ulItems=CacheContentProvider.getInstance(context).query(UserLicenseItemsDataTableBuilder.CONTENT_ITEMS, null, null, null, null);
			if (ulItems != null)
			{
				try {
					if (ulItems.moveToFirst())
						filteItems = ulItems.getString(DB_UL_ITEMS);
				}
				finally {
					ulItems.close();
				}
			}

			searchUri = Uri.withAppendedPath(SqliteCatalogProvider.CONTENT_ITEM,
					"search");
	
			// Passes the geometry and the user-license item list as the two selection arguments of
			// the catalog search query.
			SearchCursor catalogCursor = new SearchCursor(SqliteCatalogProvider.getInstance(context).query(searchUri, null,
					" tblItems.itemID in (" + searchItems.toString() + ")",
					new String[] { imageGeometry, filteItems },  sortOrder),map);
			
			if (catalogCursor != null)
			{
				if (catalogCursor.getCount() > 0)
				{
					
					Uri dividerUri = Uri.withAppendedPath(
							UserLicenseItemsDataTableBuilder.CONTENT_URI, 
							"divider");
					SearchCursor dividerCursor =new SearchCursor( CacheContentProvider.getInstance(context).query(dividerUri, null, null, 
													new String[]{"'ITEM' as TYPE"}, null),null);
					if (dividerCursor != null)
					{
						resultCursors.add(dividerCursor);				
						resultCursors.add(catalogCursor);
					}
				}
			}
			
		}
		return resultCursors;
		
	}
	
	/**
	 * User-license matches come first in the merged cursor, followed by catalog matches, each
	 * behind its divider. Any Throwable leaves GENERAL_ERROR, and the caller must close the merged
	 * cursor.
	 */
	@Override
	public ITaskResultSummary getCursorItemsForSearch(final String searchTerm, final String imageGeometry, final IDataPager dataPager, TaskCallback taskCallBack ,final Context context) { 
		final ITaskResultSummary returnResult = new TaskResultSummary();
		returnResult.setTaskResult(Constants.TaskResult.GENERAL_ERROR);
		
		try {
			
			
			List<SearchCursor> resultCursors = new ArrayList<SearchCursor>();
			resultCursors.addAll(searchItemsFromCacheContentProvider(searchTerm,imageGeometry,dataPager,taskCallBack,context));
			resultCursors.addAll(searchItemsFromCatalog(searchTerm,imageGeometry,dataPager,taskCallBack,context));
			
			// If neither source found anything, the MergeCursor wraps one null cursor (it reads the
			// array's first element) and has no rows; the result is still NO_ERROR.
			SearchCursor [] cursorArray = new SearchCursor[Math.max(resultCursors.size(), 1)];
			MergeCursor mergeCursor = new MergeCursor(resultCursors.toArray(cursorArray));
			returnResult.setContent(mergeCursor);
			returnResult.setTaskResult(Constants.TaskResult.NO_ERROR);
		}
		catch (Throwable e) { }
		return returnResult;
	}
	
	/**
	 * Looks the item up in the catalog, falls back to the user-license cache, and then optionally
	 * swaps in the extended-metadata work. If the catalog query returns no cursor, the item stays
	 * null and the result keeps GENERAL_ERROR, but the extended lookup below still runs.
	 */
	@Override
	public ITaskResultSummary getItemforItemId(int itemId, String extendedMetaDataId, String languageISO, Context context, TaskCallback taskCallBack) throws HttpResponseException, ClientProtocolException, EngineNotInitializedException, ProviderNotFoundException, GatewayException, EngineException, IOException, SAXException {

		ITaskResultSummary returnResult = new TaskResultSummary();
		returnResult.setTaskResult(Constants.TaskResult.GENERAL_ERROR);

		// query by id
		Uri uri = ContentUris.withAppendedId(SqliteCatalogProvider.CONTENT_ITEM, itemId);
		Cursor cursor = SqliteCatalogProvider.getInstance(context).query(uri, null, null, null, null);

		IItem item = null;
		if (cursor != null) {
			try {

				if (cursor.moveToFirst()) {

					// Passing -1 as the order is harmless because getItemFromCursor does not use
					// it.
					item = getItemFromCursor(cursor, -1, context);

				} else {

					// not found. Try the user license items as fallback

					Uri ulItem = ContentUris.withAppendedId(UserLicenseItemsDataTableBuilder.CONTENT_URI, itemId);
					Cursor ulItemCursor = CacheContentProvider.getInstance(context).query(ulItem, null, null, null, null);

					if (ulItemCursor != null) {
						try {
							if (ulItemCursor.moveToFirst()) {

							// The cached row is parsed by UserDataprovider.getItemFromCursor,
							// because user-license rows use a different column layout.
							item = UserDataprovider.getItemFromCursor(ulItemCursor, 0, context);

							}
						} finally {
							ulItemCursor.close();
						}
					}


				}

				// NO_ERROR is reported even when the item was found in neither store, in which
				// case the content is null.
				returnResult.setContent(item);
				returnResult.setTaskResult(Constants.TaskResult.NO_ERROR);

				// The callback receives the catalog result before any extended-metadata lookup
				// replaces it.
				if (taskCallBack != null)
					taskCallBack.setProgress(returnResult);

			}
			finally {
				cursor.close();
			}
		}
		// A Gracenote id asks for the mixed item: the Gracenote AV work, backed by the catalog item.
		if (extendedMetaDataId != null) {
			// The GRACE_NOTE provider result replaces the catalog result only when it carries an
			// IMutableAvWork. That work is first linked to the item, which may be null; otherwise
			// the catalog result is kept.
			ITaskResultSummary avWorkResult = ((IGraceNoteProvider) ProviderManager.getInstance().getProvider(ProviderType.GRACE_NOTE))
					.getGraceNoteAVWorkItemById(extendedMetaDataId, languageISO, taskCallBack, context);
			if (avWorkResult.getContent() instanceof IMutableAvWork) {
				((IMutableAvWork) avWorkResult.getContent()).linkToItem(item);
				returnResult = avWorkResult;
			}
		}
		return returnResult;
	}
	
	/**
	 * Resolves an external id via CONTENT_XID/<service>/<name>/<value>/item and returns column 0
	 * of the first row as the content. With no match, or on a swallowed error, the task result is
	 * never set here.
	 */
	@Override
	public ITaskResultSummary getItemsIdForXID(String serviceName,
			String xidName, String xidValue,TaskCallback taskCallBack,Context context) {

		ITaskResultSummary returnResult = new TaskResultSummary();
		
		try {
		Uri uri=Uri.withAppendedPath(SqliteCatalogProvider.CONTENT_XID, serviceName);
		uri=Uri.withAppendedPath(uri, xidName);
		uri=Uri.withAppendedPath(uri, xidValue);
		
		uri=Uri.withAppendedPath(uri, "item");
		
		
		Cursor cursor = SqliteCatalogProvider.getInstance(context).query(uri, null, null, null, null);
		
		if (cursor != null) {

			try {
				

				if (cursor.moveToFirst()){
					returnResult.setTaskResult(Constants.TaskResult.NO_ERROR);
					returnResult.setContent(cursor.getInt(0));
				}

			} finally {

				cursor.close();

			}

		}
		
		}
		catch (Throwable e) { }

		
		return returnResult;
	}

	/**
	 * Reads column 1 of the parent row, the item id position in item rows. No task result is set,
	 * so callers must inspect the content, which stays unset when there is no parent.
	 */
	@Override
	public ITaskResultSummary getParentIdForItemId(int itemId, TaskCallback taskCallBack ,Context context)
	{
		ITaskResultSummary result = new TaskResultSummary();

		try {
			Uri uri = ContentUris.withAppendedId(SqliteCatalogProvider.CONTENT_ITEM, itemId);
			uri = Uri.withAppendedPath(uri, "parent");
			Cursor cursor = SqliteCatalogProvider.getInstance(context).query(uri, null, null, null, null);

			if(cursor != null)
			{
				try
				{
					if(cursor.moveToFirst())
					{
						result.setContent(cursor.getInt(1));
					}
				}
				finally
				{
					cursor.close();
				}
			}

		}
		catch (Throwable e)
		{
		}

		return result;
	}

	/**
	 * Parses the parent row into a full item, including all its follow-up queries. NO_ERROR is set
	 * only when a parent row exists.
	 */
	@Override
	public ITaskResultSummary getParentItemForItemId(int itemId, TaskCallback taskCallBack ,Context context)
	{
		ITaskResultSummary result = new TaskResultSummary();

		try {
			Uri uri = ContentUris.withAppendedId(SqliteCatalogProvider.CONTENT_ITEM, itemId);
			uri = Uri.withAppendedPath(uri, "parent");
			Cursor cursor = SqliteCatalogProvider.getInstance(context).query(uri, null, null, null, null);

			if(cursor != null)
			{
				try
				{
					if(cursor.moveToFirst())
					{
						final IItem parentItem = getItemFromCursor(cursor, -1, context);
						result.setContent(parentItem);
						result.setTaskResult(Constants.TaskResult.NO_ERROR);
					}
				}
				finally
				{
					cursor.close();
				}
			}

		}
		catch (Throwable e)
		{
		}

		return result;
	}
	@Override
	public ITaskResultSummary getParentalControlLevel(String userId, Context context, TaskThread.TaskCallback taskCallBack) throws HttpResponseException, ClientProtocolException, EngineNotInitializedException,
			VariableNotAssignedException, EngineException, IOException, SAXException, ResponseValidatorException {
		// Parental-control results default to NO_ERROR_NO_DIALOG rather than GENERAL_ERROR, so the
		// skipped or failed paths below all end without a dialog code.
		ITaskResultSummary returnResult = new TaskResultSummary();
		returnResult.setServiceCallType(Constants.ServiceCallType.GET_PARENTAL_CONTROL_LEVEL);
		returnResult.setTaskResult(Constants.TaskResult.NO_ERROR_NO_DIALOG);
		try{
			// get the PC info only if the cached result is no longer valid
			
			try{
				
				// A null storefront is only logged. The later message check still decides the
				// final result.
				if (PreferenceUtils.getApplicableStoreFront(context)==null){
					Log.e(this,"Applicable storefront is NULL.");
				}
				else if (!PreferenceUtils.getApplicableStoreFront(context).isParentalControlActive()) {
					Log.d(this, "Parent Control is not Active");
					returnResult.setTaskResult(TaskResult.NO_ERROR_NO_DIALOG);
				}
					else if ( isResultAvailableNow(context)) {
					Log.d(this, "ResultAvailableNow");
					returnResult.setTaskResult(TaskResult.NO_ERROR_NO_DIALOG);
				} else {				
					
					// Set the derived PC group id to the default value if no value has been previously found
					String previousCertificateGroupId = PreferenceUtils.getParentalControlsCertificateGroupId(context);
					String defaultGroupId = PreferenceUtils.getApplicableStoreFront(context).getParentalControlDefaultCertificateGroupId();
					Log.d(this, MiscUtils.debugFlagMsgFilter("Parent Control getParentalControlLevel(), userId = " + userId + ", previous PC Group Id = " + previousCertificateGroupId));
			
					if (TextUtils.isEmpty(previousCertificateGroupId) && !TextUtils.isEmpty(defaultGroupId)) {
						PreferenceUtils.setParentalControlsCertificateGroupId(context, defaultGroupId);
					}
					
					// From here on, the plugin's summary replaces the one built above, including
					// its service call type.
					returnResult = ((IContentPlugin)this.getEngine().getPlugin(General.CONTENT)).getParentalControlLevel(userId, context, null);
					
					// Only a successful IParentalControlLevel result updates the stored group id,
					// rating system id, user message and last-check time.
					if (returnResult != null && returnResult.getTaskResult() == Constants.TaskResult.NO_ERROR && returnResult.getContent() instanceof IParentalControlLevel){
						IParentalControlLevel pcl = (IParentalControlLevel)returnResult.getContent();
						PreferenceUtils.setParentalControlsCertificateGroupId(context, pcl.getCertificateGroupId());
						PreferenceUtils.setParentalControlsSystemId(context, pcl.getRatingSystemId());
						PreferenceUtils.setParentalControlsUserExplanation(context,  pcl.getUserMessage());
						PreferenceUtils.setParentalControlsLastTimeCheck(context);
						
										
						// && binds tighter than ||. A change is detected when there was no
						// previous id, or when the new id is non-null and differs. Previous "A"
						// and new "B" take this branch; previous "A" and new null take neither
						// branch and stay NO_ERROR.
						if (previousCertificateGroupId == null || pcl.getCertificateGroupId() != null && !previousCertificateGroupId.equals(pcl.getCertificateGroupId())) {
		
							((IUserDataProvider)ProviderManager.getInstance().getProvider(ProviderType.USER_LICENSE)).refreshUserLicensePresentationCache();
							// refresh the download list only when a user is signed in
							 if (!TextUtils.isEmpty(userId))
							 {
								 
								 ITaskResultSummary result = ((IUserDataProvider)ProviderManager.getInstance().getProvider(ProviderType.USER_LICENSE)).
										 getUserLicensePresentations(userId, true, null, context, null);
								 // The content is cast to ArrayList, so a summary carrying another
								 // List type would throw ClassCastException, which the outer catch
								 // turns into NO_ERROR_NO_DIALOG.
								 ArrayList<IUserLicensePresentation> allItems = (ArrayList<IUserLicensePresentation>) result.getContent();
								 ArrayList<Long> compoundID = new ArrayList<Long>();
								 if (allItems != null)
								 {
									 for (int i = 0; i< allItems.size(); i++) {
										 IUserLicensePresentation ulp = allItems.get(i);
										 if (ulp != null) { 
												 // Packs the item id into the high 32 bits and adds
												 // the user license id. Item 7 with license 3 gives
												 // 7<<32 + 3 = 30064771075.
												 compoundID.add((((long)ulp.getItemId()<<32) + ulp.getUserLicenseId()));
											 // Only one level of children is included in the id
											 // list.
											 if (ulp.getChildren() != null && ulp.getChildren().size() > 0) {
												 List<IUserLicensePresentation> ulpChild = ulp.getChildren();
												 for (int j = 0; j < ulpChild.size(); j ++ ) {
													 compoundID.add((((long)ulpChild.get(j).getItemId()<<32) + ulpChild.get(j).getUserLicenseId()));

												 }
											 }
								
										 }
									 }
									  
									 // The cancel request is sent whenever the presentation list
									 // is non-null, even when it contains no ids.
									 Intent intent = new Intent();
								
									 intent.setClass(context, DownloadManager.class);
									 intent.putExtra(DownloadManager.EXTRA_KEY_ORIGINATOR_PACKAGE_NAME, context.getPackageName());
									 intent.putExtra(DownloadManager.EXTRA_KEY_SERVICE_ACTION_ID, DownloadManager.SERVICE_ACTION_CANCEL_PARENTAL_CONTROL_ITEM);
									 intent.putExtra(DownloadManager.EXTRA_KEY_UI_CID, compoundID);
									 context.startService(intent);
								 }
							 }
							 Log.d(this, "Parent Control getParentalControlLevel(), PC Group ID  changed");
							 // Marks the session as checked, which with a zero interval stops
							 // further remote checks in this provider instance.
							 wasSessionBasedCheckPerformed = true;
						} else {
							// With previous "A" and new "A", the result becomes CONTENT_UNCHANGED.
							if (previousCertificateGroupId == null || pcl.getCertificateGroupId() != null && previousCertificateGroupId.equals(pcl.getCertificateGroupId())){
								returnResult.setTaskResult(Constants.TaskResult.CONTENT_UNCHANGED);
								Log.d(this, "Parent Control, PC Group ID no changed");
							}
						}
						Log.d(this, "Parent Control getParentalControlLevel(), returnResult.getTaskResult() == TaskResult.NO_ERROR");
					}
				}				
			}catch (Exception e){
				// Any exception inside the check downgrades the result to NO_ERROR_NO_DIALOG
				// rather than propagating.
				Log.d(this, "getParentalControlLevel , "+ e.getMessage(), e);
				returnResult.setTaskResult(TaskResult.NO_ERROR_NO_DIALOG);
			}
		}
		catch(Throwable e)
		{
		}
		// The explanation is read after any update above. If none is stored, the result becomes
		// NO_ERROR_NO_DIALOG whatever it was, including NO_ERROR or CONTENT_UNCHANGED.
		String msg = PreferenceUtils.getParentalControlsUserExplanation(context);
		TaskResult result = returnResult.getTaskResult();
		Object content  = returnResult.getContent();
		Log.d(this, String.format(
					"====================\nthe result of getParentalControl:\nresult<%s>\nmsg<%s>\ncontent<%s>\n=======================  ",
					NULLSTR(result),
					NULLSTR(msg),
					NULLSTR(content)));
			
		if(TextUtils.isEmpty(msg)){
			returnResult.setTaskResult(TaskResult.NO_ERROR_NO_DIALOG);
			Log.e(this,"error, parental msg is empty!!");
		}
		
		return returnResult;
	}
	/**
	 * Null-safe toString for log output, where null gives the literal "null".
	 */
	public  static String NULLSTR(Object obj){
		return obj!=null?obj.toString():"null";
	}
	/**
	 * Method used in order to verify if we can actually check now for pc level 
	 * or another check already has been done during the current session. This depends on the 
	 * PC interval set up on the SF
	 * @return
	 */
	public boolean isResultAvailableNow(Context context) {
		// Returns true when no remote check is needed. With an interval of 3600 seconds, a last
		// check 30 minutes ago gives true, while one 2 hours ago gives false. An interval of 0
		// defers to the session flag, and an inactive or missing storefront gives true.
		boolean result = false;
		IApplicationRemoteSettingsStoreFront sf = PreferenceUtils.getApplicableStoreFront(context);

		if (sf != null && sf.isParentalControlActive()) {
			Log.i(GetParentalControlsLevelTask.class.getSimpleName(), "Parental controls interval = " + sf.getParentalControlInterval() );
			Log.i(GetParentalControlsLevelTask.class.getSimpleName(), "Parental controls wasSessionBasedCheckPerformed = " + wasSessionBasedCheckPerformed);
			if (sf.getParentalControlInterval() == 0 ){
				result = wasSessionBasedCheckPerformed;
			}else if (PreferenceUtils.getParentalControlsLastTimeCheck(context) < System.currentTimeMillis() - (sf.getParentalControlInterval() * 1000L)) {
						Log.i(GetParentalControlsLevelTask.class.getSimpleName(), "PC check is needed");
						result = false;
				} else {
						result = true;
					}
		} else {
			Log.i(GetParentalControlsLevelTask.class.getSimpleName(), "Parental controls not enabled or aplicable SF is null");
			result = true;
		}
		return result;
	}

	/**
	 * Queries CONTENT_GROUP/<groupId>/<geometry>/<imageType>/images_by_type and lets each Image
	 * load itself from its row. An empty or null cursor leaves GENERAL_ERROR.
	 */
	@Override
	public ITaskResultSummary getImagesByGroupGeometryType(int groupId,String geometry, String imageType, Context context,TaskCallback callback) {

		ITaskResultSummary  returnResult = new TaskResultSummary();
		returnResult.setTaskResult(Constants.TaskResult.GENERAL_ERROR);
		
		Uri uri = ContentUris.withAppendedId(SqliteCatalogProvider.CONTENT_GROUP, groupId);
		uri = Uri.withAppendedPath(uri, geometry);
		uri = Uri.withAppendedPath(uri, imageType);
		uri = Uri.withAppendedPath(uri, "images_by_type");
		
		Cursor cursor = null;
		try
		{
			cursor = SqliteCatalogProvider.getInstance(context).query(uri, null, null, null, null);
	
			if (cursor != null && cursor.moveToFirst()) {
				
				List<IImage> imagesList = new ArrayList<IImage>();
				
				do {
					IImage image = new Image();
					image.loadFromCursor(cursor);
					imagesList.add(image);
				} while (cursor.moveToNext());
				
				returnResult.setContent(imagesList);
				returnResult.setTaskResult(Constants.TaskResult.NO_ERROR);
					
			}
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}
		return returnResult;
	}
	
	/**
	 * Same as getImagesByGroupGeometryType, but keyed by item id under CONTENT_ITEM.
	 */
	@Override
	public ITaskResultSummary getImagesByItemGeometryType(int itemId,String geometry, String imageType, Context context,TaskCallback callback) {
		Log.v(this, "ContentStoreProvider: getImagesByItemGeometryType: begin");
		ITaskResultSummary  returnResult = new TaskResultSummary();
		returnResult.setTaskResult(Constants.TaskResult.GENERAL_ERROR);
		
		Uri uri = ContentUris.withAppendedId(SqliteCatalogProvider.CONTENT_ITEM, itemId);
		uri = Uri.withAppendedPath(uri, geometry);
		uri = Uri.withAppendedPath(uri, imageType);
		uri = Uri.withAppendedPath(uri, "images_by_type");
		
		Cursor cursor = null;
		try
		{
			cursor = SqliteCatalogProvider.getInstance(context).query(uri, null, null, null, null);

			if (cursor != null && cursor.moveToFirst()) {
				
				Log.v(this, "Cursor rows count = " + cursor.getCount());
				
				List<IImage> imagesList = new ArrayList<IImage>();
				
				do {
					IImage image = new Image();
					image.loadFromCursor(cursor);
					imagesList.add(image);
				} while (cursor.moveToNext());
				
				returnResult.setContent(imagesList);
				returnResult.setTaskResult(Constants.TaskResult.NO_ERROR);
				
				Log.v(this, "ContentStoreProvider: getImagesByItemGeometryType: ends with success");
			}
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}
	
		return returnResult;
	}

	/**
	 * get All of ContentPartner MetaData
	 *
	 * @param context
	 * @param taskCallBack
	 * @return
	 * @throws HttpResponseException,ClientProtocolException,NetworkNotConnectedException,InvalidTokenException,UnSupportedDataType,IOException,SAXException,ResponseValidatorException, EngineNotInitializedException, VariableNotAssignedException
	 */
	@Override
	public ITaskResultSummary getContentPartner(Context context, TaskCallback taskCallBack) throws HttpResponseException,ClientProtocolException,NetworkNotConnectedException,InvalidTokenException,UnSupportedDataType,IOException,SAXException,ResponseValidatorException, EngineNotInitializedException, VariableNotAssignedException{
		// Refreshes the cache first when it is stale, then reads it back. Any cursor, even an
		// empty one, gives NO_ERROR with a possibly empty list. Exceptions from the refresh
		// propagate to the caller.
		Log.d(this,"ContentStoreProvider: getContentPartner: begin");
		ITaskResultSummary returnResult = new TaskResultSummary();
		returnResult.setTaskResult(Constants.TaskResult.GENERAL_ERROR);
		
		checkUpdateContentPartner(context, taskCallBack);
		List<IContentPartner> contentPartnerList = getContentPartnerInternal(context, taskCallBack);
		if (contentPartnerList != null) {
			returnResult.setTaskResult(Constants.TaskResult.NO_ERROR);
			returnResult.setContent(contentPartnerList);
		}
		return returnResult;
	}
	
	/**
	 * Check ContentPartner expire time and update the list if needed
	 *
	 * @param context
	 * @param taskCallBack
	 * @throws HttpResponseException,ClientProtocolException,NetworkNotConnectedException,InvalidTokenException,UnSupportedDataType,IOException,SAXException,ResponseValidatorException, EngineNotInitializedException, VariableNotAssignedException
	 */
	private void checkUpdateContentPartner(Context context, TaskCallback taskCallBack) throws HttpResponseException,ClientProtocolException,NetworkNotConnectedException,InvalidTokenException,UnSupportedDataType, EngineNotInitializedException, VariableNotAssignedException, IOException, SAXException, ResponseValidatorException {
    	// The cache is kept only when the current time is before last update plus interval, the
    	// last update time is in the past, and the territory is unchanged. A recorded time in the
    	// future forces a refresh. With an interval of one day and a last update an hour ago,
    	// nothing is fetched.
    	long currentTime = System.currentTimeMillis();
    	long lastULCalled = PreferenceUtils.getLastContentPartnerUpdateTime(context);
    	long updateInterval = this.getEngine().getConfig().getLong("CONTENT_PARTNER_EXPIRE_TIME");
    	Log.d(this, "====== Check Update Content Partner ======");
    	Log.d(this, "currentTimeMillis: " + System.currentTimeMillis() + "  Last update time(" + lastULCalled + ") + update interval(" + updateInterval + "): " + (lastULCalled + updateInterval));
    	
        //ContentPartner Table is updated when the update interval has passed or the territory changed, else cache data is used
    	if (currentTime < (lastULCalled + updateInterval) && lastULCalled < currentTime && !isTerritoryChange(context)){
    		Log.d(this, "No need to update UserLicense");
    	}else{
    		Log.d(this, "Over expire time. Need to update content partner list");
    		// The callback is told a content-partner update is starting before the network fetch
    		// begins.
    		if( taskCallBack != null ) {
    			ITaskResultSummary progressSummary = new TaskResultSummary();
    			progressSummary.setTaskResult(Constants.TaskResult.UPDATE_CONTENT_PARTNER);
    			taskCallBack.setProgress(progressSummary);
    		}
    		// The update's result is ignored here. A failed update leaves the stored time
    		// unchanged, so the next call tries again.
    		updateContentPartner(context, taskCallBack);
    	}
	}


    /**
	 * check account's territory change
	 *
	 * @return boolean whether territory is changed or not
	 */
	private boolean isTerritoryChange(Context context) {
		// Compares the account territory name with the territory recorded at the last partner
		// update, treating null as empty text. Both missing means no change; an account territory
		// with none recorded means a change.
		ITerritory territory = PreferenceUtils.getTerritory(context);
		String appTeritory;
		if (territory != null) {
			appTeritory = territory.getName();
		} else {
			appTeritory = "";
		}
		
		String cpTerritory = PreferenceUtils.getContentPartnerTerritory(context);
		String contentPartner;
		if (cpTerritory != null) {
			contentPartner = cpTerritory;
		} else {
			contentPartner = "";
		}
		
		return !contentPartner.equals(appTeritory);
	}
	
	/**
	 * update ContentPartner MetaData
	 *
	 * @param context, taskCallBack
	 * @return
	 * @throws HttpResponseException,ClientProtocolException,NetworkNotConnectedException,InvalidTokenException,UnSupportedDataType,IOException,SAXException,ResponseValidatorException
	 */
	public ITaskResultSummary updateContentPartner(Context context, TaskCallback taskCallBack) throws HttpResponseException,ClientProtocolException,NetworkNotConnectedException,InvalidTokenException,UnSupportedDataType, EngineNotInitializedException, VariableNotAssignedException, IOException, SAXException, ResponseValidatorException {
		// Fetches partners from the plugin. On success it swaps the summary content from the
		// IResponse to its partner list and replaces the cached table in one transaction, then
		// records the time and territory. A non-success plugin result is returned unchanged.
		ITaskResultSummary returnResult = new TaskResultSummary();
		returnResult.setTaskResult(Constants.TaskResult.GENERAL_ERROR);
		
		returnResult = ((IContentPlugin)this.getEngine().getPlugin(General.CONTENT)).getContentPartner(context, taskCallBack);
		if (returnResult != null && returnResult.getTaskResult() == Constants.TaskResult.NO_ERROR && returnResult.getContent() instanceof IResponse) {
			IResponse response = (IResponse)returnResult.getContent();
			List<IContentPartner> contentPartnerList = response.getContentPartnerList();
			returnResult.setContent(contentPartnerList);
			returnResult.setTaskResult(Constants.TaskResult.NO_ERROR);
			Log.d(this, "updateContentPartner sucess");			
			
			try
			{
				//flush data in database
				CacheContentProvider.getInstance(mContext).startTransaction();
				CacheContentProvider.getInstance(mContext).delete(ContentPartnerDataTableBuilder.CONTENT_FLUSH, null, null);
				
				//add new data in to database
				CacheContentProvider.getInstance(mContext).addListToCache(contentPartnerList);
				
				//Record the time of this content partner stored into DB
				CacheContentProvider.getInstance(mContext).commitTransaction();
				// The update time and territory are recorded only after the commit, which is what
				// lets checkUpdateContentPartner retry after a failed update.
				PreferenceUtils.setLastContentPartnerUpdateTime(context, System.currentTimeMillis());
				//Record the last territory which content partner list consumed
				final ITerritory territory = PreferenceUtils.getTerritory(context);
				if (territory != null) {
					PreferenceUtils.setContentPartnerTerritory(context, territory);
				}
			}
			catch(Exception e)
			{
				CacheContentProvider.getInstance(mContext).rollbackTransaction();
				returnResult.setTaskResult(Constants.TaskResult.GENERAL_ERROR);
			}
		}

		return returnResult;
	}
	
	/**
	 * get All of ContentPartner and ContentPartnerEnable Info
	 *
	 * @param context
	 * @return
	 */
	private List<IContentPartner> getContentPartnerInternal(Context context, TaskCallback taskCallBack){
		// Returns null when the cache yields no cursor and an empty list when it has no rows. Each
		// row loads its partner and enable fields through loadFromCursor.
		Log.d(this, "Get Content Partner from cache");
		List<IContentPartner> contentPartnerList = null;
		
		Cursor contentPartnerCursor = CacheContentProvider.getInstance(context).query(ContentPartnerDataTableBuilder.CONTENT_WITH_ENABLE_TABLE, null, null, null, null);
		if (contentPartnerCursor != null)
		{
			try
			{
				contentPartnerList = new ArrayList<IContentPartner>();
				
				while (contentPartnerCursor.moveToNext()){
					final IContentPartner contentPartner = new ContentPartner();
					contentPartner.loadFromCursor(contentPartnerCursor);
					contentPartnerList.add(contentPartner);
				}
			}
			finally
			{
				contentPartnerCursor.close();
			}
		}
		
		return contentPartnerList;
	}
	
	/**
	 * set All of ContentPartner and ContentPartnerEnable Info to Cache
	 * 
	 * @param contentPartnerList
	 */
	@Override
	public ITaskResultSummary setContentPartnerInfo(List<IContentPartner> contentPartnerList, Context context, TaskCallback taskCallBack){
		// Stores only each partner's name and enable flag, replacing the whole enable table in one
		// transaction. A null list flushes the table and leaves it empty, and an exception rolls
		// back and reports GENERAL_ERROR.
		Log.d(this, "Set ContentPartner Information to Cache");
		ITaskResultSummary returnResult = new TaskResultSummary();
		returnResult.setTaskResult(Constants.TaskResult.NO_ERROR);
		
		List<IContentPartnerEnable> contentPartnerEnableList = new ArrayList<IContentPartnerEnable>();
		
		if (contentPartnerList != null) {
			for (IContentPartner contentPartner : contentPartnerList) {
				IContentPartnerEnable contentPartnerEnable = new ContentPartnerEnable();
				contentPartnerEnable.setEnable(contentPartner.isEnable());
				contentPartnerEnable.setName(contentPartner.getName());
				contentPartnerEnableList.add(contentPartnerEnable);
			}
		}
	
		try
		{
			//Set true/false data to database
			CacheContentProvider.getInstance(mContext).startTransaction();
			CacheContentProvider.getInstance(mContext).delete(ContentPartnerEnableDataTableBuilder.CONTENT_FLUSH, null, null);
			
			CacheContentProvider.getInstance(mContext).addListToCache(contentPartnerEnableList);
			
			CacheContentProvider.getInstance(mContext).commitTransaction();
		}
		catch(Exception e)
		{
			CacheContentProvider.getInstance(mContext).rollbackTransaction();
			returnResult.setTaskResult(Constants.TaskResult.GENERAL_ERROR);
		}
		
		return returnResult;
	}
}
