/*
 * Routes content-provider calls to per-queue download table builders keyed by queue UUID. addQueue
 * registers a builder for a queue directory and ties the provider to the first user name it sees.
 * query, insert, update, delete and getType then find the builder whose key starts the URI and
 * hand it the builder's own database and match code. getQueueAlias maps a user and queue name to a
 * random UUID held in memory. One shared instance comes from getInstance.
 */
package com.dalbevio.database.downloadmanager;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.dalbevio.database.downloadmanager.interfaces.IDownloadManagerContentProvider;
import com.dalbevio.database.downloadmanager.interfaces.IDownloadManagerDataTableBuilder;
import com.dalbevio.database.downloadmanager.tablebuilders.DownloadsDataTableBuilder;
import com.dalbevio.engine.exceptions.VariableNotAssignedException;
import com.dalbevio.sdjcore.utils.UUID;

import java.io.File;
import java.util.HashMap;

public class DownloadManagerContentProvider extends ContentProvider implements
		IDownloadManagerContentProvider {

	private static DownloadManagerContentProvider self = null;

	/**
	 * Lazily builds the shared instance under the class lock and binds it to the context through
	 * attachInfo, so getContext works for builders created later in addQueue.
	 */
	public synchronized static DownloadManagerContentProvider getInstance(
			Context context) {
		if (self == null) {
			self = new DownloadManagerContentProvider();
			self.attachInfo(context, null);
		}
		return self;
	}

	private static final String CONTENT_PREFIX = "content://";

	private HashMap<String, IDownloadManagerDataTableBuilder> mQueues;
	/**
	 * Kept only in memory, so aliases change when the process restarts.
	 */
	private HashMap<String, UUID> mQueueAlias;
	private static int mAddQueueCount = 1;
	/**
	 * Null until the first addQueue; after that every addQueue must pass the same name, ignoring
	 * case.
	 */
	private String mUserName;

	public DownloadManagerContentProvider() {
		mQueues = new HashMap<String, IDownloadManagerDataTableBuilder>();
		mQueueAlias = new HashMap<String, UUID>();
		mUserName = null;
	}

	private IDownloadManagerDataTableBuilder getDataTableBuilderForUri(Uri uri) {
		IDownloadManagerDataTableBuilder returnValue = null;
		for (String queueURI : mQueues.keySet())
			if (uri.toString().startsWith(CONTENT_PREFIX + queueURI))
				if (mQueues.get(queueURI).supportsMatch(uri)) {
					returnValue = mQueues.get(queueURI);
					break;
				}
		return returnValue;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Stays 0 when no queue owns the URI, so unknown URIs delete nothing rather than fail.
		int returnValue = 0;
		IDownloadManagerDataTableBuilder tableBuilder = getDataTableBuilderForUri(uri);
		if (tableBuilder != null) {
			int match = tableBuilder.getMatch(uri);
			returnValue = tableBuilder.delete(tableBuilder.getDatabase(),
					match, uri, selection, selectionArgs);
		}
		return returnValue;
	}

	@Override
	public String getType(Uri uri) {
		String returnValue = null;
		IDownloadManagerDataTableBuilder tableBuilder = getDataTableBuilderForUri(uri);
		if (tableBuilder != null) {
			int match = tableBuilder.getMatch(uri);
			returnValue = tableBuilder.getType(match);
		}
		return returnValue;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri returnValue = null;
		IDownloadManagerDataTableBuilder tableBuilder = getDataTableBuilderForUri(uri);
		if (tableBuilder != null) {
			int match = tableBuilder.getMatch(uri);
			returnValue = tableBuilder.insert(tableBuilder.getDatabase(), match,
					uri, values);
		}
		return returnValue;
	}

	@Override
	public boolean onCreate() {
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor returnValue = null;
		IDownloadManagerDataTableBuilder tableBuilder = getDataTableBuilderForUri(uri);
		if (tableBuilder != null) {
			int match = tableBuilder.getMatch(uri);
			// Unlike the other operations, query also passes the provider context to the builder.
			returnValue = tableBuilder.query(tableBuilder.getDatabase(), match,
					getContext(), uri, projection, selection, selectionArgs,
					sortOrder);
		}
		return returnValue;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int returnValue = 0;
		IDownloadManagerDataTableBuilder tableBuilder = getDataTableBuilderForUri(uri);
		if (tableBuilder != null) {
			int match = tableBuilder.getMatch(uri);
			returnValue = tableBuilder.update(tableBuilder.getDatabase(),
					match, uri, values, selection, selectionArgs);
		}
		return returnValue;
	}

	public void updateQueue(String userName, String queueName,
			ContentValues cv) {
		// TODO: Update queue variables

	}

	// Returns the queue's UUID, creating it on first request
	public String getQueueAlias(String userName, String queueName) {
		// Key example: bob and music give bob_music; the first request stores a random UUID and
		// later ones return the same text.
		String subClassName = String.format("%s_%s", userName, queueName);
		if (!mQueueAlias.containsKey(subClassName)) {
			UUID uuid = UUID.randomUUID();
			mQueueAlias.put(subClassName, uuid);
		}
		return mQueueAlias.get(subClassName).toString();
	}

	@Override
	public void addQueue(String userName, String queueName, String queueUUID) {
		// The first caller fixes the user name; a different name is rejected before any state
		// changes.
		if (mUserName != null) {
			if (!mUserName.equalsIgnoreCase(userName))
				throw new SecurityException("Invalid UserName");
		}
		mUserName = userName;
		if (mQueues != null) {
			// A repeated UUID is ignored, leaving the existing builder and directory as they are.
			if (!mQueues.containsKey(queueUUID)) {
				IDownloadManagerDataTableBuilder dmtb;
				try {
					// The queue name is the target directory; make sure it exists
					File pathAlias = new File(queueName);
					if (!pathAlias.exists())
						pathAlias.mkdirs();

					dmtb = new DownloadsDataTableBuilder(mUserName, queueUUID,
							queueName, 0, this.getContext());

					mAddQueueCount++;
					// Registered only after the builder is built; if its constructor throws
					// VariableNotAssignedException the queue stays unregistered and the error is
					// only printed.
					mQueues.put(queueUUID, dmtb);
				} catch (VariableNotAssignedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public String getUserName() {
		return mUserName;
	}

	@Override
	public void removeQueue(String userName, String queueName) throws Exception {
		throw new Exception("Not Implemented");
	}
}
