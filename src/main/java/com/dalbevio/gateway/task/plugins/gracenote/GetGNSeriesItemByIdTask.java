/*
 * Wraps the GraceNote series-item lookup as a synchronous task. A caller builds a Parameters
 * holding a GraceNote id, a language code and a Context, then runs a Task. The Task's taskExecute
 * gets the GRACE_NOTE provider from the ProviderManager singleton and hands it those values
 * together with the inherited task callback. Both inner classes are non-static, so each is created
 * through an instance of the outer task. That instance's three fields supply the task type,
 * behaviour and default id that every Task passes to the BaseTask.Task constructor.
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
 * Wrapper class around the GetGNSeriesItemById service call. It's not user licence dependent -
 * it's based off a GraceNote ID (not user licence).
 */
public class GetGNSeriesItemByIdTask extends BaseTask {
    private TaskBehaviourType synchronousTaskBehaviourType = TaskBehaviourType.SYNCHRONOUS;
    private TaskType synchronousTaskType = TaskType.SYNCHRONOUS_TASK;
    /**
     * The default task id is the fully qualified class name,
     * com.dalbevio.gateway.task.plugins.gracenote.GetGNSeriesItemByIdTask; the Task(String)
     * constructor replaces it with the caller's id.
     */
    private String synchronousTaskID = GetGNSeriesItemByIdTask.class.getName();

    /**
     * @description: contains parameters for the GetGNSeriesItemById call
     */
    public class Parameters extends Params {
        private String mGraceNoteId;
        private String mLanguageISO;

        public Parameters(String graceNoteId, String languageISO, Context context) {
            super(context);
            mGraceNoteId = graceNoteId;
            mLanguageISO = languageISO;
        }

        public String getLanguageISO() { return mLanguageISO; }

        public String getGraceNoteId() { return mGraceNoteId; }

        @Override
        public String toString() {
            // Only the GraceNote id appears, so a call for id abc prints as [abc] in any language,
            // and a null id prints as [null].
            return "[" + mGraceNoteId + "]";
        }
    }

    /**
     * @description: synchronous task that fetches a GraceNote series item through the GraceNote provider
     */
    public class Task extends BaseTask.Task {
        public Task() {
            super(synchronousTaskType, Constants.ServiceCallType.GET_GN_SERIES, synchronousTaskBehaviourType,
                    synchronousTaskID);
        }

        public Task(String taskID) {
            super(synchronousTaskType, Constants.ServiceCallType.GET_GN_SERIES, synchronousTaskBehaviourType,
                    taskID);
        }

        /**
         * Runs the provider call, passing the task callback on to the provider.
         */
        @Override
        public ITaskResultSummary taskExecute(Params p) throws HttpResponseException, ClientProtocolException,
                IOException, SAXException, GatewayException, EngineException {
            // This cast throws ClassCastException if the caller passes a Params built by another
            // task. The provider cast below does the same if the registered GRACE_NOTE provider
            // does not implement IGraceNoteProvider.
            Parameters parameters = (Parameters) p;
            ITaskResultSummary value = new TaskResultSummary();
            value =
                    ((IGraceNoteProvider) ProviderManager.getInstance().getProvider(
                            ProviderType.GRACE_NOTE)).getGraceNoteSeriesItemById
                            (parameters.getGraceNoteId(),
                                    parameters.getLanguageISO(),
                                    mTaskCallback, parameters.getContext());
            return value;
        }
    }
}
