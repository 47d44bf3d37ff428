package com.dalbevio.gateway.provider;

import android.content.Context;

import com.dalbevio.database.interfaces.IDataPager;
import com.dalbevio.engine.GraceNoteToken;
import com.dalbevio.engine.TaskResultSummary;
import com.dalbevio.engine.datatypes.gracenote.Response;
import com.dalbevio.engine.enums.PluginType;
import com.dalbevio.engine.exceptions.EngineException;
import com.dalbevio.engine.exceptions.EngineNotInitializedException;
import com.dalbevio.engine.exceptions.NetworkNotConnectedException;
import com.dalbevio.engine.exceptions.VariableNotAssignedException;
import com.dalbevio.engine.interfaces.IGraceNoteToken;
import com.dalbevio.engine.interfaces.datatypes.gracenote.IAvWork;
import com.dalbevio.engine.interfaces.datatypes.gracenote.IAvWorks;
import com.dalbevio.engine.interfaces.datatypes.gracenote.IContributors;
import com.dalbevio.engine.interfaces.datatypes.gracenote.ISeason;
import com.dalbevio.engine.interfaces.datatypes.gracenote.ISeriesList;
import com.dalbevio.engine.interfaces.datatypes.gracenote.iva.IIVA;
import com.dalbevio.engine.interfaces.plugin.IGraceNotePlugin;
import com.dalbevio.engine.interfaces.providers.IGraceNoteProvider;
import com.dalbevio.engine.utils.Constants;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.gateway.configuration.PreferenceUtils;
import com.dalbevio.gateway.enums.GraceNoteDataType;
import com.dalbevio.gateway.enums.GraceNoteImageType;
import com.dalbevio.gateway.enums.GraceNoteURLGetMode;
import com.dalbevio.gateway.enums.ProviderType;
import com.dalbevio.gateway.exceptions.GatewayException;
import com.dalbevio.gateway.task.TaskThread;
import com.dalbevio.sdjcore.Config;
import com.dalbevio.sdjcore.Log;

import java.io.IOException;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.xml.sax.SAXException;

/**
 * Provides access to the functionality of graceNote
 * 
 * 
 */
public class GraceNoteProvider extends BaseProvider implements IGraceNoteProvider {

	public GraceNoteProvider() {
		super(ProviderType.GRACE_NOTE, PluginType.General.GRACE_NOTE);
	}
	/**
	 * get a IGraceNoteToken from shared preferences and if there's no user id the register a new one
	 * 
	 * @param context
	 * @return
	 * @throws HttpResponseException
	 * @throws NetworkNotConnectedException
	 * @throws ClientProtocolException
	 * @throws EngineNotInitializedException
	 * @throws VariableNotAssignedException
	 * @throws IOException
	 * @throws SAXException
	 */
	private IGraceNoteToken getRegisteredToken(Context context) throws HttpResponseException, NetworkNotConnectedException,
			ClientProtocolException, EngineNotInitializedException, VariableNotAssignedException, IOException, SAXException {
		// Returns a token built from the stored user id when one exists; registers with the plugin
		// only when no user id is stored yet, so registration happens once per install until the
		// preference is cleared.
		IGraceNoteToken graceNoteToken;
		String graceNoteUserid = PreferenceUtils.getGraceNoteUserId(context);
		if (graceNoteUserid == null) {
			// The registered user id is persisted right away so later calls take the else branch
			// and skip another network registration.
			graceNoteToken = ((IGraceNotePlugin) getEngine().getPlugin(getPluginType(PluginType.General.GRACE_NOTE))).register();
			PreferenceUtils.setGraceUserID(context, graceNoteToken.getUserId());
		} else {
			// The client id comes from config, not preferences, so only the user id must survive
			// between runs.
			String gnClientID = Config.getConfig(context).getString("KEY_GRACENOTE_CLIENTID");
			graceNoteToken = new GraceNoteToken(gnClientID, graceNoteUserid);
		}
		return graceNoteToken;
	}

