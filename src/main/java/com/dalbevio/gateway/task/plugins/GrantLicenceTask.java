/*
 * Runs a licence grant as a synchronous task under the GRANT_LICENSE call type. Parameters carries
 * a user ID, a key array, a parameter array and the Android context. taskExecute takes the payment
 * provider from the ProviderManager singleton, passes it these values plus the task's
 * mTaskCallback, and returns the provider's summary as the task result.
 */
package com.dalbevio.gateway.task.plugins;

import android.content.Context;

import com.dalbevio.engine.TaskResultSummary;
import com.dalbevio.engine.exceptions.EngineException;
import com.dalbevio.engine.interfaces.providers.IPaymentProvider;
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

public class GrantLicenceTask extends BaseTask {
    //AppEngineTASKSynchronous configuration
    private TaskBehaviourType synchronousTaskBehaviourType = TaskBehaviourType.SYNCHRONOUS;
    private TaskType synchronousTaskType = TaskType.SYNCHRONOUS_TASK;
    private String synchronousTaskID = GrantLicenceTask.class.getName();


    /** PARAMS	 */
    public class Parameters extends Params{
        private String mUserId = null;
        /**
         * Both arrays are stored as passed, not copied, so later changes the caller makes to them
         * show through the getters.
         */
        private String[] keys;
        private String[] parameters;
        public Parameters(String userId, String[] keys, String[] parameters, Context c){
            super(c);
            this.mUserId =  userId;
            this.keys = keys;
            this.parameters = parameters;
        }
        public String[] getKeys() {
            return this.keys;
        }
        public String[] getParameters() {
            return this.parameters;
        }
        public String getUserId() {
            return mUserId;
        }
        @Override
        public String toString() {
            // Only the user ID appears in the string form; the arrays are left out.
            return "["+ mUserId + "]";
        }

    }

    /**	TASK	 */
    public class Task extends BaseTask.Task{

        public Task(){
            super(synchronousTaskType, Constants.ServiceCallType.GRANT_LICENSE, synchronousTaskBehaviourType,synchronousTaskID );
        }
        public Task(String taskID){
            super(synchronousTaskType, Constants.ServiceCallType.GRANT_LICENSE, synchronousTaskBehaviourType,taskID );
        }

        @Override
        public ITaskResultSummary taskExecute(Params params) throws EngineException, GatewayException,
                HttpResponseException, ClientProtocolException, IOException, SAXException, ResponseValidatorException{
            // Throws ClassCastException if params is not this class's Parameters.
            final Parameters parameters=(Parameters)params;
            final ITaskResultSummary summary = new TaskResultSummary();
            summary.setTaskResult(Constants.TaskResult.GENERAL_ERROR);
            final IPaymentProvider provider = (IPaymentProvider) ProviderManager.getInstance().getProvider(ProviderType.PAYMENT);
            // mTaskCallback is passed straight through, so the provider gets the same callback
            // object the task holds; any exception the provider throws leaves taskExecute as
            // declared.
            return provider.grantLicense(parameters.getUserId(), parameters.getKeys(), parameters.getParameters(),parameters.getContext(),mTaskCallback);
        }
    }
}
