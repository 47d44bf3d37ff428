/*
 * Downloads the SQL product catalog as a gzip-compressed database file, installs it and records
 * when it was last checked. taskExecute lets one caller at a time through the static
 * getCatalogLock, then runs getCatalog. getCatalog returns early while the stored catalog date is
 * inside CATALOG_EXPIRE_TIME, or when the file name in the provider's catalog link matches the
 * stored one. Otherwise it streams the HTTP body through InputStreamAdapter and GZIPInputStream
 * into DATABASES_DIR, reporting progress and resetting the callback fuse as it goes.
 * SDDatabaseManager then validates the file and switches to it. On success a CATALOG_CHANGED
 * broadcast goes out and the date is saved; on failure the file is deleted and the result tells a
 * failed update apart from a failed first download.
 */
package com.dalbevio.gateway.task.plugins;

import android.content.Context;
import android.text.TextUtils;

import com.dalbevio.database.SDDatabaseManager;
import com.dalbevio.engine.TaskResultSummary;
import com.dalbevio.engine.datatypes.DownloadInfo;
import com.dalbevio.engine.exceptions.EngineException;
import com.dalbevio.engine.exceptions.EngineNotInitializedException;
import com.dalbevio.engine.exceptions.InvalidTokenException;
import com.dalbevio.engine.exceptions.NetworkNotConnectedException;
import com.dalbevio.engine.exceptions.VariableNotAssignedException;
import com.dalbevio.engine.interfaces.datatypes.IApplicationRemoteSettingsStoreFront;
import com.dalbevio.engine.interfaces.datatypes.ICatalogLinks;
import com.dalbevio.engine.interfaces.datatypes.IMutableDownloadInfo;
import com.dalbevio.engine.interfaces.providers.IApplicationRemoteSettingsProvider;
import com.dalbevio.engine.utils.Constants;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.gateway.configuration.Configuration;
import com.dalbevio.gateway.configuration.PreferenceUtils;
import com.dalbevio.gateway.enums.ProviderType;
import com.dalbevio.gateway.enums.TaskBehaviourType;
import com.dalbevio.gateway.exceptions.GatewayException;
import com.dalbevio.gateway.exceptions.ProviderNotFoundException;
import com.dalbevio.gateway.provider.ProviderManager;
import com.dalbevio.sdjcore.Log;
import com.dalbevio.sdjcore.ResponseValidatorException;
import com.dalbevio.sdjcore.recivers.EventReceiver;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.xml.sax.SAXException;

public class GetSqlCatalogTask extends BaseTask
{
	private TaskBehaviourType synchronousTaskBehaviourType = TaskBehaviourType.SYNCHRONOUS;

	private TaskType synchronousTaskType = TaskType.SYNCHRONOUS_TASK;

	private String synchronousTaskID = GetSqlCatalogTask.class.getName();
	
	/**
	 * Set when the task object is built, so printExecutionTime reports milliseconds since
	 * construction, not since taskExecute started.
	 */
	long executionStartTime = System.currentTimeMillis();
	
	/**
	 * 1024 * 128 = 131072 bytes, the size of both stream buffers and of the copy buffer.
	 */
	private static final int BUFFER_SIZE = 1024 * 128;
	
	/**
	 * Keys added to the parameter map sent to getCatalogLinks.
	 */
	public static final String PARAM_STOREFRONT = "storefront";
	public static final String PARAM_TYPE = "type";
	
	/**
	 * Allows only one catalog download at a time, so that concurrent callers
	 * do not download the database multiple times.
	 */
	public static final ReentrantLock getCatalogLock = new ReentrantLock();
	
	/**
	 * Ignores null and swallows IOException, so a failure closing one stream does not stop the
	 * rest of the cleanup.
	 */
	private static void closeSream(Closeable stream)
	{
		if (stream != null)
		{
			try
			{
				stream.close();
			}
			catch (IOException e)
			{}
		}
	}
	
	private void printExecutionTime(String method)
	{
		long executionEnd = System.currentTimeMillis();
		Log.d(this, "ExecutionTime = " + (executionEnd - executionStartTime) + " [" + method +"]");	
		
	}
	
	/**
	 * Task parameters k class
	 */
	public class Parameters extends BaseTask.Params
	{
		/**
		 * When this stays null, createParams leaves out the "id" entry.
		 */
		private String mAccountId = null;

		public Parameters(String accountid, Context context)
		{
			super(context);
			mAccountId = accountid;
		}

