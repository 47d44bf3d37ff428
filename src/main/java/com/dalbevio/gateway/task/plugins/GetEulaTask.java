/*
 * Retrieves the EULA for an account from the remote application settings provider. Parameters
 * holds an account ID and a configuration object. The inner Task passes only the account ID to
 * getEula and returns the summary it produces. Unlike the device and card tasks in this package,
 * no context or task callback goes to the provider. Task is an inner class that needs a
 * GetEulaTask instance, whose type and behaviour fields its constructors read.
 */
package com.dalbevio.gateway.task.plugins;

import android.content.Context;

import com.dalbevio.engine.TaskResultSummary;
import com.dalbevio.engine.exceptions.EngineException;
import com.dalbevio.engine.interfaces.IConfiguration;
import com.dalbevio.engine.interfaces.providers.IApplicationRemoteSettingsProvider;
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
 * Task class for obtaining the EULA.
 */
public class GetEulaTask extends BaseTask {

    /**
     * One day in milliseconds.
     */
    private static final long AUTO_CHECK_INTERVAL = 24 * 3600000;
    
    /** Behaviour of task. */
    private TaskBehaviourType synchronousTaskBehaviourType = TaskBehaviourType.SYNCHRONOUS;
    /** Type of task. */
    @SuppressWarnings("unused")
    private TaskType synchronousTaskType = TaskType.SYNCHRONOUS_TASK;
    /** Task ID. */
    @SuppressWarnings("unused")
    private String synchronousTaskID = GetEulaTask.class.getName();
    
    /**
     * Implementation of {@link Params}.
     */
    public class Parameters extends Params {
        
        
        /**
         * Account whose EULA is fetched; it is also what toString prints, e.g. [acc1].
         */
        private String mAccountId;

        /**
         * Configuration kept alongside the account ID and exposed through getConfig; taskExecute
         * does not read it.
         */
        private IConfiguration mConfig;
        
        public Parameters(String accountid, IConfiguration config, Context context) {
            super(context);
            
            mAccountId = accountid;
            mConfig = config;
        }
        
        
        public IConfiguration getConfig() {
            return mConfig;
        }
        
        
        public String getAccountId() {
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
            // Uses the GET_EULA call type; the class name serves as the default task ID.
            super(synchronousTaskType, Constants.ServiceCallType.GET_EULA, synchronousTaskBehaviourType, synchronousTaskID);
        }

        /**
         * Constructor.
         * @param taskId the task ID.
         */
        public Task(final String taskId) {
            super(synchronousTaskType, Constants.ServiceCallType.GET_EULA, synchronousTaskBehaviourType, taskId);
        }

        @Override
        public com.dalbevio.engine.utils.ITaskResultSummary taskExecute(Params params) throws EngineException, GatewayException, HttpResponseException,
        ClientProtocolException, IOException, SAXException, ResponseValidatorException {

            // Throws ClassCastException when params was built by another task class.
            Parameters parameters = (Parameters) params;

            ITaskResultSummary resultSummary = new TaskResultSummary();

            resultSummary.setTaskResult(Constants.TaskResult.GENERAL_ERROR);

            // The REMOTE_APPLICATION_SETTINGS provider is cast to
            // IApplicationRemoteSettingsProvider, which must match the type ProviderManager holds
            // for that key.
            IApplicationRemoteSettingsProvider settingsProvider = 
                    (IApplicationRemoteSettingsProvider) ProviderManager.getInstance().
                    getProvider(ProviderType.REMOTE_APPLICATION_SETTINGS);

            // getEula takes the account ID alone, and its summary is returned directly.
            resultSummary = settingsProvider.getEula(parameters.getAccountId());

            return resultSummary;
        }
    }
}
