/*
 * Fetches the remote application settings in one synchronous call and caches them on the device.
 * Task.taskExecute asks the REMOTE_APPLICATION_SETTINGS provider for the settings, using only the
 * context from Parameters. It stores the settings object and the current time through
 * PreferenceUtils only when the summary reports NO_ERROR and its content is an
 * IApplicationRemoteSettings. The provider's summary is returned either way, so callers see
 * failures exactly as the provider reported them.
 */
package com.dalbevio.gateway.task.plugins;

import android.content.Context;

import com.dalbevio.engine.TaskResultSummary;
import com.dalbevio.engine.exceptions.EngineException;
import com.dalbevio.engine.interfaces.IConfiguration;
import com.dalbevio.engine.interfaces.datatypes.IApplicationRemoteSettings;
import com.dalbevio.engine.interfaces.providers.IApplicationRemoteSettingsProvider;
import com.dalbevio.engine.utils.Constants;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.gateway.configuration.PreferenceUtils;
import com.dalbevio.gateway.enums.ProviderType;
import com.dalbevio.gateway.enums.TaskBehaviourType;
import com.dalbevio.gateway.exceptions.GatewayException;
import com.dalbevio.gateway.provider.ProviderManager;
import com.dalbevio.sdjcore.ResponseValidatorException;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.xml.sax.SAXException;

public class GetRemoteApplicationSettingsTask extends BaseTask
{
    private TaskBehaviourType synchronousTaskBehaviourType = TaskBehaviourType.SYNCHRONOUS;

    private TaskType synchronousTaskType = TaskType.SYNCHRONOUS_TASK;

    private String synchronousTaskID = GetRemoteApplicationSettingsTask.class.getName();
    
    private static final long AUTO_CHECK_INTERVAL = 86400000; // every 1 day
    
    /**
     * Task parameters k class
     */
    public class Parameters extends BaseTask.Params
    {
    	private String mAccountId = null;
        /**
         * Kept for callers through getConfig; taskExecute itself reads only the context.
         */
        private IConfiguration mConfig;
        
        public Parameters(String accountid, IConfiguration config, Context context)
        {
            super(context);
            mAccountId = accountid;
            mConfig = config;
        }
        
        public IConfiguration getConfig()
        {
            return mConfig;
        }
        
        public String getAccountId()
        {
            return mAccountId;
        }
        
        public String toString()
        {
            // Logs as "[accountId]", or "[null]" when no account id was supplied.
            return "[" + mAccountId + "]";
        }
    }

    /**
     * Execute k class
     */
    public class Task extends BaseTask.Task
    {
        public Task()
        {
            super(synchronousTaskType, Constants.ServiceCallType.GET_REMOTE_APPLICATION_SETTINGS, synchronousTaskBehaviourType, synchronousTaskID);
        }

        /**
         * Lets a caller give this run its own id in place of the class name used by the
         * no-argument constructor.
         */
        public Task(String taskID)
        {
            super(synchronousTaskType, Constants.ServiceCallType.GET_REMOTE_APPLICATION_SETTINGS, synchronousTaskBehaviourType, taskID);
        }

        @SuppressWarnings("unchecked")
		public ITaskResultSummary taskExecute(Params parameters) throws EngineException, GatewayException, HttpResponseException, ClientProtocolException, IOException,
        SAXException, ResponseValidatorException
        {
        	// This empty summary is replaced by the provider's summary on the next line; only the
        	// provider's summary is ever returned.
        	ITaskResultSummary summary = new TaskResultSummary();
        	IApplicationRemoteSettingsProvider provider = (IApplicationRemoteSettingsProvider)ProviderManager.getInstance().getProvider(ProviderType.REMOTE_APPLICATION_SETTINGS);
        	summary = provider.getRemoteApplicationSettings(parameters.getContext());
        	
        	// instanceof is false for null content, so a null or foreign content object is never
        	// cached, and the cast below cannot fail.
        	if ((summary.getContent() instanceof IApplicationRemoteSettings) && 
        		(summary.getTaskResult() == Constants.TaskResult.NO_ERROR))
        	{
	        	IApplicationRemoteSettings remoteSettings = (IApplicationRemoteSettings)summary.getContent();
	        	PreferenceUtils.setRemoteSettings(parameters.getContext(), remoteSettings);
	        	// The check time is written only after a successful fetch, so a failed call leaves
	        	// the previous timestamp in place.
	        	PreferenceUtils.setLastUpdateCheckTime(parameters.getContext(), System.currentTimeMillis());
        	}
        	
        	return summary;
        }
    }
}