	/**
	 * performs a grace note search with the given dataType
	 * 
	 * @param searchTerm
	 * @param graceNoteDataType
	 * @param taskCallBack
	 * @param context
	 * @return
	 * @throws GatewayException
	 * @throws EngineException
	 * @throws HttpResponseException
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws SAXException
	 */
	@Override
	public ITaskResultSummary doGraceNoteSearch(String searchTerm, String languageISO, GraceNoteDataType graceNoteDataType,IDataPager dataPager,
			TaskThread.TaskCallback taskCallBack, Context context) throws GatewayException, EngineException, HttpResponseException,
			ClientProtocolException, IOException, SAXException {
		// A null token yields REGISTER_ERROR without calling the plugin; exceptions from
		// registration propagate to the caller instead.
		ITaskResultSummary taskResult = new TaskResultSummary();
		IGraceNoteToken graceNoteToken = getRegisteredToken(context);
		if (graceNoteToken == null) {
			taskResult.setTaskResult(Constants.TaskResult.REGISTER_ERROR);
			Log.e(this, "unable to register GraceNoteUser");
			return taskResult;
		}
		// The plugin result is returned unchanged, so callers see whatever result and content the
		// search produced; dataPager and taskCallBack are not passed on.
		taskResult = ((IGraceNotePlugin) getEngine().getPlugin(getPluginType(PluginType.General.GRACE_NOTE))).search(
				searchTerm, languageISO, graceNoteToken, graceNoteDataType, null);
		return taskResult;
	}

	/**
	 * retrieves a AV work for an ID
	 * 
	 * @param gnId
	 * @param taskCallBack
	 * @param context
	 * @return
	 * @throws GatewayException
	 * @throws EngineException
	 * @throws HttpResponseException
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws SAXException
	 */
	@Override
	public ITaskResultSummary getGraceNoteAVWorkItemById(String gnId, String languageISO, TaskThread.TaskCallback taskCallBack,
			Context context) throws GatewayException, EngineException, HttpResponseException, ClientProtocolException,
			IOException, SAXException {
		// Starts as GENERAL_ERROR, but on a failed lookup the plugin result is returned instead,
		// so this default only shows after registration fails.
		ITaskResultSummary taskResult = new TaskResultSummary();
		taskResult.setTaskResult(Constants.TaskResult.GENERAL_ERROR);
		IGraceNoteToken graceNoteToken = getRegisteredToken(context);
		if (graceNoteToken == null) {
			taskResult.setTaskResult(Constants.TaskResult.REGISTER_ERROR);
			Log.e(this, "unable to register GraceNoteUser");
			return taskResult;
		}
		ITaskResultSummary pluginResult = ((IGraceNotePlugin) getEngine().getPlugin(getPluginType(PluginType.General.GRACE_NOTE))).retrieve(gnId,
				GraceNoteDataType.AV_WORK, languageISO, graceNoteToken, null);

		// Unwraps Response -> first entry -> IAvWorks -> first work; a response with an empty list
		// or an empty IAvWorks falls through to the raw plugin result.
		if (pluginResult.getTaskResult() == Constants.TaskResult.NO_ERROR && pluginResult.getContent() instanceof Response
				&& ((Response) pluginResult.getContent()).getResponse().size() > 0
				&& ((Response) pluginResult.getContent()).getResponse().get(0) instanceof IAvWorks) {
			IAvWorks avWorks = (IAvWorks) ((Response) pluginResult.getContent()).getResponse().get(0);
			if (avWorks.size() > 0) {
				taskResult.setTaskResult(Constants.TaskResult.NO_ERROR);
				// Only the first work is returned even when the response holds several.
				taskResult.setContent(avWorks.get(0));
				return taskResult;
			}
		}

		return pluginResult;
	}

	/**
	 * retrieves a series by its gnId
	 * 
	 * @param gnId
	 * @param taskCallBack
	 * @param context
	 * @return
	 * @throws GatewayException
	 * @throws EngineException
	 * @throws HttpResponseException
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws SAXException
	 */
	@Override
	public ITaskResultSummary getGraceNoteSeriesItemById(String gnId, String languageISO, TaskThread.TaskCallback taskCallBack,
			Context context) throws GatewayException, EngineException, HttpResponseException, ClientProtocolException,
			IOException, SAXException {
		ITaskResultSummary taskResult = new TaskResultSummary();
		taskResult.setTaskResult(Constants.TaskResult.GENERAL_ERROR);
		IGraceNoteToken graceNoteToken = getRegisteredToken(context);
		if (graceNoteToken == null) {
			taskResult.setTaskResult(Constants.TaskResult.REGISTER_ERROR);
			Log.e(this, "unable to register GraceNoteUser");
			return taskResult;
		}
		ITaskResultSummary pluginResult = ((IGraceNotePlugin) getEngine().getPlugin(getPluginType(PluginType.General.GRACE_NOTE))).retrieve(
				gnId, GraceNoteDataType.SERIES, languageISO, graceNoteToken, null);
		// Same unwrapping as the AV work lookup: only the first series of the first response entry
		// is returned.
		if (pluginResult.getTaskResult() == Constants.TaskResult.NO_ERROR && pluginResult.getContent() instanceof Response
				&& ((Response) pluginResult.getContent()).getResponse().size() > 0
				&& ((Response) pluginResult.getContent()).getResponse().get(0) instanceof ISeriesList) {
			ISeriesList seriesList = (ISeriesList) ((Response) pluginResult.getContent()).getResponse().get(0);
			if (seriesList.size() > 0) {
				taskResult.setTaskResult(Constants.TaskResult.NO_ERROR);
				taskResult.setContent(seriesList.get(0));
				return taskResult;
			}
		}

		return pluginResult;
	}

