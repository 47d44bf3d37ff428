/*
 * Wraps the GraceNote lookup by publish id as a synchronous task. A Parameters holds the publish
 * id and a Context, and Task.taskExecute reads them and gets the GRACE_NOTE provider from the
 * ProviderManager singleton. It returns whatever summary that provider's getIVAByPublishId
 * produces, passing along the inherited task callback. Parameters and Task are inner classes, so
 * both are created through an outer instance whose fields supply the task type, behaviour and
 * default id.
 */
package com.dalbevio.gateway.task.plugins.gracenote;

import android.content.Context;

import com.dalbevio.engine.TaskResultSummary;
import com.dalbevio.engine.exceptions.EngineException;
import com.dalbevio.engine.interfaces.providers.IGraceNoteProvider;
import com.dalbevio.engine.utils.Constants;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.gateway.enums.ProviderType;
import com.dalbevio.gateway.enums.TaskBehaviourType;
import com.dalbevio.gateway.exceptions.GatewayException;
import com.dalbevio.gateway.provider.ProviderManager;
import com.dalbevio.gateway.task.plugins.BaseTask;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.xml.sax.SAXException;

/**
 * @description: wrapper class around the GetIvaByPublishId service call.
 */
public class GetIVAByPublshIdTask extends BaseTask {
    private TaskBehaviourType synchronousTaskBehaviourType = TaskBehaviourType.SYNCHRONOUS;
    private TaskType synchronousTaskType = TaskType.SYNCHRONOUS_TASK;
    /**
     * Used as the task id by the no-argument Task constructor; it is the fully qualified class
     * name, and Task(String) supplies its own id instead.
     */
    private String synchronousTaskID = GetIVAByPublshIdTask.class.getName();

    public class Parameters extends Params {
        private String mPublishId;

        public Parameters(String publishId, Context context) {
            super(context);
            mPublishId = publishId;
        }

        public String getPublishId() { return mPublishId; }

        @Override
        public String toString() {
            // A publish id of 123 prints as [123], and a null one as [null].
            return "[" + mPublishId + "]";
        }
    }

    /**
     * @description: implements a synchronous task request. Returns an ITaskResultSummary object
     */
    public class Task extends BaseTask.Task {
        public Task() {
            super(synchronousTaskType, Constants.ServiceCallType.GET_IVA, synchronousTaskBehaviourType,
                    synchronousTaskID);
        }

        public Task(String taskID) {
            super(synchronousTaskType, Constants.ServiceCallType.GET_IVA, synchronousTaskBehaviourType, taskID);
        }

        @Override
        public ITaskResultSummary taskExecute(Params p) throws HttpResponseException, ClientProtocolException,
                IOException, SAXException, GatewayException, EngineException {
            // A Params built by another task fails this cast with ClassCastException before any
            // provider is looked up.
            Parameters parameters = (Parameters) p;
            ITaskResultSummary value = new TaskResultSummary();
            // A registered GRACE_NOTE provider that does not implement IGraceNoteProvider fails
            // this cast with ClassCastException.
            value =
                    ((IGraceNoteProvider) ProviderManager.getInstance().getProvider(
                            ProviderType.GRACE_NOTE)).getIVAByPublishId(parameters.getPublishId(), mTaskCallback,
                            parameters.getContext());
            return value;
        }
    }
}
