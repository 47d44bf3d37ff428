/*
 * Runs a synchronous task that asks the content-store provider for catalog groups of a given type.
 * Parameters carries the type string, an image geometry string, a data pager and a Context.
 * Task.taskExecute casts the engine-supplied Params back to that class, fetches the CONTENT
 * provider from the ProviderManager singleton and passes these values on with the inherited
 * callback. It returns whatever summary the provider builds. Checked exceptions from the lookup or
 * the provider propagate out of taskExecute and are not caught here.
 */
package com.dalbevio.gateway.task.plugins.ContentStore;

import android.content.Context;

import com.dalbevio.database.interfaces.IDataPager;
import com.dalbevio.engine.TaskResultSummary;
import com.dalbevio.engine.exceptions.EngineNotInitializedException;
import com.dalbevio.engine.exceptions.NetworkNotConnectedException;
import com.dalbevio.engine.exceptions.VariableNotAssignedException;
import com.dalbevio.engine.interfaces.datatypes.ICatalogGroup;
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

public class GetCatalogGroupsOfType extends BaseTask {

	// TASK PARAMETERS
	public class Parameters extends Params {

		private String mGroupType;
		private String mImageGeometry;

		public Parameters(String groupType, ICatalogGroup parentCatalogGroup, IDataPager dataPager, String imageGeometry, Context context) {
			super(context);
			mGroupType = groupType;
			mImageGeometry = imageGeometry;
			// mDataPager is not declared in this class, so the pager goes into a field from a
			// supertype or the enclosing class.
			mDataPager = dataPager;
		}

		public String getImageGeometry(){
			return mImageGeometry;
		}
		public String getGroupType(){
			return mGroupType;
		}

		@Override
		public String toString(){
		    // Only the group type is shown, so type "genre" gives "[genre]"; geometry and pager
		    // are left out.
		    return "[" + mGroupType + "]";
		}
	}

	// TASK SETTINGS
	private TaskBehaviourType synchronousTaskBehaviourType = TaskBehaviourType.SYNCHRONOUS;
	private TaskType synchronousTaskType = TaskType.SYNCHRONOUS_TASK;
	private String synchronousTaskID = GetCatalogGroupsOfType.class.getName();

	// TASK EXECUTION
	public class Task extends BaseTask.Task {
		/**
		 * Reads the outer instance's settings fields. Java initialises them when the outer object
		 * is built, so they are already set when this super call runs.
		 */
		public Task() {
			super(synchronousTaskType, Constants.ServiceCallType.GET_CATALOG_GROUPS_OF_TYPE, synchronousTaskBehaviourType, synchronousTaskID);
		}

		public Task(String TaskDescription) {
			super(synchronousTaskType, Constants.ServiceCallType.GET_CATALOG_GROUPS_OF_TYPE, synchronousTaskBehaviourType, TaskDescription);
		}

		@Override
		public ITaskResultSummary taskExecute(Params params) throws HttpResponseException, EngineNotInitializedException, VariableNotAssignedException, NetworkNotConnectedException, ClientProtocolException, ProviderNotFoundException, IOException, SAXException {
			Parameters prm = (Parameters)params;

			ITaskResultSummary taskResultSummary = new TaskResultSummary();
			IContentStoreProvider contentStoreProvider = (IContentStoreProvider)ProviderManager.getInstance().getProvider(ProviderType.CONTENT);
			taskResultSummary = contentStoreProvider.getCatalogGroupsOfType(prm.getGroupType(), null, prm.getDataPager(), prm.getImageGeometry(), prm.getContext(), mTaskCallback);

			return taskResultSummary;
		}

	}

}
