/*
 * Resolves the device territory as a synchronous task. It prefers the copy cached in
 * PreferenceUtils and goes to the remote application settings provider only when none is cached or
 * a recheck has been forced. After a successful fetch it stores the territory, clears the force
 * flag and updates the network config. It then compares the territory code and the storefront app
 * mode from before and after, sending TERRITORY_CHANGED or APP_MODE_CHANGED broadcasts through
 * EventReceiver when they differ; a failed or non-territory result ends in
 * InvalidParameterException.
 */
package com.dalbevio.gateway.task.plugins;

import android.content.Context;

import com.dalbevio.engine.TaskResultSummary;
import com.dalbevio.engine.exceptions.EngineException;
import com.dalbevio.engine.interfaces.datatypes.IApplicationRemoteSettingsStoreFront;
import com.dalbevio.engine.interfaces.datatypes.ITerritory;
import com.dalbevio.engine.interfaces.providers.IApplicationRemoteSettingsProvider;
import com.dalbevio.engine.utils.Constants;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.gateway.configuration.PreferenceUtils;
import com.dalbevio.gateway.enums.ProviderType;
import com.dalbevio.gateway.enums.TaskBehaviourType;
import com.dalbevio.gateway.exceptions.GatewayException;
import com.dalbevio.gateway.provider.ProviderManager;
import com.dalbevio.sdjcore.ResponseValidatorException;
import com.dalbevio.sdjcore.recivers.EventReceiver;

import java.io.IOException;
import java.security.InvalidParameterException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.xml.sax.SAXException;

public class GetTerritoryTask extends BaseTask {
    //AppEngineTASKSynchronous configuration
    private TaskBehaviourType synchronousTaskBehaviourType = TaskBehaviourType.SYNCHRONOUS ;
    private TaskType synchronousTaskType = TaskType.SYNCHRONOUS_TASK;
    private String synchronousTaskID = GetTerritoryTask.class.getName();


    /** PARAMS	GETTERTORY	 */
    public class Parameters extends Params{
        private String mAccountId = null;
        public Parameters(String accountid  , Context c){
            super(c);
            this.mAccountId =  accountid;
        }

        public String getAccountId() {
            return mAccountId;
        }
        @Override
        public String toString() {
            return "["+ mAccountId + "]";
        }

    }

    /**	TASK	 */
    public class Task extends BaseTask.Task{

        public Task(){
            super(synchronousTaskType, Constants.ServiceCallType.AUTO_TERITORY_CHECK, synchronousTaskBehaviourType,synchronousTaskID );
        }
        public Task(String taskID){
            super(synchronousTaskType, Constants.ServiceCallType.AUTO_TERITORY_CHECK, synchronousTaskBehaviourType,taskID );
        }

        @Override
        public ITaskResultSummary taskExecute(Params params) throws EngineException, GatewayException, InvalidParameterException, HttpResponseException, ClientProtocolException, IOException, SAXException, ResponseValidatorException{
            Parameters parameters=(Parameters)params;
            ITaskResultSummary summary = new TaskResultSummary();
            // The summary is preset to GENERAL_ERROR, so the cached branch reports success only
            // once a usable code is found; the remote branch replaces this object entirely.
            summary.setServiceCallType(Constants.ServiceCallType.AUTO_TERITORY_CHECK);
            summary.setTaskResult(Constants.TaskResult.GENERAL_ERROR);
            final ITerritory currentTerritory = PreferenceUtils.getTerritory(params.getContext());
            // A cache hit needs a territory with a non-null code and the force-recheck flag unset;
            // a stored territory whose code is null still goes remote.
            if (currentTerritory != null && currentTerritory.getCode() != null
                    && !PreferenceUtils.getForceRecheckTerritory(params.getContext())) {
                // The code goes in the context string and the territory in the content, so callers
                // get both from one summary.
                summary.setContextString(currentTerritory.getCode());
                summary.setContent(currentTerritory);
                summary.setTaskResult(Constants.TaskResult.NO_ERROR);
            } else {
                IApplicationRemoteSettingsProvider provider = (IApplicationRemoteSettingsProvider) ProviderManager.getInstance().getProvider(ProviderType.REMOTE_APPLICATION_SETTINGS);
                // The provider's summary replaces the local one, so its result and fields are what
                // this task returns.
                summary = provider.getTerritory(parameters.getAccountId(),parameters.getContext());
                if (summary.getTaskResult() == Constants.TaskResult.NO_ERROR && summary.getContent() instanceof ITerritory) {
                    // The old territory and storefront must be read before setTerritory below;
                    // read afterwards, both comparisons would see the new values and never
                    // broadcast.
                    final ITerritory oldTerritory = PreferenceUtils.getTerritory(params.getContext());
                    final IApplicationRemoteSettingsStoreFront oldStoreFront = PreferenceUtils
                            .getApplicableStoreFront(params.getContext());
                    PreferenceUtils.setTerritory(params.getContext(), (ITerritory) summary.getContent());
                    // Clearing the flag sends the next run down the cached branch until something
                    // sets it again.
                    PreferenceUtils.setForceRecheckTerritory(params.getContext(), false);
                    PreferenceUtils.setNetworkTypeToConfig(params.getContext());

                    // check if territory has changed and send broadcasts
                    final ITerritory newTerritory = PreferenceUtils.getTerritory(params.getContext());
                    final String oldCode = (oldTerritory == null ? null : oldTerritory.getCode());
                    final String newCode = (newTerritory == null ? null : newTerritory.getCode());
                    // Broadcasts only when the codes differ, with null against a value counting as
                    // a change: old "GB" to new "FR" fires, null to null does not.
                    if (oldCode != newCode && (oldCode == null || !oldCode.equals(newCode))) {
                        EventReceiver.sendBroadcast(params.getContext(), EventReceiver.Action.TERRITORY_CHANGED, null);
                    }
                    // check if app mode has changed and send broadcasts
                    final IApplicationRemoteSettingsStoreFront newStoreFront = PreferenceUtils
                            .getApplicableStoreFront(params.getContext());
                    // A missing storefront counts as a null app mode on either side.
                    final IApplicationRemoteSettingsStoreFront.applicationMode oldAppMode = (oldStoreFront == null ? null : oldStoreFront.getAppMode());
                    final IApplicationRemoteSettingsStoreFront.applicationMode newAppMode = (newStoreFront == null ? null : newStoreFront.getAppMode());
                    // Fires whenever the two modes differ, including when one side is null; equal
                    // modes or both null send nothing.
                    if (oldAppMode != newAppMode && (oldAppMode == null || oldAppMode != newAppMode)) {
                        EventReceiver.sendBroadcast(params.getContext(), EventReceiver.Action.APP_MODE_CHANGED, null);
                    }
                } else {
                    // Thrown both for a provider result other than NO_ERROR and for a success
                    // whose content is not an ITerritory; nothing is stored in either case.
                    throw new InvalidParameterException("unable to set Allowed Networks storeFront = null");
                }
            }
            return summary;
        }

    }



}
