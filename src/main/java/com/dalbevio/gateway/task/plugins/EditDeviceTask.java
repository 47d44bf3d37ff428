/*
 * Applies a device action to one of a user's devices. Parameters captures the user ID, device ID,
 * the IDevicesPlugin.DeviceAction and a label. The inner Task forwards them, with the context and
 * task callback, to the devices provider's editDevice and returns that provider's summary. Both
 * nested classes are inner, so an EditDeviceTask instance must exist first. Task's constructors
 * take the type and behaviour from its fields and tag the call as EDIT_DEVICES.
 */
package com.dalbevio.gateway.task.plugins;

import android.content.Context;

import com.dalbevio.engine.TaskResultSummary;
import com.dalbevio.engine.exceptions.EngineException;
import com.dalbevio.engine.interfaces.plugin.IDevicesPlugin;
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
 * Task class for editing a user device.
 */
public class EditDeviceTask extends BaseTask {

    /** Behaviour of task. */
    private TaskBehaviourType synchronousTaskBehaviourType = TaskBehaviourType.SYNCHRONOUS;
    /** Type of task. */
    @SuppressWarnings("unused")
    private TaskType synchronousTaskType = TaskType.SYNCHRONOUS_TASK;
    /** Task ID. */
    @SuppressWarnings("unused")
    private String synchronousTaskID = EditDeviceTask.class.getName();

    /**
     * Implementation of {@link Params}.
     */
    public class Parameters extends Params {

        
        private String mUserId;
        
        
        private String mDeviceId;

        
        /**
         * Selects which change editDevice performs on the device; it is stored as given, with no
         * null check here.
         */
        private IDevicesPlugin.DeviceAction mDeviceAction;


        /**
         * Label passed alongside the action; this class only stores and forwards it.
         */
        private String mLabel;

        
        public Parameters(String userId, String deviceId, IDevicesPlugin.DeviceAction deviceAction, String label, Context context) {
            super(context);

            mUserId = userId;
            mDeviceId = deviceId;
            mDeviceAction = deviceAction;
            mLabel = label;
        }

        public String getUserId() {
            return mUserId;
        }
        
        public String getDeviceId(){
            return mDeviceId;
        }
        
        public IDevicesPlugin.DeviceAction getDeviceAction(){
            return mDeviceAction;
        }
        
        public String getLabel(){
            return mLabel;
        }

        @Override
        public String toString() {
            // Prints only the user ID; the device, action and label are left out.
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
            // The default task ID is this class's fully qualified name.
            super(synchronousTaskType, Constants.ServiceCallType.EDIT_DEVICES, synchronousTaskBehaviourType, synchronousTaskID);
        }

        /**
         * Constructor.
         * @param taskId the task ID.
         */
        public Task(final String taskId) {
            super(synchronousTaskType, Constants.ServiceCallType.EDIT_DEVICES, synchronousTaskBehaviourType, taskId);
        }

        @Override
        public com.dalbevio.engine.utils.ITaskResultSummary taskExecute(Params params) throws EngineException, GatewayException, HttpResponseException,
        ClientProtocolException, IOException, SAXException, ResponseValidatorException {

            // params must be this task's Parameters, otherwise the cast throws ClassCastException.
            Parameters parameters = (Parameters) params;

            ITaskResultSummary result = new TaskResultSummary();

            result.setTaskResult(Constants.TaskResult.GENERAL_ERROR);

            // The DEVICES provider is looked up on every run, not cached, and it must implement
            // IDevicesProvider.
            IDevicesProvider containerProvider = (IDevicesProvider) ProviderManager.getInstance().getProvider(ProviderType.DEVICES);

            // Arguments follow the order of the Parameters fields, with the context and the
            // callback mTaskCallback appended.
            result = containerProvider.editDevice(parameters.getUserId(),
                                                  parameters.getDeviceId(),
                                                  parameters.getDeviceAction(),
                                                  parameters.getLabel(),
                                                  parameters.getContext(),
                                                  mTaskCallback);

            return result;
        }
        
    }

}
