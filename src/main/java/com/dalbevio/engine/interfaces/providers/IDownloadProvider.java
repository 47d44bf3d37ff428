/*
 * Declares the download queue contract: listing queues and their items page by page, forcing,
 * cancelling or starting an item's download, and pausing the queues. Each of the six methods takes
 * a token string, a Context and a TaskThread.TaskCallback, and returns an ITaskResultSummary. Each
 * also declares the same nine checked exceptions for HTTP, credential, login, network, engine
 * state and XML parsing failures.
 */
package com.dalbevio.engine.interfaces.providers;

import android.content.Context;

import com.dalbevio.database.interfaces.IDataPager;
import com.dalbevio.engine.datatypes.downloadmanager.interfaces.IQueueItem;
import com.dalbevio.engine.exceptions.CredentialConfirmationException;
import com.dalbevio.engine.exceptions.EngineNotInitializedException;
import com.dalbevio.engine.exceptions.LoginRequiredException;
import com.dalbevio.engine.exceptions.NetworkNotConnectedException;
import com.dalbevio.engine.exceptions.VariableNotAssignedException;
import com.dalbevio.engine.interfaces.IProvider;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.gateway.task.TaskThread;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.xml.sax.SAXException;

/**
 * None of these methods declares ResponseValidatorException, unlike the device and authentication
 * providers.
 */
public interface IDownloadProvider extends IProvider {
  /**
   * Only the two listing calls take an IDataPager, and in both the callback comes last, after the
   * pager.
   */
  ITaskResultSummary getDownloadQueues(String token, Context context, IDataPager pager, TaskThread.TaskCallback callback) throws HttpResponseException, CredentialConfirmationException, LoginRequiredException, NetworkNotConnectedException, ClientProtocolException, EngineNotInitializedException, VariableNotAssignedException, IOException, SAXException;

  /**
   * queueId is a String here, while forceDownload and cancelDownload take it as an int. A caller
   * moving between them must parse or format the value.
   */
  ITaskResultSummary getDownloadQueueItems(String token, String queueId, Context context, IDataPager pager, TaskThread.TaskCallback callback) throws HttpResponseException, CredentialConfirmationException, LoginRequiredException, NetworkNotConnectedException, ClientProtocolException, EngineNotInitializedException, VariableNotAssignedException, IOException, SAXException;

  /**
   * forceDownload and cancelDownload share the signature token, int queueId, int itemId, Context,
   * callback. Swapping the two ints or the two methods still compiles.
   */
  ITaskResultSummary forceDownload(String token, int queueId, int itemId, Context context, TaskThread.TaskCallback callback) throws HttpResponseException, CredentialConfirmationException, LoginRequiredException, NetworkNotConnectedException, ClientProtocolException, EngineNotInitializedException, VariableNotAssignedException, IOException, SAXException;

  /**
   * Takes no queue or item id, only the token, Context and callback.
   */
  ITaskResultSummary pauseDownloadQueues(String token, Context context, TaskThread.TaskCallback callback) throws HttpResponseException, CredentialConfirmationException, LoginRequiredException, NetworkNotConnectedException, ClientProtocolException, EngineNotInitializedException, VariableNotAssignedException, IOException, SAXException;

  ITaskResultSummary cancelDownload(String token, int queueId, int itemId, Context context, TaskThread.TaskCallback callback) throws HttpResponseException, CredentialConfirmationException, LoginRequiredException, NetworkNotConnectedException, ClientProtocolException, EngineNotInitializedException, VariableNotAssignedException, IOException, SAXException;

  /**
   * Takes a whole IQueueItem instead of the separate queue and item ids used by forceDownload and
   * cancelDownload.
   */
  ITaskResultSummary startDownloading(String token, IQueueItem queueItem, Context context, TaskThread.TaskCallback taskCallback) throws HttpResponseException, CredentialConfirmationException, LoginRequiredException, NetworkNotConnectedException, ClientProtocolException, EngineNotInitializedException, VariableNotAssignedException, IOException, SAXException;

}