		public String getAccountId()
		{
			return mAccountId;
		}

		public String toString()
		{
			return "[" + mAccountId + "]";
		}
	}

	/**
	 * Execute k class
	 */
	public class Task extends BaseTask.Task
	{
		public Task()
		{
			super(synchronousTaskType, Constants.ServiceCallType.GET_CATALOG, synchronousTaskBehaviourType, synchronousTaskID);
		}

		public Task(String taskID)
		{
			super(synchronousTaskType, Constants.ServiceCallType.GET_CATALOG, synchronousTaskBehaviourType, taskID);
		}

		@SuppressWarnings("unchecked")
		public ITaskResultSummary taskExecute(Params parameters) throws EngineException, GatewayException, HttpResponseException, ClientProtocolException, IOException, 
			SAXException, ResponseValidatorException, InterruptedException
		{	
			ITaskResultSummary summary = new TaskResultSummary();
			
			// getCatalog's result replaces this default; if the wait for the lock is interrupted,
			// InterruptedException propagates and this summary is never returned.
			summary.setTaskResult(Constants.TaskResult.GENERAL_ERROR);

			long threadId = Thread.currentThread().getId();
			try
			{
				Log.d(this, "Require mLock. Tid = " + threadId);
				// The interruptible wait lets a thread queued behind a running download be
				// cancelled.
				getCatalogLock.lockInterruptibly();
				Log.d(this, "Get mLock. Tid = " + threadId);

				summary = getCatalog(parameters);
			}
			finally
			{
				// finally also runs when lockInterruptibly threw before acquiring the lock;
				// unlocking a lock this thread does not hold would throw
				// IllegalMonitorStateException.
				if (getCatalogLock.isHeldByCurrentThread())
				{
					getCatalogLock.unlock();
					Log.d(this, "Release mLock. Tid = " + threadId);
				}
			}

			return summary;
		}
		
		
		private ITaskResultSummary getCatalog(Params parameters) throws HttpResponseException, EngineNotInitializedException, VariableNotAssignedException,
		NetworkNotConnectedException,
		ClientProtocolException, ProviderNotFoundException, IOException, SAXException, ResponseValidatorException,
		InvalidTokenException
		{

			Parameters params = (Parameters) parameters;

			// A missing setting becomes 0, which makes the freshness window empty, so every call
			// goes on to ask the provider.
			Long catalogExpireTime = Configuration.getInstance(params.getContext()).getLong("CATALOG_EXPIRE_TIME");
			if (null == catalogExpireTime)
				catalogExpireTime = (long) 0;

			ITaskResultSummary summary = new TaskResultSummary();
			summary.setServiceCallType(Constants.ServiceCallType.GET_CATALOG);

			// If catalog is newer than the catalog check time, skip checking
			if (PreferenceUtils.getCatalogDate(params.getContext()) > System.currentTimeMillis() - catalogExpireTime
				&& PreferenceUtils.getCatalogDate(params.getContext()) <= System.currentTimeMillis())
			{
				// Example: with CATALOG_EXPIRE_TIME 3600000 and a catalog date 30 minutes old, the
				// date exceeds now minus 3600000, so no network call is made; a stored date later
				// than now fails the second test and forces a check.
				summary.setTaskResult(Constants.TaskResult.CONTENT_UNCHANGED);
				return summary;
			}
			
			// The storefront code is added only when PreferenceUtils finds one, so the provider
			// may receive just "type", or "id" and "type".
			final HashMap<String, String> paramsArrays = createParams(params);
			IApplicationRemoteSettingsStoreFront storeFront = PreferenceUtils.getApplicableStoreFront(params.getContext());
			
			if(storeFront != null)
				paramsArrays.put(PARAM_STOREFRONT, storeFront.getCode());
				
			paramsArrays.put(PARAM_TYPE, "sql");
			
			IApplicationRemoteSettingsProvider provider 
				= (IApplicationRemoteSettingsProvider)ProviderManager.getInstance().getProvider(ProviderType.REMOTE_APPLICATION_SETTINGS);
			
			summary.setTaskResult(Constants.TaskResult.GENERAL_ERROR);
			// The provider's summary replaces the one built above, and all later results are set
			// on this returned object.
			summary = provider.getCatalogLinks(paramsArrays);
			// A provider error or a non-link content is passed back to the caller as is.
			if(summary.getTaskResult() != Constants.TaskResult.NO_ERROR || !(summary.getContent() instanceof ICatalogLinks) || paramsArrays.get(PARAM_TYPE) != "sql")
				return summary;

			String oldDatabaseName = PreferenceUtils.getCatalogDbFile(params.getContext());
			URL url = new URL(((ICatalogLinks)summary.getContent()).getLink());
			// getFile gives the URL path plus any query. For the path "/cat/v12.db", i is 4 and
			// the length is 11, so 5 < 10 holds and the name becomes "v12.db". A name of a single
			// character after the last slash keeps the whole path.
			String newDatabaseName = url.getFile();
			int i = newDatabaseName.lastIndexOf("/");
			if (i != -1)
			{
				if ((i + 1) < (newDatabaseName.length() - 1))
					newDatabaseName = newDatabaseName.substring(i + 1);
			}
			
			Log.d(this, "DbFile recognized is = " + newDatabaseName);
			
			// The file name serves as the catalog version; an unchanged name only refreshes the
			// stored date, which restarts the expiry window.
			if (newDatabaseName.equals(oldDatabaseName))
			{
				Log.d(this, "Database has not change since last check.");

				// Saves the timestamp.
				PreferenceUtils.setCatalogDate(params.getContext(), System.currentTimeMillis());
				Log.d(this, "doExecute return 2");
				summary.setTaskResult(Constants.TaskResult.CONTENT_UNCHANGED);
				return summary;				
			}
			
			// reseting callback assures that the server will have at least the default timeout to respond
			mTaskCallback.resetFuse();

			DefaultHttpClient httpclient = new DefaultHttpClient();

			final HttpParams myHttpParams = new BasicHttpParams();
			HttpProtocolParams.setVersion(myHttpParams, HttpVersion.HTTP_1_0);
			// A fuse length of 0 keeps the client's default timeouts; otherwise that length, in
			// milliseconds and cast to int, becomes both the connect timeout and the read timeout.
			if (mTaskCallback.getFuseLength() != 0)
			{
				HttpConnectionParams.setConnectionTimeout(myHttpParams, (int) (mTaskCallback.getFuseLength()));
				HttpConnectionParams.setSoTimeout(myHttpParams, (int) (mTaskCallback.getFuseLength()));
			}
			httpclient.setParams(myHttpParams);			
			
			
			Log.d(this, "Getting data from " + ((ICatalogLinks)summary.getContent()).getLink() + " new db version = " + ((ICatalogLinks)summary.getContent()).getVersion());
			HttpGet getMethod = new HttpGet(((ICatalogLinks)summary.getContent()).getLink());
			HttpResponse response = null;

			// Only SocketException is retried, after a 1-second pause. retries goes 1 to 6, so the
			// sixth failure is rethrown after six attempts in all. Other IOExceptions propagate at
			// once, and an interrupt during the pause is swallowed.
			int retries = 1;
			while (true)
			{
				try
				{
					response = httpclient.execute(getMethod);
					break;
				}
				catch(SocketException e)
				{
					if (retries > 5)
						throw e;

					try
					{
						Thread.sleep(1000);
					}
					catch (InterruptedException e1)
					{}
				}
				retries++;
			}

			int statusCode = response.getStatusLine().getStatusCode();
			Boolean validSource = true;

			// log the response headers and the source server id
			for (Header h : response.getAllHeaders())
			{
				// Every response header is logged, and a "source" header is logged a second time
				// as the server id.
				Log.i(this, h.getName() + " = " + h.getValue());
				if (h.getName().equalsIgnoreCase("source"))
				{
					Log.d(this, "Source server = " + h.getValue());
				}
			}
			if (validSource == null || !validSource)
			{
				Log.e(this, "Source failed or unable to verify.");
				summary.setTaskResult(Constants.TaskResult.CORRUPT_DATA);
				Log.d(this, "doExecute return 4");
				return summary;
			}
			
			// A 304 reports CONTENT_UNCHANGED without touching the stored catalog date or file.
			if (statusCode == HttpStatus.SC_NOT_MODIFIED)
			{
				Log.d(this, "doExecute return 3");
				summary.setTaskResult(Constants.TaskResult.CONTENT_UNCHANGED);
				return summary;
			}

			if (statusCode != HttpStatus.SC_OK)
			{
				Log.e(this, "Catalog download failed, status = " + statusCode);
				// A non-empty old name other than "database.db" means a catalog is already
				// installed, so the failure counts as a failed update rather than a failed first
				// download.
				if (!TextUtils.isEmpty(oldDatabaseName) && !oldDatabaseName.equals("database.db"))
					summary.setTaskResult(Constants.TaskResult.CATALOG_UPDATE_FAIL);
				else
					summary.setTaskResult(Constants.TaskResult.CATALOG_FIRST_DOWNLOAD_FAIL);
				return summary;
			}

			final long iStartTime = System.currentTimeMillis();

			// Ensures a trailing slash, so a directory "dbs" and the name "v12.db" join as
			// "dbs/v12.db".
			String dbDirectroy = Configuration.getConfiguration(params.getContext()).getSettingValue("DATABASES_DIR");
			if (!dbDirectroy.endsWith("/"))
				dbDirectroy += "/";
			  
			File newDbFile = new File(dbDirectroy + newDatabaseName);

			Log.e(this, "NewDbFile = " + newDbFile.toString());

			// A leftover file with the new name is removed so the download starts from an empty
			// file.
			if (newDbFile.exists())
			{
				Log.w(this, "Trying to replace already existing db. Allowing to do this.");
				newDbFile.delete();
			}

			String parentDir = newDbFile.getParent();
			Log.e(this, "parentDir = " + parentDir);
			if (parentDir != null)
			{
				// mkdirs also returns false when the directory already exists, so a logged false
				// is not by itself an error.
				boolean newFolderCreated = new File(parentDir).mkdirs();
				Log.e(this, "create parentDir = " + newFolderCreated);
			}

			if(newDbFile.isDirectory())
				newDbFile.delete();
				
			// create the new file
			Log.i(this, "Trying to create file = " + newDbFile.toString());
			newDbFile.createNewFile();
			FileOutputStream os = new FileOutputStream(newDbFile);
			BufferedOutputStream bos = new BufferedOutputStream(os, BUFFER_SIZE);

			final byte[] buff = new byte[BUFFER_SIZE];
			// Always true, so the body is always decompressed. The adapter sits below
			// GZIPInputStream, so byte_count counts compressed bytes, the same unit as the entity
			// content length used as the total.
			final boolean gzip = true;
			InputStream inputStream = null;
			HttpEntity entity = response.getEntity();
			InputStreamAdapter inputAdapter = null;
			
			if (!gzip)
				inputStream = entity.getContent();
			else
			{
				inputAdapter = new InputStreamAdapter(entity.getContent());
				inputStream = new GZIPInputStream(inputAdapter);
			}

			BufferedInputStream bis = new BufferedInputStream(inputStream, BUFFER_SIZE);

			// used for progress reporting
			IMutableDownloadInfo downLoadInfo = new DownloadInfo();
			ITaskResultSummary downloadTaskResultSummary = new TaskResultSummary();
			downloadTaskResultSummary.setServiceCallType(Constants.ServiceCallType.GET_CATALOG);
			// HttpEntity reports -1 here when the server sends no length.
			downLoadInfo.setContentSizeinBytes(entity.getContentLength());

			printExecutionTime("Connection with CDN established. Start reading stream");
			mTaskCallback.resetFuse();
			// iterating through the db and writing it to db file
			int count;
			int iterationsCount = 0;
			Log.i(this, "Prepared = " + (System.currentTimeMillis() - iStartTime) );
			// On every tenth read, at most 10 × 131072 decompressed bytes later, the fuse is reset
			// and a progress summary with the compressed byte count goes to the callback.
			while ((count = bis.read(buff)) != -1)
			{
				bos.write(buff, 0, count);

				iterationsCount++;
				if (iterationsCount % 10 == 0 && mTaskCallback != null)
				{
					mTaskCallback.resetFuse();
					downLoadInfo.setContentDownloadedSizeinBytes(inputAdapter.byte_count);
					downloadTaskResultSummary.setContent(downLoadInfo);
					downloadTaskResultSummary.setTaskResult(Constants.TaskResult.NO_ERROR);
					mTaskCallback.setProgress(downloadTaskResultSummary);
				}
			}

			// One last report after the loop, so listeners also see the final count when the read
			// total is not a multiple of ten.
			if (mTaskCallback != null)
			{
				mTaskCallback.resetFuse();
				downLoadInfo.setContentDownloadedSizeinBytes(inputAdapter.byte_count);
				downloadTaskResultSummary.setContent(downLoadInfo);
				downloadTaskResultSummary.setTaskResult(Constants.TaskResult.NO_ERROR);
				mTaskCallback.setProgress(downloadTaskResultSummary);
			}


			Log.i(this, "Written = " + (System.currentTimeMillis() - iStartTime) );				
			
			// Flushing pushes the buffered tail to the file before its length is checked below.
			bos.flush();
			
			closeSream(os);
			closeSream(bos);
			closeSream(inputStream);
			closeSream(bis);
			closeSream(inputAdapter); // only needed in case we use gzip.
			
			Log.i(this, "Closed = " + (System.currentTimeMillis() - iStartTime));
			printExecutionTime("Writing db to disk finished");
			//at this point data has been read from the InputStream, so we know if the file is corrupt or not

			Log.d(this, "About to start db validation");
			mTaskCallback.resetFuse();

			// An empty file is rejected before SDDatabaseManager is asked. valateDBAndSwitchTo
			// receives only the file name and both validates and switches, and the broadcast is
			// sent only when it succeeds.
			boolean dbValid = true;
			if (newDbFile.length() == 0)
			{
				Log.d(this, "DB validate fail: Empty file");
				dbValid = false;
			}
			else if (!SDDatabaseManager.getInstance(params.getContext()).valateDBAndSwitchTo(newDatabaseName))
			{
				Log.d(this, "DB validate fail: valateDBAndSwitchTo() is false");
				dbValid = false;
			}
			else
			{
				// notify listeners that the catalog has changed
				EventReceiver.sendBroadcast(params.getContext(), EventReceiver.Action.CATALOG_CHANGED, null);
			}

			if (!dbValid)
			{
				//This db is invalid (corrupt)
				newDbFile.delete();

				// The same update-or-first-download rule as for a failed HTTP status. The stored
				// date is left alone, so the next call tries again.
				if (!TextUtils.isEmpty( oldDatabaseName) && !oldDatabaseName.equals("database.db"))
					summary.setTaskResult(Constants.TaskResult.CATALOG_UPDATE_FAIL);
				else
				{
					// The catalog is totally missing!
					summary.setTaskResult(Constants.TaskResult.CATALOG_FIRST_DOWNLOAD_FAIL);
				}
				return summary;
			}
					
			Log.i(this, "Checked = " + (System.currentTimeMillis() - iStartTime) );
			// Saves the timestamp.
			PreferenceUtils.setCatalogDate(params.getContext(), System.currentTimeMillis());
			printExecutionTime("GetCatalogAsSQL finished");
			Log.d(this, "doExecute end");
			
			// This is the provider's summary, still holding NO_ERROR and the ICatalogLinks content
			// checked earlier.
			return summary;
		}		
	}
	
