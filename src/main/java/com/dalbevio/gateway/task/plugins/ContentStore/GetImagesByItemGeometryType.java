/*
 * Wraps a content-store image lookup for a single item as a synchronous task. The lookup is keyed
 * by an item id, a geometry and an image type. A caller creates Parameters and Task through an
 * instance of this outer class; the Task constructors take the task type, behaviour and default ID
 * from that instance's fields. On execution the Task casts its Params to this file's Parameters
 * and obtains the content provider from ProviderManager. It then delegates to the provider's
 * item-geometry image call, returning its summary unchanged.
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

public class GetImagesByItemGeometryType extends BaseTask{

	/*********************Synchronous task declaration***************************/
	
	private TaskBehaviourType synchronousTaskBehaviourType = TaskBehaviourType.SYNCHRONOUS;
	private TaskType synchronousTaskType = TaskType.SYNCHRONOUS_TASK;
	/**
	 * Holds the class's fully qualified name, so every Task built with the no-argument constructor
	 * shares this one ID.
	 */
	private String synchronousTaskID = GetImagesByItemGeometryType.class.getName();
	
	/*********************************************************************/
	
	/**
	 * @ParameterS class for GetImagesByItemGeometryType
	 * 
	 */
	public class Parameters extends Params{

		private int mItemId;
		private String mGeometry, mImageType;
		private Context mContext;
		private UICallbackBuilder.UICallback mCallbacks;
		
		public Parameters(int itemID, String geometry, String imageType,UICallbackBuilder.UICallback callbacks,Context context){
			
			super(context);
			this.mItemId = itemID;
			this.mGeometry=geometry;
			this.mImageType=imageType;
			this.mCallbacks=callbacks;
			// Stored alongside the super call because the getContext override below reads this
			// field.
			this.mContext = context;
		}

		public int getItemId() {
			return mItemId;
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
	 * @ Synchronous Task For GetImagesByItemGeometryType.
	 * 
	 */
	public class Task extends BaseTask.Task{

		/**
		 * Default constructor for GetImagesByItemGeometryType.
		 */
		public Task() {
			super(synchronousTaskType, Constants.ServiceCallType.GET_IMAGES_BY_ITEM_GEOMETRY_TYPE,
					synchronousTaskBehaviourType,synchronousTaskID);
		}

		/**
		 * Same setup as the default constructor, but a caller-chosen ID replaces the class-name
		 * default.
		 */
		public Task(String taskID) {
			super(synchronousTaskType, Constants.ServiceCallType.GET_IMAGES_BY_ITEM_GEOMETRY_TYPE,
					synchronousTaskBehaviourType,taskID);
		}

		@Override
		public ITaskResultSummary taskExecute(Params params)
				throws EngineException, GatewayException {
			
			// Throws ClassCastException unless params is this file's Parameters.
			Parameters parameters = (Parameters) params;
			ITaskResultSummary taskResultSummary = new TaskResultSummary();

			IContentStoreProvider cSProvider = (IContentStoreProvider) ProviderManager
					.getInstance().getProvider(ProviderType.CONTENT);
			// send request
			taskResultSummary = cSProvider.getImagesByItemGeometryType(parameters.getItemId(), parameters.getGeometry(), parameters.getImageType(), parameters.getContext(),mTaskCallback);

			return taskResultSummary;
			
			
		}
		
	}

	
}
