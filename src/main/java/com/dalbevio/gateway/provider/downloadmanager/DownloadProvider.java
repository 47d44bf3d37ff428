/*
 * Stores a download request locally: startDownloading resolves the queue's content provider alias,
 * records the queue for the user, registers it with the download manager and then writes the item
 * into that queue through the manager's content provider. Both providers are reached through
 * getInstance(context), and the alias returned by the queue provider becomes the authority of
 * every item URI sent to the manager provider. The outcome is reported through a TaskResultSummary
 * tagged DOWNLOAD_START. Its content is the item's URI, and its result is NO_ERROR only after a
 * successful write. Failures are logged rather than thrown.
 */
package com.dalbevio.gateway.provider.downloadmanager;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.dalbevio.database.downloadmanager.DownloadManagerContentProvider;
import com.dalbevio.database.downloadmanager.DownloadQueueContentProvider;
import com.dalbevio.database.downloadmanager.tablebuilders.DownloadQueueDataTableBuilder;
import com.dalbevio.database.interfaces.IDataPager;
import com.dalbevio.engine.TaskResultSummary;
import com.dalbevio.engine.datatypes.downloadmanager.interfaces.IQueueItem;
import com.dalbevio.engine.enums.PluginType;
import com.dalbevio.engine.exceptions.CredentialConfirmationException;
import com.dalbevio.engine.exceptions.EngineNotInitializedException;
import com.dalbevio.engine.exceptions.LoginRequiredException;
import com.dalbevio.engine.exceptions.NetworkNotConnectedException;
import com.dalbevio.engine.exceptions.VariableNotAssignedException;
import com.dalbevio.engine.interfaces.providers.IDownloadProvider;
import com.dalbevio.engine.utils.Constants;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.gateway.enums.ProviderType;
import com.dalbevio.gateway.provider.BaseProvider;
import com.dalbevio.gateway.task.TaskThread;
import com.dalbevio.sdjcore.Log;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.xml.sax.SAXException;

public class DownloadProvider extends BaseProvider implements IDownloadProvider {

	/**
	 * Fixes the provider type and plugin type handed to BaseProvider, so callers construct it with
	 * no arguments.
	 */
	public DownloadProvider() {
		super(ProviderType.DOWNLOAD, PluginType.General.DOWNLOAD);
	}

	@Override
	public ITaskResultSummary forceDownload(String userName, int itemId, int userLicenseId, Context context,
			TaskThread.TaskCallback taskCallBack) throws HttpResponseException, CredentialConfirmationException, LoginRequiredException, NetworkNotConnectedException, ClientProtocolException, EngineNotInitializedException, VariableNotAssignedException, IOException, SAXException {
		return null;
	}

	@Override
	public ITaskResultSummary getDownloadQueueItems(String userName, String queuePath, Context context,
			IDataPager dataPager, TaskThread.TaskCallback taskCallBack) throws HttpResponseException, CredentialConfirmationException, LoginRequiredException, NetworkNotConnectedException, ClientProtocolException, EngineNotInitializedException, VariableNotAssignedException, IOException, SAXException {
		return null;
	}

	@Override
	public ITaskResultSummary pauseDownloadQueues(String userName, Context context, TaskThread.TaskCallback taskCallBack) throws HttpResponseException, CredentialConfirmationException, LoginRequiredException, NetworkNotConnectedException, ClientProtocolException, EngineNotInitializedException, VariableNotAssignedException, IOException, SAXException {
		return null;
	}

	@Override
	public ITaskResultSummary cancelDownload(String userName, int itemId, int userLicenseId, Context context,
			TaskThread.TaskCallback taskCallBack) throws HttpResponseException, CredentialConfirmationException, LoginRequiredException, NetworkNotConnectedException, ClientProtocolException, EngineNotInitializedException, VariableNotAssignedException, IOException, SAXException {
		return null;
	}

	@Override
	public ITaskResultSummary getDownloadQueues(String userName, Context context, IDataPager dataPager,
			TaskThread.TaskCallback taskCallBack) throws HttpResponseException, CredentialConfirmationException, LoginRequiredException, NetworkNotConnectedException, ClientProtocolException, EngineNotInitializedException, VariableNotAssignedException, IOException, SAXException {
		return null;
	}

