/*
 * Runs one service call, fetching a user's parental control level, as a synchronous gateway task.
 * Callers build a Parameters holding the user id and Android context, and a Task executes it:
 * taskExecute casts the generic Params back to Parameters, gets the content provider from the
 * ProviderManager singleton, and passes the id, context and task callback to it, returning the
 * provider's result summary.
 */
package com.dalbevio.gateway.task.plugins;

import android.content.Context;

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

public class GetParentalControlsLevelTask extends BaseTask
{
    private TaskBehaviourType synchronousTaskBehaviourType = TaskBehaviourType.SYNCHRONOUS;

    private TaskType synchronousTaskType = TaskType.SYNCHRONOUS_TASK;

    /**
     * The default id is the outer class's fully qualified name, so every Task built with the
     * no-argument constructor shares one id.
     */
    private String synchronousTaskID = GetParentalControlsLevelTask.class.getName();

    /**
     * Task parameters k class
     */
    public class Parameters extends BaseTask.Params
    {
        private String mUserId;
        
        public Parameters(String userId, Context context)
        {
            super(context);
            mUserId = userId;
        }
        public String getUserId()
        {
            return mUserId;
        }

        public String toString()
        {
            // Shows only the user id in brackets, for example "[u42]", or "[null]" when no id was
            // given.
            return "[" + mUserId + "]";
        }
    }

    /**
     * Execute k class
     */
    public class Task extends BaseTask.Task
    {
        public Task()
        {
            super(synchronousTaskType, Constants.ServiceCallType.GET_PARENTAL_CONTROL_LEVEL, synchronousTaskBehaviourType, synchronousTaskID);
        }

        /**
         * Same call type and behaviour as the default constructor, but with a caller-chosen id.
         */
        public Task(String taskID)
        {
            super(synchronousTaskType, Constants.ServiceCallType.GET_PARENTAL_CONTROL_LEVEL, synchronousTaskBehaviourType, taskID);
        }

        @SuppressWarnings("unchecked")
		public ITaskResultSummary taskExecute(Params parameters) throws EngineException, GatewayException, HttpResponseException, ClientProtocolException, IOException,
        SAXException, ResponseValidatorException
        {
            // Throws ClassCastException if the caller passed another task's Params subclass.
            Parameters params = (Parameters)parameters;
            IContentStoreProvider contentProvider = (IContentStoreProvider)ProviderManager.getInstance().getProvider(ProviderType.CONTENT);
            // The summary is returned unchanged, and exceptions from the provider call propagate
            // to the caller.
            return  contentProvider.getParentalControlLevel(params.getUserId(), params .getContext(), mTaskCallback);
        }
    }
}
