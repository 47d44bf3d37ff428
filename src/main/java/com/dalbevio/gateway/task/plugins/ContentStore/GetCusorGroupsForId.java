/*
 * Runs the content store provider's getCursorGroupsForId call as a synchronous task. A Task takes
 * a group ID, geometry, data pager and context from this class's Parameters and passes them, with
 * the task callback, to the provider registered under ProviderType.CONTENT, then returns that
 * provider's summary. The outer instance's fields give both Task constructors their type,
 * behaviour and default ID, and that instance is also needed to create Parameters.
 */
package com.dalbevio.gateway.task.plugins.ContentStore;

import android.content.Context;

import com.dalbevio.database.interfaces.IDataPager;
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

/**
 * Get Cursor Groups For Id Task will call getCursorGroupsForId method in
 * content store provider and return result to TaskCallback on main thread
 * 
 **/
public class GetCusorGroupsForId extends BaseTask {

    /**
     * Both constructors read this field, so tasks from this outer instance are always synchronous.
     */
    private TaskBehaviourType synchronousTaskBehaviourType = TaskBehaviourType.SYNCHRONOUS;
    private TaskType synchronousTaskType = TaskType.SYNCHRONOUS_TASK;
    /**
     * Fully qualified class name, used as the ID by the no-argument constructor only.
     */
    private String synchronousTaskID = GetCusorGroupsForId.class.getName();

    public class Task extends BaseTask.Task {

        public Task() {
            super(synchronousTaskType, Constants.ServiceCallType.GET_CURSOR_GROUPS_FOR_ID,
            		synchronousTaskBehaviourType, synchronousTaskID);
        }

        /**
         * Replaces the default class-name ID with the caller's taskID.
         */
        public Task(String taskID) {
            super(synchronousTaskType, Constants.ServiceCallType.GET_CURSOR_GROUPS_FOR_ID,
            		synchronousTaskBehaviourType, taskID);
        }

        /**
         * Only EngineException and GatewayException are declared, so any checked exception from
         * the provider lookup or call must be one of those types for this to compile; none is
         * caught here.
         */
        @Override
        public ITaskResultSummary taskExecute(Params params) throws EngineException, GatewayException {

            // type casting
            Parameters synchronousParam = (Parameters) params;

            ITaskResultSummary taskResultSummary = new TaskResultSummary();    
            // The CONTENT provider is cast to IContentStoreProvider, which throws
            // ClassCastException if it has another type.
            taskResultSummary = ((IContentStoreProvider) ProviderManager.getInstance()
                    .getProvider(ProviderType.CONTENT)).getCursorGroupsForId(
                    			synchronousParam.getGroupId(), 
                    			synchronousParam.getGeometry(), 
                    			synchronousParam.getDataPager(),
                    			synchronousParam.getContext(), 
                    			mTaskCallback);
            // Returns the provider's summary; the empty one made above is discarded.
            return taskResultSummary;
        }
    }

    public class Parameters extends BaseTask.Params {

        private int mGroupId;
        private String mGeometry;

        /**
         * Constructor
         * @param group
         * @param geometry
         * @param dataPager
         * @param context
         */
        public Parameters(int group, String geometry, IDataPager dataPager, Context context) {
            // The group ID is an int, so zero or negative values reach the provider unchecked;
            // dataPager goes into the inherited mDataPager field.
            super(context);
            mGroupId = group;
            mDataPager = dataPager;
            mGeometry = geometry;
        }

        /**
         * Geometry parameter
         * @return
         */
        public String getGeometry() {
            return mGeometry;
        }

        /**
         * Group Id parameter
         * @return
         */
        public int getGroupId() {
            return mGroupId;
        }

        @Override
        public String toString() {
            // Example: group 7 gives "[7]".
            return "[" + mGroupId + "]";
        }
    }
}
