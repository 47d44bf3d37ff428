/*
 * Declares a synchronous task for the GET_GN_AVWORK service call, whose Parameters carry an ID and
 * a GraceNoteDataType. Its taskExecute contacts no provider: it builds a new summary set to
 * GENERAL_ERROR and returns it, so every run reports that result.
 */
package com.dalbevio.gateway.task.plugins;

import android.content.Context;

import com.dalbevio.engine.TaskResultSummary;
import com.dalbevio.engine.exceptions.EngineException;
import com.dalbevio.engine.utils.Constants;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.gateway.enums.GraceNoteDataType;
import com.dalbevio.gateway.enums.TaskBehaviourType;
import com.dalbevio.gateway.exceptions.GatewayException;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.xml.sax.SAXException;

public class GraceNoteTask extends BaseTask  {
    //AppEngineTASKSynchronous configuration
    private TaskBehaviourType taskBehaviourType= TaskBehaviourType.SYNCHRONOUS ;
    /**
     * Unlike the sibling tasks in this package, this one uses the GRACE_NOTE_RETRIEVE_TASK type
     * while keeping SYNCHRONOUS behaviour.
     */
    private TaskType taskType = TaskType.GRACE_NOTE_RETRIEVE_TASK;
    private String taskID=GraceNoteTask.class.getName();


    /** PARAMS	 */
    public class Parameters extends Params{
        private GraceNoteDataType mGraceNoteDataType = null;
        private String mGnId = null;
        public Parameters(String gnId, GraceNoteDataType graceNoteDataType, Context c){
            super(c);
            this.mGraceNoteDataType = graceNoteDataType;
            this.mGnId = gnId;
        }
        @Override
        public String toString() {
            // Calls name() on the data type, so Parameters built with a null type throw
            // NullPointerException when turned into a string.
            return "["+ mGnId + " - "+this.mGraceNoteDataType.name()+"]";
        }
    }

    /**	TASK	 */
    public class Task extends BaseTask.Task{

        public Task(){
            // The GraceNoteTask.this qualifier reads the enclosing instance's fields; a Task can
            // only be created through such an instance.
            super(GraceNoteTask.this.taskType, Constants.ServiceCallType.GET_GN_AVWORK, GraceNoteTask.this.taskBehaviourType,GraceNoteTask.this.taskID);
        }
        public Task(String taskID){
            super(GraceNoteTask.this.taskType, Constants.ServiceCallType.GET_GN_AVWORK, GraceNoteTask.this.taskBehaviourType,taskID);
        }

        @Override
        public ITaskResultSummary taskExecute(Params params) throws EngineException, GatewayException,
                HttpResponseException, ClientProtocolException, IOException, SAXException, ParserConfigurationException{
            // The cast throws ClassCastException for any Params that is not this class's
            // Parameters.
            final Parameters parameters = (Parameters)params;
            final ITaskResultSummary summary = new TaskResultSummary();
            summary.setTaskResult(Constants.TaskResult.GENERAL_ERROR);
            return summary;
        }
    }

}
