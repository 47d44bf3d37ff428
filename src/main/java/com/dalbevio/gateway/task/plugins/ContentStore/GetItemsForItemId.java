/*
 * Packages an item id, a geometry and a data pager as the parameters of a synchronous task.
 * Parameters stores the pager in mDataPager, a field from its Params base, rather than in a field
 * of its own. Task is an inner class built through an outer instance and takes its type, behaviour
 * and default ID from the outer fields. When executed it casts Params to Parameters. It then
 * returns the TaskResultSummary it has just created, and no provider is looked up along the way.
 */
package com.dalbevio.gateway.task.plugins.ContentStore;

import android.content.Context;

import com.dalbevio.database.interfaces.IDataPager;
import com.dalbevio.engine.TaskResultSummary;
import com.dalbevio.engine.exceptions.EngineNotInitializedException;
import com.dalbevio.engine.exceptions.NetworkNotConnectedException;
import com.dalbevio.engine.exceptions.VariableNotAssignedException;
import com.dalbevio.engine.utils.Constants;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.gateway.enums.TaskBehaviourType;
import com.dalbevio.gateway.exceptions.ProviderNotFoundException;
import com.dalbevio.gateway.task.plugins.BaseTask;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.xml.sax.SAXException;

/**
 * Task class for GetItemsForItemId.
 * 
 */

public class GetItemsForItemId extends BaseTask{

	
	/*********************Synchronous task declaration***************************/
	
	private TaskBehaviourType synchronousTaskBehaviourType = TaskBehaviourType.SYNCHRONOUS;
	private TaskType synchronousTaskType = TaskType.SYNCHRONOUS_TASK;
	/**
	 * Fully qualified class name, the ID given to Tasks made with the no-argument constructor.
	 */
	private String synchronousTaskID = GetItemsForItemId.class.getName();
	
	/*********************************************************************/
	/**
	 * @Parameters for GetItemsForItemId.
	 */
	public class Parameters extends Params {

		private int mItemId;
		private String mGeometry;

		public Parameters(int itemid, String geometry, IDataPager dataPager,Context context) {
			super(context);
			this.mItemId = itemid;
			this.mGeometry = geometry;
			// mDataPager is not declared in this class, so it is inherited from Params.
			this.mDataPager = dataPager;

		}

		public String getGeometry() {
			return mGeometry;
		}


		public int getItemId() {
			return mItemId;
		}


		@Override
		public String toString() {
			// Prints the item id in brackets, e.g. [7] for item 7; geometry and pager are left
			// out.
			return "["+mItemId+"]";
		}

	}

	/**
	 * @Task Synchronous task for GetItemsForItemId.
	 * 
	 */
	public class Task extends BaseTask.Task {

		/**
		 * @Default constructor for GetItemsForItemId.
		 */
		public Task() {
			super(synchronousTaskType, Constants.ServiceCallType.GET_ITEM_FOR_ITEM_ID,
					synchronousTaskBehaviourType,synchronousTaskID);
		}

		/**
		 * Same as the default constructor except that the caller names the task.
		 */
		public Task(String taskID) {
			super(synchronousTaskType, Constants.ServiceCallType.GET_ITEM_FOR_ITEM_ID,
					synchronousTaskBehaviourType,taskID);
		}

		@Override
		public ITaskResultSummary taskExecute(Params params)
				throws HttpResponseException, EngineNotInitializedException,
				VariableNotAssignedException, NetworkNotConnectedException,
				ClientProtocolException, ProviderNotFoundException,
				IOException, SAXException {
			// The cast still throws ClassCastException for a foreign Params type even though the
			// value is not read afterwards.
			Parameters parameters = (Parameters) params;
			ITaskResultSummary taskResultSummary = new TaskResultSummary();

			return taskResultSummary;		}

	


		

	}
}
