/*
 * A read-only ContentProvider that answers catalog queries against a local SQLite cache: items,
 * groups, licenses, files, devices, settings, external IDs and parental-control certificates.
 * query() matches the URI to a route code, takes the database from SDDatabaseManager, and passes
 * the path segments and the caller's selection and sortOrder to one fetch helper. Each helper
 * builds its SQL text with a StringBuilder and returns the result of rawQuery. Item lists, and the
 * item fetches used by the group and item routes, also add a certificate filter built from the
 * parental-controls group stored in preferences. Older schemas are handled by checking for tables
 * or columns before the SQL is built. insert, update and delete change nothing.
 */
package com.dalbevio.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.dalbevio.engine.datatypes.ParentalControlCertificate;
import com.dalbevio.engine.interfaces.datatypes.IMutableParentalControlCertificate;
import com.dalbevio.engine.interfaces.datatypes.IParentalControlCertificate;
import com.dalbevio.engine.utils.PrebuildSearchKeyWords;
import com.dalbevio.gateway.configuration.PreferenceUtils;
import com.dalbevio.sdjcore.Log;
import com.dalbevio.sdjcore.MiscUtils;

import java.util.ArrayList;
import java.util.List;

public class SqliteCatalogProvider extends ContentProvider{
	/**
	 * The instance created by getInstance for in-process callers. It is separate from any instance
	 * the system creates for the manifest authority, but both use the same static _uriMatcher.
	 */
	private static SqliteCatalogProvider self;
	
	//Item Uri's
	public static final Uri CONTENT_ITEM = Uri.parse("content://com.dalbevio.cache/item");
	public static final Uri CONTENT_GROUP = Uri.parse("content://com.dalbevio.cache/group");
	public static final Uri CONTENT_LICENSE = Uri.parse("content://com.dalbevio.cache/license");
	public static final Uri CONTENT_DEVICE = Uri.parse("content://com.dalbevio.cache/device");
	public static final Uri CONTENT_SETTINGS = Uri.parse("content://com.dalbevio.cache/setting");
	public static final Uri CONTENT_FILE = Uri.parse("content://com.dalbevio.cache/file");
	public static final Uri CONTENT_XID = Uri.parse("content://com.dalbevio.cache/xid");
	public static final Uri CONTENT_PCL = Uri.parse("content://com.dalbevio.cache/pcl");
	
	//Item
	private static final int ITEM_BY_ID = 10000;
	private static final int ITEM_ITEMS = 10001;
	private static final int ITEM_LICENSES = 10002;
	private static final int ITEM_LICENSE_ATTRIBUTES = 10003;
	private static final int ITEM_IMAGES = 10004;
	private static final int ITEM_PERSONS = 10005;
	private static final int ITEM_PARENT = 10006;
	private static final int ITEM_SEARCH = 10007;
	private static final int ITEM_GENRES = 10008;
	private static final int ITEM_LICENSE_DEVICE = 10009;
	private static final int ITEM_XID = 10010;
	private static final int ITEM_IMAGES_BY_TYPE = 10011;
	
	/**
	 * These search routes carry no id in the path; the whole SQL condition comes from the
	 * selection argument passed to query.
	 */
	private static final int ITEM_PERSON_SEARCH = 10012;
	private static final int ITEM_TITLE_SEARCH = 10013;
	private static final int ITEM_TITLE_PERSON_SEARCH = 10014;
	
	
	//Group
	private static final int GROUP_BY_ID = 20000;
	/**
	 * Group route codes live in the 20000 range, item codes in 10000, licenses in 30000 and so on.
	 * The values only need to be distinct for the switch in query.
	 */
	private static final int GROUP_ITEMS = 20001;
	private static final int GROUP_GROUPS = 20002;
	private static final int GROUP_GROUPS_AND_ITEMS = 20003;
	private static final int GROUP_BY_TYPE = 20004;
	private static final int GROUP_BY_GROUPID_AND_TYPE = 20005;
	private static final int GROUP_BY_GROUPID_AND_TYPE_ITEMS = 20006;
	private static final int GROUP_IMAGES_BY_TYPE = 20007;
	
	//Licenses
	private static final int LICENSE_BY_ID = 30000;
	private static final int LICENSE_ITEMS = 30001;
	private static final int LICENSE_FILES = 30002;
	private static final int LICENSE_FILE_ATTRIBUTES = 30003;
	private static final int LICENSE_FILE_FILEITEMS = 30004;
	
	//Device
	private static final int DEVICE_ID = 40000;
	private static final int DEVICES = 40001;
	private static final int DEVICE_ATTRIBUTES = 40002;
	
	//Settings
	private static final int SETTING_NAME = 50000;
	private static final int SETTINGS = 50001;
	public static final String SETTING_DEVICE = "DEVICE_ID";
	
	//Files
	private static final int FILE_ID = 55000;
	private static final int FILES = 55001;
	private static final int FILE_ATTRIBUTES = 55002;
	
	//External Refs
	private static final int XID = 56000;
	private static final int XID_ITEM = 56001;
	
	//PCL
	private static final int PCL = 57000;
	private static final int PCL_ID = 57001;
	
	// Group
	public static final String TYPE_GROUP = "GROUP";
	public static final String TYPE_ITEM = "ITEM";
	
	public static final String TYPE_DIVIDER_GROUP = "DIVIDER_GROUP";
	public static final String TYPE_EXPANDABLE_GROUP = "EXPANDABLE_GROUP";
	public static final String TYPE_COMBINED = "COMBINED";
	
	public static final String TYPE_LANDING_GROUP = "LANDING_GROUP";
	public static final String TYPE_MOVIE_GROUP = "MOVIE_GROUP";
	public static final String TYPE_TV_GROUP = "TV_GROUP";
	
	/**
	 * getHTCCompatiableType replaces this value with "PROMOTION" when the package name contains
	 * "watch".
	 */
	public static final String TYPE_PROMOTION = "NEW_PROMOTION";

	public static final String TYPE_ROOT = "ROOT";
	/**
	 * Shared by all instances and filled by buildUriMatcher. URIs that match no pattern give
	 * NO_MATCH (-1), which hits no case in query, so the caller gets null.
	 */
	private static final UriMatcher _uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	/**
	 * Subquery for the ids of items that have at least one license whose sell window includes
	 * today. The group item routes use it, so items that cannot currently be sold are left out.
	 */
	private static final String selectValidItem = "select itemId from tblItemLicenses where date('now') between sell_from and sell_by";
	
	
	/**
	 * Lazily creates one process-wide instance. It is synchronized so that two threads cannot both
	 * see null and create two instances.
	 */
	public static synchronized SqliteCatalogProvider getInstance(Context context) {
		if (self == null) {
			self = new SqliteCatalogProvider();
			// ContentProvider.attachInfo calls onCreate, which fills the matcher. A null
			// ProviderInfo leaves the instance without the authority or permissions that manifest
			// registration would give it.
			self.attachInfo(context, null);
		}
		return self;
	}