	/**
	 * retrieves a contributor with contributorId
	 * 
	 * @param gnId
	 * @param taskCallBack
	 * @param context
	 * @return
	 * @throws GatewayException
	 * @throws EngineException
	 * @throws HttpResponseException
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws SAXException
	 */
	@Override
	public ITaskResultSummary getGraceNoteContributorItemById(String gnId, String languageISO, TaskThread.TaskCallback taskCallBack,
			Context context) throws GatewayException, EngineException, HttpResponseException, ClientProtocolException,
			IOException, SAXException {
		ITaskResultSummary taskResult = new TaskResultSummary();
		taskResult.setTaskResult(Constants.TaskResult.GENERAL_ERROR);
		// Unlike the other lookups, every Throwable here is swallowed, so this method returns
		// GENERAL_ERROR instead of throwing, even for network or parse failures.
		try {
			IGraceNoteToken graceNoteToken = getRegisteredToken(context);
			if (graceNoteToken == null) {
				taskResult.setTaskResult(Constants.TaskResult.REGISTER_ERROR);
				Log.e(this, "unable to register GraceNoteUser");
				return taskResult;
			}
			ITaskResultSummary pluginResult = ((IGraceNotePlugin) getEngine().getPlugin(getPluginType(PluginType.General.GRACE_NOTE)))
					.retrieve(gnId, GraceNoteDataType.CONTIBUTOR, languageISO, graceNoteToken, null);
			if (pluginResult.getTaskResult() == Constants.TaskResult.NO_ERROR && pluginResult.getContent() instanceof Response
					&& ((Response) pluginResult.getContent()).getResponse().size() > 0
					&& ((Response) pluginResult.getContent()).getResponse().get(0) instanceof IContributors) {
				IContributors contributors = (IContributors) ((Response) pluginResult.getContent()).getResponse().get(0);
				// An empty contributor list leaves the result at GENERAL_ERROR rather than
				// returning the plugin result.
				if (contributors.size() > 0) {
					taskResult.setTaskResult(Constants.TaskResult.NO_ERROR);
					taskResult.setContent(contributors.get(0));
				}
			}

		} catch (Throwable e) {
		}
		return taskResult;
	}

	/**
	 * retrieves a season by its gnId
	 * 
	 * @param gnId
	 * @param taskCallBack
	 * @param context
	 * @return
	 * @throws GatewayException
	 * @throws EngineException
	 * @throws HttpResponseException
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws SAXException
	 */
	@Override
	public ITaskResultSummary getGraceNoteSeasonItemById(String gnId, String languageISO, TaskThread.TaskCallback taskCallBack,
			Context context) throws GatewayException, EngineException, HttpResponseException, ClientProtocolException,
			IOException, SAXException {
		ITaskResultSummary taskResult = new TaskResultSummary();
		taskResult.setTaskResult(Constants.TaskResult.GENERAL_ERROR);
		IGraceNoteToken graceNoteToken = getRegisteredToken(context);
		if (graceNoteToken == null) {
			taskResult.setTaskResult(Constants.TaskResult.REGISTER_ERROR);
			Log.e(this, "unable to register GraceNoteUser");
			return taskResult;
		}
		ITaskResultSummary pluginResult = ((IGraceNotePlugin) getEngine().getPlugin(getPluginType(PluginType.General.GRACE_NOTE))).retrieve(
				gnId, GraceNoteDataType.SEASON, languageISO, graceNoteToken, null);
		// The season is the response entry itself, not the first element of a list, so no size
		// check on the season follows.
		if (pluginResult.getTaskResult() == Constants.TaskResult.NO_ERROR && pluginResult.getContent() instanceof Response
				&& ((Response) pluginResult.getContent()).getResponse().size() > 0
				&& ((Response) pluginResult.getContent()).getResponse().get(0) instanceof ISeason) {
			taskResult.setTaskResult(Constants.TaskResult.NO_ERROR);
			taskResult.setContent(((Response) pluginResult.getContent()).getResponse().get(0));
		} else {
			// Any mismatch returns the plugin's own result, which may report NO_ERROR with
			// unexpected content.
			taskResult = pluginResult;
		}

		return taskResult;
	}

