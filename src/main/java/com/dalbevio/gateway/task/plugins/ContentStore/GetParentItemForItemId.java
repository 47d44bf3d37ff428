/*
 * Runs a content-store request for the parent item of an item as a synchronous task, with only the
 * item id as input. Parameters holds the id and leaves the context to its Params base. Task is an
 * inner class, so it is built from an outer-class instance whose fields give it the synchronous
 * type, behaviour and default ID. On execution the Task casts Params to this file's Parameters and
 * looks up the content provider. It calls the provider's parent-item method with the id, the base
 * task's callback and the context. The summary that method returns is handed back as is.
 */
package com.dalbevio.gateway.task.plugins.ContentStore;

import android.content.Context;

import com.dalbevio.engine.TaskResultSummary;
import com.dalbevio.engine.exceptions.EngineNotInitializedException;
import com.dalbevio.engine.exceptions.NetworkNotConnectedException;
import com.dalbevio.engine.exceptions.VariableNotAssignedException;
import com.dalbevio.engine.interfaces.providers.IContentStoreProvider;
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
 * Task class for get Parent item for item id.
 * 
 */
public class GetParentItemForItemId extends BaseTask {
	/*********************Synchronous task declaration***************************/
	
	private TaskBehaviourType synchronousTaskBehaviourType = TaskBehaviourType.SYNCHRONOUS;
	private TaskType synchronousTaskType = TaskType.SYNCHRONOUS_TASK;
	/**
	 * Fully qualified class name, the ID used when a Task is built with no explicit ID.
	 */
	private String synchronousTaskID = GetParentItemForItemId.class.getName();
	
	/*********************************************************************/

	/**
	 * @GetParentItemForItemId Parameters.
	 */
	public class Parameters extends Params {

		private int mItemId;

		public Parameters(int itemid, Context context) {
			// The context is held by the Params base; this class keeps only the item id.
			super(context);
			this.mItemId = itemid;
		}

		public int getItemId() {
			return mItemId;
		}

		@Override
		public String toString() {
			// Brackets the item id, so item 3 prints as [3].
			return "["+mItemId+"]";
		}

	}

	/**
	 * @Synchronous Task for GetParentItemForItemId.
	 * 
	 */
	public class Task extends BaseTask.Task {

		/**
		 * Default constructor for GetParentItemForItemId.
		 */
		public Task() {
			super(synchronousTaskType, Constants.ServiceCallType.GET_PARENT_ID_FOR_ITEM_ID,
					synchronousTaskBehaviourType,synchronousTaskID);
		}

		/**
		 * Constructor with task identification variable.
		 *
		 * @param taskID Task identification.
		 */
		public Task(String taskID) {
			super(synchronousTaskType, Constants.ServiceCallType.GET_PARENT_ID_FOR_ITEM_ID,
					synchronousTaskBehaviourType,taskID);
		}

		@Override
		public ITaskResultSummary taskExecute(Params params)
				throws HttpResponseException, EngineNotInitializedException,
				VariableNotAssignedException, NetworkNotConnectedException,
				ClientProtocolException, ProviderNotFoundException, IOException, SAXException {
			// Throws ClassCastException if given a Params of another class, such as a sibling
			// task's Parameters.
			Parameters parameters = (Parameters) params;
			ITaskResultSummary taskResultSummary = new TaskResultSummary();

			IContentStoreProvider cSProvider = (IContentStoreProvider) ProviderManager
					.getInstance().getProvider(ProviderType.CONTENT);
			// send request
			taskResultSummary = cSProvider.getParentItemForItemId(
					parameters.getItemId(), mTaskCallback,parameters.getContext());

			return taskResultSummary;
		}

	
	}


}