	/**
	 * UriMatcher tries sibling patterns in the order they were added, so a literal or digits-only
	 * segment is tested before a * at the same level. Change the order with care.
	 */
	private void buildUriMatcher() {
		_uriMatcher.addURI("com.dalbevio.cache", "file/#", FILE_ID);
		_uriMatcher.addURI("com.dalbevio.cache", "files", FILES);
		_uriMatcher.addURI("com.dalbevio.cache", "file/#/attributes", FILE_ATTRIBUTES);
			
		_uriMatcher.addURI("com.dalbevio.cache", "item/#", ITEM_BY_ID);
		_uriMatcher.addURI("com.dalbevio.cache", "item/#/items", ITEM_ITEMS);
		_uriMatcher.addURI("com.dalbevio.cache", "item/#/#/attributes",
				ITEM_LICENSE_ATTRIBUTES);
		_uriMatcher.addURI("com.dalbevio.cache", "item/#/licenses", ITEM_LICENSES);
		_uriMatcher.addURI("com.dalbevio.cache", "item/#/images", ITEM_IMAGES);
		_uriMatcher.addURI("com.dalbevio.cache", "item/#/persons", ITEM_PERSONS);
		_uriMatcher.addURI("com.dalbevio.cache", "item/#/genre", ITEM_GENRES);
		_uriMatcher.addURI("com.dalbevio.cache", "item/#/parent", ITEM_PARENT);
		_uriMatcher.addURI("com.dalbevio.cache", "item/search", ITEM_SEARCH);
		_uriMatcher.addURI("com.dalbevio.cache", "item/person_search", ITEM_PERSON_SEARCH);
		_uriMatcher.addURI("com.dalbevio.cache", "item/title_search", ITEM_TITLE_SEARCH);
		_uriMatcher.addURI("com.dalbevio.cache", "item/title_person_search", ITEM_TITLE_PERSON_SEARCH);
		// item/5/7/attributes and item/5/7/9 share item/#/# as a prefix. The literal "attributes"
		// selects ITEM_LICENSE_ATTRIBUTES, and a third number selects ITEM_LICENSE_DEVICE.
		_uriMatcher.addURI("com.dalbevio.cache", "item/#/#/#",
				ITEM_LICENSE_DEVICE);
		
		_uriMatcher.addURI("com.dalbevio.cache", "xid/*", XID);
		_uriMatcher.addURI("com.dalbevio.cache", "xid/*/*/*/item", XID_ITEM);

		_uriMatcher.addURI("com.dalbevio.cache", "item/#/xid", ITEM_XID);

		_uriMatcher.addURI("com.dalbevio.cache", "pcl", PCL);
		_uriMatcher.addURI("com.dalbevio.cache", "pcl/*", PCL_ID);
		
		_uriMatcher.addURI("com.dalbevio.cache", "group/#", GROUP_BY_ID);
		_uriMatcher.addURI("com.dalbevio.cache", "group/#/items", GROUP_ITEMS);
		_uriMatcher.addURI("com.dalbevio.cache", "group/#/groups", GROUP_GROUPS);
		_uriMatcher.addURI("com.dalbevio.cache", "group/#/groupsanditems",
				GROUP_GROUPS_AND_ITEMS);
	
		// Because group/# was added first, group/12 resolves to GROUP_BY_ID and group/MOVIE_GROUP
		// to GROUP_BY_TYPE.
		_uriMatcher.addURI("com.dalbevio.cache", "group/*", GROUP_BY_TYPE);
		_uriMatcher.addURI("com.dalbevio.cache", "group/#/*",
				GROUP_BY_GROUPID_AND_TYPE);

		_uriMatcher.addURI("com.dalbevio.cache", "license/#", LICENSE_BY_ID);
		_uriMatcher.addURI("com.dalbevio.cache", "group/#/*/items",
				GROUP_BY_GROUPID_AND_TYPE_ITEMS);
		
		_uriMatcher.addURI("com.dalbevio.cache", "device/#", DEVICE_ID);
		_uriMatcher.addURI("com.dalbevio.cache", "device/#/attributes", DEVICE_ATTRIBUTES);
		_uriMatcher.addURI("com.dalbevio.cache", "devices", DEVICES);
		
		_uriMatcher.addURI("com.dalbevio.cache", "setting/*", SETTING_NAME);
		_uriMatcher.addURI("com.dalbevio.cache", "settings", SETTINGS);
		
		// The two middle segments are the image geometry and image type. query escapes them with
		// sqlEscapeString before they go into SQL.
		_uriMatcher.addURI("com.dalbevio.cache", "item/#/*/*/images_by_type", ITEM_IMAGES_BY_TYPE);
		_uriMatcher.addURI("com.dalbevio.cache", "group/#/*/*/images_by_type", GROUP_IMAGES_BY_TYPE);
		
	}

	/**
	 * Returning false here has no effect on the route table, which is already built. The same
	 * method runs both for a system-created instance and through attachInfo in getInstance.
	 */
	public boolean onCreate() {
		buildUriMatcher();

		return false;
	}

	/**
	 * This provider only reads. delete and update report 0 rows, and insert and getType return
	 * null.
	 */
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	public String getType(Uri uri) {
		return null;
	}

	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	
	
	/**
	 * Each route builds a condition from path segments and usually appends the caller's selection.
	 * Most ids are placed into the SQL as text, and only the XID_ITEM, setting and PCL routes bind
	 * arguments.
	 */
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		int uriCode = _uriMatcher.match(uri);
		SDDatabaseManager dbMgr = SDDatabaseManager.getInstance(getContext());
		
		SQLiteDatabase db = null;
		// With no manager or no open database, every route returns null rather than throwing.
		if (dbMgr != null) {
			db = dbMgr.getDb();
		}
		/** If we don't have a database object to work with, just leave **/
		if (db == null) {
			return null;
		}
		
		String query;
		Cursor retval = null;
	
