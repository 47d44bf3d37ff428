/*
 * Fetches scene data for one ID as a synchronous task. Parameters holds the ID, a language code
 * and an Android Context. Task.taskExecute hands them, with mTaskCallback, to
 * getGraceNoteSceneData on the provider registered as ProviderType.GRACE_NOTE, and returns that
 * provider's summary unchanged. Both inner classes need an enclosing GetGNSceneDataByIdTask
 * instance, whose fields give the synchronous type, the behaviour and the default ID used by
 * Task's constructors.
 */
package com.dalbevio.gateway.task.plugins.gracenote;

import android.content.Context;

import com.dalbevio.engine.TaskResultSummary;
import com.dalbevio.engine.exceptions.EngineException;
import com.dalbevio.engine.interfaces.providers.IGraceNoteProvider;
import com.dalbevio.engine.utils.Constants;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.gateway.enums.ProviderType;
import com.dalbevio.gateway.enums.TaskBehaviourType;
import com.dalbevio.gateway.exceptions.GatewayException;
import com.dalbevio.gateway.provider.ProviderManager;
import com.dalbevio.gateway.task.plugins.BaseTask;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.xml.sax.SAXException;

public class GetGNSceneDataByIdTask extends BaseTask
{
	/*
	 * This is Synchronous REST call. Service call wrapper task. Initialize
	 * service caller parameters Execute the call getGraceNoteSceneData Wait
	 * for sync response parse the response to target data type return and notify
	 * observers
	 */
	private TaskBehaviourType synchronousTaskBehaviourType = TaskBehaviourType.SYNCHRONOUS;
	private BaseTask.TaskType synchronousTaskType = BaseTask.TaskType.SYNCHRONOUS_TASK;
	/**
	 * Task uses the class name as its ID unless given another.
	 */
	private String synchronousTaskID = GetGNSceneDataByIdTask.class.getName();

	public GetGNSceneDataByIdTask()
	{
		super();
	}

	public class Task extends BaseTask.Task
	{
		public Task()
		{
			super(synchronousTaskType, Constants.ServiceCallType.GET_GN_SCENEDATA,
					synchronousTaskBehaviourType, synchronousTaskID);
		}

		/**
		 * Keeps GET_GN_SCENEDATA and synchronous behaviour, overriding only the ID.
		 */
		public Task(String id)
		{
			super(synchronousTaskType, Constants.ServiceCallType.GET_GN_SCENEDATA,
					synchronousTaskBehaviourType, id);
		}

		@Override
		public ITaskResultSummary taskExecute(Params params)
				throws HttpResponseException, ClientProtocolException,
				IOException, SAXException, GatewayException, EngineException
		{
			// Any Params other than this class's own Parameters throws ClassCastException here.
			Parameters _params = (Parameters) params;
			ITaskResultSummary result = new TaskResultSummary();
			// Throws ClassCastException if the GRACE_NOTE provider lacks IGraceNoteProvider, or
			// NullPointerException if none is returned.
			result = ((IGraceNoteProvider) ProviderManager.getInstance()
					.getProvider(ProviderType.GRACE_NOTE))
					.getGraceNoteSceneData(_params.getGraceNoteId(), _params.getLanguageISO(), mTaskCallback, _params.getContext());
			return result;
		}
	}

	public class Parameters extends Params
	{
		private String		mGraceNoteId;
		private	String		mLanguageISO;
		
		public Parameters(String graceNoteID, String languageISO, Context context)
		{
			super(context);	
			mGraceNoteId = graceNoteID;
			mLanguageISO = languageISO;
		}

		public String getLanguageISO()
		{
			return mLanguageISO;
		}
		
		public String getGraceNoteId()
		{
			return mGraceNoteId;
		}

		@Override
		public String toString()
		{
			// Shows only the ID. For example, "7" gives "[7]".
			return "[" + mGraceNoteId + "]";
		}
	}
}
