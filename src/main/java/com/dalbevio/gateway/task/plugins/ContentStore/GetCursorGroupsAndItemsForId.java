/*
 * Runs a synchronous task that asks the content-store provider for a cursor over the groups and
 * items under one group id. Parameters bundles the id, a geometry string, an array of excludes, a
 * data pager and a Context. Task.taskExecute casts the engine's Params back to that type, looks up
 * the CONTENT provider, and passes all five values plus the inherited callback to
 * getCursorForGroupsAndItemsForId. The provider's summary is returned unchanged, and its checked
 * exceptions propagate to the caller.
 */
package com.dalbevio.gateway.task.plugins.ContentStore;

import android.content.Context;

import com.dalbevio.database.interfaces.IDataPager;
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

public class GetCursorGroupsAndItemsForId extends BaseTask {

	// TASK PARAMETERS
	public class Parameters extends Params {

		private int mGroupId;
		private String mGeometry;
		private String[] mExcludes;

		public Parameters(int groupId, String geometry, String[] excludes, IDataPager dataPager, Context context) {
			super(context);
			mGroupId = groupId;
			mDataPager = dataPager;
			mGeometry = geometry;
			// The array reference is kept as given, so getExcludes() hands back the caller's own
			// array, and later edits to it are seen here.
			mExcludes = excludes;
		}

		public String getGeometry(){
			return mGeometry;
		}
		public int getGroupId(){
			return mGroupId;
		}
		public String[] getExcludes(){
			return mExcludes;
		}

		@Override
		public String toString(){
		    // Only the id is shown: group 7 gives "[7]", and geometry and excludes never appear.
		    return "[" + mGroupId + "]";
		}
	}

	// TASK SETTINGS
	private TaskBehaviourType synchronousTaskBehaviourType = TaskBehaviourType.SYNCHRONOUS;
	private TaskType synchronousTaskType = TaskType.SYNCHRONOUS_TASK;
	/**
	 * Uses this class's own name as the task id.
	 */
	private String synchronousTaskID = GetCursorGroupsAndItemsForId.class.getName();

	// TASK EXECUTION
	public class Task extends BaseTask.Task {
		/**
		 * Needs an instance of the outer class, because this inner class reads that instance's
		 * settings fields for the type, behaviour and id.
		 */
		public Task() {
			super(synchronousTaskType, Constants.ServiceCallType.GET_CURSOR_GROUPS_AND_ITEMS_FOR_ID, synchronousTaskBehaviourType, synchronousTaskID);
		}

		public Task(String TaskDescription) {
			super(synchronousTaskType, Constants.ServiceCallType.GET_CURSOR_GROUPS_AND_ITEMS_FOR_ID, synchronousTaskBehaviourType, TaskDescription);
		}

		@Override
		public ITaskResultSummary taskExecute(Params params) throws HttpResponseException, EngineNotInitializedException, VariableNotAssignedException, NetworkNotConnectedException, ClientProtocolException, ProviderNotFoundException, IOException, SAXException {
			// Throws ClassCastException if params was built by another task's Parameters class.
			Parameters prm = (Parameters)params;

			ITaskResultSummary taskResultSummary = new TaskResultSummary();
			IContentStoreProvider contentStoreProvider = (IContentStoreProvider)ProviderManager.getInstance().getProvider(ProviderType.CONTENT);
			taskResultSummary = contentStoreProvider.getCursorForGroupsAndItemsForId(prm.getGroupId(), prm.getGeometry(), prm.getExcludes(), prm.getDataPager(), prm.getContext(), mTaskCallback);

			return taskResultSummary;
		}

	}

}
