/*
 * Static read-only lookups against the app's SQLite catalog database. Each method gets the
 * database, or a table query, from SDDatabaseManager for the given Context, runs SQL and walks the
 * cursor. It maps the rows into engine datatypes, ID arrays, lists or maps. The tables are linked
 * by itemID, groupID, licenseID, fileID and deviceID, so an ID from one call can be passed to
 * another, for example file IDs from getLicenseFilesIds to getFiles. Most methods catch
 * exceptions, log them and return what was gathered so far: an empty collection, null or -1. The
 * only state is the static SQL fragment constants.
 */
package com.dalbevio.database;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.dalbevio.engine.datatypes.Attribute;
import com.dalbevio.engine.datatypes.CatalogGroup;
import com.dalbevio.engine.datatypes.Item;
import com.dalbevio.engine.datatypes.ItemFile;
import com.dalbevio.engine.datatypes.License;
import com.dalbevio.engine.interfaces.datatypes.IAttribute;
import com.dalbevio.engine.interfaces.datatypes.ICatalogGroup;
import com.dalbevio.engine.interfaces.datatypes.IItem;
import com.dalbevio.engine.interfaces.datatypes.IItemFile;
import com.dalbevio.engine.interfaces.datatypes.ILicense;
import com.dalbevio.engine.interfaces.providers.IGroupItemsProvider;
import com.dalbevio.sdjcore.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Every member is static and the class holds no fields besides SQL constants, so callers use the
 * methods without constructing an instance.
 */
public class SDDatabaseHelper {

    /**
     * This fragment is appended after a WHERE on tblGroupItems. Its correlated EXISTS keeps a row
     * only if that itemID has at least one tblItemLicenses row whose sell_from..sell_by range
     * contains the current time. datetime('now') is UTC text and BETWEEN includes both ends. The
     * fragment only works inside a query whose FROM names tblGroupItems, because it refers to
     * tblGroupItems.itemID.
     */
    private static final String JOIN_LICENCE_IN_DATE_CLAUSE = " AND EXISTS ( SELECT 1 " +
            "FROM " + "tblItemLicenses" + " WHERE " + "tblItemLicenses" +
            "." + "itemID" + " = " + "tblGroupItems" + "." + "itemID" + " " +
            "AND datetime( 'now' ) BETWEEN sell_from AND sell_by ) ";

    private static final String NOJOIN_LICENCE_IN_DATE_CLAUSE = " AND datetime( 'now' ) BETWEEN sell_from AND sell_by ) ";


