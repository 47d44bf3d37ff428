/*
 * Requests URLs for one or more IDs as a synchronous task. Parameters bundles the ID list, a
 * GraceNoteURLGetMode, a list of image types, an all-image flag, a language code and an Android
 * Context. Task.taskExecute passes all of these, plus mTaskCallback, to getGraceNoteURLGet on the
 * GRACE_NOTE provider and returns its ITaskResultSummary. Task and Parameters are inner classes,
 * created through a GetGNGetURL instance. That instance's fields supply the synchronous type, the
 * behaviour and the default ID.
 */
package com.dalbevio.gateway.task.plugins.gracenote;

import android.content.Context;

import com.dalbevio.engine.TaskResultSummary;
import com.dalbevio.engine.exceptions.EngineException;
import com.dalbevio.engine.interfaces.providers.IGraceNoteProvider;
import com.dalbevio.engine.utils.Constants;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.gateway.enums.GraceNoteImageType;
import com.dalbevio.gateway.enums.GraceNoteURLGetMode;
import com.dalbevio.gateway.enums.ProviderType;
import com.dalbevio.gateway.enums.TaskBehaviourType;
import com.dalbevio.gateway.exceptions.GatewayException;
import com.dalbevio.gateway.provider.ProviderManager;
import com.dalbevio.gateway.task.plugins.BaseTask;

import java.io.IOException;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.xml.sax.SAXException;

public class GetGNGetURL extends BaseTask
{
	/*
	 * This is Synchronous REST call. Service call wrapper task. Initialize
	 * service caller parameters Execute the call getGraceNoteURLGet
	 * Wait for sync response parse the response to target data type return and
	 * notify observers
	 */
	private TaskBehaviourType synchronousTaskBehaviourType = TaskBehaviourType.SYNCHRONOUS;
	private BaseTask.TaskType synchronousTaskType = BaseTask.TaskType.SYNCHRONOUS_TASK;
	private String synchronousTaskID = GetGNGetURL.class.getName();

	public GetGNGetURL()
	{
		super();
	}

	public class Task extends BaseTask.Task
	{
		public Task()
		{
			// Both constructors pass GET_GN_SERIES as the service call type.
			super(synchronousTaskType, Constants.ServiceCallType.GET_GN_SERIES,
					synchronousTaskBehaviourType, synchronousTaskID);
		}

		public Task(String id)
		{
			super(synchronousTaskType, Constants.ServiceCallType.GET_GN_SERIES,
					synchronousTaskBehaviourType, id);
		}

		@Override
		public ITaskResultSummary taskExecute(Params params)
				throws HttpResponseException, ClientProtocolException,
				IOException, SAXException, GatewayException, EngineException
		{
			// Any Params besides this class's Parameters throws ClassCastException.
			Parameters _params = (Parameters) params;
			ITaskResultSummary result = new TaskResultSummary();
			// Arguments go to the provider in the order ids, mode, image types, all-image flag,
			// language, callback, context. The provider's summary is returned without change.
			result = ((IGraceNoteProvider) ProviderManager.getInstance()
					.getProvider(ProviderType.GRACE_NOTE))
					.getGraceNoteURLGet(_params.getGraceNoteIds(), _params.getMode(), _params.getImageTypes(), _params.getAllImage(), 
							_params.getLanguageISO(), mTaskCallback, _params.getContext());
			return result;
		}
	}

	public class Parameters extends Params
	{
		/**
		 * The lists are stored as references. Changes the caller makes to them after construction
		 * are seen when taskExecute runs.
		 */
		private List<String> _mGraceNoteIds;
		private	String mLanguageISO;
		private GraceNoteURLGetMode _mGraceNoteMode;
		private List<GraceNoteImageType> _mImageTypes;
		private boolean _mGetAllImage; // whether to also query all images of the current episode

		public Parameters(List<String> graceNoteIds, GraceNoteURLGetMode mode,
				List<GraceNoteImageType> imageTypes, boolean getAllImage, String languageISO, Context context)
		{
			super(context);	
			_mGraceNoteIds = graceNoteIds;
			mLanguageISO = languageISO;
			_mGraceNoteMode = mode;
			_mImageTypes = imageTypes;
			_mGetAllImage = getAllImage;
		}

		public GraceNoteURLGetMode getMode()
		{
			return _mGraceNoteMode;
		}
		
		public String getLanguageISO()
		{
			return mLanguageISO;
		}

		public List<String> getGraceNoteIds()
		{
			return _mGraceNoteIds;
		}

		public List<GraceNoteImageType> getImageTypes()
		{
			return _mImageTypes;
		}

		/**
		 * Returns the all-image flag given to the constructor.
		 */
		public boolean getAllImage()
		{
			return _mGetAllImage;
		}

		@Override
		public String toString()
		{
			// Throws NullPointerException when the ID list is null. For a list such as ArrayList
			// holding "a" and "b", it gives "[[a, b]]".
			return "[" + _mGraceNoteIds.toString() + "]";
		}
	}
}
