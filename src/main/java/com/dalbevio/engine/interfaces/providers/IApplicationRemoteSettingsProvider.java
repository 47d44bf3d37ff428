/*
 * Declares a provider contract that fetches application-wide remote data: settings, the current
 * store front, the EULA, catalog links and territory. It also has one call that truncates a cached
 * entity by key. Every method returns an ITaskResultSummary. The five fetch methods each declare
 * checked network, HTTP, XML parsing, response-validation and engine-state exceptions, so callers
 * must catch or propagate them. truncateCacheData declares none and takes a
 * TaskThread.TaskCallback instead.
 */
package com.dalbevio.engine.interfaces.providers;

import android.content.Context;

import com.dalbevio.engine.exceptions.EngineNotInitializedException;
import com.dalbevio.engine.exceptions.InvalidTokenException;
import com.dalbevio.engine.exceptions.NetworkNotConnectedException;
import com.dalbevio.engine.exceptions.UnSupportedDataType;
import com.dalbevio.engine.exceptions.VariableNotAssignedException;
import com.dalbevio.engine.interfaces.IProvider;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.gateway.task.TaskThread;
import com.dalbevio.sdjcore.ResponseValidatorException;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.xml.sax.SAXException;

public interface IApplicationRemoteSettingsProvider extends IProvider {
  /**
   * Takes only a Context. It is the one method here that also declares UnSupportedDataType.
   */
  ITaskResultSummary getRemoteApplicationSettings(Context context) throws HttpResponseException, ClientProtocolException, IOException, SAXException, EngineNotInitializedException, VariableNotAssignedException, UnSupportedDataType, NetworkNotConnectedException, ResponseValidatorException;

  /**
   * InvalidParameterException is an unchecked java.security exception. Listing it here and on
   * getTerritory documents it without forcing callers to catch it.
   */
  ITaskResultSummary getCurrentStoreFront(String language, Context context) throws EngineNotInitializedException, VariableNotAssignedException, NetworkNotConnectedException, InvalidParameterException, HttpResponseException, ClientProtocolException, IOException, SAXException, ResponseValidatorException;

  /**
   * getEula and getCatalogLinks are the two methods here that take no Context, and the only two
   * that declare InvalidTokenException.
   */
  ITaskResultSummary getEula(String language) throws EngineNotInitializedException, VariableNotAssignedException, NetworkNotConnectedException, HttpResponseException, ClientProtocolException, IOException, SAXException, ResponseValidatorException, InvalidTokenException;

  /**
   * Parameters arrive as a mutable HashMap of string pairs rather than typed arguments, so which
   * keys matter is up to the implementation.
   */
  ITaskResultSummary getCatalogLinks(HashMap<String, String> params) throws EngineNotInitializedException, VariableNotAssignedException, NetworkNotConnectedException, HttpResponseException, ClientProtocolException, IOException, SAXException, ResponseValidatorException, InvalidTokenException;

  ITaskResultSummary getTerritory(String country, Context context) throws InvalidParameterException, NetworkNotConnectedException, EngineNotInitializedException, VariableNotAssignedException, HttpResponseException, ClientProtocolException, IOException, SAXException, ResponseValidatorException;

  /**
   * Declares no checked exceptions, so an implementation cannot report checked failures by
   * throwing. They have to come back through the summary, the callback or an unchecked exception.
   */
  ITaskResultSummary truncateCacheData(String entityKey, Context context, TaskThread.TaskCallback callback);
}