    /**
     * Returns the IDs of items whose title, or any linked person's name, contains any of the
     * space-separated words. The two query results are merged into one set, so an item matched
     * both ways appears once. SQLite LIKE ignores case for ASCII letters, so "Ann" also matches
     * "ann". A null search throws at the split, before the try block, rather than being logged.
     */
    public static HashSet<Integer> getItemIds(Context context, String search) {

        SDDatabaseManager manager = SDDatabaseManager.getInstance(context);

        // Splitting on a single space keeps inner empty words. For example, "a  b" becomes ["a",
        // "", "b"], and the empty word turns into the pattern "%%", which matches every non-null
        // name and title.
        String[] searchStrings = search.split(" ");

        String finalSearchQuery1 = new String();
        String finalSearchQuery2 = new String();
        String[] searchArgs;

        // With several words, each one gets its own placeholder and the placeholders are joined by
        // OR in both clauses. Both queries therefore take the same searchArgs array, and its
        // length always equals the number of ? marks in each. Example: "ann lee" gives args
        // "%ann%", "%lee%" and the clause "name like ? OR name like ?".
        if (searchStrings.length > 1) {
            searchArgs = new String[searchStrings.length];
            for (int i = 0; i < searchStrings.length; i++) {
                searchArgs[i] = "%" + searchStrings[i] + "%";
                if (i == searchStrings.length - 1) {
                    finalSearchQuery1 += " tblPersons.name like ? ";
                    finalSearchQuery2 += " tblItems.title  like ? ";
                } else {
                    finalSearchQuery1 += " tblPersons.name like ? " + " OR ";
                    finalSearchQuery2 += " tblItems.title  like ? " + " OR ";
                }
            }
        } else {
            // A single word, or text with no space, becomes one pattern. An empty search splits to
            // [""], lands here and becomes "%%".
            searchArgs = new String[]{"%" + search + "%"};
            finalSearchQuery1 = " tblPersons.name like ? ";
            finalSearchQuery2 = " tblItems.title  like ? ";
        }

        // Joins persons to their item links. GROUP BY itemID returns an item once even when
        // several of its persons match.
        String query = "select "
                + "tblItemPersons.itemID"
                + " from tblPersons, tblItemPersons WHERE "
                + "tblItemPersons.personID = tblPersons.personID " + "AND ( " + finalSearchQuery1 + " )" + " GROUP BY tblItemPersons.itemID";

        // Matches item titles directly against the same word patterns.
        String query2 = "select "
                + "tblItems.itemID"
                + " FROM tblItems WHERE "
                + finalSearchQuery2;


        SQLiteDatabase db = manager.getDb();
        Cursor c = null;
        HashSet<Integer> ret = new HashSet<Integer>();
        try {

            //make query for Persons
            c = db.rawQuery(query, searchArgs);
            // A false moveToFirst means there are no rows. Otherwise the do-while reads column 0
            // of each row as an item ID.
            if (c != null && c.moveToFirst()) {
                do {
                    ret.add(c.getInt(0));
                } while (c.moveToNext());
            }
            // The first cursor must be closed here because c is reassigned to the second query
            // next. The finally block only sees whichever cursor c holds at that point.
            if (c != null) {
                c.close();
            }
            //make query for Items
            c = db.rawQuery(query2, searchArgs);
            if (c != null && c.moveToFirst()) {
                do {
                    ret.add(c.getInt(0));
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            // The set is still returned after a failure. It may hold IDs from the persons query
            // even if the items query failed.
            Log.e(SDDatabaseHelper.class.getSimpleName(), "Failed to getItemIds search=" + search, e);
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return ret;

    }

    /**
     * Reads the one tblItems row with this itemID, in the column order that Item.getItemFromCursor
     * reads. Returns null when no row exists or no cursor comes back. There is no try block, so
     * exceptions from the manager or from Item reach the caller.
     */
    public static IItem getDatabaseCatalogItem(Context context, int itemID) {

        SDDatabaseManager manager = SDDatabaseManager.getInstance(context);
        Cursor c = manager.getDataFromTable("tblItems",
                Item.COULUMNS_ORDER,
                "itemID=" + itemID,
                null, null, null, null);
        IItem item = null;
        if (c != null) {
            if (c.moveToFirst()) {
                item = Item.getItemFromCursor(c, context);
            }
            c.close();
        }
        return item;
    }

    /**
     * Builds a single WHERE of OR-ed equality tests. For example, {3, 7} gives "itemID=3 OR
     * itemID=7". Items come back in database order, not the order of itemIDs, and IDs with no row
     * are simply absent. A null array returns null. An empty array gives an empty list object,
     * filled only by whatever the empty where string selects.
     */
    public static List<IItem> getDatabaseCatalogItems(Context context, Integer[] itemIDs) {
        List<IItem> ret = null;
        if (itemIDs != null) {
            ret = new ArrayList<IItem>();
            SDDatabaseManager manager = SDDatabaseManager.getInstance(context);
            StringBuffer where = new StringBuffer();
            for (int i = 0; i < itemIDs.length; i++) {
                where.append("itemID=" + itemIDs[i]);
                // The OR is added between terms only, never after the last ID, so the clause stays
                // valid SQL.
                if (i < itemIDs.length - 1) {
                    where.append(" OR ");
                }
            }

            Cursor c = manager.getDataFromTable("tblItems",
                    Item.COULUMNS_ORDER,
                    where.toString(),
                    null, null, null, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        ret.add(Item.getItemFromCursor(c, context));
                    } while (c.moveToNext());
                }

                c.close();
            }
        }
        return ret;
    }

    /**
     * Loads every tblGroups row with type ROOT, building each with groupItemProvider. It returns a
     * group only when exactly one such row exists. Zero or several roots, a null cursor, or an
     * exception all yield null. getAllGroups depends on this result.
     */
    public static ICatalogGroup getRootGroup(Context context, IGroupItemsProvider groupItemProvider) {
        SDDatabaseManager manager = SDDatabaseManager.getInstance(context);
        try {
            Cursor c = manager.getDataFromTable("tblGroups",
                    CatalogGroup.COULUMNS_ORDER,
                    "type = 'ROOT'",
                    null, null, null, null);
            if (c != null) {
                // The list is presized from the cursor's row count. With a root count other than
                // one, the list is discarded.
                List<ICatalogGroup> ret = new ArrayList<ICatalogGroup>(c.getCount());
                if (c.moveToFirst()) {
                    do {
                        ret.add(CatalogGroup.getCatalogGroupFromCursor(c, context, groupItemProvider));
                    } while (c.moveToNext());
                }
                // The cursor is closed before the size checks, so both return paths after a normal
                // read leave it closed.
                c.close();
                if (ret.size() > 0) {
                    //only one root.
                    if (ret.size() == 1) {
                        return ret.get(0);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(SDDatabaseManager.class.getSimpleName(), "Failed getRootGroup()", e);
        }
        return null;
    }

    /**
     * Follows tblGroupGroups links from the parent groupId to each childGroupID and returns only
     * direct children, sorted by the child's order column. Square brackets are SQLite identifier
     * quoting, which lets the column named order, a SQL keyword, be written as [order]. An unknown
     * groupId, or a failure, gives an empty list.
     */
    public static List<ICatalogGroup> getChildGroupsByGroupId(Context context, int groupId, IGroupItemsProvider groupItemProvider) {

        SDDatabaseManager manager = SDDatabaseManager.getInstance(context);
        SQLiteDatabase db = manager.getDb();

        // The selected columns come from CatalogGroup.getColumnsForSelect. The cursor therefore
        // has the layout that getCatalogGroupFromCursor reads when it builds each child.
        String query = "select "
                + CatalogGroup.getColumnsForSelect()
                + " from tblGroups, tblGroupGroups"
                + " where tblGroups.[groupID]"
                + " = [tblGroupGroups].[childGroupID]"
                + " and tblGroupGroups.[groupID]"
                + " = " + groupId
                + " ORDER BY tblGroups.[order]";
        List<ICatalogGroup> ret = new ArrayList<ICatalogGroup>();

        Cursor c = null;
        try {
            c = db.rawQuery(query, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        ret.add(CatalogGroup.getCatalogGroupFromCursor(c, context, groupItemProvider));
                    } while (c.moveToNext());
                }
            }
        } catch (Exception e) {
            Log.e(SDDatabaseHelper.class.getSimpleName(), "Failed to getChildGroupsByGroupId itemId=" + groupId, e);
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return ret;
    }

    /**
     * Matches type and name as substrings, with % on both sides of each. Example: type "GEN" and a
     * null name give the args "%GEN%" and "%%". Replacing null with "" leaves that field
     * unfiltered, except that rows whose value is NULL never match LIKE. Returns null, not an
     * empty array, when nothing matches or the query fails.
     */
    public static int[] getGroupIdsByGroupTypeName(Context context, String groupType, String groupName) {
        if (groupName == null) {
            groupName = "";
        }
        if (groupType == null) {
            groupType = "";
        }
        SDDatabaseManager manager = SDDatabaseManager.getInstance(context);
        SQLiteDatabase db = manager.getDb();
        String query = "select " + "groupID" + " from "
                + "tblGroups"
                + " where " + "type" + " like ?"
                + " and " + "name" + " like ?"
                + " ORDER BY 'tblGroups.order'";
        List<Integer> ret = new ArrayList<Integer>();
        int[] ids = null;
        Cursor c = null;
        try {
            c = db.rawQuery(query, new String[]{"%" + groupType + "%", "%" + groupName + "%"});
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        ret.add(c.getInt(0));
                    } while (c.moveToNext());
                }
            }
        } catch (Exception e) {
            Log.e(SDDatabaseHelper.class.getSimpleName(), "Failed to getChildItemsByGroupId grType=" + groupType + " grName=" + groupName, e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // The boxed IDs are copied into a primitive array only when at least one was found. This
        // is why the no-match case returns null.
        if (ret.size() > 0) {
            ids = new int[ret.size()];
            int index = 0;
            for (Integer i : ret) {
                ids[index++] = i.intValue();
            }
        }
        return ids;
    }

    /**
     * Returns the IDs of items linked directly to groupId in tblGroupItems. Only items with a
     * license whose sale window includes the current time are kept, through
     * JOIN_LICENCE_IN_DATE_CLAUSE. An item with several valid licenses still appears once, because
     * EXISTS only tests for presence. Returns null when no item qualifies.
     */
    public static int[] getChildItemsByGroupId(Context context, int groupId) {
        SDDatabaseManager manager = SDDatabaseManager.getInstance(context);
        SQLiteDatabase db = manager.getDb();
        String query = "select " + "itemID" + " from "
                + "tblGroupItems"
                + " where " + "groupID" + " = " + groupId
                + JOIN_LICENCE_IN_DATE_CLAUSE
                + " ORDER BY 'tblGroups.order'";
        List<Integer> ret = new ArrayList<Integer>();
        int[] ids = null;
        Cursor c = null;
        try {
            c = db.rawQuery(query, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        ret.add(c.getInt(0));
                    } while (c.moveToNext());
                }
            }
        } catch (Exception e) {
            Log.e(SDDatabaseHelper.class.getSimpleName(), "Failed to getChildItemsByGroupId itemId=" + groupId, e);
        } finally {
            if (c != null) {
                c.close();
            }
        }

        if (ret.size() > 0) {
            ids = new int[ret.size()];
            int index = 0;
            for (Integer i : ret) {
                ids[index++] = i.intValue();
            }
        }

        return ids;
    }

