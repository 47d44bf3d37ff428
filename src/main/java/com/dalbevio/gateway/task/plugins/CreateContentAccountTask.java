/*
 * Creates a content-store account for a username and territory as a synchronous task. Callers
 * build Parameters and a Task from the same CreateContentAccountTask instance, then call the
 * inherited execute, which routes to taskExecute here. That method looks up the content provider
 * in ProviderManager and returns whatever its createContentAccount produces, with thrown failures
 * mapped by BaseTask.
 */
package com.dalbevio.gateway.task.plugins;

import android.content.Context;

import com.dalbevio.engine.TaskResultSummary;
import com.dalbevio.engine.exceptions.EngineException;
import com.dalbevio.engine.interfaces.providers.IContentStoreProvider;
import com.dalbevio.engine.utils.Constants.ServiceCallType;
import com.dalbevio.engine.utils.Constants.TaskResult;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.gateway.enums.ProviderType;
import com.dalbevio.gateway.enums.TaskBehaviourType;
import com.dalbevio.gateway.exceptions.GatewayException;
import com.dalbevio.gateway.provider.ProviderManager;
import com.dalbevio.sdjcore.ResponseValidatorException;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.xml.sax.SAXException;

public class CreateContentAccountTask extends BaseTask {

	/**
	 * Read by the inner Task constructors through the enclosing instance; the default task id is
	 * this class's fully qualified name.
	 */
	private TaskBehaviourType synchronousTaskBehaviourType = TaskBehaviourType.SYNCHRONOUS;
	private TaskType synchronousTaskType = TaskType.SYNCHRONOUS_TASK;
	private String synchronousTaskID = CreateContentAccountTask.class.getName();
	
	public class Parameters extends Params {
		private String mAccountId = null;

		public String getTerritory() {
			return mTerritory;
		}

		/**
		 * Returns the value stored from the userName constructor argument.
		 */
		public String getUsername() {
			return mAccountId;
		}

		private String mTerritory = null;

		public Parameters(String userName, String territory,Context context) {
			super(context);
			mAccountId = userName;
			mTerritory = territory;
		}

		@Override
		public String toString() {
			// Shows only the username; the territory is left out.
			return "["+ mAccountId +"]";
		}

		
	}
	

	public class Task extends BaseTask.Task {

		/**
		 * Uses the class-name id, so every task built this way shares one id; Task(String) lets
		 * the caller supply a distinct one.
		 */
		public Task() {
			super(synchronousTaskType,
					ServiceCallType.CREATE_ACCOUNT,
					synchronousTaskBehaviourType, synchronousTaskID);

		}
		
		public Task(String taskID) {
			super(synchronousTaskType,
					ServiceCallType.CREATE_ACCOUNT,
					synchronousTaskBehaviourType, taskID);

		}
		
	
		@Override
		public ITaskResultSummary taskExecute(Params params)
				throws EngineException, GatewayException,
				 HttpResponseException,
				ClientProtocolException, IOException, SAXException,
				 ResponseValidatorException {
			// A Params of any other subclass fails this cast with ClassCastException, which
			// execute does not catch.
			Parameters parameters = (Parameters) params;
			ITaskResultSummary returnSummary = new TaskResultSummary();

			returnSummary.setTaskResult(TaskResult.GENERAL_ERROR);
			// The provider registered for CONTENT must implement IContentStoreProvider, or this
			// cast throws ClassCastException out of execute.
			IContentStoreProvider contentStoreProvider = (IContentStoreProvider) ProviderManager
					.getInstance().getProvider(ProviderType.CONTENT);
			return contentStoreProvider.createContentAccount(
					parameters.getUsername(), parameters.getTerritory(),
					mTaskCallback);
		}

	}

}
