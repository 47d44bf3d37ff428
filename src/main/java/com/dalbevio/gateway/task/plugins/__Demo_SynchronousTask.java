package com.dalbevio.gateway.task.plugins;

import android.content.Context;

import com.dalbevio.engine.TaskResultSummary;
import com.dalbevio.engine.utils.Constants;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.gateway.enums.TaskBehaviourType;

/**
 * Demo task with SYNCHRONOUS behaviour: up to 1000 ms of simulated work, a cancellation check,
 * then up to 500 ms more.
 */
public class __Demo_SynchronousTask extends BaseTask {

	// TASK PARAMETERS
	public class Parameters extends Params {

		String mUsername;

		public Parameters(String username, Context context) {
			super(context);
			mUsername = username;
		}

		public String getUsername(){
			return mUsername;
		}

		@Override
		public String toString(){
		    return "[" + mUsername + "]";
		}
	}

	// TASK SETTINGS
	TaskBehaviourType synchronousTaskBehaviourType = TaskBehaviourType.SYNCHRONOUS;
	TaskType synchronousTaskType = TaskType.SYNCHRONOUS_TASK;
	String synchronousTaskID = "SYNCHRONOUS_TASK";

	// TASK EXECUTION
	public class Task extends BaseTask.Task {
		public Task() {
			super(synchronousTaskType, Constants.ServiceCallType.ADD_CARD, synchronousTaskBehaviourType, synchronousTaskID);
		}

		public Task(String TaskDescription) {
			super(synchronousTaskType, Constants.ServiceCallType.ADD_CARD, synchronousTaskBehaviourType, TaskDescription);
		}

		@Override
		public ITaskResultSummary taskExecute(Params params) {

			// (PARAM USAGE)
			Parameters prm = (Parameters)params;

			{
				// Simulated work: wait on the parameters object
				synchronized (params) {
					try {
						// Holding the params monitor is required for wait; a notify on params ends
						// the pause before 1000 ms.
						params.wait(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

			// Returning null here is how the engine distinguishes cancellation from completion.
			if (mTaskCallback != null && mTaskCallback.hasBeenCancelled()){
				// This return statement indicates to the Engine that this Task has been cancelled. You should return
				// null when Cancelling any Task so that the Engine can handle this correctly.
				return null;
			}

			{
				synchronized (params) {
					try {
						params.wait(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

			return new TaskResultSummary();

		}

	}

}
