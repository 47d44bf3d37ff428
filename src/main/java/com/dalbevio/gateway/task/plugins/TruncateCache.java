/*
 * Asks the remote application settings provider to truncate cached data for a user, as a
 * synchronous task under the TRUNCATE_CACHE call type. Parameters holds the user ID and context.
 * taskExecute looks up the provider through the ProviderManager singleton, calls truncateCacheData
 * with the user ID, context and the task's mTaskCallback, and returns that call's summary.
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

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.xml.sax.SAXException;

public class TruncateCache extends BaseTask {
    //AppEngineTASKSynchronous configuration
    private TaskBehaviourType synchronousTaskBehaviourType = TaskBehaviourType.SYNCHRONOUS;
    private TaskType synchronousTaskType = TaskType.SYNCHRONOUS_TASK;
    private String synchronousTaskID = TruncateCache.class.getName();


    /** PARAMS	 */
    public class Parameters extends Params{
        private String mUserId = null;
        /**
         * No constructor assigns this field, so getConfig returns null for every Parameters built
         * here.
         */
        private IConfiguration mConfig=null;
        public Parameters(String userId, Context c){
            super(c);
            this.mUserId =  userId;
        }
        public IConfiguration getConfig(){
            return mConfig;
        }
        public String getUserId() {
            return mUserId;
        }
        @Override
        public String toString() {
            return "["+ mUserId + "]";
        }

    }

    /**	TASK	 */
    public class Task extends BaseTask.Task{

        public Task(){
            // Both constructors share the call type and behaviour; the no-argument one uses this
            // class's name as the task ID.
            super(synchronousTaskType, Constants.ServiceCallType.TRUNCATE_CACHE, synchronousTaskBehaviourType,synchronousTaskID );
        }

        public Task(String taskID){
            super(synchronousTaskType, Constants.ServiceCallType.TRUNCATE_CACHE, synchronousTaskBehaviourType,taskID );
        }

        @Override
        public ITaskResultSummary taskExecute(Params params) throws EngineException, GatewayException,
                HttpResponseException, ClientProtocolException, IOException, SAXException, ParserConfigurationException, ResponseValidatorException{
            // Requires this class's Parameters; any other Params subtype throws
            // ClassCastException.
            final Parameters parameters = (Parameters)params;
            final ITaskResultSummary summary = new TaskResultSummary();
            summary.setTaskResult(Constants.TaskResult.GENERAL_ERROR);
            // The provider is looked up on each run rather than kept in a field, so the run uses
            // whatever ProviderManager returns at that moment.
            final IApplicationRemoteSettingsProvider provider = (IApplicationRemoteSettingsProvider) ProviderManager.getInstance().getProvider(ProviderType.REMOTE_APPLICATION_SETTINGS);
            // Exceptions from truncateCacheData, including ParserConfigurationException and
            // ResponseValidatorException, pass straight to the caller.
            return provider.truncateCacheData(parameters.getUserId(), parameters.getContext(),mTaskCallback);
        }
    }
}
