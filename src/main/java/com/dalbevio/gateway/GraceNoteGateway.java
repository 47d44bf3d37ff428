/*
 * Queues GraceNote metadata requests as background tasks on a TaskManager it is given. These cover
 * search, lookups by id of AV works, contributors, series, seasons and scene data, URL lookups for
 * a list of ids, scene data by URL, and IVA lookup by publish id. Each method builds a task
 * plugin, creates its inner Parameters and Task from that same object, and adds them to the
 * manager through a TaskThreadBuilder. Every method uses a fuse of 2 * 30 * 1000 = 60000 and the
 * caller's callbacks, and returns the task's UUID. When built by Gateway.getGraceNoteGateway, the
 * manager is Gateway's own, so these tasks can be cancelled or given new callbacks through
 * Gateway.
 */
package com.dalbevio.gateway;

import android.content.Context;

import com.dalbevio.database.interfaces.IDataPager;
import com.dalbevio.engine.exceptions.EngineException;
import com.dalbevio.gateway.enums.GraceNoteDataType;
import com.dalbevio.gateway.enums.GraceNoteImageType;
import com.dalbevio.gateway.enums.GraceNoteURLGetMode;
import com.dalbevio.gateway.exceptions.GatewayException;
import com.dalbevio.gateway.interfaces.IGraceNoteGateway;
import com.dalbevio.gateway.task.TaskManager;
import com.dalbevio.gateway.task.TaskThreadBuilder;
import com.dalbevio.gateway.task.plugins.gracenote.DoGraceNoteSearchTask;
import com.dalbevio.gateway.task.plugins.gracenote.GetGNAVWorkItemByIdTask;
import com.dalbevio.gateway.task.plugins.gracenote.GetGNContributorItemByIdTask;
import com.dalbevio.gateway.task.plugins.gracenote.GetGNGetURL;
import com.dalbevio.gateway.task.plugins.gracenote.GetGNSceneDataByIdTask;
import com.dalbevio.gateway.task.plugins.gracenote.GetGNSceneDataByURLTask;
import com.dalbevio.gateway.task.plugins.gracenote.GetGNSeasonItemByIdTask;
import com.dalbevio.gateway.task.plugins.gracenote.GetGNSeriesItemByIdTask;
import com.dalbevio.gateway.task.plugins.gracenote.GetIVAByPublshIdTask;
import com.dalbevio.sdjcore.utils.UUID;

import java.util.List;

/**
 * Keeps no results or cache of its own; every call only builds and queues one task and returns its
 * id.
 */
public class GraceNoteGateway implements IGraceNoteGateway {

	/**
	 * Set once by the constructor and never replaced. A null manager would make every request
	 * throw a NullPointerException at addTask.
	 */
	private TaskManager mTaskManager;

	public GraceNoteGateway(TaskManager taskManager) {
		this.mTaskManager = taskManager;
	}

	/**
	 * The search term, language code, data type and dataPager all go into the Parameters as given;
	 * this method neither reads nor adjusts the pager.
	 */
	@Override
	public UUID doGraceNoteSearch(String searchTerm, String languageISO, GraceNoteDataType graceNoteType,
			IDataPager dataPager, UICallbackBuilder.UICallback callbacks, Context context) throws GatewayException, EngineException {

		DoGraceNoteSearchTask task = new DoGraceNoteSearchTask();

		// Create a parameters object for this task and transfer the parameters passed into the parameter object
		DoGraceNoteSearchTask.Parameters parameters = task.new Parameters(searchTerm, languageISO, graceNoteType, dataPager, context);
		// Returns the UUID at once; the search itself runs later on the task manager.
		return mTaskManager.addTask(new TaskThreadBuilder()
				.withFuse(2 * 30 * 1000)
				.withParams(parameters)
				.withTask(task.new Task())
				.withCallbacks(callbacks).build());
	}

	/**
	 * The id lookups below share one shape: an id string, a language code and the context, queued
	 * with the same 60000 fuse. Only the task type differs.
	 */
	@Override
	public UUID getGraceNoteAVWorkItemById(String gnId, String languageISO, UICallbackBuilder.UICallback callbacks, Context context)
			throws GatewayException, EngineException {

		GetGNAVWorkItemByIdTask task = new GetGNAVWorkItemByIdTask();

		// Create a parameters object for this task and transfer the parameters passed into the parameter object
		GetGNAVWorkItemByIdTask.Parameters parameters = task.new Parameters(gnId, languageISO, context);
		return mTaskManager.addTask(new TaskThreadBuilder()
				.withFuse(2 * 30 * 1000)
				.withParams(parameters)
				.withTask(task.new Task())
				.withCallbacks(callbacks).build());
	}

