/*
 * Fetches all of a user's devices. Parameters carries the user ID, and the inner Task hands it,
 * with the context and task callback, to the devices provider's getAllDevices. The task returns
 * that provider's summary. The inner Task reads the enclosing instance's type and behaviour fields
 * in its constructors, so it is created through a GetDevicesTask object.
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
 * Task class for obtaining the user's devices.
 */
public class GetDevicesTask extends BaseTask {

    /** Behaviour of task. */
    private TaskBehaviourType synchronousTaskBehaviourType = TaskBehaviourType.SYNCHRONOUS;
    /** Type of task. */
    @SuppressWarnings("unused")
    private TaskType synchronousTaskType = TaskType.SYNCHRONOUS_TASK;
    /** Task ID. */
    @SuppressWarnings("unused")
    private String synchronousTaskID = GetDevicesTask.class.getName();
    
    /**
     * Implementation of {@link Params}.
     */
    public class Parameters extends Params {

        
        /**
         * User whose devices are listed; it is the only value toString shows.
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
            // The GET_DEVICES call type is what sets this task apart from GetActiveDevicesTask,
            // which uses the same provider.
            super(synchronousTaskType, Constants.ServiceCallType.GET_DEVICES, synchronousTaskBehaviourType, synchronousTaskID);
        }

        /**
         * Constructor.
         * @param taskId the task ID.
         */
        public Task(final String taskId) {
            super(synchronousTaskType, Constants.ServiceCallType.GET_DEVICES, synchronousTaskBehaviourType, taskId);
        }

        @Override
        public com.dalbevio.engine.utils.ITaskResultSummary taskExecute(Params params) throws EngineException, GatewayException, HttpResponseException,
        ClientProtocolException, IOException, SAXException, ResponseValidatorException {
        	
            // params must come from this class's Parameters; GetActiveDevicesTask.Parameters has
            // the same fields but would fail the cast.
            Parameters parameters = (Parameters) params;

            ITaskResultSummary result = new TaskResultSummary();

            result.setTaskResult(Constants.TaskResult.GENERAL_ERROR);

            // The provider lookup happens on each run; a DEVICES provider that does not implement
            // IDevicesProvider throws here.
            IDevicesProvider containerProvider = (IDevicesProvider) ProviderManager.getInstance().getProvider(ProviderType.DEVICES);

            // The context and mTaskCallback are forwarded after the user ID.
            result = containerProvider.getAllDevices(parameters.getUserId(), parameters.getContext(), mTaskCallback);

            return result;
        }
    }
}
