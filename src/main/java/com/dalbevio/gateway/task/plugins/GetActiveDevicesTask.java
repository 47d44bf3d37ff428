/*
 * Fetches a user's active devices. Parameters holds only the user ID. The inner Task passes that
 * ID, the context and the task callback to the devices provider's getAllActiveDevices and returns
 * the provider's summary. Task is an inner class whose constructors read the enclosing task's
 * type, behaviour and ID fields, so it must be created from a GetActiveDevicesTask instance.
 */
package com.dalbevio.gateway.task.plugins;

import android.content.Context;

import com.dalbevio.engine.TaskResultSummary;
import com.dalbevio.engine.exceptions.EngineException;
import com.dalbevio.engine.interfaces.providers.IDevicesProvider;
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
 * Task class for obtaining the user's active devices.
 */
public class GetActiveDevicesTask extends BaseTask {

    /** Behaviour of task. */
    private TaskBehaviourType synchronousTaskBehaviourType = TaskBehaviourType.SYNCHRONOUS;
    /** Type of task. */
    @SuppressWarnings("unused")
    private TaskType synchronousTaskType = TaskType.SYNCHRONOUS_TASK;
    /** Task ID. */
    @SuppressWarnings("unused")
    private String synchronousTaskID = GetActiveDevicesTask.class.getName();
    
    /**
     * Implementation of {@link Params}.
     */
    public class Parameters extends Params {

        
        /**
         * User whose active devices are requested; it is also what toString shows.
         */
        private String mUserId;

        
        public Parameters(String userId, Context context) {
            super(context);
            
            mUserId = userId;
        }

        public String getUserId() {
            return mUserId;
        }
        
        @Override
        public String toString() {
            // Prints the user ID in brackets, e.g. [u1] for user ID u1.
            return "[" + mUserId + "]";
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
            // Uses the same call type as the ID-taking constructor, with the class name as the
            // default ID.
            super(synchronousTaskType, Constants.ServiceCallType.GET_ACTIVE_DEVICES, synchronousTaskBehaviourType, synchronousTaskID);
        }

        /**
         * Constructor.
         * @param taskId the task ID.
         */
        public Task(final String taskId) {
            // GET_ACTIVE_DEVICES separates this task from
            // GetDevicesTask.
            super(synchronousTaskType, Constants.ServiceCallType.GET_ACTIVE_DEVICES, synchronousTaskBehaviourType, taskId);
        }

        @Override
        public com.dalbevio.engine.utils.ITaskResultSummary taskExecute(Params params) throws EngineException, GatewayException, HttpResponseException,
        ClientProtocolException, IOException, SAXException, ResponseValidatorException {
        	
            // The cast fails with ClassCastException for params built by another task, including
            // GetDevicesTask's Parameters, which has the same fields but is a different class.
            Parameters parameters = (Parameters) params;

            ITaskResultSummary result = new TaskResultSummary();

            result.setTaskResult(Constants.TaskResult.GENERAL_ERROR);

            // Uses the same DEVICES provider as GetDevicesTask, so the two tasks differ only in
            // the provider method they call and in their call type.
            IDevicesProvider containerProvider = (IDevicesProvider) ProviderManager.getInstance().getProvider(ProviderType.DEVICES);

            result = containerProvider.getAllActiveDevices(parameters.getUserId(), parameters.getContext(), mTaskCallback);

            return result;
        }
    }
}
