/*
 * Wraps one content-store request as a synchronous engine task. A caller builds a Parameters
 * holding a catalog group id and a Context, and the engine hands it to Task.taskExecute. That
 * method fetches the CONTENT provider from the ProviderManager singleton, passes it the id, the
 * context and the inherited task callback through getCatalogGroupsForId, and returns the
 * provider's summary unchanged. Both inner classes are non-static, so they are created through an
 * instance of the outer class, whose settings fields supply the task type, behaviour and id.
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

public class GetCatalogGroupsForId extends BaseTask {

	// TASK PARAMETERS
	public class Parameters extends Params {

		private int mGroupId;

		public Parameters(int groupId, Context context) {
			super(context);
			mGroupId = groupId;
		}

		public int getGroupId(){
			return mGroupId;
		}

		@Override
		public String toString(){
		    // Only the group id appears, so group 42 prints as "[42]".
		    return "[" + mGroupId + "]";
		}
	}

	// TASK SETTINGS
	private TaskBehaviourType synchronousTaskBehaviourType = TaskBehaviourType.SYNCHRONOUS;
	private TaskType synchronousTaskType = TaskType.SYNCHRONOUS_TASK;
	private String synchronousTaskID = GetCatalogGroupsForId.class.getName();

	// TASK EXECUTION
	public class Task extends BaseTask.Task {
		public Task() {
			super(synchronousTaskType, Constants.ServiceCallType.GET_CATALOG_GROUPS_FOR_ID, synchronousTaskBehaviourType, synchronousTaskID);
		}

		public Task(String TaskDescription) {
			super(synchronousTaskType, Constants.ServiceCallType.GET_CATALOG_GROUPS_FOR_ID, synchronousTaskBehaviourType, TaskDescription);
		}

		@Override
		public ITaskResultSummary taskExecute(Params params) throws EngineException, GatewayException {
			// The cast throws ClassCastException if the engine passes the Parameters of some other
			// task.
			Parameters prm = (Parameters)params;

			ITaskResultSummary taskResultSummary = new TaskResultSummary();
			IContentStoreProvider contentStoreProvider = (IContentStoreProvider)ProviderManager.getInstance().getProvider(ProviderType.CONTENT);
			taskResultSummary = contentStoreProvider.getCatalogGroupsForId(prm.getGroupId(), prm.getContext(), mTaskCallback);

			return taskResultSummary;
		}

	}

}