		// Routes with no case (NO_MATCH) and the empty PCL and XID cases leave retval null.
		switch (uriCode) {
		case FILE_ID:
			query = "SELECT * FROM tblFiles WHERE _id = " + uri.getPathSegments().get(1);
			retval = db.rawQuery(query, null);
			break;
			
		case FILES:
			query = "SELECT * FROM tblFiles";
			retval = db.rawQuery(query, null);
			break;

		case FILE_ATTRIBUTES:
			// parseInt throws NumberFormatException only if the segment is not numeric, which the
			// # pattern already rules out.
			retval = getAttributesFileId(db, Integer.parseInt(uri.getPathSegments()
					.get(1)), selection, sortOrder);
			break;

		case ITEM_BY_ID:
			// Passing null as the geometry argument makes fetchItem return null url and skip the
			// exclusion list. The caller's selection is joined to the id with " and ".
			retval = fetchItem(db,
					" tblItems.itemID  = " + uri.getPathSegments().get(1)
							+ (selection != null ? " and " + selection : ""),
					sortOrder, null);
					break;
		
		case ITEM_PARENT:
			// The caller's selection goes in as fetchParentItem's imageGeometry, so it narrows the
			// image join rather than the parent rows.
			retval = fetchParentItem(db, " tblItemItems.childItemID  = "
					+ uri.getPathSegments().get(1), selection, sortOrder);
			break;
					
		case ITEM_SEARCH:
			// selectionArgs are not bound here. fetchItem reads element 0 as the image geometry
			// for the url column and element 1 as a comma-separated list of item ids to leave out.
			retval = fetchItem(db, selection, sortOrder, selectionArgs);
			break;
			
		case ITEM_PERSON_SEARCH:
			retval = searchItemByPerson(db, selection, sortOrder);
			break;
			
		case ITEM_TITLE_SEARCH:
			retval = searchItemByTitle(db, selection, sortOrder);
			break;
			
		case ITEM_TITLE_PERSON_SEARCH:
			retval = searchItemByTitlePerson(db, selection, sortOrder);
			break;
				
		case ITEM_ITEMS:
			// The caller's selection becomes fetchItemItems' image join condition, and the child
			// rows are chosen by the parent id alone.
			retval = fetchItemItems(db,
					" tblItemItems.itemID  = " + uri.getPathSegments().get(1),
					selection, sortOrder);
			break;
			
		case ITEM_LICENSES:
			// Only licenses whose sell dates lie strictly around today are returned; a license
			// whose sell_by is today is left out. LICENSE_BY_ID does not apply this date filter.
			retval = fetchItemLicenses(db,
					" tblItemLicenses.itemId = " + uri.getPathSegments().get(1)
							+ " and [tblItemLicenses].[sell_by] > date('now') and [tblItemLicenses].[sell_from] < date('now') "
							+ (selection != null ? " and" + selection : ""),
					sortOrder);
			break;
			
		case ITEM_IMAGES:
			retval = fetchItemImages(db,
					" tblImages.itemID = " + uri.getPathSegments().get(1)
							+ (selection != null ? " and" + selection : ""),
					sortOrder);
			break;
			
		case ITEM_IMAGES_BY_TYPE:
			// For item/5/large/poster/images_by_type, the condition is tblImages.itemID = 5 and
			// geometry = 'large' and type = 'poster'.
			retval = fetchImagesByType(db,
					" tblImages.itemID = " + uri.getPathSegments().get(1) 
							+ " and tblImages.geometry = " + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)) 
							+ " and tblImages.type = " + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(3))
							+ (selection != null ? " and" + selection : ""),
					sortOrder);
			break;
			
		case ITEM_PERSONS:
			retval = fetchItemPersons(db,
					" tblItemPersons.itemID = " + uri.getPathSegments().get(1)
							+ (selection != null ? " and" + selection : ""),
					sortOrder);
			break;
					
		case ITEM_GENRES:
			retval = fetchItemGenres(db,
					" tblItemGenres.itemID = " + uri.getPathSegments().get(1)
							+ (selection != null ? " and" + selection : ""),
					sortOrder);
			break;
			
		case ITEM_LICENSE_ATTRIBUTES:
			// Segment 1 is the item and segment 2 the license, so item/5/7/attributes calls the
			// helper with licenseId 7 and itemId 5.
			retval = getAttributesForLicenseIdItemId(db, Integer
					.parseInt(uri.getPathSegments().get(2)), Integer
					.parseInt(uri.getPathSegments().get(1)), selection,
					sortOrder);
			break;

		case PCL:
			break;
		case PCL_ID:
			retval = getCursorAllowedCertificatesForCertificateGroupId(db, uri.getPathSegments().get(1));
			break;
		case ITEM_LICENSE_DEVICE:
			// item/5/7/9 means item 5, license 7, device 9. Because parseInt never yields null,
			// the device filter is always applied on this route.
			retval = getItemLicenseFilesForDevices(db, Integer
					.parseInt(uri.getPathSegments().get(1)), Integer
					.parseInt(uri.getPathSegments().get(2)), Integer
					.parseInt(uri.getPathSegments().get(3)), selection,
					sortOrder);
			break;
		case XID:
			break;

		case XID_ITEM:
			// For xid/svc/key/val/item, the three middle segments are bound to externalService,
			// name and value in that order.
			String XIDItemSQLText = "select itemId, externalService, [name],[value] from tblItemExternalServiceAttributes ";
			XIDItemSQLText += " where externalService = ? and [name] = ? and value = ?;";

			retval = db.rawQuery(XIDItemSQLText, new String[] {
					uri.getPathSegments().get(1),
					uri.getPathSegments().get(2),
					uri.getPathSegments().get(3) });
			break;

		case ITEM_XID:
			// The column is unqualified because fetchItemXID reads only
			// tblItemExternalServiceAttributes. If that table is missing, the result is null.
			retval = fetchItemXID(db, " itemId = "
					+ uri.getPathSegments().get(1)
					+ (selection != null ? " and" + selection : ""),
					sortOrder);
			break;

		case GROUP_BY_ID:
			// The path number is compared with tblGroups.itemID here, while the other group routes
			// compare with groupId. sortOrder goes in as orderBy, and no image condition is added.
			retval = fetchGroup(db, " tblGroups.itemID  = "
							+ uri.getPathSegments().get(1)
							+ (selection != null ? " and" + selection : ""),
					sortOrder, null);
			break;

		case GROUP_GROUPS:
			retval = fetchGroupGroups(db, " tblGroupGroups.groupId = "
					+ uri.getPathSegments().get(1), selection, sortOrder);
			break;

		case GROUP_GROUPS_AND_ITEMS:
			// Child groups and valid child items of one group in a single cursor, groups first.
			// Rows can be told apart by the viewtype column ('GROUP' or 'ITEM').
			final List<Cursor> cursors = new ArrayList<Cursor>();
			final Cursor cursorsGroupGroups = fetchGroupGroups(db, " tblGroupGroups.groupId = " + uri.getPathSegments().get(1), selection, sortOrder);
			if (cursorsGroupGroups != null) {
				cursors.add(cursorsGroupGroups);
			}
			
			// Only the item half is limited to licensed items; the group half uses the raw
			// tblGroupGroups links.
			final Cursor cursorsGroupItems = fetchGroupItems(db, "  tblGroupItems.groupID = " + uri.getPathSegments().get(1) + " and tblGroupItems.itemId in (" + selectValidItem + ") " , selection, sortOrder);
			if (cursorsGroupItems != null) {
				cursors.add(cursorsGroupItems);
			}
			final Cursor[] cursorsArray= new Cursor[cursors.size()];
			// MergeCursor moves through the cursors in list order. The two halves have different
			// column sets, so read columns by name for each row.
			final MergeCursor mergeCursors = new MergeCursor(cursors.toArray(cursorsArray));
			retval = mergeCursors;
			break;
			
		case GROUP_ITEMS:
			retval = fetchGroupItems(db, "  tblGroupItems.groupID = " + uri.getPathSegments().get(1) + " and tblGroupItems.itemId in (" + selectValidItem + ") "  , selection, sortOrder);
			break;
		
		case GROUP_BY_GROUPID_AND_TYPE:
			// Here and in GROUP_BY_TYPE, the caller's selection goes in as fetchGroup's imageSQL
			// and only narrows which image joins each group.
			retval = fetchGroup(db, " tblGroups.groupId = " + uri.getPathSegments().get(1) +" and tblGroups.type  = " + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)), sortOrder,
					selection);
			break;
			
		case GROUP_BY_TYPE:
			retval = fetchGroup(db, " tblGroups.type  = " + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1)), sortOrder,
					selection);
			break;

		case GROUP_BY_GROUPID_AND_TYPE_ITEMS:
			// group/12/MOVIE_GROUP/items returns valid items belonging to any direct child group
			// of 12 whose type is MOVIE_GROUP. The type segment first passes through
			// getHTCCompatiableType.
			retval = fetchGroupItems(db, "  tblGroupItems.groupID in (select childGroupId from tblGroupGroups where groupId = "
					+ uri.getPathSegments().get(1) + ")  and tblGroups.type  = " + DatabaseUtils.sqlEscapeString(getHTCCompatiableType(uri.getPathSegments().get(2))) + " and tblGroupItems.itemId in (" + selectValidItem + ") " , selection, sortOrder);
			break;
			
		case GROUP_IMAGES_BY_TYPE:
			retval = fetchImagesByType(db,
					" tblImages.groupID = " + uri.getPathSegments().get(1)
							+ " and tblImages.geometry = " + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2))
							+ " and tblImages.type = " + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(3))
							+ (selection != null ? " and" + selection : ""),
					sortOrder);
			break;
			
		case LICENSE_BY_ID:
			// Despite the route name, the path number is matched against tblItemLicenses.itemId,
			// and no sell-date filter is added.
			retval = fetchItemLicenses(db, " tblItemLicenses.itemId = " + uri.getPathSegments().get(1) + (selection != null ? " and" + selection : ""), sortOrder);
			break;

		case DEVICE_ID:
			// DEVICE_ID and DEVICES return every column of tblDevices, so the column set follows
			// the cached schema.
			String deviceSQL = "SELECT * FROM tblDevices where deviceID = " + uri.getPathSegments().get(1);
			retval = db.rawQuery(deviceSQL, null);
			break;

		case DEVICES:
			String allDevicesSQL = "SELECT * FROM tblDevices";
			retval = db.rawQuery(allDevicesSQL, null);
			break;

		case DEVICE_ATTRIBUTES:
			// Older databases may lack these attribute tables. In that case the route returns null
			// instead of letting rawQuery fail.
			if(checkTableExists(db, "tblDeviceAttributes") && checkTableExists(db, "tblAttributes")) {
				retval = fetchDeviceAttributes(db, Integer.parseInt(uri.getPathSegments().get(1)), selection, sortOrder);	
			}
			break;
		
		case SETTING_NAME:
			// The setting name is bound, and only the value column is returned. The settings route
			// passes null and gets every value with no names.
			retval = fetchSettingsByName(db, uri.getPathSegments().get(1));
			break;
			
		case SETTINGS:
			retval = fetchSettingsByName(db, null);
			break;
		}
		
		return retval;
	}

	/**
	 * Returns null when the table is missing, and otherwise one row per distinct name, value and
	 * service triple. The condition supplied by query already starts with "itemId =".
	 */
	private Cursor fetchItemXID(SQLiteDatabase db, String selection, String sortOrder) {
		Cursor queryCursor = null;
		if(checkTableExists(db,"tblItemExternalServiceAttributes")) {
			StringBuilder sbSQLText = new StringBuilder();
			sbSQLText.append("SELECT DISTINCT [tblItemExternalServiceAttributes].[name]");
			sbSQLText.append(", [tblItemExternalServiceAttributes].[value]");
			sbSQLText.append(", [tblItemExternalServiceAttributes].[externalService]");
			sbSQLText.append(" FROM tblItemExternalServiceAttributes");
			if (selection != null) {
				sbSQLText.append(" where " + selection);
			}

			if (sortOrder != null) {
				sbSQLText.append(" ORDER BY " + sortOrder);
			}

			queryCursor = db.rawQuery(sbSQLText.toString(), null);
		}
		
		return queryCursor;
	}
	
	/**
	 * Searches sqlite_master for a table row with the given name. It logs and returns false when
	 * there is none, and always closes the cursor through the finally block.
	 */
	private Boolean checkTableExists(SQLiteDatabase db, String tableName) {
		Cursor tableCheckCursor = null;
		try {
			tableCheckCursor = db
					.rawQuery(
							"SELECT * FROM sqlite_master WHERE tbl_name = '"
									+ tableName + "' AND type = 'table'", null);

			if (tableCheckCursor == null || tableCheckCursor.getCount() == 0) {
				Log.e(this, "Table Not Found : " + tableName);
				return false;
			} else {
				return true;
			}
		} finally {
			MiscUtils.closeCursor(tableCheckCursor);
		}
	}
	
	private Boolean checkTableProviderExists(SQLiteDatabase db) {

		Cursor tableCheckCursor = db.rawQuery(
				"PRAGMA table_info('tblItems');", null);

		if (tableCheckCursor != null) {
			try {
				while (tableCheckCursor.moveToNext()) {
					if (tableCheckCursor.getString(
							tableCheckCursor.getColumnIndexOrThrow("name"))
							.equalsIgnoreCase("provider")) {
						return true;
					}
				}
			} finally {
				tableCheckCursor.close();
			}
		}

		Log.e(this, "Provider Field not found Not Found int tblItems");
		return false;
	}
	
	/**
	 * Same column probe as checkTableProviderExists, on tblImages looking for "type".
	 * fetchImagesByType uses it so that the result always has a type column, null on older
	 * schemas.
	 */
	private Boolean checkTableTypeExists(SQLiteDatabase db) {

		Cursor tableCheckCursor = db.rawQuery(
				"PRAGMA table_info('tblImages')", null);

		if (tableCheckCursor != null) {
			try {
				while (tableCheckCursor.moveToNext()) {
					if (tableCheckCursor.getString(
							tableCheckCursor.getColumnIndexOrThrow("name"))
							.equalsIgnoreCase("type")) {
						return true;
					}
				}
			} finally {
				tableCheckCursor.close();
			}
		}

		Log.e(this, "type Field not found in tblUnages");
		return false;
	}
	
	/**
	 * Joins device-attribute links to attribute name and value rows for one device. Extra caller
	 * conditions are added with " and ".
	 */
	private Cursor fetchDeviceAttributes(SQLiteDatabase db, Integer deviceID, String selection,
			String orderBy) {
		StringBuilder sbSQLText = new StringBuilder();
		sbSQLText.append("SELECT DISTINCT tblAttributes.name");
		sbSQLText.append(", tblAttributes.attributeValue");
		sbSQLText.append(", tblDeviceAttributes.[deviceID]");
		sbSQLText.append(" FROM tblDeviceAttributes");
		sbSQLText
				.append(" join tblAttributes on [tblAttributes].[attributeID] == [tblDeviceAttributes].[attributeID]");
		sbSQLText.append(" where tblDeviceAttributes.[deviceID] = " + deviceID);

		if (selection != null) {
			sbSQLText.append(" and " + selection);
		}

		if (orderBy != null) {
			sbSQLText.append(" ORDER BY " + orderBy);
		}

		return db.rawQuery(sbSQLText.toString(), null);
	}
	
	/**
	 * Only the watch package sees the type differently: with package "x.watch" and type
	 * "new_promotion" the result is "PROMOTION", while any other package or type is returned
	 * unchanged.
	 */
	private String getHTCCompatiableType(String type) {
		String packageName = getContext().getPackageName();
		if (packageName.toLowerCase().contains("watch") && type.equalsIgnoreCase(TYPE_PROMOTION)) {
			return "PROMOTION";
		}
		return type;
	}
	
	private Cursor fetchSettingsByName(SQLiteDatabase db, String settingName) {
		String sqlText = "SELECT value FROM tblSettings ";
		if (settingName != null) {
			sqlText += " WHERE name = ?;";
		}
		return db.rawQuery(sqlText, settingName != null ? new String[] { settingName } : null);
	}
	
	/**
	 * Builds one row per tblItems match with the basic item columns plus url, description and
	 * provider. The geometry array, when present, carries [imageGeometry, excludedIdList].
	 */
	private Cursor fetchItem(SQLiteDatabase db, String selection,
			String orderBy, String[] geometry) {

		StringBuilder sbSQLText = new StringBuilder();
		populateItemBasicSelectString(sbSQLText);

		// The url column is a subselect taking the item's image of that geometry. Without geometry
		// it is a constant null, so the column set does not change.
		if (geometry != null) {
			sbSQLText
					.append(" ,(select url from tblImages where tblImages.itemId = tblItems.itemID and geometry = '"
							+ geometry[0] + "') as [url] ");
		} else {
			sbSQLText.append(" ,null as [url] ");
		}

		sbSQLText.append(" ,null as description ");

		// Schemas without tblItems.provider still give a provider column, filled with null.
		if (checkTableProviderExists(db)) {
			sbSQLText.append(" ,tblItems.provider ");
		} else {
			sbSQLText.append(" ,null as provider ");
		}

		sbSQLText.append(" from tblItems");

		// The exclusion list attaches to an existing WHERE with " and ", or starts its own WHERE
		// when there is no selection; for example geometry[1] = "3,8" gives itemID not in (3,8).
		if (selection != null) {
			sbSQLText.append(" where " + selection);
			if (geometry != null) {
				if ((geometry.length > 1) && (geometry[1] != null)) {
					sbSQLText.append(" and tblItems.itemID not in ("
							+ geometry[1] + ")");
				}
			}
		} else {
			if (geometry != null) {
				if ((geometry.length > 1) && (geometry[1] != null)) {
					sbSQLText.append(" where tblItems.itemID not in ("
							+ geometry[1] + ")");
				}
			}
		}

		// The certificate clause is rebuilt, with a fresh preference read and certificate query,
		// on every call to getPaternatControlsWhereClause, so this block runs that query up to
		// three times.
		if (getPaternatControlsWhereClause(db, getContext()) != null
				&& getPaternatControlsWhereClause(db, getContext()) != "") {
			// The connective is " and " whenever an earlier WHERE was written. The replace adds
			// one more empty string literal to the list, so in ("U","PG") becomes in
			// ("U","PG","").
			sbSQLText.append((selection != null || (geometry != null && geometry.length > 1 && geometry[1] != null) ? " and " : " where ")
					+ getPaternatControlsWhereClause(db, getContext()).replace(
							")", ",\"\")"));
		}

		if (orderBy != null) {
			sbSQLText.append(" order by " + orderBy);
		}

		return db.rawQuery(sbSQLText.toString(), null);
	}
	
	/**
	 * Returns each item id with its person names joined by commas, limited to the pairs that match
	 * the caller's condition.
	 */
	private Cursor searchItemByPerson(SQLiteDatabase db, String selection, String orderBy) {
		StringBuilder sbSQLText = new StringBuilder();
		sbSQLText.append("select tblItemPersons.itemID,group_concat(tblPersons.name) from tblItemPersons, tblPersons ");
		sbSQLText.append("where tblItemPersons.personID = tblPersons.personID ");
		// GROUP BY is added only with a selection. Without one, the aggregate folds every pair
		// into a single row.
		if(selection != null) {
			sbSQLText.append("and (");
			sbSQLText.append(selection);
			sbSQLText.append(") group by itemID");
		}
		return db.rawQuery(sbSQLText.toString(), null);
	}
	
	/**
	 * Always returns one row with one column: all matching item ids joined by commas, or null when
	 * nothing matches.
	 */
	private Cursor searchItemByTitle(SQLiteDatabase db, String selection, String orderBy) {
		StringBuilder sbSQLText = new StringBuilder();
		sbSQLText.append("select group_concat(tblItems.itemID) from tblItems ");
		if(selection != null) {
			sbSQLText.append("where ");
			sbSQLText.append(selection);
		}
		return db.rawQuery(sbSQLText.toString(), null);
	}
	
	/**
	 * Reads the table named by PrebuildSearchKeyWords and keeps only rows whose item has a license
	 * on sale today. The caller's condition is wrapped in parentheses so that an OR inside it
	 * cannot escape that filter.
	 */
	private Cursor searchItemByTitlePerson(SQLiteDatabase db, String selection, String orderBy) {
		StringBuilder sbSQLText = new StringBuilder();
		sbSQLText.append("select * from " + PrebuildSearchKeyWords.getTableName() + " ");
		sbSQLText.append("where itemID in (select itemId from tblItemLicenses where date('now') between sell_from and sell_by) ");
		if(selection != null) {
			sbSQLText.append("and (");
			sbSQLText.append(selection);
			sbSQLText.append(") ");
		}
		return db.rawQuery(sbSQLText.toString(), null);
	}
	
	/**
	 * One row per genre link of the selected items, giving itemID, genreID and genre name.
	 */
	private Cursor fetchItemGenres(SQLiteDatabase db, String selection,
			String orderBy) {
		StringBuilder sbSQLText = new StringBuilder();
		sbSQLText.append(" select ");
		sbSQLText.append(" itemID, ");
		sbSQLText.append(" tblGenres.genreID, ");
		sbSQLText.append(" tblGenres.[name] ");
		sbSQLText.append(" from tblItemGenres ");
		sbSQLText
				.append(" join tblGenres on tblGenres.genreID = tblItemGenres.genreID ");

		if (selection != null) {
			sbSQLText.append(" where " + selection);
		}
		if (orderBy != null) {
			sbSQLText.append(" order by " + orderBy);
		}

		return db.rawQuery(sbSQLText.toString(), null);
	}

	/**
	 * Common column list for group rows. The literal viewtype lets merged cursors tell group rows
	 * from item rows.
	 */
	private void populateGroupSelectString(StringBuilder sbSQLText) {

		sbSQLText.append("select 'GROUP' as viewtype");
		sbSQLText.append(" , tblGroups.groupID");
		sbSQLText.append(" , tblGroups.name");
		sbSQLText.append(" , tblGroups.type");
		// The groups and items counts come from correlated subqueries over all links. Unlike the
		// group item routes, they do not check license validity.
		sbSQLText
				.append(" , (select count(childGroupID) from tblGroupGroups tgg where tgg.groupID = tblGroups.groupID) as groups");
		sbSQLText
				.append(" , (select count(itemID) from tblGroupItems tgi where tgi.groupID = tblGroups.groupID) as items");
		sbSQLText.append(" , tblImages.url");
	}

	/**
	 * Adds the link order column, which is only valid when tblGroupGroups is in the FROM clause,
	 * as in fetchGroupGroups.
	 */
	private void populateGroupSelectOrderString(StringBuilder sbSQLText) {

		populateGroupSelectString(sbSQLText);

		sbSQLText.append(" , tblGroupGroups.[order]");
	}

	/**
	 * Returns name and value pairs for one item and license pair, from either the normalised
	 * attribute tables or the flat legacy table.
	 */
	private Cursor getAttributesForLicenseIdItemId(SQLiteDatabase db,
			int licenseId, int itemId, String selection, String orderBy) {

		StringBuilder sbSQLText = new StringBuilder();

		// The normalised path needs both tables. If either is missing, the legacy single-table
		// layout is queried instead, and it returns only name and attributeValue.
		if (checkTableExists(db, "tblItemLicenseAttributes_normalised")
				&& checkTableExists(db, "tblAttributes")) {
			sbSQLText.append("SELECT DISTINCT tblAttributes.name");
			sbSQLText.append(", tblAttributes.attributeValue");
			sbSQLText.append(", tblItemLicenseAttributes_normalised.licenseID");
			sbSQLText.append(", tblItemLicenseAttributes_normalised.[itemID]");
			sbSQLText.append(" FROM tblItemLicenseAttributes_normalised");
			sbSQLText
					.append(" join tblAttributes on [tblAttributes].[attributeID] == [tblItemLicenseAttributes_normalised].[attributeID]");
			sbSQLText.append(" where tblItemLicenseAttributes_normalised.licenseID = "
					+ licenseId);
			sbSQLText
					.append(" AND tblItemLicenseAttributes_normalised.[itemID] = "
							+ itemId);
		} else {
			sbSQLText.append("SELECT DISTINCT tblItemLicenseAttributes.name");
			sbSQLText.append(", tblItemLicenseAttributes.attributeValue");
			sbSQLText.append(" from tblItemLicenseAttributes");
			sbSQLText
					.append(" where tblItemLicenseAttributes.itemID = " + itemId);
			sbSQLText
					.append(" AND tblItemLicenseAttributes.licenseID = " + licenseId);
		}

		if (selection != null) {
			sbSQLText.append(" and " + selection);
		}
		
		if (orderBy != null) {
			sbSQLText.append(" ORDER BY " + orderBy);
		}

		return db.rawQuery(sbSQLText.toString(), null);
	}

	/**
	 * Same normalised-or-legacy choice as for license attributes, but keyed on fileID, and both
	 * branches return only name and attributeValue.
	 */
	private Cursor getAttributesFileId(SQLiteDatabase db, int fileId,
			String selection, String orderBy) {

		StringBuilder sbSQLText = new StringBuilder();

		if (checkTableExists(db, "tblFileAttributes_normalised")
				&& checkTableExists(db, "tblAttributes")) {
			sbSQLText.append("SELECT DISTINCT tblAttributes.name");
			sbSQLText.append(", tblAttributes.attributeValue");
			sbSQLText.append(" FROM tblFileAttributes_normalised");
			sbSQLText
					.append(" join tblAttributes on [tblAttributes].[attributeID] == [tblFileAttributes_normalised].[attributeID]");
			sbSQLText.append(" where tblFileAttributes_normalised.fileID = "
					+ fileId);
		} else {
			sbSQLText.append("SELECT DISTINCT name, attributeValue");
			sbSQLText.append(" from tblFileAttributes");
			sbSQLText.append(" where fileID = " + fileId);
		}

		if (selection != null) {
			sbSQLText.append(" and " + selection);
		}
		
		if (orderBy != null) {
			sbSQLText.append(" ORDER BY " + orderBy);
		}

		return db.rawQuery(sbSQLText.toString(), null);
	}

	/**
	 * getItemLicenseFilesForDevices returns the filesizes and md5 check sums for the
	 * file items of the specified license of the specified item for the
	 * specified device
	 * 
	 * @return Cursor over the matching files
	 */
	private Cursor getItemLicenseFilesForDevices(SQLiteDatabase db, Integer itemId,
			Integer licenseId, Integer deviceId, String selection, String orderBy) {

		// Joins the item's license files to their device links and file rows. DISTINCT removes
		// repeats that come from the double join on fileID.
		StringBuilder sbSQLText = new StringBuilder();
		sbSQLText.append("SELECT DISTINCT deviceId");
		sbSQLText.append(" , f.fileID");
		sbSQLText.append(" , f.filesize");
		sbSQLText.append(" , f.md5");
		sbSQLText.append(" , ilf.itemID");
		sbSQLText.append(" , ilf.licenseID");
		sbSQLText.append(" FROM tblItemLicenseFiles ilf");
		sbSQLText
				.append(" join tblFileDevices fd on  fd.fileID = ilf.fileID");
		sbSQLText
				.append(" join tblFiles f on f.fileID = ilf.fileID  AND f.fileID = fd.fileID");
		sbSQLText.append(" WHERE ");
		sbSQLText.append(" ilf.itemID    =  " + itemId);
		sbSQLText.append(" AND ilf.licenseID = " + licenseId);
		// A null deviceId would return the files for every device, though query always passes a
		// parsed number.
		if (deviceId != null) {
			sbSQLText.append(" AND fd.deviceID   = " + deviceId);
		}

		if (selection != null) {
			sbSQLText.append(" and " + selection);
		}
		// Rows are always ordered by fileID first; a caller's sortOrder only breaks ties within
		// one file.
		sbSQLText.append(" ORDER BY f.fileID");
		
		if (orderBy != null) {
			sbSQLText.append(", " + orderBy);
		}

		return db.rawQuery(sbSQLText.toString(), null);
	}
	
	/**
	 * Item column list shared by every item query. The items column holds the child item ids
	 * joined by commas, and cast and directors are always null.
	 */
	private void populateItemBasicSelectString(StringBuilder sbSQLText) {

		sbSQLText.append("select 'ITEM' as viewtype");
		sbSQLText.append(" ,tblItems.itemID");
		sbSQLText.append(" ,tblItems.type");
		sbSQLText.append(" ,tblItems.category");
		sbSQLText.append(" ,tblItems.title");
		sbSQLText.append(" ,tblItems.synopsis");
		sbSQLText.append(" ,tblItems.mobileSynopsis");
		sbSQLText.append(" ,tblItems.certificate");
		sbSQLText.append(" ,tblItems.videoLanguage");
		sbSQLText.append(" ,tblItems.trailerUrl");
		sbSQLText.append(" ,tblItems.popularity");
		sbSQLText.append(" ,tblItems.year");
		sbSQLText.append(" ,tblItems.runningTime");
		sbSQLText.append(" ,tblItems.filesize");
		sbSQLText
				.append(" ,(select group_concat(childItemId) from tblItemItems tgi where tgi.itemID = tblItems.itemID) as items,");
		
		sbSQLText.append(" null as cast,");
		sbSQLText.append(" null as directors");
		
		// buylicenses is the smallest text of price~currencySymbol~licenseId~itemId among today's
		// licenses whose playtime and window are both 'infinite', ignoring case. The minimum is
		// taken over that joined text, not over a number.
		sbSQLText
				.append(" ,(select min((CAST(price as  Text) || '~' || Curencysymbol || '~' || cast(tblLicenses.licenseId as TEXT) || '~' || cast(tblItemLicenses.itemId as TEXT))) from tblItemLicenses join tblLicenses on tblLicenses.licenseID =  tblItemLicenses.licenseID");
		sbSQLText
				.append(" where itemID = tblItems.itemID and lower(playtime) = 'infinite' and lower(window) = 'infinite' ");
		sbSQLText
				.append(" and date('now') between [tblItemLicenses].[sell_from] and [tblItemLicenses].[sell_by] ");
		sbSQLText.append(") as buylicenses");

		// rentlicenses uses the same format for licenses where neither playtime nor window is
		// 'infinite'. A license with only one of them infinite shows up in neither column.
		sbSQLText
				.append(" ,(select min((CAST(price as  Text) || '~' || Curencysymbol || '~' || cast(tblLicenses.licenseId as TEXT) || '~' || cast(tblItemLicenses.itemId as TEXT))) from tblItemLicenses join tblLicenses on tblLicenses.licenseID =  tblItemLicenses.licenseID");
		sbSQLText
				.append(" where itemID = tblItems.itemID and lower(playtime) <> 'infinite' and lower(window) <> 'infinite'");
		sbSQLText
				.append(" and date('now') between [tblItemLicenses].[sell_from] and [tblItemLicenses].[sell_by] ");
		sbSQLText.append(") as rentlicenses");
	}
	
	/**
	 * Adds the joined image url. Callers must left-join tblImages, or SQLite rejects the unknown
	 * column.
	 */
	private void populateItemSelectString(StringBuilder sbSQLText) {
		populateItemBasicSelectString(sbSQLText);
		sbSQLText.append(" , tblImages.[url] ");
	}

	/**
	 * Variant for parent and child item lists, adding the tblItemItems link order. The group
	 * variant below adds the tblGroupItems order instead.
	 */
	private void populateItemOrderSelectString(StringBuilder sbSQLText) {

		populateItemSelectString(sbSQLText);
		sbSQLText.append(" , tblItemItems.[order] ");
	}

	private void populateGroupItemOrderSelectString(StringBuilder sbSQLText) {

		populateItemSelectString(sbSQLText);
		sbSQLText.append(" , tblGroupItems.[order] ");
	}

	/**
	 * Lists the child items of a parent through tblItemItems. Children that fail the certificate
	 * clause are dropped by the inner join.
	 */
	private Cursor fetchItemItems(SQLiteDatabase db, String selection, String imageGeometry,
			String orderBy) {
		StringBuilder sbSQLText = new StringBuilder();
		populateItemOrderSelectString(sbSQLText);
		sbSQLText.append(" from tblItemItems ");

		sbSQLText
				.append(" join tblItems on tblItemItems.childItemId = tblItems.itemId ");

		// The certificate test is part of the tblItems join condition, so it filters rows the same
		// way a WHERE test would.
		if (getPaternatControlsWhereClause(db, getContext()) != null
				&& getPaternatControlsWhereClause(db, getContext()) != "") {
			sbSQLText.append(" and "
					+ getPaternatControlsWhereClause(db, getContext()).replace(
							")", ",\"\")"));
		}
		// Left join keeps children with no image, which get a null url, and repeats a child once
		// for every image that matches.
		sbSQLText
				.append(" left outer join tblImages on tblImages.itemId = tblItemItems.childItemId ");
		if (imageGeometry != null) {
			sbSQLText.append(" and " + imageGeometry);
		}

		if (selection != null) {
			sbSQLText.append(" where " + selection);
		}

		// With no sortOrder the rows follow the stored link order. A caller's sortOrder replaces
		// that order completely here, unlike in fetchGroupItems.
		if (orderBy != null) {
			sbSQLText.append(" order by " + orderBy);
		} else {
			sbSQLText.append(" order by tblItemItems.[order]");
		}

		return db.rawQuery(sbSQLText.toString(), null);
	}

	/**
	 * Same shape as fetchItemItems but joined on the link's parent side, so a condition on
	 * childItemID returns that child's parent items.
	 */
	private Cursor fetchParentItem(SQLiteDatabase db, String selection, String imageGeometry,
			String orderBy) {
		StringBuilder sbSQLText = new StringBuilder();
		populateItemOrderSelectString(sbSQLText);
		sbSQLText.append(" from tblItemItems ");

		sbSQLText.append(" join tblItems on tblItemItems.ItemId = tblItems.itemId ");

		// Unlike fetchItem and fetchItemItems, this clause is added without the extra empty string
		// entry.
		if (getPaternatControlsWhereClause(db, getContext()) != null
				&& getPaternatControlsWhereClause(db, getContext()) != "") {
			sbSQLText.append(" and "
					+ getPaternatControlsWhereClause(db, getContext()));
		}

		sbSQLText.append(" left outer join tblImages on tblImages.itemId = tblItemItems.itemID ");
		if (imageGeometry != null) {
			sbSQLText.append(" and " + imageGeometry);
		}

		if (selection != null) {
			sbSQLText.append(" where " + selection);
		}

		if (orderBy != null) {
			sbSQLText.append(" order by " + orderBy);
		} else {
			sbSQLText.append(" order by tblItemItems.[order]");
		}

		return db.rawQuery(sbSQLText.toString(), null);
	}
	
	
	/**
	 * One row per license of the selected items, merging tblLicenses pricing and terms with the
	 * per-item sell dates.
	 */
	private Cursor fetchItemLicenses(SQLiteDatabase db, String selection, String orderBy) {
		StringBuilder sbSQLText = new StringBuilder();
		sbSQLText.append("Select tblLicenses.[licenseID],");
		sbSQLText.append(" tblLicenses.[curencySymbol],");
		sbSQLText.append(" tblLicenses.[name],");
		sbSQLText.append(" tblLicenses.[description],");
		sbSQLText.append(" tblLicenses.[playtime],");
		sbSQLText.append(" tblLicenses.[window],");
		sbSQLText.append(" tblLicenses.[price],");
		sbSQLText.append(" tblItemLicenses.[itemID],");
		sbSQLText.append(" tblItemLicenses.[sell_by],");
		sbSQLText.append(" tblItemLicenses.[sell_from]");
		sbSQLText.append(" from tblItemLicenses");
		sbSQLText.append(" join tblLicenses on tblLicenses.[licenseId] = tblItemLicenses.[licenseId]");

		if (selection != null) {
			sbSQLText.append(" where " + selection);
		}

		// Price always sorts first, so a caller's sortOrder only orders licenses of equal price.
		if (orderBy != null) {
			sbSQLText.append(" order by tblLicenses.[price], " + orderBy);
		} else {
			sbSQLText.append(" order by tblLicenses.[price]");
		}

		return db.rawQuery(sbSQLText.toString(), null);
	}

	/**
	 * One row per person link of the selected items, with the link's type column.
	 */
	private Cursor fetchItemPersons(SQLiteDatabase db, String selection, String orderBy) {
		StringBuilder sbSQLText = new StringBuilder();
		sbSQLText.append("select tblPersons.[personID], ");
		sbSQLText.append(" tblPersons.[name], ");
		sbSQLText.append(" tblItemPersons.[type] ");
		sbSQLText.append(" from tblItemPersons ");
		sbSQLText.append(" join tblPersons on tblPersons.personId = tblItemPersons.personId ");

		if (selection != null) {
			sbSQLText.append(" where " + selection);
		}
		if (orderBy != null) {
			sbSQLText.append(" order by " + orderBy);
		}

		return db.rawQuery(sbSQLText.toString(), null);
	}
	
	/**
	 * Returns only itemID, geometry and url, with no type column, whatever the schema.
	 */
	private Cursor fetchItemImages(SQLiteDatabase db, String selection, String orderBy) {
		StringBuilder sbSQLText = new StringBuilder();
		sbSQLText.append("select itemID,geometry,url from tblImages");
		if (selection != null) {
			sbSQLText.append(" where " + selection);
		}

		if (orderBy != null) {
			sbSQLText.append(" order by " + orderBy);
		}

		return db.rawQuery(sbSQLText.toString(), null);
	}
	
	/**
	 * Returns image rows matched on owner, geometry and type. The type column is present as null
	 * on databases without it.
	 */
	private Cursor fetchImagesByType(SQLiteDatabase db, String selection, String orderBy) {
		StringBuilder sbSQLText = new StringBuilder();
		sbSQLText.append("select itemID,groupID,deviceID,geometry, ");
		if(checkTableTypeExists(db)) {
			sbSQLText.append(" type, ");
		}else {
			sbSQLText.append(" null as type, ");
		}
		
		sbSQLText.append("url from tblImages");
		if (selection != null) {
			sbSQLText.append(" where " + selection);
		}

		if (orderBy != null) {
			sbSQLText.append(" order by " + orderBy);
		}
		
		// Logs the full SQL text at verbose level on every call.
		Log.v(this, "SqliteCatalogProvider: featchImagesByType");
		Log.v(this, "query is: " + sbSQLText.toString());

		return db.rawQuery(sbSQLText.toString(), null);
	}
	
	/**
	 * One row per group and matching image, since the left join repeats a group for each image.
	 * The optional imageSQL narrows that join.
	 */
	private Cursor fetchGroup(SQLiteDatabase db, String selection, String orderBy, String imageSQL) {
		StringBuilder sbSQLText = new StringBuilder();
		populateGroupSelectString(sbSQLText);
		sbSQLText.append(" from tblGroups ");

		sbSQLText
				.append(" left outer join tblImages on tblImages.[groupID] = tblGroups.groupID ");

		if (imageSQL != null) {
			sbSQLText.append(" and " + imageSQL);
		}

		if (selection != null) {
			sbSQLText.append(" where " + selection);
		}

		if (orderBy != null) {
			sbSQLText.append(" order by " + orderBy);
		}

		return db.rawQuery(sbSQLText.toString(), null);
	}

	/**
	 * Child groups of a parent through tblGroupGroups. The geometry argument is added to the image
	 * join unconditionally, after " and ".
	 */
	private Cursor fetchGroupGroups(SQLiteDatabase db, String selection, String geometry,
			String orderBy) {
		StringBuilder sbSQLText = new StringBuilder();
		populateGroupSelectOrderString(sbSQLText);
		sbSQLText.append(" from tblGroupGroups ");

		sbSQLText
				.append(" join tblGroups on tblGroupGroups.childGroupId = tblGroups.groupId ");

		sbSQLText
				.append(" left outer join tblImages on tblImages.[groupID] = tblGroups.groupID and "
						+ geometry);

		if (selection != null) {
			sbSQLText.append(" where " + selection);
		}

		// Link order always comes first; a caller's orderBy only breaks ties.
		sbSQLText.append(" order by tblGroupGroups.[order]");

		if (orderBy != null) {
			sbSQLText.append(" , " + orderBy);
		}

		return db.rawQuery(sbSQLText.toString(), null);
	}

	/**
	 * Items linked to groups. The tblGroups join lets callers filter on tblGroups.type, as the
	 * group type items route does.
	 */
	private Cursor fetchGroupItems(SQLiteDatabase db, String selection, String imageGeometry,
			String orderBy) {

		StringBuilder sbSQLText = new StringBuilder();
		populateGroupItemOrderSelectString(sbSQLText);
		sbSQLText.append(" from tblGroupItems ");
		sbSQLText
				.append(" join tblGroups on tblGroups.groupId = tblGroupItems.groupId ");

		sbSQLText
				.append(" join tblItems on tblGroupItems.itemId = tblItems.itemId ");

		// Items outside the allowed certificates are removed by the inner join to tblItems, with
		// no extra empty string entry.
		if (getPaternatControlsWhereClause(db, getContext()) != null
				&& getPaternatControlsWhereClause(db, getContext()) != "") {
			sbSQLText.append(" and "
					+ getPaternatControlsWhereClause(db, getContext()));
		}

		sbSQLText.append(" left outer join tblImages on tblImages.itemId = tblItems.itemID ");

		if (imageGeometry != null) {
			sbSQLText.append(" and " + imageGeometry);
		}

		if (selection != null) {
			sbSQLText.append(" where " + selection);
		}

		// Link order always leads, as in fetchGroupGroups.
		sbSQLText.append(" order by tblGroupItems.[order]");

		if (orderBy != null) {
			sbSQLText.append(", " + orderBy);
		}

		return db.rawQuery(sbSQLText.toString(), null);
	}

	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}
	
	
	/**
	 * Parental controls utils 
	 */


	private String getPaternatControlsWhereClause(final SQLiteDatabase db, final Context context) {
		// The allowed certificate ids for the stored parental-controls group are turned into a
		// clause; for example ["U","PG"] gives [tblItems].[certificate] in ("U","PG").
		String parentalGroupID = PreferenceUtils
				.getParentalControlsCertificateGroupId(context);
		String ret = null;

		List<String> validCert = getAllowedCertificatesForCertificateGroupIdAsStrings(
				db, context, parentalGroupID);

		// Returns null both when parental controls are off and when the group allows no
		// certificates, so callers then add no certificate filter at all.
		if (validCert != null && validCert.size() > 0) {
			StringBuffer sb = new StringBuffer();
			sb.append("[tblItems].[certificate] in (");
			for (int i = 0; i < validCert.size(); i++) {
				sb.append("\"" + validCert.get(i) + "\"");
				if (i < validCert.size() - 1) {
					sb.append(",");
				}
			}
			sb.append(")");

			ret = sb.toString();
		}

		return ret;
	}

	/**
	 * Builds the select column list in the order given by
	 * IParentalControlCertificate.COULUMNS_ORDER.
	 */
	private String getColumnsForSelect() {
		// For COULUMNS_ORDER {a, b, c} this yields " a, b, c ". The select list follows that
		// array's order.
		StringBuffer sb = new StringBuffer(150);
		sb.append(" ");
		for (int i = 0; i < IParentalControlCertificate.COULUMNS_ORDER.length; i++) {
			if (i < IParentalControlCertificate.COULUMNS_ORDER.length - 1) {
				sb.append(IParentalControlCertificate.COULUMNS_ORDER[i] + ", ");
			} else {
				sb.append(IParentalControlCertificate.COULUMNS_ORDER[i]);
			}
		}
		sb.append(" ");
		return sb.toString();
	}

	/**
	 * Joins certificates to their groups through the link table, with the group id bound. A null
	 * id is bound as the text "null" by String.valueOf.
	 */
	private Cursor getCursorAllowedCertificatesForCertificateGroupId(final SQLiteDatabase db, final String certificateGroupId) {
		StringBuffer sbQuerry = new StringBuffer();

		sbQuerry.append("SELECT " + getColumnsForSelect() + " ");

		sbQuerry.append("from tblCertificates, tblCertificateGroups, tblCertificateGroupCertificates where tblCertificateGroups.certificateGroupID = ? ");

		sbQuerry.append("and tblCertificateGroups.certificateGroupID = tblCertificateGroupCertificates.certificateGroupID ");
		sbQuerry.append("and tblCertificateGroupCertificates.certificateID = tblCertificates.certificateID");

		// Returns null only when db is null; otherwise a cursor with one row per allowed
		// certificate.
		return (db != null) ? db.rawQuery(sbQuerry.toString(), new String[] { String.valueOf(certificateGroupId) }) : null;
	}

	private List<IParentalControlCertificate> getAllowedCertificatesForCertificateGroupId(final SQLiteDatabase db, final Context context, final String certificateGroupId) {
		// Parental controls count as enabled whenever a group id is stored, and that preference is
		// read again here instead of using the certificateGroupId parameter.
		boolean isParentalControlsEnabled = (PreferenceUtils.getParentalControlsCertificateGroupId(context) != null) ? true
				: false;
		List<IParentalControlCertificate> ret;
		if (!isParentalControlsEnabled) {
			ret = null;
		} else {
			ret = new ArrayList<IParentalControlCertificate>();

			Cursor c = getCursorAllowedCertificatesForCertificateGroupId(db,
					certificateGroupId);

			if (c != null) {
				// Each row is turned into a new ParentalControlCertificate through
				// buildFromCursor. The cursor is closed after the loop, so an exception in
				// buildFromCursor leaves it open.
				if (c.moveToFirst()) {
					do {
						IMutableParentalControlCertificate parentalControlCertificate = new ParentalControlCertificate();
						ret.add(parentalControlCertificate.buildFromCursor(c));
					} while (c.moveToNext());
				}
				c.close();
			}
		}
		return ret;
	}

	/**
	 * Keeps the null versus empty distinction of getAllowedCertificatesForCertificateGroupId: null
	 * when controls are off, and an empty list when the group has no certificates.
	 */
	public List<String> getAllowedCertificatesForCertificateGroupIdAsStrings(final SQLiteDatabase db, final Context context, final String certificateGroupId) {
		List<String> ret;
		List<IParentalControlCertificate> pclList = getAllowedCertificatesForCertificateGroupId(
				db, context, certificateGroupId);

		if (pclList == null) {
			ret = null;
		} else {
			ret = new ArrayList<String>();
			for (IParentalControlCertificate pcl : pclList) {
				ret.add(pcl.getCertificateId());
			}
		}
		return ret;
	}
}
