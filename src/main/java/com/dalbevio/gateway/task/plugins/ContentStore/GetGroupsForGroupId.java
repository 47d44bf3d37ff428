/*
 * Builds a synchronous task of type GET_CATALOG_GROUPS_FOR_ID whose execution returns a new, empty
 * TaskResultSummary. No provider is looked up and the task callback is not called, so the ID,
 * geometry, pager and context stored in Parameters have no effect on the result. As with the other
 * task classes here, Task and Parameters are inner classes created through an outer instance,
 * whose fields give the task type, the synchronous behaviour and the default ID.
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
 * Get Catalog Groups By Id Task; currently returns an empty result summary
 * without calling the content store provider
 * 
 **/
public class GetGroupsForGroupId extends BaseTask {

    /**
     * Shared by both constructors, so tasks from this outer instance are marked synchronous.
     */
    private TaskBehaviourType synchronousTaskBehaviourType = TaskBehaviourType.SYNCHRONOUS;
    private TaskType synchronousTaskType = TaskType.SYNCHRONOUS_TASK;
    /**
     * Default task ID string used only by the no-argument constructor.
     */
    private String synchronousTaskID = GetCursorItemsForItemId.class.getName();

    public class Task extends BaseTask.Task {

        public Task() {
            super(synchronousTaskType, Constants.ServiceCallType.GET_CATALOG_GROUPS_FOR_ID,
                    synchronousTaskBehaviourType, synchronousTaskID);
        }

        /**
         * Same as the no-argument constructor, but with the caller's taskID.
         */
        public Task(String taskID) {
            super(synchronousTaskType, Constants.ServiceCallType.GET_CATALOG_GROUPS_FOR_ID,
                    synchronousTaskBehaviourType, taskID);
        }

        /**
         * The cast below still runs, so a Params that is not this class's Parameters throws
         * ClassCastException even though nothing else uses the parameters.
         */
        @Override
        public ITaskResultSummary taskExecute(Params params) throws HttpResponseException,
                EngineNotInitializedException, VariableNotAssignedException, NetworkNotConnectedException,
                ClientProtocolException, ProviderNotFoundException, IOException, SAXException {

            // type casting
            Parameters synchronousParam = (Parameters) params;
            // Each call returns a fresh summary and makes no provider or network call.
            return new TaskResultSummary();
        }
    }

    public class Parameters extends BaseTask.Params {

        private int mItemId;
        private String mGeometry;

        /**
         * Constructor
         * @param item
         * @param geometry
         * @param dataPager
         * @param context
         */
        public Parameters(int item, String geometry, IDataPager dataPager, Context context) {
            // dataPager goes into the inherited mDataPager field and context to the base
            // constructor.
            super(context);
            mItemId = item;
            mGeometry = geometry;
            mDataPager = dataPager;
        }

        /**
         * Geometry parameter
         * @return
         */
        public String getGeometry() {
            return mGeometry;
        }

        /**
         * ItemId parameter
         * @return
         */
        public int getItemId() {
            return mItemId;
        }

        @Override
        public String toString() {
            // Example: item 3 gives "[3]".
            return "[" + mItemId + "]";
        }
    }
}
