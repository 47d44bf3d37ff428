/*
 * Asks the content store, as a synchronous task, for the parent id of an item. Parameters carries
 * only the item id and gives the context to its Params base. Task must be created from an instance
 * of the outer class, whose fields supply the synchronous task type, behaviour and default ID.
 * taskExecute casts Params to Parameters and looks up the content provider through the
 * ProviderManager singleton. It passes the item id, the base task's callback and the context to
 * the provider's parent-id call, returning that call's summary.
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
 * @GetParentForItemId class is used to get parent for an item id.
 * 
 * 
 */
public class GetParentForItemId extends BaseTask {
	
	/*********************Synchronous task declaration***************************/
	
	private TaskBehaviourType synchronousTaskBehaviourType = TaskBehaviourType.SYNCHRONOUS;
	private TaskType synchronousTaskType = TaskType.SYNCHRONOUS_TASK;
	/**
	 * The default task ID is this class's fully qualified name.
	 */
	private String synchronousTaskID = GetParentForItemId.class.getName();
	
	/*********************************************************************/
	/**
	 * @Parameters for GetParentForItemId.
	 */
	public class Parameters extends Params {

		private int mItemId;

		public Parameters( int itemId,Context context) {
			// The context lives in the Params base; getContext is not overridden here.
			super(context);
			this.mItemId = itemId;
		}

		public int getItemId() {
			return mItemId;
		}
		@Override
		public String toString() {
			// Returns the item id in brackets, e.g. [15] for item 15.
			return "["+mItemId+"]";
		}

	}

	/**
	 * @ Synchronous task for GetParentForItemId.
	 */
	public class Task extends BaseTask.Task {

		/**
		 * Default constructor.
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
			// A Params that is not this file's Parameters makes the cast throw ClassCastException.
			Parameters parameters = (Parameters) params;
			ITaskResultSummary taskResultSummary = new TaskResultSummary();

			// No exception is handled here, so failures in the lookup or the provider call reach
			// the caller.
			IContentStoreProvider cSProvider = (IContentStoreProvider) ProviderManager
					.getInstance().getProvider(ProviderType.CONTENT);
			// send request
			taskResultSummary = cSProvider.getParentIdForItemId(
					parameters.getItemId(), mTaskCallback,parameters.getContext());

			return taskResultSummary;
		}

	
	}

}
