/*
 * Concrete cache database provider that stores ICacheableObject records in SQLite through the
 * inherited URI routing, used as a process-wide singleton created in code. getInstance builds the
 * instance and attaches it to the given context; attachInfo then runs onCreate, which opens the
 * database. It also registers a receiver on the application context that truncates every table
 * when the account-removed action arrives. The table builders are created once, and their list
 * order decides which builder handles a match code. addListToCache wraps a batch in one
 * transaction, and addObjectToCache follows any extra objects that an extended cacheable object
 * supplies.
 */
package com.dalbevio.database;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;

import com.dalbevio.database.interfaces.ICacheManager;
import com.dalbevio.database.interfaces.IDataTableBuilder;
import com.dalbevio.database.tablebuilders.CacheManagerDataTableBuilder;
import com.dalbevio.database.tablebuilders.ChannelDevicesDataTableBuilder;
import com.dalbevio.database.tablebuilders.ChannelsDataTableBuilder;
import com.dalbevio.database.tablebuilders.ContentPartnerDataTableBuilder;
import com.dalbevio.database.tablebuilders.ContentPartnerEnableDataTableBuilder;
import com.dalbevio.database.tablebuilders.CreditCardsDataTableBuilder;
import com.dalbevio.database.tablebuilders.DevicesDataTableBuilder;
import com.dalbevio.database.tablebuilders.FileAttributesDataTableBuilder;
import com.dalbevio.database.tablebuilders.FileDevicesDataTableBuilder;
import com.dalbevio.database.tablebuilders.FilesDataTableBuilder;
import com.dalbevio.database.tablebuilders.GenresDataTableBuilder;
import com.dalbevio.database.tablebuilders.GroupGroupsDataTableBuilder;
import com.dalbevio.database.tablebuilders.GroupItemsDataTableBuilder;
import com.dalbevio.database.tablebuilders.GroupsDataTableBuilder;
import com.dalbevio.database.tablebuilders.HelpTextDataTableBuilder;
import com.dalbevio.database.tablebuilders.ImagesDataTableBuilder;
import com.dalbevio.database.tablebuilders.ItemGenresDataTableBuilder;
import com.dalbevio.database.tablebuilders.ItemItemsDataTableBuilder;
import com.dalbevio.database.tablebuilders.ItemLicenseFilesDataTableBuilder;
import com.dalbevio.database.tablebuilders.ItemLicensesDataTableBuilder;
import com.dalbevio.database.tablebuilders.ItemPersonsDataTableBuilder;
import com.dalbevio.database.tablebuilders.ItemsAccessedDataTableBuilder;
import com.dalbevio.database.tablebuilders.ItemsDataTableBuilder;
import com.dalbevio.database.tablebuilders.LicenseAttributesDataTableBuilder;
import com.dalbevio.database.tablebuilders.LicenseChannelsDataTableBuilder;
import com.dalbevio.database.tablebuilders.LicenseFilesDataTableBuilder;
import com.dalbevio.database.tablebuilders.LicensesDataTableBuilder;
import com.dalbevio.database.tablebuilders.PaymentOptionsDataTableBuilder;
import com.dalbevio.database.tablebuilders.PersonsDataTableBuilder;
import com.dalbevio.database.tablebuilders.SettingsDataTableBuilder;
import com.dalbevio.database.tablebuilders.TransactionDataTableBuilder;
import com.dalbevio.database.tablebuilders.UserLicenseItemsDataTableBuilder;
import com.dalbevio.database.tablebuilders.UserLicensesDataTableBuilder;
import com.dalbevio.engine.interfaces.cache.ICacheableObject;
import com.dalbevio.engine.interfaces.cache.IExtCacheableObject;
import com.dalbevio.sdjcore.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class CacheContentProvider extends AbstractContentProvider implements ICacheManager {

	// Singleton content provider instance shared by every class that
	// uses the cache database.
	private static CacheContentProvider self;; 
	/**
	 * Also forms the database file name, so it resolves to CacheContentProvider.db.
	 */
	private static String TAG = CacheContentProvider.class.getSimpleName();
	private static HashMap<String,HashSet<Integer>> mLastAccesedModifiers;
	
	/**
	 * Only an intent with the account-removed action triggers truncation; any other action is
	 * ignored.
	 */
	private BroadcastReceiver  CacheBroadcastReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {                
	        String action = intent.getAction();

	        if (action.equalsIgnoreCase("com.dalbevio.watch.ACCOUNT_REMOVED")) {
	           truncateCache();                                           
	        } 
	    }
	};


	/**
	 * Synchronized so only one instance is ever built; on later calls the context argument is
	 * ignored.
	 */
	public static synchronized CacheContentProvider getInstance(Context context) {
		if (self == null) {
			self = new CacheContentProvider();
			self.attachInfo(context, null);
			// From Android 13 a runtime receiver must declare whether it is exported;
			// RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				context.getApplicationContext().registerReceiver(self.CacheBroadcastReceiver,
						new IntentFilter("com.dalbevio.watch.ACCOUNT_REMOVED"), Context.RECEIVER_NOT_EXPORTED);
			} else {
				context.getApplicationContext().registerReceiver(self.CacheBroadcastReceiver,
						new IntentFilter("com.dalbevio.watch.ACCOUNT_REMOVED"));
			}
		}
		
		return self;
	}

	/**
	 * Gets the database name
	 * 
	 * @return returns the content provider name that this class uses.
	 */
	protected String getDatabaseName() {
		return TAG + ".db";
	}

	/**
	 * returns the current version of the database
	 */
	protected int getDatabaseVersion() {
		// Passed to the helper as the schema version.
		return 1;
	}

	/**
	 * Built lazily by getDatabaseObjects and then reused, so each builder exists once per
	 * provider.
	 */
	private List<IDataTableBuilder> mDatabaseObjects = null;

	/**
	 * This is the abstract method that must be implemented by inheriting classes. This method must pass back all datatable objects that will be used by
	 * this database.
	 */
	@Override
	public List<IDataTableBuilder> getDatabaseObjects() {
		// The first call happens inside onCreate, after attachInfo has set the context that every
		// builder receives along with the shared matcher.
		if (mDatabaseObjects == null) {
			mDatabaseObjects = new ArrayList<IDataTableBuilder>();

			// Routing stops at the first builder whose supportsMatch accepts a code, so this order
			// decides the winner if two builders accept the same code.
			mDatabaseObjects.add(new CacheManagerDataTableBuilder(getUriMatcher(), getContext()));			
			mDatabaseObjects.add(new ChannelDevicesDataTableBuilder(getUriMatcher(), getContext()));
			mDatabaseObjects.add(new ChannelsDataTableBuilder(getUriMatcher(), getContext()));
			mDatabaseObjects.add(new CreditCardsDataTableBuilder(getUriMatcher(), getContext()));			
			mDatabaseObjects.add(new DevicesDataTableBuilder(getUriMatcher(), getContext()));
			mDatabaseObjects.add(new FileAttributesDataTableBuilder(getUriMatcher(), getContext()));			
			mDatabaseObjects.add(new FileDevicesDataTableBuilder(getUriMatcher(), getContext()));
			mDatabaseObjects.add(new FilesDataTableBuilder(getUriMatcher(), getContext()));			
			mDatabaseObjects.add(new GenresDataTableBuilder(getUriMatcher(), getContext()));
			mDatabaseObjects.add(new GroupGroupsDataTableBuilder(getUriMatcher(), getContext()));			
			mDatabaseObjects.add(new GroupItemsDataTableBuilder(getUriMatcher(), getContext()));
			mDatabaseObjects.add(new GroupsDataTableBuilder(getUriMatcher(), getContext()));			
			mDatabaseObjects.add(new HelpTextDataTableBuilder(getUriMatcher(), getContext()));
			mDatabaseObjects.add(new ImagesDataTableBuilder(getUriMatcher(), getContext()));			
			mDatabaseObjects.add(new ItemGenresDataTableBuilder(getUriMatcher(), getContext()));
			mDatabaseObjects.add(new ItemItemsDataTableBuilder(getUriMatcher(), getContext()));
			mDatabaseObjects.add(new ItemLicenseFilesDataTableBuilder(getUriMatcher(), getContext()));
			mDatabaseObjects.add(new ItemLicensesDataTableBuilder(getUriMatcher(), getContext()));			
			mDatabaseObjects.add(new ItemPersonsDataTableBuilder(getUriMatcher(), getContext()));
			mDatabaseObjects.add(new ItemsDataTableBuilder(getUriMatcher(), getContext()));
			mDatabaseObjects.add(new LicenseAttributesDataTableBuilder(getUriMatcher(), getContext()));			
			mDatabaseObjects.add(new LicenseChannelsDataTableBuilder(getUriMatcher(), getContext()));
			mDatabaseObjects.add(new LicenseFilesDataTableBuilder(getUriMatcher(), getContext()));			
			mDatabaseObjects.add(new LicensesDataTableBuilder(getUriMatcher(), getContext()));
			mDatabaseObjects.add(new PaymentOptionsDataTableBuilder(getUriMatcher(), getContext()));
			mDatabaseObjects.add(new PersonsDataTableBuilder(getUriMatcher(), getContext()));								
			mDatabaseObjects.add(new SettingsDataTableBuilder(getUriMatcher(), getContext()));
			mDatabaseObjects.add(new UserLicenseItemsDataTableBuilder(getUriMatcher(), getContext()));			
			mDatabaseObjects.add(new UserLicensesDataTableBuilder(getUriMatcher(), getContext()));
			mDatabaseObjects.add(new TransactionDataTableBuilder(getUriMatcher(), getContext()));		
			mDatabaseObjects.add(new ItemsAccessedDataTableBuilder(getUriMatcher(), getContext()));	
			mDatabaseObjects.add(new ContentPartnerDataTableBuilder(getUriMatcher(),getContext()));
			mDatabaseObjects.add(new ContentPartnerEnableDataTableBuilder(getUriMatcher(),getContext()));	
		}

		return mDatabaseObjects;
	}

	@Override
	public void addObjectToCache(ICacheableObject cacheObject) {
		 
		// insert returns null when no builder accepts the URI or the builder throws, and that null
		// is what marks the add as failed here.
		Uri uri = this.insert(cacheObject.getCacheUri(), cacheObject.getContentValues());
		if (uri != null) {
			Log.v(this, "addObjectToCache successed : " + cacheObject.getCacheUri());
		}
		else {
			Log.e(this, "addObjectToCache failed : " + cacheObject.getCacheUri());
		}
		
		// Extended objects can supply further objects, which are cached through addListToCache;
		// that call starts a nested transaction inside any batch already running.
		if (cacheObject instanceof IExtCacheableObject) {
			IExtCacheableObject extCachedObject = (IExtCacheableObject)cacheObject;
			List<ICacheableObject> cacheItems = extCachedObject.getAdditionalCacheableObjects();
			if (cacheItems != null) {
				addListToCache(cacheItems);
			}
		}
	}

	@Override
	public void addListToCache(List<?> objectList) {
		 
		// Becomes a no-op if the writable database is not open, and the inserts then run outside a
		// transaction.
		this.startTransaction();
		try {
			for (int i = 0; i < objectList.size(); i++) {
				
				// Elements that are not ICacheableObject, or that lack a URI or content values,
				// are skipped rather than failing the batch.
				if (objectList.get(i) instanceof ICacheableObject) {
					ICacheableObject cacheObject = (ICacheableObject) objectList.get(i);
					if (cacheObject.getCacheUri() != null && cacheObject.getContentValues() != null) {
						addObjectToCache(cacheObject);
					}
				}
			}
			commitTransaction();
		}
		catch (Exception e) {
			// insert catches its own exceptions, so this catch sees errors raised while reading
			// the objects. Rolling back an inner nested transaction causes SQLite to discard the
			// outer one as well.
			Log.e(this, e.getMessage(), e);
			rollbackTransaction();
		}
		
	}

	@Override
	public void flushCache() {		
	}

	 
	@Override
	public void truncateCache() {
		// Truncates only if the writable database is open, which onCreate normally ensures.
		this.truncateDatabases();
	}

	@Override
	public void startTransaction() {
		// Made public so the inherited protected helper can serve the ICacheManager interface
		// method.
		super.startTransaction();
	}

	@Override
	public void commitTransaction() {		
		super.commitTransaction();
	}

	@Override
	public void rollbackTransaction() {		
		super.rollbackTransaction();
	}
}
