/*
 * Runs a content-store request for the images of a group as a synchronous task. The request is
 * keyed by a group id, a geometry and an image type. Parameters and Task are inner (non-static)
 * classes, so both are created through an instance of the outer class, and the Task constructors
 * read that instance's behaviour, type and ID fields. When the engine runs the task, taskExecute
 * turns the generic Params back into this file's Parameters. It then fetches the content provider
 * from the ProviderManager singleton and returns the summary that provider produces.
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

public class GetImagesByGroupGeometryType extends BaseTask{
	/*********************Synchronous task declaration***************************/
	
	private TaskBehaviourType synchronousTaskBehaviourType = TaskBehaviourType.SYNCHRONOUS;
	private TaskType synchronousTaskType = TaskType.SYNCHRONOUS_TASK;
	/**
	 * Default task ID is the fully qualified class name,
	 * com.dalbevio.gateway.task.plugins.ContentStore.GetImagesByGroupGeometryType, used by the
	 * no-argument Task constructor.
	 */
	private String synchronousTaskID = GetImagesByGroupGeometryType.class.getName();
	
	/*********************************************************************/
	
	/**
	 * @ Parameters for GetImagesByGroupGeometryType.
	 */
	public class Parameters extends Params {

		private int mGroupId;
		private String mGeometry, mImageType;
		private Context mContext;
		private UICallbackBuilder.UICallback mCallbacks;

		public Parameters(int groupId, String geometry, String imageType,UICallbackBuilder.UICallback callbacks,Context context) {
			super(context);
			this.mGroupId = groupId;
			this.mGeometry=geometry;
			this.mImageType=imageType;
			this.mCallbacks=callbacks;
			// The context goes to super and is also kept here, because getContext below returns
			// this field rather than anything the base class holds.
			this.mContext = context;
		}

		public int getGroupId() {
			return mGroupId;
		}
		public String getGeometry() {
			return mGeometry;
		}
		public String getImageType() {
			return mImageType;
		}
		public UICallbackBuilder.UICallback getCallbacks() {
			return mCallbacks;
		}
		
		@Override
		public String toString() {
			return null;
		}

		@Override
		public Context getContext() {
			return mContext;
		}
	}
	/**
	 * Synchronous task for GetImagesByGroupGeometryType.
	 */
	public class Task extends BaseTask.Task {

		/**
		 * Default constructor.
		 */
		public Task() {
			super(synchronousTaskType, Constants.ServiceCallType.GET_IMAGES_BY_GROUP_GEOMETRY_TYPE,
					synchronousTaskBehaviourType,synchronousTaskID);
		}

		/**
		 * Constructor with task identification variable.
		 *
		 * @param taskID Task identification.
		 */
		public Task(String taskID) {
			super(synchronousTaskType, Constants.ServiceCallType.GET_IMAGES_BY_GROUP_GEOMETRY_TYPE,
					synchronousTaskBehaviourType,taskID);
		}

		@Override
		public ITaskResultSummary taskExecute(Params params)
				throws EngineException, GatewayException {

			// A Params of any other class, including the Parameters of a sibling task, makes this
			// cast throw ClassCastException.
			Parameters parameters = (Parameters) params;
			ITaskResultSummary taskResultSummary = new TaskResultSummary();

			// Nothing is caught in this method, so any exception from the lookup or the provider
			// call reaches the caller as is.
			IContentStoreProvider cSProvider = (IContentStoreProvider) ProviderManager
					.getInstance().getProvider(ProviderType.CONTENT);
			// send request
			taskResultSummary = cSProvider.getImagesByGroupGeometryType(
					parameters.getGroupId(), parameters.getGeometry(),
					parameters.getImageType(),parameters.getContext(),mTaskCallback);

			return taskResultSummary;
		}

	}

	

}
