/*
 * Answers settings, storefront, territory, EULA and catalogue requests by forwarding them to the
 * engine's CONTENT plugin. Only getRemoteApplicationSettings adds logic: when the plugin reports
 * CONTENT_UNCHANGED, it answers from the settings kept in PreferenceUtils. truncateCacheData does
 * not use the plugin; it empties the whole CacheContentProvider cache and reports success or
 * GENERAL_ERROR.
 */
package com.dalbevio.gateway.provider;

import android.content.Context;

import com.dalbevio.database.CacheContentProvider;
import com.dalbevio.engine.TaskResultSummary;
import com.dalbevio.engine.enums.PluginType;
import com.dalbevio.engine.exceptions.EngineNotInitializedException;
import com.dalbevio.engine.exceptions.InvalidTokenException;
import com.dalbevio.engine.exceptions.NetworkNotConnectedException;
import com.dalbevio.engine.exceptions.UnSupportedDataType;
import com.dalbevio.engine.exceptions.VariableNotAssignedException;
import com.dalbevio.engine.interfaces.plugin.IContentPlugin;
import com.dalbevio.engine.interfaces.providers.IApplicationRemoteSettingsProvider;
import com.dalbevio.engine.utils.Constants;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.gateway.configuration.PreferenceUtils;
import com.dalbevio.gateway.enums.ProviderType;
import com.dalbevio.gateway.task.TaskThread;
import com.dalbevio.sdjcore.ResponseValidatorException;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.xml.sax.SAXException;

public class RemoteApplicationSettingsProvider extends BaseProvider implements IApplicationRemoteSettingsProvider {


	/**
	 * Registers under REMOTE_APPLICATION_SETTINGS but uses the CONTENT plugin, the same plugin the
	 * content store provider path calls.
	 */
	RemoteApplicationSettingsProvider() {
		super(ProviderType.REMOTE_APPLICATION_SETTINGS, PluginType.General.CONTENT);
	}

	@Override
	public ITaskResultSummary getCurrentStoreFront(String cookie, Context context) throws EngineNotInitializedException, VariableNotAssignedException, NetworkNotConnectedException,
			InvalidParameterException, HttpResponseException, ClientProtocolException, IOException, SAXException, ResponseValidatorException {
		// Makes the same plugin call as getTerritory, so the storefront and the territory come
		// back as the same summary.
		return  ((IContentPlugin) getEngine().getPlugin(PluginType.General.CONTENT)).getTerritory(cookie, null);
	}

	@Override
	public ITaskResultSummary getEula(String cookie) throws EngineNotInitializedException, VariableNotAssignedException, NetworkNotConnectedException, HttpResponseException,
			ClientProtocolException, IOException, SAXException, ResponseValidatorException, InvalidTokenException {
		return ((IContentPlugin) getEngine().getPlugin(PluginType.General.CONTENT)).getEula(cookie, null);
	}

	@Override
	public ITaskResultSummary getCatalogLinks(HashMap<String, String> optionalParameters) throws EngineNotInitializedException, VariableNotAssignedException, NetworkNotConnectedException,
			HttpResponseException, ClientProtocolException, IOException, SAXException, ResponseValidatorException, InvalidTokenException {
		return ((IContentPlugin) getEngine().getPlugin(PluginType.General.CONTENT)).getCatalogInformation(optionalParameters, null);
	}

	@Override
	public ITaskResultSummary getRemoteApplicationSettings(Context context) throws HttpResponseException, ClientProtocolException, IOException, SAXException,
			EngineNotInitializedException, VariableNotAssignedException, UnSupportedDataType, NetworkNotConnectedException, ResponseValidatorException {
		ITaskResultSummary taskResultSummary = ((IContentPlugin) getEngine().getPlugin(PluginType.General.CONTENT)).getRemoteApplicationSettings(null);
		// Only a CONTENT_UNCHANGED result is rewritten, and only when settings are stored. Any
		// other error, or CONTENT_UNCHANGED with nothing stored, is returned exactly as the plugin
		// gave it.
		if ((taskResultSummary.getTaskResult() != Constants.TaskResult.NO_ERROR)) {
			if (taskResultSummary.getTaskResult() == Constants.TaskResult.CONTENT_UNCHANGED) {
				if (PreferenceUtils.getRemoteSettings(context) != null) {
					taskResultSummary.setTaskResult(Constants.TaskResult.NO_ERROR);
					// Turns "nothing new on the server" into a normal NO_ERROR result that carries
					// the stored settings, so callers need not handle CONTENT_UNCHANGED
					// themselves.
					taskResultSummary.setContent( PreferenceUtils.getRemoteSettings(context));
				}
			}
		}
		return taskResultSummary;
	}

	@Override
	public ITaskResultSummary getTerritory(String cookie, Context context) throws InvalidParameterException, NetworkNotConnectedException, EngineNotInitializedException,
			VariableNotAssignedException, HttpResponseException, ClientProtocolException, IOException, SAXException, ResponseValidatorException {
		return ((IContentPlugin) getEngine().getPlugin(PluginType.General.CONTENT)).getTerritory(cookie, null);
	}
		
	 @Override
    public ITaskResultSummary truncateCacheData(String cookie, final Context context, final TaskThread.TaskCallback taskCallBack) {
    	// Tagged TRUNCATE_CACHE so a caller handling many summaries can tell what this one
    	// answers.
    	final ITaskResultSummary returnTaskResult = new TaskResultSummary();
		returnTaskResult.setServiceCallType(Constants.ServiceCallType.TRUNCATE_CACHE);
		returnTaskResult.setTaskResult(Constants.TaskResult.GENERAL_ERROR);
		// Anything thrown while truncating, Errors included, is caught here, so this method never
		// throws and reports failure only as GENERAL_ERROR.
		try {
			// Uses the context passed in rather than the provider's stored mContext.
			CacheContentProvider.getInstance(context).truncateCache();
			returnTaskResult.setTaskResult(Constants.TaskResult.NO_ERROR);
		} catch (Throwable e) {
		}
        return returnTaskResult;
    }

}