    /**
     * Returns the root's child groups rather than the root itself, passing through whatever
     * getGroups returns. It falls back to an empty list when getRootGroup yields null, that is,
     * with no root, several roots or an error.
     */
    public static List<ICatalogGroup> getAllGroups(Context context, IGroupItemsProvider groupItemProvider) {
        List<ICatalogGroup> ret = new ArrayList<ICatalogGroup>();
        ICatalogGroup root = getRootGroup(context, groupItemProvider);
        if (root != null) {
            ret = root.getGroups();
        }
        return ret;
    }

    /**
     * Joins tblItemLicenses to tblLicenses and collects every license attached to the item, in no
     * defined order. A null database gives an empty list. An error partway through keeps the
     * licenses already read.
     */
    public static List<ILicense> getLicensesForItemId(Context context, int itemId) {
        SDDatabaseManager manager = SDDatabaseManager.getInstance(context);
        SQLiteDatabase db = manager.getDb();
        List<ILicense> ret = new ArrayList<ILicense>();
        if (db != null) {
            Cursor c = null;
            try {
                String query = "SELECT "
                        + License.getColumnsForSelect()
                        + " FROM "
                        + "tblLicenses, tblItemLicenses "
                        + "WHERE "
                        + "tblLicenses.licenseID = tblItemLicenses.licenseID "
                        + "AND "
                        + "tblItemLicenses.itemID = " + itemId;
                Log.v(SDDatabaseHelper.class.getSimpleName(), "getLicensesForItemId() query = " + query);
                c = db.rawQuery(query, null);
                if (c != null) {
                    if (c.moveToFirst()) {
                        do {
                            ret.add(License.getLicenseFromCursor(c));
                        } while (c.moveToNext());
                    }
                }
            } catch (Exception e) {
                Log.e(SDDatabaseHelper.class.getSimpleName(), "Failed to getLicensesForItemId itemId=" + itemId, e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return ret;
    }

    /**
     * Returns a map from each person-link type to the names of the item's persons with that type.
     * Rows arrive sorted by name, so each list is alphabetical. Example: rows (Ann, actor), (Bob,
     * director), (Cy, actor) give {actor=[Ann, Cy], director=[Bob]}. A NULL type in the database
     * becomes a null key, which HashMap permits.
     */
    public static HashMap<String, List<String>> getPersonsForItemId(Context context, int itemId) {
        SDDatabaseManager manager = SDDatabaseManager.getInstance(context);
        SQLiteDatabase db = manager.getDb();
        HashMap<String, List<String>> ret = new HashMap<String, List<String>>();
        if (db != null) {
            Cursor c = null;
            try {
                String query = "SELECT "
                        + "tblPersons" + "." + "name" + ", "
                        + "tblItemPersons" + "." + "type" + " "
                        + "FROM "
                        + "tblPersons" + ", " + "tblItemPersons" + " "
                        + "WHERE "
                        + "tblPersons" + "." + "personID" + " = " + "tblItemPersons" + "." + "personID" + " "
                        + "AND "
                        + "tblItemPersons" + "." + "itemID" + " =" + itemId
                        + " ORDER BY " + "tblPersons" + "." + "name";
                c = db.rawQuery(query, null);
                if (c != null) {
                    if (c.moveToFirst()) {
                        do {
                            String type = c.getString(1);
                            List<String> list = ret.get(type);
                            // A list is created the first time a type is seen. Later rows of that
                            // type append to the same list.
                            if (list == null) {
                                ret.put(type, new ArrayList<String>());
                                list = ret.get(type);
                            }
                            list.add(c.getString(0));
                        } while (c.moveToNext());
                    }
                }
            } catch (Exception e) {
                Log.e(SDDatabaseHelper.class.getSimpleName(), "Failed to getPersonsForItemId itemId=" + itemId, e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return ret;
    }

    /**
     * Returns the names of genres linked through tblItemGenres. The inner join drops links whose
     * genreID has no tblGenres row, and a repeated link row yields a repeated name.
     */
    public static List<String> getGenresForItemId(Context context, int itemId) {
        SDDatabaseManager manager = SDDatabaseManager.getInstance(context);
        SQLiteDatabase db = manager.getDb();
        List<String> ret = new ArrayList<String>();
        if (db != null) {
            Cursor c = null;
            try {
                String query = "SELECT "
                        + "name" + " "
                        + "FROM tblGenres "
                        + "INNER JOIN tblItemGenres ON tblGenres.genreID = tblItemGenres.genreID "
                        + "WHERE "
                        + "tblItemGenres.itemID = " + itemId;
                c = db.rawQuery(query, null);
                if (c != null) {
                    if (c.moveToFirst()) {
                        do {
                            ret.add(c.getString(0));
                        } while (c.moveToNext());
                    }
                }
            } catch (Exception e) {
                Log.e(SDDatabaseHelper.class.getSimpleName(), "Failed to getGenresForItemId itemId=" + itemId, e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return ret;
    }

    /**
     * Returns the childItemID values listed for this item in tblItemItems. The list is created
     * only on the first row. No rows, a null database or an exception before any row all end in an
     * empty array, never null.
     */
    public static int[] getItemChildrens(Context context, int itemId) {
        SDDatabaseManager manager = SDDatabaseManager.getInstance(context);
        SQLiteDatabase db = manager.getDb();
        List<Integer> ret = null;
        if (db != null) {
            Cursor c = null;
            try {
                String query = "SELECT "
                        + "childItemID" + " "
                        + "FROM "
                        + "tblItemItems"
                        + " where itemID = " + itemId;
                c = db.rawQuery(query, null);
                if (c != null) {
                    if (c.moveToFirst()) {
                        do {
                            if (ret == null) {
                                ret = new ArrayList<Integer>();
                            }
                            ret.add(c.getInt(0));
                        } while (c.moveToNext());
                    }
                }
            } catch (Exception e) {
                Log.e(SDDatabaseHelper.class.getSimpleName(), "Failed to getPersonsForItemId itemId=" + itemId, e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }

            // When ret is non-null, it holds at least one ID read before any failure, and those
            // IDs are unboxed in order into the returned array.
            if (ret != null) {
                int[] array = new int[ret.size()];
                for (int i = 0; i < array.length; i++) {
                    array[i] = ret.get(i).intValue();
                }
                return array;
            }
        }
        return new int[]{};
    }

    /**
     * Finds an item that lists itemId as a child in tblItemItems and whose own type equals
     * parentType. Returns the first such itemID, or -1. When several parents match, which one
     * comes first is up to SQLite, since there is no ORDER BY. String.valueOf turns a null
     * parentType into the text "null", so that case matches only a type stored with that exact
     * text.
     */
    public static int getParentItemIdByChildItemId(Context context, int itemId, String parentType) {
        SDDatabaseManager manager = SDDatabaseManager.getInstance(context);
        SQLiteDatabase db = manager.getDb();
        int ret = -1;
        if (db != null) {
            try {
                String query = "SELECT tblItems.itemID FROM tblItems WHERE ItemId IN (SELECT ItemID FROM tblItemItems WHERE tblItemItems.childItemID = " + itemId + ") AND type = ?";
                Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(parentType)});
                if (cursor != null && cursor.moveToFirst()) {
                    ret = cursor.getInt(0);
                }
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception ex) {
                Log.e(SDDatabaseHelper.class.getSimpleName(), "Failed to getParentItemIdByChildItemId itemId=" + itemId, ex);
            }
        }
        return ret;
    }

    /**
     * Checks sqlite_master for a table of exactly this name. The = comparison is case-sensitive,
     * so the name must match the stored case. A null db makes rawQuery throw inside the try, so
     * the result is false. A warning is logged whenever the table is reported absent.
     */
    private static boolean isTablePresentInDb(Context context, String tableName, SQLiteDatabase db) {
        boolean ret = false;
        Cursor c = null;
        try {
            String query = "SELECT name FROM sqlite_master WHERE type = 'table' AND name = '" + tableName + "'";
            Log.v(SDDatabaseHelper.class.getSimpleName(), "isTablePresentInDb query=" + query);
            c = db.rawQuery(query, null);
            // getCount runs the query to completion. Any row means the table exists.
            if (c != null && c.getCount() > 0) {
                ret = true;
            }
        } catch (Exception e) {
            Log.e(SDDatabaseHelper.class.getSimpleName(), "Failed to isTablePresentInDb tableName=" + tableName, e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        if (!ret) {
            Log.w("DatabaseHelpler", "Table is NOT available in database " + tableName);
        }
        return ret;
    }

    /**
     * The table check turns a missing tblItemLicenseAttributes into an empty list instead of a
     * logged SQL error. Otherwise it returns the distinct name/value pairs for the license.
     * DISTINCT removes rows that repeat the same pair.
     */
    public static List<IAttribute> getAttributesForLicenseId(Context context, int licenseId) {
        SDDatabaseManager manager = SDDatabaseManager.getInstance(context);
        SQLiteDatabase db = manager.getDb();
        List<IAttribute> ret = new ArrayList<IAttribute>();
        if (db != null && isTablePresentInDb(context, "tblItemLicenseAttributes", db)) {
            Cursor c = null;
            try {
                // Columns are selected in the order name, attributeValue, which is the layout
                // Attribute.createFromCursor reads from the current row.
                String query = "SELECT DISTINCT name, attributeValue FROM tblItemLicenseAttributes WHERE licenseID = " + licenseId;
                Log.v(SDDatabaseHelper.class.getSimpleName(), "getAttributesForLicenseId query=" + query);
                c = db.rawQuery(query, null);
                if (c != null && c.moveToFirst()) {
                    Log.v(SDDatabaseHelper.class.getSimpleName(), "getAttributesForLicenseId resultCount=" + c.getCount());
                    do {
                        ret.add(Attribute.createFromCursor(c));
                    } while (c.moveToNext());
                }
            } catch (Exception e) {
                Log.e(SDDatabaseHelper.class.getSimpleName(), "Failed to getAttributesForLicenseId licenseId=" + licenseId, e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return ret;
    }

    /**
     * Has the same shape as getAttributesForLicenseId but is keyed on tblFileAttributes.fileID and
     * has no table check. A missing table ends in the caught exception and an empty list.
     */
    public static List<IAttribute> getAttributesForFileId(Context context, int fileId) {
        SDDatabaseManager manager = SDDatabaseManager.getInstance(context);
        SQLiteDatabase db = manager.getDb();
        List<IAttribute> ret = new ArrayList<IAttribute>();
        if (db != null) {
            Cursor c = null;
            try {
                String query = "SELECT DISTINCT name, attributeValue FROM tblFileAttributes WHERE fileID = " + fileId;
                Log.v(SDDatabaseHelper.class.getSimpleName(), "getAttributesForLicenseId query=" + query);
                c = db.rawQuery(query, null);
                if (c != null && c.moveToFirst()) {
                    do {
                        ret.add(Attribute.createFromCursor(c));
                    } while (c.moveToNext());
                }
            } catch (Exception e) {
                Log.e(SDDatabaseHelper.class.getSimpleName(), "Failed to getAttributesForLicenseId licenseId=" + fileId, e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return ret;
    }

    /**
     * Collects every distinct attribute pair across all files linked to deviceId through
     * tblFileDevices. The join through tblFiles also requires each file row to exist. Without a
     * null check on db, a null database throws inside the try, and the method returns an empty
     * list after logging.
     */
    public static List<IAttribute> getAttributesSupportedByDevice(Context context, int deviceId) {
        SDDatabaseManager manager = SDDatabaseManager.getInstance(context);
        SQLiteDatabase db = manager.getDb();
        List<IAttribute> ret = new ArrayList<IAttribute>();

        Cursor c = null;
        try {
            String query = "SELECT DISTINCT " +
                    "tblFileAttributes.name, " +
                    "tblFileAttributes.attributeValue " +
                    "FROM tblDevices, tblFiles, tblFileDevices, tblFileAttributes " +
                    "WHERE " +
                    "tblDevices.deviceID = " + deviceId + " " +
                    "AND tblDevices.deviceID = tblFileDevices.deviceID " +
                    "AND tblFileDevices.fileID = tblFiles.fileID " +
                    "AND tblFileAttributes.fileID = tblFiles.fileID " ;

            Log.v(SDDatabaseHelper.class.getSimpleName(), "getAttributesSupportedByDevice query= " + query);
            c = db.rawQuery(query, null);
            if (c != null && c.moveToFirst()) {
                do {
                    ret.add(Attribute.createFromCursor(c));
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            Log.e(SDDatabaseHelper.class.getSimpleName(), "Failed to getAttributesSupportedByDevice", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return ret;
    }

    /**
     * Maps each image geometry to its URL. When two rows share a geometry, the later row
     * overwrites the earlier one. The query fixes no row order, so which URL survives is not
     * determined by this code.
     */
    public static HashMap<String, String> getImagesForItemId(Context context, int itemId) {
        SDDatabaseManager manager = SDDatabaseManager.getInstance(context);
        SQLiteDatabase db = manager.getDb();
        HashMap<String, String> ret = new HashMap<String, String>();
        if (db != null) {
            Cursor c = null;
            try {
                String query = "SELECT geometry, url FROM tblImages WHERE itemID = " + itemId;
                Log.v(SDDatabaseHelper.class.getSimpleName(), "getImagesForItemId query=" + query);
                c = db.rawQuery(query, null);
                if (c != null && c.moveToFirst()) {
                    do {
                        ret.put(c.getString(0), c.getString(1));
                    } while (c.moveToNext());
                }
            } catch (Exception e) {
                Log.e(SDDatabaseHelper.class.getSimpleName(), "Failed to getImagesForItemId itemId=" + itemId, e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return ret;
    }

    /**
     * Same geometry-to-URL mapping, keyed on groupID. With no null check, a null database throws
     * inside the try and yields an empty map.
     */
    public static HashMap<String, String> getImagesForGroupId(Context context, int groupId) {
        SDDatabaseManager manager = SDDatabaseManager.getInstance(context);
        SQLiteDatabase db = manager.getDb();
        HashMap<String, String> ret = new HashMap<String, String>();
        Cursor c = null;
        try {
            String query = "SELECT geometry, url FROM tblImages WHERE groupID = " + groupId;
            Log.v(SDDatabaseHelper.class.getSimpleName(), "getImagesForGroupId query= " + query);
            c = db.rawQuery(query, null);
            if (c != null && c.moveToFirst()) {
                do {
                    ret.put(c.getString(0), c.getString(1));
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            Log.e(SDDatabaseHelper.class.getSimpleName(), "Failed to getImagesForGroupId itemId=" + groupId, e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return ret;
    }

    /**
     * Groups the license's files by device. Each (device, file) row goes into the list for its
     * deviceID, so a file linked to two devices appears in both lists. ORDER BY fileID keeps each
     * list in ascending file order. Example: rows (1,10), (2,10), (1,11) give {1=[10,11], 2=[10]}.
     * Files with no tblFileDevices row are left out.
     */
    public static HashMap<Integer, List<IItemFile>> getLicenseFilesForDevices(Context context, int licenseId) {
        SDDatabaseManager manager = SDDatabaseManager.getInstance(context);
        SQLiteDatabase db = manager.getDb();
        HashMap<Integer, List<IItemFile>> ret = new HashMap<Integer, List<IItemFile>>();
        Cursor c = null;
        try {
            // The four columns deviceID, fileID, filesize and md5 are the layout
            // ItemFile.createFromCursor reads. getFiles and getItemFiles select the same four in
            // the same order.
            String query = "SELECT DISTINCT " +
                    "tblFileDevices.deviceID, " +
                    "tblFiles.fileID, " +
                    "tblFiles.filesize, " +
                    "tblFiles.md5 " +
                    "FROM tblFileDevices, tblFiles, tblItemLicenseFiles " +
                    "WHERE " +
                    "tblItemLicenseFiles.licenseID = " + licenseId + " " +
                    "AND tblItemLicenseFiles.fileID = tblFiles.fileID " +
                    "AND tblFileDevices.fileID = tblFiles.fileID " +
                    "ORDER BY tblFiles.fileID";

            Log.v(SDDatabaseHelper.class.getSimpleName(), "getLicenseFileForDevices query= " + query);
            c = db.rawQuery(query, null);
            if (c != null && c.moveToFirst()) {
                do {
                    int devID = c.getInt(0);
                    // A list is created for a device the first time it is seen, so get(devID)
                    // below is never null.
                    if (!ret.containsKey(devID)) {
                        ret.put(devID, new ArrayList<IItemFile>());
                    }
                    ret.get(devID).add(ItemFile.createFromCursor(context, c));
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            Log.e(SDDatabaseHelper.class.getSimpleName(), "Failed to getLicenseFileForDevices", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return ret;
    }

    /**
     * Returns only file IDs, ascending and without duplicates, with no device join. Files lacking
     * a tblFileDevices row are therefore listed here even though getLicenseFilesForDevices omits
     * them.
     */
    public static List<Integer> getLicenseFilesIds(Context context, int licenseId) {
        SDDatabaseManager manager = SDDatabaseManager.getInstance(context);
        SQLiteDatabase db = manager.getDb();
        List<Integer> ret = new ArrayList<Integer>();
        Cursor c = null;
        try {
            String query = "SELECT DISTINCT " +
                    "tblFiles.fileID " +
                    "FROM tblFiles, tblItemLicenseFiles " +
                    "WHERE " +
                    "tblItemLicenseFiles.licenseID = " + licenseId + " " +
                    "AND tblItemLicenseFiles.fileID = tblFiles.fileID " +
                    "ORDER BY tblFiles.fileID";

            Log.v(SDDatabaseHelper.class.getSimpleName(), "getLicenseFilesIds query= " + query);
            c = db.rawQuery(query, null);
            if (c != null && c.moveToFirst()) {
                do {
                    ret.add(c.getInt(0));
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            Log.e(SDDatabaseHelper.class.getSimpleName(), "Failed to getLicenseFilesIds", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return ret;
    }

    /**
     * Joins the IDs with commas into an IN list, for example [4, 9, 12] becomes "4,9,12". A null
     * list throws here, before the try block. An empty list yields "in ()", which SQLite accepts
     * and which matches nothing.
     */
    public static List<IItemFile> getFiles(Context context, List<Integer> fileIdList) {
        SDDatabaseManager manager = SDDatabaseManager.getInstance(context);
        SQLiteDatabase db = manager.getDb();
        StringBuilder filesId = new StringBuilder();

        for (int i = 0; i < fileIdList.size(); i++) {
            filesId.append(fileIdList.get(i));
            if (i < fileIdList.size() -1) {
                filesId.append(",");
            }
        }

        List<IItemFile> ret = new ArrayList<IItemFile>();
        Cursor c = null;
        try {
            // There is one result row per (device, file) pair, so a file linked to two devices
            // yields two entries, and files with no device link yield none.
            String query = "SELECT DISTINCT " +
                    "tblFileDevices.deviceID, " +
                    "tblFiles.fileID, " +
                    "tblFiles.filesize, " +
                    "tblFiles.md5 " +
                    "FROM tblFileDevices, tblFiles " +
                    "WHERE " +
                    "tblFiles.fileID in (" + filesId.toString() + ") " +
                    "AND tblFileDevices.fileID = tblFiles.fileID " +
                    "ORDER BY tblFiles.fileID";

            Log.v(SDDatabaseHelper.class.getSimpleName(), "getFiles query= " + query);
            c = db.rawQuery(query, null);
            if (c != null && c.moveToFirst()) {
                do {
                    ret.add(ItemFile.createFromCursor(context, c));
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            Log.e(SDDatabaseHelper.class.getSimpleName(), "Failed to getFiles", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return ret;
    }

    /**
     * Returns the files of every license of the item, through tblItemLicenseFiles.itemID, with one
     * entry per device and file in fileID order. Only tblFiles is checked for existence. A missing
     * tblFileDevices or tblItemLicenseFiles ends in the caught exception and an empty list. A null
     * db makes the check return false.
     */
    public static List<IItemFile> getItemFiles(Context context, int itemId) {
        SDDatabaseManager manager = SDDatabaseManager.getInstance(context);
        SQLiteDatabase db = manager.getDb();
        List<IItemFile> ret = new ArrayList<IItemFile>();
        boolean tableFound = isTablePresentInDb(context, "tblFiles", db);
        if ( tableFound ) {
            Cursor c = null;
            try {
                String query = "SELECT DISTINCT " +
                        "tblFileDevices.deviceID, " +
                        "tblFiles.fileID, " +
                        "tblFiles.filesize, " +
                        "tblFiles.md5 " +
                        "FROM tblFileDevices, tblFiles, tblItemLicenseFiles " +
                        "WHERE " +
                        "tblItemLicenseFiles.itemID = " + itemId + " " +
                        "AND tblFileDevices.fileID = tblFiles.fileID " +
                        "AND tblItemLicenseFiles.fileID = tblFiles.fileID " +
                        "ORDER BY tblFiles.fileID";

                Log.v(SDDatabaseHelper.class.getSimpleName(), "getItemFiles query= " + query);
                c = db.rawQuery(query, null);
                if (c != null && c.moveToFirst()) {
                    do {
                        IItemFile itFile = ItemFile.createFromCursor(context, c);
                        ret.add(itFile);
                   } while (c.moveToNext());
                }
            } catch (Exception e) {
                Log.e(SDDatabaseHelper.class.getSimpleName(), "Failed to getItemFiles", e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return ret;
    }

    /**
     * Reads the DEVICE_ID row from tblSettings. The loop overwrites ret on each row, so if several
     * rows exist, the last one read wins. Returns -1 when the table or row is absent or the read
     * fails.
     */
    public static int getMyDeviceId(Context context) {
        SDDatabaseManager manager = SDDatabaseManager.getInstance(context);
        SQLiteDatabase db = manager.getDb();
        int ret = -1;
        if (isTablePresentInDb(context, "tblSettings", db)) {
            Cursor c = null;
            try {
                String query = "SELECT value FROM tblSettings WHERE name = 'DEVICE_ID'";
                Log.v(SDDatabaseHelper.class.getSimpleName(), "getMyDeviceId query= " + query);
                c = db.rawQuery(query, null);
                if (c != null && c.moveToFirst()) {
                    do {
                        ret = c.getInt(0);
                    } while (c.moveToNext());
                }
            } catch (Exception e) {
                Log.e(SDDatabaseHelper.class.getSimpleName(), "Failed to getMyDeviceId", e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }

        return ret;
    }

    /**
     * Looks up tblStrings text for a code. The code is quoted with sqlEscapeString, so embedded
     * quotes stay part of the literal. Because the match uses LIKE, % and _ in code act as
     * wildcards and ASCII case is ignored. Only the first matching row is read. Returns null when
     * nothing matches or an exception occurs.
     */
    public static String getText(Context context, String code) {
        String ret = null;
        SDDatabaseManager manager = SDDatabaseManager.getInstance(context);
        try {
            Cursor c = manager.getDataFromTable("tblStrings", new String[]{"text"}, "code like " + DatabaseUtils.sqlEscapeString(code), null, null, null, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    ret = c.getString(0);
                }
                c.close();
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return ret;
    }

    /**
     * Same code lookup as getText, returning the row's stringID instead. Returns -1 when no row
     * matches or the query fails.
     */
    public static int getTextId(Context context, String code) {
        int ret = -1;
        SDDatabaseManager manager = SDDatabaseManager.getInstance(context);
        try {
            Cursor c = manager.getDataFromTable("tblStrings", new String[]{"stringID"}, "code like " + DatabaseUtils.sqlEscapeString(code), null, null, null, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    ret = c.getInt(0);
                }
                c.close();
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return ret;
    }

}
