/*
 * Looks up a help text by its code. Parameters stores the code, and the inner Task asks the
 * HELP_TEXTS provider for it, returning the provider's summary. Only the code reaches the
 * provider, without a context or callback. Task's throws clause leaves out
 * ResponseValidatorException, which the other tasks in this package declare. Task is an inner
 * class, so it needs a GetHelpTextTask instance.
 */
package com.dalbevio.gateway.task.plugins;

import android.content.Context;

import com.dalbevio.engine.TaskResultSummary;
import com.dalbevio.engine.exceptions.EngineException;
import com.dalbevio.engine.interfaces.providers.IHelpTextProvider;
import com.dalbevio.engine.utils.Constants;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.gateway.enums.ProviderType;
import com.dalbevio.gateway.enums.TaskBehaviourType;
import com.dalbevio.gateway.exceptions.GatewayException;
import com.dalbevio.gateway.provider.ProviderManager;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.xml.sax.SAXException;

/**
 * Task class for obtaining a help text.
 */
public class GetHelpTextTask extends BaseTask {

    /** Behaviour of task. */
    private TaskBehaviourType synchronousTaskBehaviourType = TaskBehaviourType.SYNCHRONOUS;
    /** Type of task. */
    @SuppressWarnings("unused")
    private TaskType synchronousTaskType = TaskType.SYNCHRONOUS_TASK;
    /** Task ID. */
    @SuppressWarnings("unused")
    private String synchronousTaskID = GetHelpTextTask.class.getName();
    
    /**
     * Implementation of {@link Params}.
     */
    public class Parameters extends Params {

        
        /**
         * Key of the help text to fetch; toString prints it in brackets, e.g. [c1] for code c1.
         */
        private String mCode;


        /**
         * Takes the code first, then the context.
         */
        public Parameters(String code, Context context) {
            super(context);
            
            mCode = code;
        }


        public String getCode() {
            return mCode;
        }
        
        @Override
        public String toString() {
            return "[" + mCode + "]";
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
            // Uses the GET_HELP call type, with the class name as the default ID.
            super(synchronousTaskType, Constants.ServiceCallType.GET_HELP, synchronousTaskBehaviourType, synchronousTaskID);
        }

        /**
         * Constructor.
         * @param taskId the task ID.
         */
        public Task(final String taskId) {
            super(synchronousTaskType, Constants.ServiceCallType.GET_HELP, synchronousTaskBehaviourType, taskId);
        }

        @Override
        public com.dalbevio.engine.utils.ITaskResultSummary taskExecute(Params params) throws EngineException, GatewayException, HttpResponseException,
        ClientProtocolException, IOException, SAXException {
        	
            // params must be this task's Parameters, or the cast throws ClassCastException.
            Parameters parameters = (Parameters) params;

            ITaskResultSummary result = new TaskResultSummary();

            result.setTaskResult(Constants.TaskResult.GENERAL_ERROR);

            // The cast requires the HELP_TEXTS provider to implement IHelpTextProvider; the code
            // alone identifies which text getHelpText returns.
            IHelpTextProvider containerProvider = (IHelpTextProvider) ProviderManager.getInstance().getProvider(ProviderType.HELP_TEXTS);
            result = containerProvider.getHelpText(parameters.getCode());

            return result;
        }
    }
}
