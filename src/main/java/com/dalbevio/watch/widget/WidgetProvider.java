/*
 * Answers read-only queries for the widget by matching the URI path, gathering rows through the
 * content-store and user-license providers, and wrapping them in a cursor. Each cursor carries a
 * notification URI, so a later notify on that URI marks its data as changed. Both loaders catch
 * every exception, log it and return what they gathered, so a query for a known path always yields
 * a cursor, possibly an empty one. The write methods throw, and getType returns null.
 */
package com.dalbevio.watch.widget;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.AbstractCursor;
import android.database.Cursor;
import android.net.Uri;

import com.dalbevio.engine.datatypes.Item;
import com.dalbevio.engine.interfaces.datatypes.IUserLicensePresentation;
import com.dalbevio.engine.interfaces.providers.IContentStoreProvider;
import com.dalbevio.engine.interfaces.providers.IUserDataProvider;
import com.dalbevio.engine.utils.Constants;
import com.dalbevio.gateway.Gateway;
import com.dalbevio.gateway.enums.ProviderType;
import com.dalbevio.gateway.provider.ProviderManager;
import com.dalbevio.sdjcore.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves the home-screen widget's data for content://com.dalbevio.watchapp.widget/...:
 * "recommended" (the catalog's PROMOTION group, as ItemCursor), "mylibrary" (the signed-in
 * account's titles with their downloaded files, as ItemCursor) and "config" (WidgetConfigCursor).
 * Each cursor watches the matching update URI that WidgetEventReceiver notifies.
 */
public class WidgetProvider extends ContentProvider {

	/**
	 * Used both for the query paths and for the update URIs set on the returned cursors.
	 */
	public static final String AUTHORITY = "com.dalbevio.watchapp.widget";

	private static final int RECOMMENDED = 0;
	private static final int MYLIBRARY = 1;
	private static final int CONFIG = 2;

	/**
	 * Matches exact paths only; any other URI gives NO_MATCH, and query throws
	 * IllegalArgumentException.
	 */
	private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		sURIMatcher.addURI(AUTHORITY, "recommended", RECOMMENDED);
		sURIMatcher.addURI(AUTHORITY, "mylibrary", MYLIBRARY);
		sURIMatcher.addURI(AUTHORITY, "config", CONFIG);
	}

	@Override
	public boolean onCreate() {
		// Nothing is set up here; the providers are looked up afresh on each query.
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		AbstractCursor cursor;
		String update;
		switch (sURIMatcher.match(uri)) {
		case RECOMMENDED:
			cursor = new ItemCursor(getContext(), getRecommendedItems());
			update = "updateRecommended";
			break;
		case MYLIBRARY:
			// items and paths are filled side by side, so index i of paths is the file for item i.
			List<Item> items = new ArrayList<Item>();
			List<String> paths = new ArrayList<String>();
			getLibraryItems(items, paths);
			cursor = new ItemCursor(getContext(), items, paths);
			update = "updateMyLibrary";
			break;
		case CONFIG:
			cursor = new WidgetConfigCursor(getContext());
			update = "updateConfig";
			break;
		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
		// The notification URI is the authority plus the update name, for example updateMyLibrary
		// for a mylibrary query.
		cursor.setNotificationUri(getContext().getContentResolver(), Uri.parse("content://" + AUTHORITY + "/" + update));
		return cursor;
	}

	/** The items of the catalog's PROMOTION group (the store's Recommended zone), in group order. */
	private List<Item> getRecommendedItems() {
		List<Item> items = new ArrayList<Item>();
		Cursor groups = null;
		Cursor groupItems = null;
		try {
			// The gateway instance is obtained before the provider lookup, and its return value is
			// not used.
			Gateway.getInstance(getContext());
			IContentStoreProvider store = (IContentStoreProvider) ProviderManager.getInstance().getProvider(ProviderType.CONTENT);
			// Only the first PROMOTION group is read; column 1 of the group row is passed as the
			// group id, and column 1 of each item row as the item id.
			groups = (Cursor) store.getCursorGroupsOfType("PROMOTION", null, null, null, getContext(), null).getContent();
			if (groups != null && groups.moveToFirst()) {
				groupItems = (Cursor) store.getCursorItemsForGroupId(groups.getInt(1),
						Constants.ImageGeometry.MEDIUM.getGeometry(), null, getContext(), null).getContent();
				// Lookups that do not return an Item are skipped, so the list can be shorter than
				// the group.
				while (groupItems != null && groupItems.moveToNext()) {
					Object item = store.getItemforItemId(groupItems.getInt(1), null, null, getContext(), null).getContent();
					if (item instanceof Item) {
						items.add((Item) item);
					}
				}
			}
		} catch (Exception e) {
			// Any failure yields the items gathered so far, and the finally block closes both
			// cursors either way.
			Log.e(this, "getRecommendedItems", e);
		} finally {
			if (groups != null) {
				groups.close();
			}
			if (groupItems != null) {
				groupItems.close();
			}
		}
		return items;
	}

	/** The signed-in account's titles (cached presentations) and the files they were downloaded to. */
	private void getLibraryItems(List<Item> items, List<String> paths) {
		// Without an account of this type both lists stay empty; with several accounts, only the
		// first is used.
		Account[] accounts = AccountManager.get(getContext()).getAccountsByType("com.dalbevio.watch.auth");
		if (accounts.length == 0) {
			return;
		}
		try {
			Gateway.getInstance(getContext());
			IUserDataProvider userData = (IUserDataProvider) ProviderManager.getInstance().getProvider(ProviderType.USER_LICENSE);
			@SuppressWarnings("unchecked")
			List<IUserLicensePresentation> ulps = (List<IUserLicensePresentation>) userData.getUserLicensePresentations(
					accounts[0].name, true, null, getContext(), null).getContent();
			if (ulps != null) {
				for (IUserLicensePresentation ulp : ulps) {
					if (ulp.getItem() instanceof Item) {
						items.add((Item) ulp.getItem());
						// Titles with no download info get an empty path, which keeps paths
						// aligned with items.
						paths.add(ulp.getDownloadInfo() != null ? ulp.getDownloadInfo().getDestinationFile() : "");
					}
				}
			}
		} catch (Exception e) {
			Log.e(this, "getLibraryItems", e);
		}
	}

	@Override
	public String getType(Uri uri) {
		// No MIME type is reported for any URI.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