	/**
	 * retrieves all gracenote metadata for a GNId (you can pass a list with gnids, but those must be of the same type.
	 * It returns a list with all gracenote data of all gnIds in the same type list)
	 * 
	 * @param graceNote
	 * @param taskCallBack
	 * @param context
	 * @return
	 * @throws GatewayException
	 * @throws EngineException
	 * @throws HttpResponseException
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws SAXException
	 */
	@Override
	public ITaskResultSummary getGraceNoteURLGet(List<String> graceNote, GraceNoteURLGetMode urlGetMode,
			List<GraceNoteImageType> imageTypes, boolean getAllImage, String languageISO, TaskThread.TaskCallback taskCallBack,
			Context context) throws GatewayException, EngineException, HttpResponseException, ClientProtocolException,
			IOException, SAXException {
		ITaskResultSummary taskResult = new TaskResultSummary();
		taskResult.setTaskResult(Constants.TaskResult.GENERAL_ERROR);
		IGraceNoteToken graceNoteToken = getRegisteredToken(context);
		if (graceNoteToken == null) {
			taskResult.setTaskResult(Constants.TaskResult.REGISTER_ERROR);
			Log.e(this, "unable to register GraceNoteUser");
			return taskResult;
		}
		ITaskResultSummary pluginResult = ((IGraceNotePlugin) getEngine().getPlugin(getPluginType(PluginType.General.GRACE_NOTE))).retrieve(
				graceNote, GraceNoteDataType.URL_GET, urlGetMode, imageTypes, getAllImage, languageISO, graceNoteToken,
				null);
		// The first entry is returned as a whole collection (works, contributors or series),
		// unlike the single-item lookups, because several gnIds may be requested at once.
		if (pluginResult.getTaskResult() == Constants.TaskResult.NO_ERROR && pluginResult.getContent() instanceof Response
				&& ((Response) pluginResult.getContent()).getResponse().size() > 0) {
			Object item = ((Response) pluginResult.getContent()).getResponse().get(0);
			if (item instanceof IAvWorks || item instanceof IContributors || item instanceof ISeriesList) {
				taskResult.setTaskResult(Constants.TaskResult.NO_ERROR);
				taskResult.setContent(((Response) pluginResult.getContent()).getResponse().get(0));
				return taskResult;
			}
		}

		return pluginResult;
	}

	/**
	 * retrieves scene data for a GNId.<br>
	 * It first retrieves the av work and then loads the scene data from its scene data url, if there is one.
	 * 
	 * @param gnId
	 * @param taskCallBack
	 * @param context
	 * @return
	 * @throws GatewayException
	 * @throws EngineException
	 * @throws HttpResponseException
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws SAXException
	 */
	@Override
	public ITaskResultSummary getGraceNoteSceneData(String gnId, String languageISO, TaskThread.TaskCallback taskCallBack,
			Context context) throws GatewayException, EngineException, HttpResponseException, ClientProtocolException,
			IOException, SAXException {
		ITaskResultSummary taskResult = new TaskResultSummary();
		taskResult.setTaskResult(Constants.TaskResult.GENERAL_ERROR);
		IGraceNoteToken graceNoteToken = getRegisteredToken(context);
		if (graceNoteToken == null) {
			taskResult.setTaskResult(Constants.TaskResult.REGISTER_ERROR);
			Log.e(this, "unable to register GraceNoteUser");
			return taskResult;
		}
		// The AV work lookup registers again through getRegisteredToken; with a stored user id
		// that second call does no network work.
		ITaskResultSummary taskResultAvWork = getGraceNoteAVWorkItemById(gnId, languageISO, taskCallBack, context);
		if (taskResultAvWork.getTaskResult() != Constants.TaskResult.NO_ERROR) {
			return taskResultAvWork;
		}
		// When the work has no scene data URL the method returns GENERAL_ERROR even though the
		// work was found.
		if (taskResultAvWork.getContent() instanceof IAvWork
				&& ((IAvWork) taskResultAvWork.getContent()).getSceneDataURL() != null) {
			// The found work is pushed as progress before the scene download, so the caller can
			// show it while scenes load; taskCallBack must not be null here.
			taskCallBack.setProgress(taskResultAvWork);
			ITaskResultSummary taskResultScene = ((IGraceNotePlugin) getEngine().getPlugin(getPluginType(PluginType.General.GRACE_NOTE)))
					.retrieveScene(((IAvWork) taskResultAvWork.getContent()).getSceneDataURL(), taskCallBack);
			if (taskResultScene.getTaskResult() == Constants.TaskResult.NO_ERROR && taskResultScene.getContent() instanceof Response
					&& ((Response) taskResultScene.getContent()).getResponse().size() > 0
					&& ((Response) taskResultScene.getContent()).getResponse().get(0) instanceof IAvWorks) {
				IAvWorks avWorks = (IAvWorks) ((Response) taskResultScene.getContent()).getResponse().get(0);
				if (avWorks.size() > 0) {
					taskResult.setTaskResult(Constants.TaskResult.NO_ERROR);
					taskResult.setContent(avWorks.get(0));
					return taskResult;
				}
			}
			// On any scene failure or empty scene list the raw scene result is returned.
			taskResult = taskResultScene;
		}
		return taskResult;
	}

