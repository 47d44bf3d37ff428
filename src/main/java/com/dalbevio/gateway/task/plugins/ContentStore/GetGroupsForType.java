/*
 * Runs the content store provider's getCatalogGroupsOfType call as a synchronous task. A Task
 * reads the group type, catalog group, data pager, image geometry and context from a Parameters
 * object and passes them, with the task callback, to the provider registered under
 * ProviderType.CONTENT. The provider's summary is returned unchanged, and the declared exceptions
 * are not caught here. Task and Parameters are inner classes, so both are created through an outer
 * instance, whose three fields fix the task type, behaviour and default ID.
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

/**
 * Get Catalog Groups With Type Task will call getCatalogGroupsOfType method in content store provider and
 * return result to TaskCallback on main thread 
 * 
 **/
public class GetGroupsForType extends BaseTask {

    /**
     * Both constructors pass this value, so every Task from this outer instance is synchronous.
     */
    private TaskBehaviourType synchronousTaskBehaviourType = TaskBehaviourType.SYNCHRONOUS;
    private TaskType synchronousTaskType = TaskType.SYNCHRONOUS_TASK;
    /**
     * Default ID string passed only by the no-argument constructor; any taskID given to the other
     * constructor replaces it.
     */
    private String synchronousTaskID = GetItemForItemId.class.getName();

    public class Task extends BaseTask.Task {

        public Task() {
            super(synchronousTaskType, Constants.ServiceCallType.GET_CATALOG_GROUPS_OF_TYPE,
                    synchronousTaskBehaviourType, synchronousTaskID);
        }

        /**
         * Uses the caller's taskID; the other values match the no-argument constructor.
         */
        public Task(String taskID) {
            super(synchronousTaskType, Constants.ServiceCallType.GET_CATALOG_GROUPS_OF_TYPE,
                    synchronousTaskBehaviourType, taskID);
        }

        /**
         * The cast below throws ClassCastException if params is not this class's Parameters.
         */
        @Override
        public ITaskResultSummary taskExecute(Params params) throws HttpResponseException,
                EngineNotInitializedException, VariableNotAssignedException, NetworkNotConnectedException,
                ClientProtocolException, ProviderNotFoundException, IOException, SAXException {

            // type casting
            Parameters synchronousParam = (Parameters) params;

            ITaskResultSummary taskResultSummary = new TaskResultSummary();
            // Unlike the cursor group task, this call passes the catalog group from Parameters as
            // the second argument, between the group type and the pager; the cast to
            // IContentStoreProvider fails if the CONTENT provider has another type.
            taskResultSummary = ((IContentStoreProvider)ProviderManager.getInstance()
                    .getProvider(ProviderType.CONTENT)).getCatalogGroupsOfType(
                    		synchronousParam.getGroupType(), 
                    		synchronousParam.getCatalogGroup(), 
                    		synchronousParam.getDataPager(),
                    		synchronousParam.getImageGeometry(), 
                    		synchronousParam.getContext(), 
                    		mTaskCallback);
            // The provider's summary replaces the empty one created above and is returned as is.
            return taskResultSummary;
        }
    }

    public class Parameters extends BaseTask.Params {

        private String mGroupType;
        private String mImageGeometry;
        private ICatalogGroup mCatalogGroup;

        /**
         * Constructor
         * @param groupType
         * @param catalogGroup
         * @param dataPager
         * @param imageGeometry
         * @param context
         */
        public Parameters(String groupType, ICatalogGroup catalogGroup, IDataPager dataPager,
                String imageGeometry, Context context) {
            // The base constructor receives the context; each other value is stored as given, so a
            // null catalog group or geometry reaches the provider unchanged.
            super(context);
            mGroupType = groupType;
            mImageGeometry = imageGeometry;
            mCatalogGroup = catalogGroup;
            // The pager is kept in the inherited mDataPager field, which is not declared in this
            // class.
            mDataPager = dataPager;
        }

        /**
         * getCatalogGroup parameter
         * @return
         */
        public ICatalogGroup getCatalogGroup() {
            // Returns the same object reference passed to the constructor.
            return mCatalogGroup;
        }

        /**
         * imageGeometry parameter
         * @return
         */
        public String getImageGeometry() {
            return mImageGeometry;
        }

        /**
         * mGroupType parameter
         * @return
         */
        public String getGroupType() {
            return mGroupType;
        }

        @Override
        public String toString() {
            // Only the group type appears, e.g. "[movies]"; the catalog group and geometry are
            // left out.
            return "[" + mGroupType + "]";
        }
    }
}
