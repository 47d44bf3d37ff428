/*
 * Answers the platform search box's suggestion queries for movies. Each query is matched against
 * the provider's URIs, and suggestions are read from the engine's content store cursor. Only rows
 * typed ITEM or ULITEM are copied into a MatrixCursor with the standard suggestion columns. The
 * item id goes into the intent-data column, so picking a suggestion hands that id to the search
 * intent. The provider is read-only: insert, delete and update always throw.
 */
package com.dalbevio.watch.search;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import com.dalbevio.engine.exceptions.EngineAlreadyInitialisedException;
import com.dalbevio.engine.exceptions.EngineNotInitializedException;
import com.dalbevio.engine.exceptions.VariableNotAssignedException;
import com.dalbevio.engine.interfaces.providers.IContentStoreProvider;
import com.dalbevio.engine.utils.Constants;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.gateway.Gateway;
import com.dalbevio.gateway.enums.ProviderType;
import com.dalbevio.gateway.exceptions.ProviderNotFoundException;
import com.dalbevio.gateway.provider.ProviderManager;
import com.dalbevio.sdjcore.Log;

public class GoogleSearchProvider extends ContentProvider {

	/**
	 * URIs whose authority differs from this value match nothing, and query and getType then throw
	 * IllegalArgumentException.
	 */
	public static String AUTHORITY = "com.dalbevio.watch.searchformovies";
	private static final int SEARCH_SUGGEST = 0;

	private static final int SHORTCUT_REFRESH = 1;

	/**
	 * The matcher reads AUTHORITY while it is built, which works because AUTHORITY is declared
	 * above and so is initialized first.
	 */
	private static final UriMatcher sURIMatcher = buildUriMatcher();

	private static UriMatcher buildUriMatcher() {
		UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

		// to get suggestions...
		matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY,
				SEARCH_SUGGEST);
		matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY + "/*",
				SEARCH_SUGGEST);

		// to handle the shortcuts...
		matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_SHORTCUT,
				SHORTCUT_REFRESH);
		matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_SHORTCUT
				+ "/*", SHORTCUT_REFRESH);

		return matcher;
	}

	/**
	 * Column order must match the addRow arrays in getSuggestions: row number, title, director,
	 * item id.
	 */
	private static final String[] COLUMNS = { "_id",
			SearchManager.SUGGEST_COLUMN_TEXT_1,
			SearchManager.SUGGEST_COLUMN_TEXT_2,
			SearchManager.SUGGEST_COLUMN_INTENT_DATA };

	@Override
	public boolean onCreate() {
		Log.d(this, "onCreate");
		// Kept for getSuggestions, which passes it to the content store.
		mContext = getContext();
		// the engine's providers answer only once the gateway is made, which no screen has done
		// when the system search starts this process
		try {
			Gateway.getInstance(mContext);
		} catch (EngineAlreadyInitialisedException e) {
			e.printStackTrace();
		} catch (VariableNotAssignedException e) {
			e.printStackTrace();
		}
		// Returns true even if building the gateway threw, so queries may later fail inside
		// getSuggestions.
		return true;
	}

	private Cursor mCursor;
	private Context mContext;

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// Only the URI carries the query, so selection, selection arguments and sort order are all
		// rejected.
		if (!TextUtils.isEmpty(selection)) {
			throw new IllegalArgumentException(
					"selection not allowed for " + uri);
		}
		if (selectionArgs != null && selectionArgs.length != 0) {
			throw new IllegalArgumentException("selectionArgs not allowed for "
					+ uri);
		}
		if (!TextUtils.isEmpty(sortOrder)) {
			throw new IllegalArgumentException("sortOrder not allowed for "
					+ uri);
		}
		Cursor suggestions;
		switch (sURIMatcher.match(uri)) {
		
		case SEARCH_SUGGEST:
			String query = null;
			// For example, a URI with the path search_suggest_query/Matrix has two segments and
			// gives the query "matrix". With the bare path the query stays null, and
			// getSuggestions turns that into "".
			if (uri.getPathSegments().size() > 1) {
				query = uri.getLastPathSegment().toLowerCase();
			}
			suggestions = getSuggestions(query, projection);
			break;
		case SHORTCUT_REFRESH:
			String shortcutId = null;
			if (uri.getPathSegments().size() > 1) {
				shortcutId = uri.getLastPathSegment();
			}
			suggestions = refreshShortcut(shortcutId, projection);
			break;
		default:
			throw new IllegalArgumentException("Unknown URL " + uri);

		}
		return suggestions;
	}

	
	private Cursor getSuggestions(String query, String[] projection) {
		if (query == null) {
			query = "";
		} else {
			query = query.toLowerCase();
		}

		String item_id;
		String item_title;
		String item_director;
		// Counts only the rows added, giving each suggestion a distinct _id starting at 0.
		long id = 0;
		long start = System.currentTimeMillis();
		int tmp = 0;
		MatrixCursor cursor = new MatrixCursor(COLUMNS);
		ITaskResultSummary taskResultSummary = null;
		try {
			IContentStoreProvider storeProvider = (IContentStoreProvider) ProviderManager.getInstance().getProvider(ProviderType.CONTENT);
			taskResultSummary = storeProvider.getCursorItemsForSearch(query, Constants.ImageGeometry.MEDIUM.getGeometry(),null,null, mContext);
			if (taskResultSummary != null) {
				// Source columns used: 0 is the row type, 1 the item id, 4 the title and 16 the
				// director.
				mCursor = (Cursor) taskResultSummary.getContent();

				// An empty cursor leaves isAfterLast true, so the loop is skipped and no
				// suggestions are returned.
				mCursor.moveToFirst();

				while (!mCursor.isAfterLast()) {
					if (mCursor.getString(0).equalsIgnoreCase("ITEM")
							|| mCursor.getString(0).equalsIgnoreCase("ULITEM") ) {
						item_id = mCursor.getString(1);
						item_title = mCursor.getString(4);
						item_director = mCursor.getString(16);
						// A non-numeric item id throws NumberFormatException, which neither catch
						// below handles.
						tmp = Integer.valueOf(item_id);
						cursor.addRow(new Object[] { id, item_title,
								item_director, tmp });
						id++;
					}
					mCursor.moveToNext();
				}
				mCursor.close();
			}
		} catch (EngineNotInitializedException e) {
			e.printStackTrace();
		} catch (ProviderNotFoundException e) {
			e.printStackTrace();
		}
		long end = System.currentTimeMillis();
		Log.d(this, "getSuggestions time spent quering time=" + (end - start));
		return cursor;
	}

	private Cursor refreshShortcut(String shortcutId, String[] projection) {

		return null;

	}

	@Override
	public String getType(Uri uri) {
		switch (sURIMatcher.match(uri)) {
		case SEARCH_SUGGEST:
			return SearchManager.SUGGEST_MIME_TYPE;
		case SHORTCUT_REFRESH:
			return SearchManager.SHORTCUT_MIME_TYPE;
		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
	}

	/**
	 * Insert, delete and update all throw, so nothing outside can change suggestion data.
	 */
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

}
