/*
 * Runs the content store provider's getCursorItemsForId call as a synchronous task. A Task casts
 * its Params to this class's Parameters, takes the item ID, geometry, data pager and context from
 * it, and passes them with the task callback to the provider found under ProviderType.CONTENT.
 * Both inner classes need an instance of this outer class, whose fields fix the task type, the
 * synchronous behaviour and the default ID. The provider's summary is returned unchanged, and the
 * declared exceptions are not caught here.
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
 * Get Catalog Items By Id Task will call getCursorItemsForId method in content
 * store provider and return result to TaskCallback on main thread
 * 
 **/
public class GetCursorItemsForItemId extends BaseTask {

    /**
     * Used by both constructors, so tasks from this outer instance are always synchronous.
     */
    private TaskBehaviourType synchronousTaskBehaviourType = TaskBehaviourType.SYNCHRONOUS;
    private TaskType synchronousTaskType = TaskType.SYNCHRONOUS_TASK;
    /**
     * Fully qualified name of this class, used as the ID only when no taskID is given.
     */
    private String synchronousTaskID = GetCursorItemsForItemId.class.getName();

    public class Task extends BaseTask.Task {

        public Task() {
            super(synchronousTaskType, Constants.ServiceCallType.GET_CURSOR_ITEMS_FOR_ITEM_ID,
            		synchronousTaskBehaviourType, synchronousTaskID);
        }

        /**
         * Lets the caller supply the task ID; type, service call and behaviour match the
         * no-argument form.
         */
        public Task(String taskID) {
            super(synchronousTaskType, Constants.ServiceCallType.GET_CURSOR_ITEMS_FOR_ITEM_ID,
            		synchronousTaskBehaviourType, taskID);
        }

        /**
         * A params object of any other type fails the cast below with ClassCastException, so
         * callers must build it as this class's Parameters.
         */
        @Override
        public ITaskResultSummary taskExecute(Params params) throws HttpResponseException,
                EngineNotInitializedException, VariableNotAssignedException, NetworkNotConnectedException,
                ClientProtocolException, ProviderNotFoundException, IOException, SAXException {

            // type casting
            Parameters synchronousParam = (Parameters) params;

            ITaskResultSummary taskResultSummary = new TaskResultSummary();    
            // The arguments follow the provider's order of item ID, geometry, pager, context and
            // then callback; the cast to IContentStoreProvider fails if the CONTENT provider has
            // another type.
            taskResultSummary = ((IContentStoreProvider) ProviderManager.getInstance()
                    .getProvider(ProviderType.CONTENT)).getCursorItemsForId(
                    		synchronousParam.getItemId(), 
                    		synchronousParam.getGeometry(), 
                    		synchronousParam.getDataPager(),
                    		synchronousParam.getContext(),
                    		mTaskCallback);
            // Returns whatever the provider produced; the summary created just above is not used
            // once the call returns.
            return taskResultSummary;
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
            // The ID is a primitive int, so it can never be null and defaults to nothing;
            // dataPager is kept in the inherited mDataPager field.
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
            // Example: item 42 gives "[42]"; geometry and pager are left out of the text.
            return "[" + mItemId + "]";
        }
    }
}
