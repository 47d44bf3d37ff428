/*
 * Runs the content store provider's getCursorItemsForSearch call as a synchronous task. A Task
 * reads the search term, geometry, data pager and context from a Parameters object and hands them,
 * with its callback, to the provider registered under ProviderType.CONTENT. The provider's result
 * summary becomes the task's result, and the declared exceptions are not caught here. Task and
 * Parameters are inner classes created through an outer instance, whose fields supply the task
 * type, the synchronous behaviour and the default ID.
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

/**
 * Get Cursor Items For Search Task will call getCursorItemsForSearch method in
 * content store provider and return result to TaskCallback on main thread
 * 
 **/
public class GetCursorItemsForSearch extends BaseTask {

    /**
     * Shared by both constructors, so every Task from this outer instance runs synchronously.
     */
    private TaskBehaviourType synchronousTaskBehaviourType = TaskBehaviourType.SYNCHRONOUS;
    private TaskType synchronousTaskType = TaskType.SYNCHRONOUS_TASK;
    /**
     * Default task ID string used by the no-argument constructor; a Task built with a taskID
     * ignores it.
     */
    private String synchronousTaskID = GetItemsForItemId.class.getName();

    public class Task extends BaseTask.Task {

        public Task() {
            super(synchronousTaskType, Constants.ServiceCallType.GET_CURSOR_ITEMS_FOR_SEARCH,
            		synchronousTaskBehaviourType, synchronousTaskID);
        }

        /**
         * Same as the no-argument constructor, but with the caller's taskID.
         */
        public Task(String taskID) {
            super(synchronousTaskType, Constants.ServiceCallType.GET_CURSOR_ITEMS_FOR_SEARCH,
            		synchronousTaskBehaviourType, taskID);
        }

        /**
         * The cast below throws ClassCastException for any Params that is not this class's
         * Parameters.
         */
        @Override
        public ITaskResultSummary taskExecute(Params params) throws HttpResponseException,
                EngineNotInitializedException, VariableNotAssignedException, NetworkNotConnectedException,
                ClientProtocolException, ProviderNotFoundException, IOException, SAXException {

            // type casting
            Parameters synchronousParam = (Parameters) params;

            ITaskResultSummary taskResultSummary = new TaskResultSummary();

            // Unlike the item and group calls, this provider method takes the callback before the
            // context, so the argument order must follow getCursorItemsForSearch's declaration.
            taskResultSummary = ((IContentStoreProvider) ProviderManager.getInstance()
                    .getProvider(ProviderType.CONTENT)).getCursorItemsForSearch(
                    		synchronousParam.getSearchTerm(), 
                    		synchronousParam.getGeometry(), 
                    		synchronousParam.getDataPager(),
                    		mTaskCallback,
                    		synchronousParam.getContext());
            // The provider's summary replaces the empty one created above and is returned
            // directly.
            return taskResultSummary;
        }
    }

    public class Parameters extends BaseTask.Params {

        private String mSearchTerm;
        private String mGeometry;

        public Parameters(String searchTerm, String geometry, IDataPager dataPager, Context context) {
            // The constructor stores geometry before the search term; the order has no effect
            // because each goes into its own field.
            super(context);
            mGeometry = geometry;
            mSearchTerm = searchTerm;
            // Kept in the inherited mDataPager field, not in a field of this class.
            mDataPager = dataPager;
        }

        /**
         * geometry parameters
         * @return
         */
        public String getGeometry() {
            return mGeometry;
        }

        /**
         * Search parameter
         * @return
         */
        public String getSearchTerm() {
            return mSearchTerm;
        }

        @Override
        public String toString() {
            // Example: the search "cats" gives "[cats]"; a null term prints as "[null]".
            return "[" + mSearchTerm + "]";
        }
    }
}
