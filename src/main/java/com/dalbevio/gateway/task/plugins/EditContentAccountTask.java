/*
 * Updates a content-store account's first name, last name, promotion choice and territory, keyed
 * by username, as a synchronous task. Parameters carries those values, and a Task built from the
 * same EditContentAccountTask instance runs through the inherited execute. Its taskExecute passes
 * them, with the task's callback, to the content provider's editContentAccount and returns that
 * summary. Exceptions thrown there become TaskResult codes in BaseTask.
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

public class EditContentAccountTask extends BaseTask{

	private TaskBehaviourType synchronousTaskBehaviourType = TaskBehaviourType.SYNCHRONOUS;
	private TaskType synchronousTaskType = TaskType.SYNCHRONOUS_TASK;
	private String synchronousTaskID = EditContentAccountTask.class.getName();
	
	public class Parameters extends Params {
		private String mAccountId = null;

		private String mFirstName;

		private String mLastName;

		/**
		 * A Boolean rather than a boolean, so it may be null; it is passed to the provider
		 * unchanged.
		 */
		private Boolean mIsSendPromo;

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

		public String getFirstName() {
			return mFirstName;
		}

		public String getLastName() {
			return mLastName;
		}

		public Boolean isSendPromo() {
			return mIsSendPromo;
		}
		
		/**
		 * None of these values is checked here; only a null context is rejected, by Params.
		 */
		public Parameters(String userName, String firstName, String lastName,
				Boolean isSendPromo, String territory, Context context) {
				super(context);
			mAccountId = userName;
			mTerritory = territory;
			mFirstName = firstName;
			mLastName = lastName;
			mIsSendPromo = isSendPromo;
		}

		@Override
		public String toString() {
			// Shows only the username; names, promotion choice and territory are left out.
			return "["+ mAccountId +"]";
		}

		
	}
	

	public class Task extends BaseTask.Task {

		/**
		 * Defaults the id to this class's name, read through the enclosing instance; use
		 * Task(String) for a distinct id.
		 */
		public Task() {
			super(synchronousTaskType,
					ServiceCallType.EDIT_ACCOUNT,
					synchronousTaskBehaviourType, synchronousTaskID);

		}
		
		public Task(String taskID) {
			super(synchronousTaskType,
					ServiceCallType.EDIT_ACCOUNT,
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
			// Arguments go in the order username, first name, last name, promotion flag,
			// territory, so a change to the provider's parameter order must be mirrored here.
			return contentStoreProvider.editContentAccount(
					parameters.getUsername(), parameters.getFirstName(), parameters.getLastName(), parameters.isSendPromo(), parameters.getTerritory(),
					mTaskCallback);
		}

	}

}
