/*
 * Runs a content-store write of content partner data as a synchronous gateway task. A caller
 * builds a Parameters holding the partner list, a UI callback and an Android context, then runs
 * the inner Task. Its taskExecute casts the generic params to this Parameters, gets the CONTENT
 * provider from the ProviderManager singleton and hands it the list, the context and the callback
 * inherited from BaseTask.Task. The provider's summary is returned as is. Parameters and Task are
 * inner classes, so each needs an enclosing SetContentPartnerInfo instance.
 */
package com.dalbevio.gateway.task.plugins.ContentStore;

import android.content.Context;

import com.dalbevio.engine.TaskResultSummary;
import com.dalbevio.engine.exceptions.EngineException;
import com.dalbevio.engine.interfaces.datatypes.contentpartner.IContentPartner;
import com.dalbevio.engine.interfaces.providers.IContentStoreProvider;
import com.dalbevio.engine.utils.Constants;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.gateway.UICallbackBuilder;
import com.dalbevio.gateway.enums.ProviderType;
import com.dalbevio.gateway.enums.TaskBehaviourType;
import com.dalbevio.gateway.exceptions.GatewayException;
import com.dalbevio.gateway.provider.ProviderManager;
import com.dalbevio.gateway.task.plugins.BaseTask;

import java.io.IOException;
import java.util.List;

public class SetContentPartnerInfo extends BaseTask {
	
	/**
	 * The Task constructors read these instance fields, which is why Task must be created through
	 * an outer instance.
	 */
	private TaskBehaviourType synchronousTaskBehaviourType = TaskBehaviourType.SYNCHRONOUS;
	private TaskType synchronousTaskType = TaskType.SYNCHRONOUS_TASK;
	/**
	 * Default ID for the no-argument Task constructor; the String constructor uses the caller's ID
	 * instead.
	 */
	private String synchronousTaskID = GetContentPartner.class.getName();

	// PARAMS
	public class Parameters extends BaseTask.Params {
		private Context mContext;
		private List<IContentPartner> mContentPartnerList;
		private UICallbackBuilder.UICallback mCallbacks;

		/**
		 * The UI callback is only stored here; taskExecute passes the inherited task callback to
		 * the provider, not this one.
		 */
		public Parameters(List<IContentPartner> contentPatnerList,
				UICallbackBuilder.UICallback callbacks, Context context) {
			super(context);
			mCallbacks = callbacks;
			mContext = context;
			mContentPartnerList = contentPatnerList;
		}

		public UICallbackBuilder.UICallback getCallbacks() {
			return mCallbacks;
		}

		@Override
		public Context getContext() {
			return mContext;
		}

		public List<IContentPartner> getContentPatnerList() {
			return mContentPartnerList;
		}

		@Override
		public String toString() {
			return null;
		}

	}

	public class Task extends BaseTask.Task {
		public Task() {
			super(synchronousTaskType,
					Constants.ServiceCallType.SET_CONTENT_PARTNER,
					synchronousTaskBehaviourType, synchronousTaskID);
		}

		public Task(String taskID) {
			super(synchronousTaskType,
					Constants.ServiceCallType.SET_CONTENT_PARTNER,
					synchronousTaskBehaviourType, taskID);
		}

		@Override
		public ITaskResultSummary taskExecute(Params params)
				throws EngineException, GatewayException, IOException {
			// The cast throws ClassCastException if this Task is run with params built for another
			// task type.
			Parameters castParams = (Parameters) params;

			ITaskResultSummary taskResultSummary = new TaskResultSummary();

			// The provider is looked up on every run, and the cast requires the CONTENT slot to
			// hold an IContentStoreProvider.
			IContentStoreProvider contentStoreProvider = (IContentStoreProvider) ProviderManager
					.getInstance().getProvider(ProviderType.CONTENT);

			return contentStoreProvider.setContentPartnerInfo(
					castParams.getContentPatnerList(), castParams.getContext(),
					mTaskCallback);
		}
	}

}
