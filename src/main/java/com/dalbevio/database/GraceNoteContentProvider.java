/*
 * Content provider that caches objects into a local SQLite database named after the class, with
 * its schema built from six table builders. getInstance creates one shared provider and attaches
 * it to a context. addObjectToCache inserts one object through the provider's own insert using the
 * object's cache URI and values, then recurses into any extra objects it carries. addListToCache
 * runs a batch of such inserts inside one transaction, and truncateCache empties the databases.
 */
package com.dalbevio.database;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dalbevio.database.interfaces.ICacheManager;
import com.dalbevio.database.interfaces.IDataTableBuilder;
import com.dalbevio.database.tablebuilders.GenresDataTableBuilder;
import com.dalbevio.database.tablebuilders.ImagesDataTableBuilder;
import com.dalbevio.database.tablebuilders.gracenote.ContributorTableBuilder;
import com.dalbevio.database.tablebuilders.gracenote.MediagraphyTableBuilder;
import com.dalbevio.database.tablebuilders.gracenote.ProductionTypeTableBuilder;
import com.dalbevio.database.tablebuilders.gracenote.XIDTableBuilder;
import com.dalbevio.engine.interfaces.cache.ICacheableObject;
import com.dalbevio.engine.interfaces.cache.IExtCacheableObject;
import com.dalbevio.sdjcore.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class GraceNoteContentProvider extends AbstractContentProvider implements ICacheManager
{	
	private static GraceNoteContentProvider self = null;
	private static String TAG = GraceNoteContentProvider.class.getSimpleName();
	private static HashMap<String,HashSet<Integer>> mLastAccesedModifiers;
	/**
	 * The shared instance is made lazily under the class lock, so concurrent first calls still
	 * create only one provider.
	 */
	public static synchronized GraceNoteContentProvider getInstance(Context context) {
		if(self==null) { 
			self = new GraceNoteContentProvider();
			// attachInfo gives a provider built by hand its context, and on the platform it also
			// calls onCreate; the provider info passed here is null.
			self.attachInfo(context, null);
		}
		 
		return self;
	} 
	@Override
	protected String getDatabaseName()
	{
		// The database file name comes from the class simple name, so renaming the class changes
		// the file and leaves the old cache behind.
		return GraceNoteContentProvider.TAG + ".db";
	}

	@Override
	protected int getDatabaseVersion()
	{
		return 1;
	}

	private List<IDataTableBuilder> mDatabaseObjects = null;
	
	@Override
	public List<IDataTableBuilder> getDatabaseObjects() {
		// The builder list is made on the first call and then reused; each builder receives the
		// shared UriMatcher and the provider's context.
		if (mDatabaseObjects == null)
        {
			mDatabaseObjects = new ArrayList<IDataTableBuilder>();
            mDatabaseObjects.add(new ContributorTableBuilder(getUriMatcher(), getContext()));
            mDatabaseObjects.add(new GenresDataTableBuilder(getUriMatcher(), getContext()));
            mDatabaseObjects.add(new ImagesDataTableBuilder(getUriMatcher(), getContext()));
            mDatabaseObjects.add(new MediagraphyTableBuilder(getUriMatcher(), getContext()));
            mDatabaseObjects.add(new ProductionTypeTableBuilder(getUriMatcher(), getContext()));
            mDatabaseObjects.add(new XIDTableBuilder(getUriMatcher(), getContext()));
        }

        return mDatabaseObjects;
	}
	
	@Override
	public void addObjectToCache(ICacheableObject cacheObject)
	{
		// insert returns null when the row isn't stored, and that case is only logged, never
		// thrown.
		Uri uri = this.insert(cacheObject.getCacheUri(),
				 cacheObject.getContentValues());
		if (uri != null)
		{
			Log.v(this, "addObjectToCache successed : " + cacheObject.getCacheUri());
		}
		else
		{
			Log.e(this, "addObjectToCache failed : " + cacheObject.getCacheUri());
		}
		
		// also loop other items if its an additional cacheable object
		if (cacheObject instanceof IExtCacheableObject)
		{
			// Extended objects carry child objects, which go through addListToCache, so each child
			// can carry further children in turn.
			List<ICacheableObject> cacheItems = ((IExtCacheableObject) cacheObject).getAdditionalCacheableObjects();
			if (cacheItems != null)
			{
				addListToCache(cacheItems);
			}
		}
	}
	@Override
	public void addListToCache(List<?> objectList)
	{
		// The whole list shares one transaction. Any exception is logged and rolls back every
		// insert in the batch, and it is not passed on to the caller.
		startTransaction();
		try
		{
			for (int i = 0; i < objectList.size(); i++)
			{
				if (objectList.get(i) instanceof ICacheableObject)
				{
					ICacheableObject cacheObject = (ICacheableObject) objectList.get(i);
					// Entries that aren't cacheable objects, or that lack a URI or content values,
					// are skipped silently. A direct addObjectToCache call has no such check.
					if ((cacheObject.getCacheUri() != null) && (cacheObject.getContentValues() != null))
					{
						addObjectToCache(cacheObject);
					}
				}
			}
			// The commit is reached only when every item was handled without an exception.
			commitTransaction();
		}
		catch(Exception e)
		{
			Log.e(this, e.getMessage(), e);
			rollbackTransaction();
		}
	}
	@Override
	public void flushCache()
	{
	
	}
	@Override
	public void truncateCache()
	{
		truncateDatabases();
	}
	
	private BroadcastReceiver CacheBroadcastReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// An account-removed broadcast wipes every cached table through truncateCache.
			if (intent.getAction().equalsIgnoreCase("com.dalbevio.watch.ACCOUNT_REMOVED"))
			{
				 truncateCache();
			}
		}
	};
	
}
