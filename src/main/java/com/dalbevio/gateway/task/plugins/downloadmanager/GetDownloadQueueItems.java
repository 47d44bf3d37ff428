package com.dalbevio.gateway.task.plugins.downloadmanager;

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
public class GetDownloadQueueItems extends BaseTask {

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
	private String synchronousTaskID = GetDownloadQueueItems.class.getName();
	
	/**
	 * This nested class is used to store all parameters for the service call
	 * into one object for the params parameter of the nested Task class.
	 *
	 */
	public class Parameters extends Params {

		/**
		 * The pager is passed on to the provider as given; this class does not read or change it.
		 */
		private IDataPager mDataPager;
		private String mUserName;
		private String mQueuePath;

		/**
		 * This Constructor is used to store all parameters for the service call
		 * into one object for the params parameter of the nested Task class.
		 * 
		 * @param username is the user login name string
		 * @param queuePath is the path of the queue
		 * @param dataPager is the pager for the result
		 * @param context is the callers context
		 */
		public Parameters(String username, String queuePath, IDataPager dataPager, Context context) {
			super(context);

			mQueuePath = queuePath;
			mDataPager = dataPager;
			mUserName = username;

		}
		
		public String getUserName() {
			return mUserName;
		}
		
		/**
		 * Overrides the base Params accessor, so code holding a plain Params reference gets this
		 * pager too.
		 */
		@Override
		public IDataPager getDataPager() {
			return mDataPager;
		}

		public String getQueuePath() {
			return mQueuePath;
		}

		/**
		 * Only the base Params text is printed, wrapped in brackets; user name and queue path do
		 * not appear in the output.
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
	 * queue items method is invoked.
	 *
	 */	
	public class Task extends BaseTask.Task {

		/**
		 * Uses the class-name ID; use the other constructor when two queue item requests must be
		 * told apart.
		 */
		public Task() {
			super(synchronousTaskType, Constants.ServiceCallType.DOWNLOAD_QUEUE_ITEMS, synchronousTaskBehaviourType, synchronousTaskID);
		}
		
		public Task(String taskID) {
			super(synchronousTaskType, Constants.ServiceCallType.DOWNLOAD_QUEUE_ITEMS, synchronousTaskBehaviourType, taskID);
		}

		/**
		 * This method implements the actual work.
		 * Here the download provider's getDownloadQueueItems(...)-method will be called.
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
			// The provider takes the context before the pager, not in constructor order. Its
			// result replaces the summary made just above.
			resultSummary = providerGenericSync.getDownloadQueueItems(actualParams.getUserName(), actualParams.getQueuePath(), actualParams.getContext(), actualParams.getDataPager(), mTaskCallback);
			
			
			return resultSummary;
		}
	}
}
