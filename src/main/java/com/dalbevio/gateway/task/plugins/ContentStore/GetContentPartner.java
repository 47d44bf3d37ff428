/*
 * Wraps the content-partner lookup as a synchronous engine task. Its Parameters needs only a
 * Context, plus a UI callback that it stores. Task.taskExecute passes just that context and the
 * inherited task callback to the CONTENT provider's getContentPartner and returns the provider's
 * summary as is. The provider is fetched from the ProviderManager singleton on each execution and
 * is not kept in the task.
 */
package com.dalbevio.gateway.task.plugins.ContentStore;

import android.content.Context;

import com.dalbevio.engine.TaskResultSummary;
import com.dalbevio.engine.exceptions.EngineException;
import com.dalbevio.engine.interfaces.providers.IContentStoreProvider;
import com.dalbevio.engine.utils.Constants;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.gateway.UICallbackBuilder;
import com.dalbevio.gateway.enums.ProviderType;
import com.dalbevio.gateway.enums.TaskBehaviourType;
import com.dalbevio.gateway.exceptions.GatewayException;
import com.dalbevio.gateway.provider.ProviderManager;
import com.dalbevio.gateway.task.plugins.BaseTask;
import com.dalbevio.sdjcore.ResponseValidatorException;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.xml.sax.SAXException;

public class GetContentPartner extends BaseTask {

	// TASK PARAMETERS
	public class Parameters extends Params {

		private Context mContext;
		private UICallbackBuilder.UICallback mCallbacks;

		public Parameters(UICallbackBuilder.UICallback callbacks, Context context) {
			super(context);
			mCallbacks = callbacks;
			mContext = context;
		}

		public UICallbackBuilder.UICallback getCallbacks(){
			return mCallbacks;
		}

		/**
		 * Returns this class's own field, which holds the same reference handed to the superclass
		 * constructor, so the two views of the context agree.
		 */
		@Override
		public Context getContext(){
			return mContext;
		}

		@Override
		public String toString(){
		    return null;
		}
	}

	// TASK SETTINGS
	private TaskBehaviourType synchronousTaskBehaviourType = TaskBehaviourType.SYNCHRONOUS;
	private TaskType synchronousTaskType = TaskType.SYNCHRONOUS_TASK;
	private String synchronousTaskID = GetContentPartner.class.getName();

	// TASK EXECUTION
	public class Task extends BaseTask.Task {
		public Task() {
			super(synchronousTaskType, Constants.ServiceCallType.GET_CONTENT_PARTNER, synchronousTaskBehaviourType, synchronousTaskID);
		}

		/**
		 * The caller's text replaces the class-name id as the fourth constructor argument; the
		 * type, call type and behaviour stay the same.
		 */
		public Task(String TaskDescription) {
			super(synchronousTaskType, Constants.ServiceCallType.GET_CONTENT_PARTNER, synchronousTaskBehaviourType, TaskDescription);
		}

		@Override
		public ITaskResultSummary taskExecute(Params params) throws EngineException, GatewayException, HttpResponseException, ClientProtocolException, IOException, SAXException, ResponseValidatorException {
			Parameters prm = (Parameters)params;

			ITaskResultSummary taskResultSummary = new TaskResultSummary();
			// The cast to IContentStoreProvider fails with ClassCastException if the provider
			// registered for CONTENT does not implement that interface.
			IContentStoreProvider contentStoreProvider = (IContentStoreProvider)ProviderManager.getInstance().getProvider(ProviderType.CONTENT);
			taskResultSummary = contentStoreProvider.getContentPartner(prm.getContext(), mTaskCallback);

			return taskResultSummary;
		}

	}

}