	@Override
	public UUID getGraceNoteContributorItemById(String gnId, String languageISO, UICallbackBuilder.UICallback callbacks, Context context)
			throws GatewayException, EngineException {

		GetGNContributorItemByIdTask task = new GetGNContributorItemByIdTask();

		// Create a parameters object for this task and transfer the parameters passed into the parameter object
		GetGNContributorItemByIdTask.Parameters parameters = task.new Parameters(gnId, languageISO, context);
		return mTaskManager.addTask(new TaskThreadBuilder()
				.withFuse(2 * 30 * 1000)
				.withParams(parameters)
				.withTask(task.new Task())
				.withCallbacks(callbacks).build());
	}

	@Override
	public UUID getGraceNoteSeriesItemById(String gnId, String languageISO, UICallbackBuilder.UICallback callbacks, Context context)
			throws GatewayException, EngineException {

		GetGNSeriesItemByIdTask task = new GetGNSeriesItemByIdTask();

		// Create a parameters object for this task and transfer the parameters passed into the parameter object
		GetGNSeriesItemByIdTask.Parameters parameters = task.new Parameters(gnId, languageISO, context);
		return mTaskManager.addTask(new TaskThreadBuilder()
				.withFuse(2 * 30 * 1000)
				.withParams(parameters)
				.withTask(task.new Task())
				.withCallbacks(callbacks).build());
	}

	@Override
	public UUID getGraceNoteSeasonItemById(String gnId, String languageISO, UICallbackBuilder.UICallback callbacks, Context context)
			throws GatewayException, EngineException {

		GetGNSeasonItemByIdTask task = new GetGNSeasonItemByIdTask();

		// Create a parameters object for this task and transfer the parameters passed into the parameter object
		GetGNSeasonItemByIdTask.Parameters parameters = task.new Parameters(gnId, languageISO, context);
		return mTaskManager.addTask(new TaskThreadBuilder()
				.withFuse(2 * 30 * 1000)
				.withParams(parameters)
				.withTask(task.new Task())
				.withCallbacks(callbacks).build());
	}

	/**
	 * Takes lists of ids and image types plus the getAllImage flag, and hands them to the
	 * Parameters as passed; this method neither checks nor copies the lists.
	 */
	@Override
	public UUID getGraceNoteURLGet(List<String> gnIds, GraceNoteURLGetMode mode, List<GraceNoteImageType> imageTypes,
			boolean getAllImage, String languageISO, UICallbackBuilder.UICallback callbacks, Context context)
			throws GatewayException, EngineException {

		GetGNGetURL task = new GetGNGetURL();

		// Create a parameters object for this task and transfer the parameters passed into the parameter object
		GetGNGetURL.Parameters parameters = task.new Parameters(gnIds, mode, imageTypes, getAllImage, languageISO, context);
		return mTaskManager.addTask(new TaskThreadBuilder()
				.withFuse(2 * 30 * 1000)
				.withParams(parameters)
				.withTask(task.new Task())
				.withCallbacks(callbacks).build());
	}

	@Override
	public UUID getGraceNoteSceneDataById(String gnId, String languageISO, UICallbackBuilder.UICallback callbacks, Context context)
			throws GatewayException, EngineException {

		GetGNSceneDataByIdTask task = new GetGNSceneDataByIdTask();

		// Create a parameters object for this task and transfer the parameters passed into the parameter object
		GetGNSceneDataByIdTask.Parameters parameters = task.new Parameters(gnId, languageISO, context);
		return mTaskManager.addTask(new TaskThreadBuilder()
				.withFuse(2 * 30 * 1000)
				.withParams(parameters)
				.withTask(task.new Task())
				.withCallbacks(callbacks).build());
	}

	/**
	 * Same as the by-id scene lookup, except the task receives a URL string instead of an id.
	 */
	@Override
	public UUID getGraceNoteSceneDataByURL(String url, String languageISO, UICallbackBuilder.UICallback callbacks, Context context)
			throws GatewayException, EngineException {

		GetGNSceneDataByURLTask task = new GetGNSceneDataByURLTask();
		GetGNSceneDataByURLTask.Parameters parameters = task.new Parameters(url, languageISO, context);
		return mTaskManager.addTask(new TaskThreadBuilder()
				.withFuse(2 * 30 * 1000)
				.withParams(parameters)
				.withTask(task.new Task())
				.withCallbacks(callbacks).build());
	}

	/**
	 * Takes only a publish id and the context, with no language code, unlike the other lookups
	 * here.
	 */
	@Override
	public UUID getIVAByPublishId(String publishId, UICallbackBuilder.UICallback callback, Context context)
			throws GatewayException, EngineException {

		GetIVAByPublshIdTask task = new GetIVAByPublshIdTask();

		// Create a parameters object for this task and transfer the parameters passed into the parameter object
		GetIVAByPublshIdTask.Parameters parameters = task.new Parameters(publishId, context);
		return mTaskManager.addTask(new TaskThreadBuilder()
				.withFuse(2 * 30 * 1000)
				.withParams(parameters)
				.withTask(task.new Task())
				.withCallbacks(callback).build());
	}
}
