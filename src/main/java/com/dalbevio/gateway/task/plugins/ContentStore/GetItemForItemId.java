/*
 * Runs a content-store request for the data of one item as a synchronous task. The item is
 * selected by item id, an extended metadata id and a language ISO code. Parameters carries those
 * three values and hands the context to its Params base. The Task, built from an outer-class
 * instance, casts Params back to Parameters when executed. It then looks up the content provider
 * and passes the values, the context and the base task's callback to it. The resulting summary is
 * returned as is.
 */
package com.dalbevio.gateway.task.plugins.ContentStore;

import android.content.Context;

import com.dalbevio.engine.TaskResultSummary;
import com.dalbevio.engine.exceptions.EngineException;
import com.dalbevio.engine.interfaces.providers.IContentStoreProvider;
import com.dalbevio.engine.utils.Constants;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.gateway.enums.ProviderType;
import com.dalbevio.gateway.enums.TaskBehaviourType;
import com.dalbevio.gateway.exceptions.GatewayException;
import com.dalbevio.gateway.provider.ProviderManager;
import com.dalbevio.gateway.task.plugins.BaseTask;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.xml.sax.SAXException;

/**
 * Task class for get item info for item id.
 * 
 */
public class GetItemForItemId extends BaseTask{
	
	/*********************Synchronous task declaration***************************/
	
	private TaskBehaviourType synchronousTaskBehaviourType = TaskBehaviourType.SYNCHRONOUS;
	private TaskType synchronousTaskType = TaskType.SYNCHRONOUS_TASK;
	/**
	 * Default ID for Tasks built without an explicit ID: the fully qualified name of this class.
	 */
	private String synchronousTaskID = GetItemForItemId.class.getName();
	
	/*********************************************************************/

	/**
	 * @GetItemForItemId Parameters.
	 */
	public class Parameters extends Params {

		private int mItemId;
		private String extendedId;
		private String languageISO;

		public Parameters(int itemid, String extendedMetadataId,
				String languageISO, Context context) {
			// No context field is kept here; getContext, used in taskExecute, comes from the
			// Params base.
			super(context);
			this.mItemId = itemid;
			this.extendedId = extendedMetadataId;
			this.languageISO = languageISO;
		}

		
		public String getExtendedMetadataId() {
			return extendedId;
		}

		public String getLanguageISO() {
			return languageISO;
		}


		public int getItemId() {
			return mItemId;
		}


		@Override
		public String toString() {
			// Shows only the item id, so item 42 prints as [42] whatever the metadata id and
			// language are.
			return "["+mItemId+"]";
		}

	}

	/**
	 * @Synchronous task for GetItemForItemId.
	 * 
	 */
	public class Task extends BaseTask.Task {

		/**
		 * Default constructor.
		 */
		public Task() {
			super(synchronousTaskType, Constants.ServiceCallType.GET_ITEM_FOR_ITEM_ID,
					synchronousTaskBehaviourType,synchronousTaskID);
		}

		/**
		 * Constructor with task identification variable.
		 *
		 * @param taskID Task identification.
		 */
		public Task(String taskID) {
			super(synchronousTaskType, Constants.ServiceCallType.GET_ITEM_FOR_ITEM_ID,
					synchronousTaskBehaviourType,taskID);
		}

		/**
		 * The HTTP, IO and SAX exceptions declared here are not raised in this body; they pass
		 * straight through from the provider call.
		 */
		@Override
		public ITaskResultSummary taskExecute(Params params)
				throws HttpResponseException, ClientProtocolException,
				IOException, SAXException, GatewayException,EngineException {
			// Fails with ClassCastException when handed a Params that is not this file's
			// Parameters.
			Parameters parameters = (Parameters) params;
			ITaskResultSummary taskResultSummary = new TaskResultSummary();

			IContentStoreProvider cSProvider = (IContentStoreProvider) ProviderManager
					.getInstance().getProvider(ProviderType.CONTENT);

			// The new TaskResultSummary made above is replaced by the provider's result, so the
			// caller sees only what the provider returns.
			taskResultSummary = cSProvider.getItemforItemId(parameters.getItemId(),
					parameters.getExtendedMetadataId(),
					parameters.getLanguageISO(), parameters.getContext(),mTaskCallback);

			return taskResultSummary;
		}

	}

}
