/*
 * Runs the content store provider's getCursorGroupsOfType call as a synchronous task. A Task reads
 * the group type, data pager, image geometry and context from a Parameters object and forwards
 * them, with the task callback, to the provider registered under ProviderType.CONTENT. Task and
 * Parameters are inner classes, so both are created through an instance of this outer class, and
 * Task's constructors read that instance's three fields for their type, behaviour and default ID.
 * The provider's result summary is returned as is, and nothing here catches the declared
 * exceptions, so they reach whoever runs the task.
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
 * Get Cursor Groups Of Type Task will call getCursorGroupsOfType method in content store provider
 * and return result to TaskCallback on main thread 
 * 
 **/
public class GetCursorGroupsOfType extends BaseTask {

    /**
     * Both Task constructors pass this value, so every task built from one outer instance is
     * marked synchronous.
     */
    private TaskBehaviourType synchronousTaskBehaviourType = TaskBehaviourType.SYNCHRONOUS;
    private TaskType synchronousTaskType = TaskType.SYNCHRONOUS_TASK;
    /**
     * Default ID, the fully qualified name of this class; only the no-argument constructor uses
     * it.
     */
    private String synchronousTaskID = GetCursorGroupsOfType.class.getName();

    public class Task extends BaseTask.Task {

        public Task() {
            super(synchronousTaskType, Constants.ServiceCallType.GET_CURSOR_GROUPS_OF_TYPE,
                    synchronousTaskBehaviourType, synchronousTaskID);
        }

        /**
         * Same as the no-argument constructor, except that the caller's taskID replaces the
         * class-name ID.
         */
        public Task(String taskID) {
            super(synchronousTaskType, Constants.ServiceCallType.GET_CURSOR_GROUPS_OF_TYPE,
                    synchronousTaskBehaviourType, taskID);
        }

        /**
         * Casts params to this class's Parameters first, so any other Params subtype fails with
         * ClassCastException before the provider is reached.
         */
        @Override
        public ITaskResultSummary taskExecute(Params params) throws HttpResponseException,
                    EngineNotInitializedException, VariableNotAssignedException, NetworkNotConnectedException,
                    ClientProtocolException, ProviderNotFoundException, IOException, SAXException {

        	// type casting
            Parameters synchronousParam = (Parameters) params;

            ITaskResultSummary taskResultSummary = new TaskResultSummary();
            
            // The looked-up provider is cast to IContentStoreProvider, which throws
            // ClassCastException if the CONTENT provider has another type; mTaskCallback is the
            // callback the task base class holds.
            taskResultSummary = ((IContentStoreProvider)ProviderManager.getInstance()
                    .getProvider(ProviderType.CONTENT)).getCursorGroupsOfType(
                    		synchronousParam.getGroupType(), 
                    		null, 
                    		synchronousParam.getDataPager(),
                    		synchronousParam.getImageGeometry(), 
                    		synchronousParam.getContext(), 
                    		mTaskCallback);
            // The TaskResultSummary created above is replaced by the provider's result before it
            // is returned.
            return taskResultSummary;
        }
    }

    public class Parameters extends BaseTask.Params {

        private String mGroupType;
        private String mImageGeometry;

        /**
         * dataPager goes into the inherited mDataPager field rather than a field of this class,
         * and context goes to the base constructor.
         */
        public Parameters(String groupType, ICatalogGroup catalogGroup, IDataPager dataPager,
                String imageGeometry, Context context) {
            super(context);
            mGroupType = groupType;
            mImageGeometry = imageGeometry;
            mDataPager = dataPager;
        }

        public String getImageGeometry() {
            return mImageGeometry;
        }

        public String getGroupType() {
            return mGroupType;
        }

        /**
         * Shows only the group type in brackets, e.g. "[movies]" for "movies"; a null type prints
         * as "[null]" through string concatenation.
         */
        @Override
        public String toString() {
            return "[" + mGroupType + "]";
        }
    }
}
