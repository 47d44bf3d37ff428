/*
 * Runs the user-data provider's updateUserLicenses call for one user id as a synchronous gateway
 * task. A caller builds Parameters with the user id and Android context and then runs the inner
 * Task. Its taskExecute looks up the provider registered under USER_LICENSE and passes the id, a
 * fixed true flag, the context and the task callback, then returns the provider's summary as it
 * is. The outer constructor fills in the type, behaviour and default id that Task's constructors
 * read.
 */
package com.dalbevio.gateway.task.plugins.user;

import android.content.Context;

import com.dalbevio.engine.TaskResultSummary;
import com.dalbevio.engine.exceptions.EngineException;
import com.dalbevio.engine.interfaces.providers.IUserDataProvider;
import com.dalbevio.engine.utils.Constants;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.gateway.enums.ProviderType;
import com.dalbevio.gateway.enums.TaskBehaviourType;
import com.dalbevio.gateway.exceptions.GatewayException;
import com.dalbevio.gateway.provider.ProviderManager;
import com.dalbevio.gateway.task.plugins.BaseTask;
import com.dalbevio.sdjcore.ResponseValidatorException;

import java.io.IOException;
import java.util.MissingResourceException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.xml.sax.SAXException;

public class UpdateUserLicenses extends BaseTask
{

	public class Parameters extends BaseTask.Params
	{
		private String mUserId;

		public Parameters(String userId, Context context)
		{
			super(context);
			this.mUserId = userId;
		}

		public String getuserId()
		{
			return this.mUserId;
		}

		/**
		 * A null user id makes this throw NullPointerException.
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
		 * The default id is the outer class name, so all tasks built without an id share it.
		 */
		public Task()
		{
			super(synchronousTaskType, Constants.ServiceCallType.UPDATE_USER_LICENSES, synchronousTaskBehaviourType,
					synchronousTaskID);
		}

		public Task(String taskID)
		{
			super(synchronousTaskType, Constants.ServiceCallType.UPDATE_USER_LICENSES, synchronousTaskBehaviourType,
					taskID);
		}

		@Override
		public ITaskResultSummary taskExecute(Params params) throws HttpResponseException, ClientProtocolException,
				IOException, SAXException, ResponseValidatorException, MissingResourceException,
				IllegalArgumentException, GatewayException, EngineException, InterruptedException
		{
			// Assumes this class's Parameters; any other Params subclass throws
			// ClassCastException.
			Parameters executionParams = (Parameters) params;
			ITaskResultSummary taskResultSummary = new TaskResultSummary();
			// No service call type is stamped here, so the summary keeps whatever the provider
			// set.
			taskResultSummary = ((IUserDataProvider) ProviderManager.getInstance().getProvider(ProviderType.USER_LICENSE))
					.updateUserLicenses(
							executionParams.getuserId(), true, executionParams.getContext(), mTaskCallback);

			return taskResultSummary;
		}
	}

	private TaskBehaviourType synchronousTaskBehaviourType;
	private TaskType synchronousTaskType;
	private String synchronousTaskID;

	public UpdateUserLicenses()
	{
		super();
		this.synchronousTaskBehaviourType = TaskBehaviourType.SYNCHRONOUS;
		this.synchronousTaskType = TaskType.SYNCHRONOUS_TASK;
		this.synchronousTaskID = UpdateUserLicenses.class.getName();
	}
}
