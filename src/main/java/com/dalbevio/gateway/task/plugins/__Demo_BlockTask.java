/*
 * Demonstrates a BLOCK-behaviour task that holds a username and password and simulates work with
 * two timed waits on its Parameters object. It waits up to 11 seconds and returns null if the
 * callback then reports cancellation. Otherwise it waits up to 3 more seconds and returns an empty
 * summary.
 */
package com.dalbevio.gateway.task.plugins;

import android.content.Context;

import com.dalbevio.engine.TaskResultSummary;
import com.dalbevio.engine.utils.Constants;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.gateway.enums.TaskBehaviourType;

public class __Demo_BlockTask extends BaseTask {

    TaskBehaviourType mBlockTaskBehaviourType = TaskBehaviourType.BLOCK;
    TaskType mBlockTaskType = TaskType.BLOCK_TASK;
    String mBlockTaskID = "BLOCK_TASK";

    //PARAMS
    public class Parameters extends BaseTask.Params {
        String mUsername;
        String mPassword;

        public Parameters(String username, String password, Context c){
            super(c);
            mUsername = username;
            mPassword = password;
        }

        public String getUsername() {
            return mUsername;
        }

        public String getPassword() {
            return mPassword;
        }

        @Override
        public String toString() {
            // The string form holds the username; the password is masked.
            return "["+ mUsername + " " + "****" + "]";
        }
    }

    //TASK
    public class Task extends BaseTask.Task{

        public Task(){
            // The no-argument constructor passes the literal "BLOCK_TASK" rather than
            // mBlockTaskID; both hold the same text.
            super(mBlockTaskType, Constants.ServiceCallType.ADD_CARD,mBlockTaskBehaviourType,"BLOCK_TASK" );
        }

        public Task(String taskID){
            super(mBlockTaskType, Constants.ServiceCallType.ADD_CARD,mBlockTaskBehaviourType,taskID );
        }
        @Override
        public ITaskResultSummary taskExecute(BaseTask.Params params){

            Parameters parameters=(Parameters)params;
            //do work
            try {
                synchronized (parameters) {
                    // wait needs the Parameters monitor, which the synchronized block holds; a
                    // notify on that object ends the wait early, and an interrupt is printed and
                    // then ignored.
                    parameters.wait(11000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            TaskResultSummary summary;


            // Cancellation is checked only here, after the first wait; a cancellation that arrives
            // during the second wait still yields a non-null summary.
            if ( mTaskCallback != null && mTaskCallback.hasBeenCancelled() ) summary = null;
            else {
                try {
                    synchronized (parameters) {
                        parameters.wait(3000);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                summary = new TaskResultSummary();
            }
            return summary;
        }
    }
}
