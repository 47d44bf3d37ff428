/*
 * Demonstrates an ADD-behaviour task that simulates work by waiting up to seven seconds on its
 * Parameters object. It then returns an empty summary, or null if the callback reports
 * cancellation.
 */
package com.dalbevio.gateway.task.plugins;

import android.content.Context;

import com.dalbevio.engine.TaskResultSummary;
import com.dalbevio.engine.utils.Constants;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.gateway.enums.TaskBehaviourType;

import java.util.List;

public class __Demo_AddTask extends BaseTask{

    TaskBehaviourType mAddTaskBehaviourType = TaskBehaviourType.ADD;
    TaskType mAddTaskType = TaskType.ADD_TASK;
    /**
     * The no-argument Task uses this fixed ID, so every such task shares the ID "ADD_TASK".
     */
    String mAddTaskID = "ADD_TASK";

    //PARAMS
    public class Parameters extends Params{
        List<String> randomList;

        public Parameters(List<String> randomListtring, Context c){
            super(c);
            randomList = randomListtring;
        }
        @Override
        public String toString() {
            // Calls toString on the list, so a null list throws NullPointerException.
            return "["+ randomList.toString() + "]";
        }

        public List<String> getRandomList() {
            return randomList;
        }
    }

    //TASK
    public class Task extends BaseTask.Task{

        public Task(){
            super(mAddTaskType, Constants.ServiceCallType.ADD_CARD,mAddTaskBehaviourType,mAddTaskID );
        }

        public Task(String taskID){
            super(mAddTaskType, Constants.ServiceCallType.ADD_CARD,mAddTaskBehaviourType,taskID );
        }
        @Override
        public ITaskResultSummary taskExecute(Params params){
            Parameters parameters=(Parameters)params;
            //do work
            try {
                synchronized (parameters) {
                    // Waits up to 7000 ms; a notify or notifyAll on this same Parameters object
                    // ends the wait early, and an interrupt is printed and then ignored.
                    parameters.wait(7000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if ( mTaskCallback != null && mTaskCallback.hasBeenCancelled() ) return null;
            return new TaskResultSummary();
        }
    }
}
