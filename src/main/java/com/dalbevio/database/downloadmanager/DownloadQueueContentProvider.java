/*
 * Gives a content provider built on AbstractContentProvider a single-table SQLite database of
 * download queues and resolves queue aliases through it. getDatabaseObjects lazily creates the one
 * DownloadQueueDataTableBuilder, and getQueueAlias asks that builder, over the read-only database,
 * for the alias of a user's queue.
 */
package com.dalbevio.database.downloadmanager;

import android.content.ContentValues;
import android.content.Context;

import com.dalbevio.database.AbstractContentProvider;
import com.dalbevio.database.downloadmanager.interfaces.IDownloadQueueContenProvider;
import com.dalbevio.database.downloadmanager.interfaces.IDownloadQueueDataTableBuilder;
import com.dalbevio.database.downloadmanager.tablebuilders.DownloadQueueDataTableBuilder;
import com.dalbevio.database.interfaces.IDataTableBuilder;
import com.dalbevio.sdjcore.utils.UUID;

import java.util.ArrayList;
import java.util.List;

public class DownloadQueueContentProvider extends AbstractContentProvider implements IDownloadQueueContenProvider {

	private static DownloadQueueContentProvider self = null;
	private static String TAG = DownloadQueueContentProvider.class
			.getSimpleName();

	public synchronized static DownloadQueueContentProvider getInstance(
			Context context) {
		if (self == null) {
			self = new DownloadQueueContentProvider();
			self.attachInfo(context, null);
		}
		return self;
	}

	private List<IDataTableBuilder> mDataTableBuilderList;
	
	public DownloadQueueContentProvider() {
		mDataTableBuilderList = null;
	}
	
	@Override
	protected String getDatabaseName() {
		// With TAG set to the simple class name this yields DownloadQueueContentProvider.db.
		return new StringBuilder().append(TAG).append(".db").toString();
	}

	@Override
	protected int getDatabaseVersion() {
		return 1;
	}

	@Override
	public List<IDataTableBuilder> getDatabaseObjects() {
		// Built once and reused, so the builder keeps sharing the provider's URI matcher and
		// context.
		if (mDataTableBuilderList == null)
		{
			mDataTableBuilderList = new ArrayList<IDataTableBuilder>();
			mDataTableBuilderList
					.add(new DownloadQueueDataTableBuilder(getUriMatcher(),
							getContext()));
		}
		return mDataTableBuilderList;
	}

	@Override
	public String getQueueAlias(String userName, String queueName) {
		return getQueueAlias(userName, queueName, null);
	}
	
	@Override
	public String getQueueAlias(String userName, String queueName,
			ContentValues cv) {
		String returnValue = null;
		
		// Reads the list filled by getDatabaseObjects and returns the first
		// IDownloadQueueDataTableBuilder's answer, even when that answer is null.
		for (int idb = 0; idb < mDataTableBuilderList.size(); idb++){
		IDataTableBuilder tableBuilder = mDataTableBuilderList.get(idb);
			if (tableBuilder instanceof IDownloadQueueDataTableBuilder) {
				returnValue = ((IDownloadQueueDataTableBuilder) tableBuilder).getQueueAlias(
						getReadOnlyDatabase(), userName, queueName, cv);
				return returnValue;
			}
		}
		// Reached only when no queue builder exists; the random UUID is not stored, so each such
		// call returns a different value.
		if (returnValue == null) {
			UUID uuId;
			// No queue table builder available, so generate a new UUID
				uuId = UUID.randomUUID();
			returnValue = uuId.toString();
		}
		return returnValue;
	}

	@Override
	public void removeQueue(String userName, String queueName) {

	}

	@Override
	public void addQueue(String userName, String queueName) {

	}

	@Override
	public String getUserName() {
		return null;
	}

}
