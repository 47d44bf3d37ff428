/*
 * Fetches scene data from a ready URL instead of an ID, as a synchronous task. Parameters stores
 * the URL, a language code and an Android Context. Task.taskExecute passes them with mTaskCallback
 * to getGraceNoteSceneDataByURL on the GRACE_NOTE provider and returns the result. Both inner
 * classes need an enclosing GetGNSceneDataByURLTask instance for the task type, behaviour and
 * default ID.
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

public class GetGNSceneDataByURLTask extends BaseTask
{
	/*
	 * Synchronous service call wrapper task. Executes the call
	 * getGraceNoteSceneDataByURL with a ready-made scene data URL.
	 */
	private TaskBehaviourType synchronousTaskBehaviourType = TaskBehaviourType.SYNCHRONOUS;
	private BaseTask.TaskType synchronousTaskType = BaseTask.TaskType.SYNCHRONOUS_TASK;
	/**
	 * The default ID is this class's name, which keeps it apart from the by-ID scene data task.
	 */
	private String synchronousTaskID = GetGNSceneDataByURLTask.class.getName();

	public GetGNSceneDataByURLTask()
	{
		super();
	}

	public class Task extends BaseTask.Task
	{
		public Task()
		{
			// Uses the same GET_GN_SCENEDATA call type as the by-ID scene data task. Only the ID
			// and the provider method differ.
			super(synchronousTaskType, Constants.ServiceCallType.GET_GN_SCENEDATA,
					synchronousTaskBehaviourType, synchronousTaskID);
		}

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
			// Throws ClassCastException for any Params that is not this class's Parameters.
			Parameters _params = (Parameters) params;
			ITaskResultSummary result = new TaskResultSummary();
			// The URL is passed to the provider exactly as stored, with nothing added to it here.
			result = ((IGraceNoteProvider) ProviderManager.getInstance()
					.getProvider(ProviderType.GRACE_NOTE))
					.getGraceNoteSceneDataByURL(_params.getURL(), _params.getLanguageISO(), mTaskCallback, _params.getContext());
			return result;
		}
	}

	public class Parameters extends Params
	{
		private String		mURL;
		private	String		mLanguageISO;
		
		
		public Parameters(String url, String languageISO, Context context)
		{
			super(context);	
			mURL = url;
			mLanguageISO = languageISO;
		}

		public String getLanguageISO()
		{
			return mLanguageISO;
		}
		
		public String getURL()
		{
			return mURL;
		}

		@Override
		public String toString()
		{
			// Shows the URL in brackets. For example, "u" gives "[u]" and null gives "[null]".
			return "[" + mURL + "]";
		}
	}
}
