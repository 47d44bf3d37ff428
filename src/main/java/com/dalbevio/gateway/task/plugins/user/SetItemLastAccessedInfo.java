/*
 * Wraps the user-data provider's setItemLastAccessedInfo call as a synchronous gateway task. A
 * caller builds Parameters with the accessed item, user id, data pager and Android context, then
 * runs the inner Task. Its taskExecute hands these, with the task callback, to the provider
 * registered under USER_LICENSE and tags the returned summary with SET_ITEMS_ACCESSED_INFO. The
 * outer constructor fills in the task type, behaviour and default id that Task's constructors
 * read, so a Task must be created through an already constructed outer object.
 */
package com.dalbevio.gateway.task.plugins.user;

import android.content.Context;

import com.dalbevio.database.interfaces.IDataPager;
import com.dalbevio.engine.TaskResultSummary;
import com.dalbevio.engine.exceptions.CorruptedDataException;
import com.dalbevio.engine.exceptions.CredentialConfirmationException;
import com.dalbevio.engine.exceptions.EngineNotInitializedException;
import com.dalbevio.engine.exceptions.LoginRequiredException;
import com.dalbevio.engine.exceptions.NetworkNotConnectedException;
import com.dalbevio.engine.exceptions.ProviderNotInitializedException;
import com.dalbevio.engine.exceptions.VariableNotAssignedException;
import com.dalbevio.engine.interfaces.datatypes.IItemAccessed;
import com.dalbevio.engine.interfaces.providers.IUserDataProvider;
import com.dalbevio.engine.utils.Constants;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.gateway.enums.ProviderType;
import com.dalbevio.gateway.enums.TaskBehaviourType;
import com.dalbevio.gateway.exceptions.ProviderNotFoundException;
import com.dalbevio.gateway.provider.ProviderManager;
import com.dalbevio.gateway.task.plugins.BaseTask;
import com.dalbevio.sdjcore.Log;
import com.dalbevio.sdjcore.ResponseValidatorException;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.xml.sax.SAXException;

public class SetItemLastAccessedInfo extends BaseTask 
{
	/**
	 * Non-static inner class, so it is created through an outer instance; it holds the inputs that
	 * taskExecute forwards to the provider without changing them.
	 */
	public class Parameters extends BaseTask.Params
	{
		private IItemAccessed mItemAccessed;
		private String mUserId;
		private IDataPager mDataPager;
		
		public Parameters(IItemAccessed itemAccessed, String userId, IDataPager dataPager, Context context)
		{
			super(context);
			this.mItemAccessed = itemAccessed;
			this.mUserId = userId;
			this.mDataPager = dataPager;
		}
		
		public IItemAccessed getItemAccessed()
		{
			return this.mItemAccessed;
		}
		
		@Override
		public IDataPager getDataPager()
		{
			return this.mDataPager;
		}
		
		public String getuserId()
		{
			return this.mUserId;
		}

		/**
		 * Shows only the user id, leaving out the item and pager; a null user id makes this throw
		 * NullPointerException.
		 */
		@Override
		public String toString()
		{
			return "[" + this.mUserId.toString() + "]";
		}
	}

	public class Task extends BaseTask.Task
	{
		/**
		 * Uses the outer class name as the task id, so every task built this way shares one id;
		 * the other constructor lets the caller choose it.
		 */
		public Task()
		{
			super(synchronousTaskType, Constants.ServiceCallType.SET_ITEMS_ACCESSED_INFO, synchronousTaskBehaviourType,
					synchronousTaskID);
		}

		public Task(String taskID)
		{
			super(synchronousTaskType, Constants.ServiceCallType.SET_ITEMS_ACCESSED_INFO, synchronousTaskBehaviourType,
					taskID);
		}

		@Override
		public ITaskResultSummary taskExecute(Params params) throws HttpResponseException,
				EngineNotInitializedException, VariableNotAssignedException, NetworkNotConnectedException,
				ClientProtocolException, ProviderNotFoundException, IOException, SAXException,
				CredentialConfirmationException, LoginRequiredException, EngineNotInitializedException,
				ProviderNotInitializedException, CorruptedDataException, ResponseValidatorException
		{
			// Assumes the caller passed this class's Parameters; any other Params subclass throws
			// ClassCastException here.
			Parameters executionParams = (Parameters) params;
			ITaskResultSummary taskResultSummary = new TaskResultSummary();
			Log.d(this, "taskExecute SET_ITEMS_ACCESSED_INFO begin");

			// The provider registered under USER_LICENSE must implement IUserDataProvider, or this
			// cast throws ClassCastException.
			taskResultSummary = ((IUserDataProvider) ProviderManager.getInstance().getProvider(ProviderType.USER_LICENSE))
					.setItemLastAccessedInfo(executionParams.getItemAccessed(), executionParams.getuserId(),
							executionParams.getDataPager(), mTaskCallback,
							executionParams.getContext());
			
			// Set after the call, so the result carries this task's service call type whatever the
			// provider put there.
			taskResultSummary.setServiceCallType(Constants.ServiceCallType.SET_ITEMS_ACCESSED_INFO);
			return taskResultSummary;
		}
	}

	/**
	 * These three are set once by the outer constructor and read from the enclosing instance when
	 * a Task is constructed.
	 */
	private TaskBehaviourType synchronousTaskBehaviourType;
	private TaskType synchronousTaskType;
	private String synchronousTaskID;
	
	public SetItemLastAccessedInfo()
	{
		super();
		this.synchronousTaskBehaviourType = TaskBehaviourType.SYNCHRONOUS;
		this.synchronousTaskType = TaskType.SYNCHRONOUS_TASK;
		this.synchronousTaskID = SetItemLastAccessedInfo.class.getName();
	}	
}
