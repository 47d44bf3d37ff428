package com.dalbevio.gateway.task.plugins.downloadmanager;

import android.content.Context;

import com.dalbevio.engine.TaskResultSummary;
import com.dalbevio.engine.exceptions.CorruptedDataException;
import com.dalbevio.engine.exceptions.CredentialConfirmationException;
import com.dalbevio.engine.exceptions.EngineNotInitializedException;
import com.dalbevio.engine.exceptions.LoginRequiredException;
import com.dalbevio.engine.exceptions.NetworkNotConnectedException;
import com.dalbevio.engine.exceptions.ProviderNotInitializedException;
import com.dalbevio.engine.exceptions.VariableNotAssignedException;
import com.dalbevio.engine.interfaces.providers.IDownloadProvider;
import com.dalbevio.engine.utils.Constants;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.gateway.enums.ProviderType;
import com.dalbevio.gateway.enums.TaskBehaviourType;
import com.dalbevio.gateway.exceptions.ProviderNotFoundException;
import com.dalbevio.gateway.provider.ProviderManager;
import com.dalbevio.gateway.task.plugins.BaseTask;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.xml.sax.SAXException;

/**
 * This class is a wrapping class around corresponding provider method.
 * The nested Task class contains the code that is run
 * when the task is executed.
 */
public class ForceDownload extends BaseTask {

	/**
	 * The task is registered as synchronous; the behaviour type and task type are handed unchanged
	 * to the base task by both Task constructors.
	 */
	private TaskBehaviourType synchronousTaskBehaviourType = TaskBehaviourType.SYNCHRONOUS;
	private TaskType synchronousTaskType = TaskType.SYNCHRONOUS_TASK;
	/**
	 * The fully qualified class name is the default task ID, so every Task built with the
	 * no-argument constructor shares this one ID.
	 */
	private String synchronousTaskID = ForceDownload.class.getName();
	
	/**
	 * This nested class is used to store all parameters for the service call
	 * into one object for the params parameter of the nested Task class.
	 *
	 */
	public class Parameters extends Params {

		/**
		 * The three values are set only by the constructor and have no setters, so a Parameters
		 * object stays as built.
		 */
		private String mUserName;
		private int mItemId;
		private int mUserLicenseId;

		/**
		 * This Constructor is used to store all parameters for the service call
		 * into one object for the params parameter of the nested Task class.
		 * 
		 * @param username is the user login name string
		 * @param itemID is the id of the item
		 * @param userLicenceID is the user's license id
		 * @param context is the callers context
		 */
		public Parameters(String username, int itemID, int userLicenceID, Context context) {
			super(context);

			mItemId = itemID;
			mUserLicenseId = userLicenceID;
			mUserName = username;

		}
		
		public String getUserName() {
			return mUserName;
		}
		
		public int getItemId() {
			return mItemId;
		}

		public int getUserLicenseId() {
			return mUserLicenseId;
		}

		/**
		 * Only the base Params text is printed, wrapped in brackets; user name, item ID and
		 * license ID do not appear in the output.
		 */
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("[");
			sb.append(super.toString());
			sb.append("]");
			return sb.toString();
		}
	}

	/**
	 * This nested inner class is the actual task that was started.
	 * In the @Override annotated method the download provider's
	 * force method is invoked.
	 *
	 */	
	public class Task extends BaseTask.Task {

		/**
		 * Uses the class-name ID; use the other constructor when two force tasks must be told
		 * apart.
		 */
		public Task() {
			super(synchronousTaskType, Constants.ServiceCallType.DOWNLOAD_FORCE, synchronousTaskBehaviourType, synchronousTaskID);
		}
		
		public Task(String taskID) {
			super(synchronousTaskType, Constants.ServiceCallType.DOWNLOAD_FORCE, synchronousTaskBehaviourType, taskID);
		}

		/**
		 * This method implements the actual work.
		 * Here the download provider's forceDownload(...)-method will be called.
		 * 
		 * @param params are the parameters the provider call needs
		 * @return the result summary of the actual task
		 */
		@SuppressWarnings("deprecation")
		@Override
		public ITaskResultSummary taskExecute(Params params) 
				throws HttpResponseException,EngineNotInitializedException, 
						VariableNotAssignedException, 
						NetworkNotConnectedException, 
						ClientProtocolException, 
						ProviderNotFoundException, 
						IOException, SAXException, 
						CredentialConfirmationException, 
						LoginRequiredException, EngineNotInitializedException,
		                ProviderNotInitializedException, CorruptedDataException {

			ITaskResultSummary resultSummary = null;

			// This cast throws ClassCastException unless the caller passed this class's own
			// Parameters.
			Parameters actualParams = (Parameters)params;

			//this gives the reference to the download provider
			IDownloadProvider providerGenericSync = (IDownloadProvider)ProviderManager.getInstance().getProvider(ProviderType.DOWNLOAD);
			//real call with all taskparams defined in params object.
			resultSummary = new TaskResultSummary();
			// The provider's result replaces the summary made just above. Arguments go in the
			// order user name, item ID, license ID, context, callback, matching cancelDownload.
			resultSummary = providerGenericSync.forceDownload(actualParams.getUserName(), actualParams.getItemId(), actualParams.getUserLicenseId(), actualParams.getContext(), mTaskCallback);
			
			
			return resultSummary;
		}
	}
}