	/** 
	 * Adds the queue item to its user's download queue, or updates it there if the item already has an id.
	 */
	@Override
	public ITaskResultSummary startDownloading(String userName, IQueueItem queueItem, Context context,
			TaskThread.TaskCallback taskCallBack) throws HttpResponseException, CredentialConfirmationException, LoginRequiredException, NetworkNotConnectedException, ClientProtocolException, EngineNotInitializedException, VariableNotAssignedException, IOException, SAXException {

		// This summary is returned on every path, including after a caught exception. Callers tell
		// success apart only by the NO_ERROR result and by a Uri set as its content.
		ITaskResultSummary returnResultSummary = new TaskResultSummary();
		returnResultSummary.setServiceCallType(Constants.ServiceCallType.DOWNLOAD_START);
		// Becomes true only on a positive update count or a non-null insert Uri, and it alone
		// decides whether NO_ERROR is set.
		boolean stored = false;

		// The inner catch takes any Exception and logs it; the outer catch takes everything else
		// without logging, so the declared checked exceptions never leave this method. A null
		// queueItem, for example, throws at the queue-name check and then again in the inner
		// handler's log line, and that second exception ends in the outer catch.
		try {
			try {			
				// An item with no queue name writes nothing and is not reported as NO_ERROR below.
				if (!TextUtils.isEmpty(queueItem.getQueueName())) {

					//Get the Content Provider Alias for the Queue
					ContentValues providerValues = new ContentValues();
					// providerValues is handed over before any keys are set here, so entries
					// placed in it by getQueueAlias travel with the insert below, while the three
					// keys put next replace any of the same name.
					String queueAlias = DownloadQueueContentProvider.getInstance(context).getQueueAlias(userName, queueItem.getQueueName(), providerValues);

					// insert into the Queue table corresponding to the User			
					providerValues.put("userName", userName);
					providerValues.put("name", queueItem.getQueueName()); 				
					providerValues.put("queueState", 0);
					// The queue row is inserted before the alias is tested, so it is written even
					// when the alias turns out empty and the item itself is never stored.
					DownloadQueueContentProvider.getInstance(context).insert(DownloadQueueDataTableBuilder.CONTENT_URI, providerValues);

					if (!TextUtils.isEmpty(queueAlias)) {
						//Add the queue to the manager
						DownloadManagerContentProvider.getInstance(context).addQueue(userName, queueItem.getQueueName(), queueAlias);

						Uri queueAliasURI =  Uri.parse("content://" + queueAlias);

						if(Log.isVerboseLogLevAllowed(2)){
							Log.i(this, "Queue Alias "+queueAliasURI.toString()+" found updating Queue manager");		
						}

						// an item with an id is already in the queue, so update it
						if(queueItem.getId() > 0){

							Uri resultURI = ContentUris.withAppendedId(queueAliasURI, queueItem.getId());

							if(Log.isVerboseLogLevAllowed(2)){
								Log.i(this, "Download Update "+resultURI.toString());		
							}

							// Only a count above zero counts as success; otherwise the result
							// carries no content and is not marked NO_ERROR.
							long returnCode = DownloadManagerContentProvider.getInstance(context).update(resultURI, queueItem.getContentValues(), null, null);
							if(returnCode > 0){
								if(Log.isVerboseLogLevAllowed(1)){
									Log.i(this,"QueuItem Updated to Queue" +resultURI.toString());
								}

								returnResultSummary.setContent(resultURI);
								stored = true;

							} else {
								Log.e(this,"Error : QueueItem failed update to Queue" +resultURI.toString());
							}

						} else {					

							//Insert the item
							Uri audioItemsUrl = Uri.withAppendedPath(queueAliasURI, "s");
							Uri returl = DownloadManagerContentProvider.getInstance(context).insert(audioItemsUrl, queueItem.getContentValues());

							if(returl != null){
								if(Log.isVerboseLogLevAllowed(1)){
									Log.v(this,"QueuItem added to Queue" +returl.toString());
								}

								returnResultSummary.setContent(returl);
								stored = true;

							} else {
								Log.e(this,"Error : QueuItem failed update to Queue" +audioItemsUrl.toString());
							}
						}
					} else {
						// An empty or null alias skips both the manager registration and the item
						// write, so stored stays false.
						Log.e(this,String.format("Queue Alias is null : %s - %s", userName, queueItem.getQueueName()));
					}
				}

				// Only set when the item was actually updated or inserted into its queue.
				if (stored) {
					returnResultSummary.setTaskResult(Constants.TaskResult.NO_ERROR);
				}

			} catch (Exception e) {
				Log.e(this, "Insert : " + queueItem.getQueueName() + " : "+ e.getMessage());

			}
		} catch(Throwable e){

		}
		// On failure the summary still carries DOWNLOAD_START but no content and no NO_ERROR
		// result.
		return returnResultSummary;
	}
}
