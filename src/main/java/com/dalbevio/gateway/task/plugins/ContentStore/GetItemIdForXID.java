/*
 * Asks the content store, as a synchronous task, for the item id that matches an external id. The
 * external id is given by a service name, an id name and an id value. Parameters holds those three
 * strings and passes the context to its Params base. Task is created through an outer-class
 * instance and picks up the synchronous type, behaviour and default ID from its fields. On
 * execution it casts the generic Params to Parameters and fetches the content provider from the
 * ProviderManager singleton. It forwards the three strings, with the callback and context, and
 * returns the provider's summary.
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
 * @GetItemIdForXID class is used to get the item id for lookup xid.
 * 
 * 
 */
public class GetItemIdForXID extends BaseTask {
	
	/*********************Synchronous task declaration***************************/
	
	private TaskBehaviourType synchronousTaskBehaviourType = TaskBehaviourType.SYNCHRONOUS;
	private TaskType synchronousTaskType = TaskType.SYNCHRONOUS_TASK;
	/**
	 * Fully qualified class name, used as the task ID whenever the caller supplies none.
	 */
	private String synchronousTaskID = GetItemIdForXID.class.getName();
	
	/*********************************************************************/
	
	/**
	 * @Parameterss for GetItemIdForXID.
	 */
	public class Parameters extends Params {

		private String mServiceName;
		private String mXIDValue;
		private String mXIDName;

		/**
		 * Arguments come in the order service, name, value, while the assignments below run in a
		 * different order; only the parameter names tie each value to its field.
		 */
		public Parameters(String serviceName, String xidName, String xidValue,Context context) {
			
			// No context is stored here; getContext is inherited from the Params base.
			super(context);
			
			this.mXIDValue = xidValue;
			this.mXIDName = xidName;
			this.mServiceName = serviceName;

		}

		public String getServiceName() {
			return mServiceName;
		}

		public String getXIDName() {
			return mXIDName;
		}

		public String getXIDValue() {

			return mXIDValue;
		}
		@Override
		public String toString() {
			// Only the service name appears, so a request for service books prints as [books]
			// regardless of the id name and value.
			return "["+mServiceName+"]";
		}


	}

	/**
	 * Synchronous task for GetItemIdForXID.
	 */
	public class Task extends BaseTask.Task {

		/**
		 * Default constructor.
		 */
		public Task() {
			super(synchronousTaskType, Constants.ServiceCallType.GET_ITEM_ID_FOR_XID,
					synchronousTaskBehaviourType,synchronousTaskID);
		}

		/**
		 * Constructor with task identification variable.
		 *
		 * @param taskID Task identification.
		 */
		public Task(String taskID) {
			super(synchronousTaskType, Constants.ServiceCallType.GET_ITEM_ID_FOR_XID,
					synchronousTaskBehaviourType,taskID);
		}

		/**
		 * Every declared exception comes from the lookup or the provider call, since this method
		 * catches nothing.
		 */
		@Override
		public ITaskResultSummary taskExecute(Params params)
				throws HttpResponseException, EngineNotInitializedException,
				VariableNotAssignedException, NetworkNotConnectedException,
				ClientProtocolException, ProviderNotFoundException, IOException, SAXException {
			// ClassCastException results if params is not this file's Parameters.
			Parameters parameters = (Parameters) params;
			ITaskResultSummary taskResultSummary = new TaskResultSummary();

			IContentStoreProvider cSProvider = (IContentStoreProvider) ProviderManager
					.getInstance().getProvider(ProviderType.CONTENT);
			// send request
			taskResultSummary = cSProvider.getItemsIdForXID(
					parameters.getServiceName(), parameters.getXIDName(),
					parameters.getXIDValue(), mTaskCallback,parameters.getContext());

			return taskResultSummary;
		}

	}

	

}
