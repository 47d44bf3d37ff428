/*
 * Runs a text search as one synchronous task. A caller builds a Parameters holding the search
 * text, a language code, a GraceNoteDataType, a pager and an Android Context. A Task then passes
 * those values in taskExecute to doGraceNoteSearch on the provider registered under
 * ProviderType.GRACE_NOTE, and returns that provider's ITaskResultSummary unchanged. Task and
 * Parameters are inner classes, not static ones, so each needs an enclosing DoGraceNoteSearchTask
 * instance. That instance's fields supply the task type, the behaviour and the default ID.
 */
package com.dalbevio.gateway.task.plugins.gracenote;

import android.content.Context;

import com.dalbevio.database.interfaces.IDataPager;
import com.dalbevio.engine.TaskResultSummary;
import com.dalbevio.engine.exceptions.EngineException;
import com.dalbevio.engine.interfaces.providers.IGraceNoteProvider;
import com.dalbevio.engine.utils.Constants;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.gateway.enums.GraceNoteDataType;
import com.dalbevio.gateway.enums.ProviderType;
import com.dalbevio.gateway.enums.TaskBehaviourType;
import com.dalbevio.gateway.exceptions.GatewayException;
import com.dalbevio.gateway.provider.ProviderManager;
import com.dalbevio.gateway.task.plugins.BaseTask;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.xml.sax.SAXException;

public class DoGraceNoteSearchTask extends BaseTask
{
	/*
	 * This is Synchronous REST call. Service call wrapper task. Initialize
	 * service caller parameters Execute the call doGraceNoteSearch Wait
	 * for sync response parse the response to target data type return and
	 * notify observers
	 */
	private TaskBehaviourType synchronousTaskBehaviourType = TaskBehaviourType.SYNCHRONOUS;
	private BaseTask.TaskType synchronousTaskType = BaseTask.TaskType.SYNCHRONOUS_TASK;
	/**
	 * The default ID is the fully qualified class name,
	 * "com.dalbevio.gateway.task.plugins.gracenote.DoGraceNoteSearchTask". These outer fields are
	 * set when the outer object is created, before any inner Task constructor reads them.
	 */
	private String synchronousTaskID = DoGraceNoteSearchTask.class.getName();

	public DoGraceNoteSearchTask()
	{
		super();
	}
	
	public class Task extends BaseTask.Task
	{
		public Task()
		{
			super(synchronousTaskType, Constants.ServiceCallType.GN_DO_SEARCH,
					synchronousTaskBehaviourType, synchronousTaskID);
		}

		/**
		 * Uses the same call type and behaviour as the no-argument form, but takes a caller-chosen
		 * ID in place of the class name.
		 */
		public Task(String id)
		{
			super(synchronousTaskType, Constants.ServiceCallType.GN_DO_SEARCH,
					synchronousTaskBehaviourType, id);
		}

		@Override
		public ITaskResultSummary taskExecute(Params params)
				throws HttpResponseException, ClientProtocolException,
				IOException, SAXException, GatewayException, EngineException
		{
			// Any other Params subclass, including a sibling task's Parameters, throws
			// ClassCastException here, because each Parameters is a distinct inner type.
			Parameters _params = (Parameters) params;
			ITaskResultSummary result = new TaskResultSummary();
			// The data type sent is the one held by getGraceNoteType.
			result = ((IGraceNoteProvider) ProviderManager.getInstance()
					.getProvider(ProviderType.GRACE_NOTE)).doGraceNoteSearch(
					_params.getSearchText(), _params.getLanguageISO(),
					_params.getGraceNoteType(), _params.getDataPager(),
					mTaskCallback, _params.getContext());
			return result;
		}
	}

	public class Parameters extends Params
	{
		private String	mSearchText;
		private String	mLanguageISO;
		private GraceNoteDataType	mGracenoteType;
		
		public Parameters(String searchText, String languageISO, GraceNoteDataType gracenoteType, IDataPager pager, Context context)
		{
			super(context);
			mSearchText = searchText;
			// mDataPager is declared by the inherited Params, not here. taskExecute reads it back
			// through getDataPager.
			mDataPager = pager;
			mLanguageISO = languageISO;
			mGracenoteType = gracenoteType;
		}

		public GraceNoteDataType getGraceNoteType()
		{
			return mGracenoteType;
		}

		public String getLanguageISO()
		{
			return mLanguageISO;
		}
		
		public String getSearchText()
		{
			return mSearchText;
		}

		@Override
		public String toString()
		{
			// Shows only the search text. For example, "abc" gives "[abc]" and null gives
			// "[null]".
			return "[" + mSearchText + "]";
		}
	}
}