	/**
	 * performs a query at {@link IGraceNotePlugin} with the given url
	 * 
	 * @param url
	 * @param taskCallBack
	 * @param context
	 * @return
	 * @throws GatewayException
	 * @throws EngineException
	 * @throws HttpResponseException
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws SAXException
	 * @see #getGraceNoteSceneData(String, String, TaskThread.TaskCallback, Context)
	 */
	@Override
	public ITaskResultSummary getGraceNoteSceneDataByURL(String url, String languageISO, TaskThread.TaskCallback taskCallBack,
			Context context) throws GatewayException, EngineException, HttpResponseException, ClientProtocolException,
			IOException, SAXException {
		ITaskResultSummary taskResult = new TaskResultSummary();
		taskResult.setTaskResult(Constants.TaskResult.GENERAL_ERROR);

		// No token is needed here: the URL alone identifies the scene data, so registration is
		// skipped.
		ITaskResultSummary taskResultScene = ((IGraceNotePlugin) getEngine().getPlugin(getPluginType(PluginType.General.GRACE_NOTE))).retrieveScene(
				url, taskCallBack);
		if (taskResultScene.getTaskResult() == Constants.TaskResult.NO_ERROR && taskResultScene.getContent() instanceof Response
				&& ((Response) taskResultScene.getContent()).getResponse().size() > 0
				&& ((Response) taskResultScene.getContent()).getResponse().get(0) instanceof IAvWorks) {
			IAvWorks avWorks = (IAvWorks) ((Response) taskResultScene.getContent()).getResponse().get(0);
			// An empty works list leaves GENERAL_ERROR; the raw scene result is never returned
			// from this method.
			if (avWorks.size() > 0) {
				taskResult.setTaskResult(Constants.TaskResult.NO_ERROR);
				taskResult.setContent(avWorks.get(0));
			}
		}

		return taskResult;
	}

	/**
	 * retrieves a IVA data from gracenote with the given publishID
	 * 
	 * @param publishId
	 * @param taskCallBack
	 * @param context
	 * @return
	 * @throws GatewayException
	 * @throws EngineException
	 * @throws HttpResponseException
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws SAXException
	 */
	@Override
	public ITaskResultSummary getIVAByPublishId(String publishId, TaskThread.TaskCallback taskCallBack, Context context)
			throws GatewayException, EngineException, HttpResponseException, ClientProtocolException, IOException,
			SAXException {
		// No token is used for IVA lookups. The result is returned as the plugin gave it whether
		// or not the content is an IIVA.
		ITaskResultSummary taskResult = ((IGraceNotePlugin) getEngine().getPlugin(getPluginType(PluginType.General.GRACE_NOTE)))
				.retrieveIVA(publishId, null);
		if (taskResult.getTaskResult() == Constants.TaskResult.NO_ERROR && taskResult.getContent() instanceof IIVA) {
			taskResult.setTaskResult(Constants.TaskResult.NO_ERROR);
		}
		return taskResult;
	}

}