	/**
	 * Builds a fresh map on each call; getCatalog then adds the storefront and type keys to it.
	 */
	protected HashMap<String, String> createParams(Parameters params)
	{
		HashMap<String, String> paramsArray = new HashMap<String, String>();		
		if (params.getAccountId() != null)
			paramsArray.put("id", params.getAccountId());

		return paramsArray;
	}
	
	
	
	
	/**
	 * Pass-through stream that counts bytes for progress reporting. read(byte[]) goes through
	 * InputStream.read(byte[]) to the three-argument read, so bulk reads are counted there; that
	 * inherited method pulls bytes one at a time through read(), which is not counted on its own.
	 */
	public class InputStreamAdapter extends InputStream
	{
		/**
		 * getCatalog reads this counter on the downloading thread after each batch of reads.
		 */
		public int byte_count = 0;
		private InputStream mSource;

		InputStreamAdapter(InputStream source)
		{
			mSource = source;
		}

		public int available() throws IOException
		{
			return super.available();
		}

		/**
		 * Closes the wrapped entity stream as well.
		 */
		public void close() throws IOException
		{
			mSource.close();
		}

		public void mark(int readlimit)
		{
			mSource.mark(readlimit);
		}

		public boolean markSupported()
		{
			return mSource.markSupported();
		}

		public int read() throws IOException
		{
			return mSource.read();
		}

		public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException
		{
			int new_count = super.read(buffer, byteOffset, byteCount);
			byte_count += new_count;
			return new_count;
		}

		public int read(byte[] buffer) throws IOException
		{
			return super.read(buffer);
		}

		public synchronized void reset() throws IOException
		{
			mSource.reset();
		}

		public long skip(long byteCount) throws IOException
		{
			return mSource.skip(byteCount);
		}
	}
}
