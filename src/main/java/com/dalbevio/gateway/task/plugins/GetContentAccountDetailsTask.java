/*
 * Requests content account details for a user in a territory. Parameters stores the user name and
 * territory. The inner Task passes both, plus the task callback, to the CONTENT provider's
 * getContentAccountDetails and returns its summary. Task is an inner class, so it needs an
 * enclosing GetContentAccountDetailsTask instance, whose type and behaviour fields its
 * constructors read.
 */
package com.dalbevio.gateway.task.plugins;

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
import com.dalbevio.sdjcore.ResponseValidatorException;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.xml.sax.SAXException;

/**
 * Task class for obtaining Content account details.
 */
public class GetContentAccountDetailsTask extends BaseTask {

    /** Behaviour of task. */
    private TaskBehaviourType synchronousTaskBehaviourType = TaskBehaviourType.SYNCHRONOUS;
    /** Type of task. */
    @SuppressWarnings("unused")
    private TaskType synchronousTaskType = TaskType.SYNCHRONOUS_TASK;
    /** Task ID. */
    @SuppressWarnings("unused")
    private String synchronousTaskID = GetContentAccountDetailsTask.class.getName();
    
    /**
     * Implementation of {@link Params}.
     */
    public class Parameters extends Params {

        
        /**
         * Holds the userName constructor argument; getUsername returns it and toString prints it.
         */
        private String mAccountId;

        /**
         * Territory sent with the request; it is stored as given, with no check.
         */
        private String mTerritory;
        
        /**
         * Argument order is user name, then territory, then context.
         */
        public Parameters(String userName, String territory, Context context) {
            super(context);
            
            mAccountId = userName;
            mTerritory = territory;
        }

        public String getTerritory() {
            return mTerritory;
        }
        
        public String getUsername() {
            return mAccountId;
        }
        
        @Override
        public String toString() {
            return "[" + mAccountId + "]";
        }
    }
    
    /**
     * Implementation of {@link Task}.
     */
    public class Task extends BaseTask.Task {

        /**
         * Constructor.
         */
        public Task() {
            // Call type is GET_ACCOUNT_DETAILS, and the default ID is the class name.
            super(synchronousTaskType, Constants.ServiceCallType.GET_ACCOUNT_DETAILS, synchronousTaskBehaviourType, synchronousTaskID);
        }

        /**
         * Constructor.
         * @param taskId the task ID.
         */
        public Task(final String taskId) {
            super(synchronousTaskType, Constants.ServiceCallType.GET_ACCOUNT_DETAILS, synchronousTaskBehaviourType, taskId);
        }

        @Override
        public com.dalbevio.engine.utils.ITaskResultSummary taskExecute(Params params) throws EngineException, GatewayException, HttpResponseException,
        ClientProtocolException, IOException, SAXException, ResponseValidatorException {
        	
            // Throws ClassCastException if params is not this task's Parameters.
            Parameters parameters = (Parameters) params;

            ITaskResultSummary result = new TaskResultSummary();

            result.setTaskResult(Constants.TaskResult.GENERAL_ERROR);

            // The CONTENT provider must implement IContentStoreProvider for this cast to succeed.
            IContentStoreProvider containerProvider = (IContentStoreProvider) ProviderManager.getInstance().getProvider(ProviderType.CONTENT);

            // Only the user name, territory and callback go to the provider; the context held in
            // Params is not passed on.
            result = containerProvider.getContentAccountDetails(parameters.getUsername(), 
                    parameters.getTerritory(), 
                    mTaskCallback);

            return result;
        }
    }
}
