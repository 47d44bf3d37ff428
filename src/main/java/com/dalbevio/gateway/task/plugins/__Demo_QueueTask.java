package com.dalbevio.gateway.task.plugins;

import android.content.Context;

import com.dalbevio.engine.TaskResultSummary;
import com.dalbevio.engine.utils.Constants;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.gateway.enums.TaskBehaviourType;

/**
 * Demo task with QUEUE behaviour that simulates two timed steps of work with a cancellation check
 * between them.
 */
public class __Demo_QueueTask extends BaseTask {

	// TASK PARAMETERS
	public class Parameters extends Params {
	
		private int mOne;
		private int mTwo;
		private float mThree;
		private String mPassword;
	
		public Parameters(int one, int two, float three, String password, Context context) {
			super(context);
			mOne = one;
			mTwo = two;
			mThree = three;
			mPassword = password;
		}
	
		public int getOne(){
			return mOne;
		}
	
		public int getTwo(){
			return mTwo;
		}
	
		public float getThree(){
			return mThree;
		}
	
		public String getPassword(){
			return mPassword;
		}
	
		@Override
		public String toString(){
		    // Masks the password, since this string ends up wherever the parameters
		    // get logged.
		    return "[" + mOne + " " + mTwo + " " + mThree + " " + "****" + "]";
		}
	}

	// TASK SETTINGS
	TaskBehaviourType mQueueTaskBehaviourType = TaskBehaviourType.QUEUE;
	TaskType mQueueTaskType = TaskType.QUEUE_TASK;
	String mQueueTaskID = "QUEUE_TASK";

	// TASK EXECUTION
	public class Task extends BaseTask.Task {
		public Task() {
			super(mQueueTaskType, Constants.ServiceCallType.ADD_CARD, mQueueTaskBehaviourType, mQueueTaskID);
		}

		public Task(String TaskDescription) {
			super(mQueueTaskType, Constants.ServiceCallType.ADD_CARD, mQueueTaskBehaviourType, TaskDescription);
		}

		@Override
		public ITaskResultSummary taskExecute(Params inParams) {

			// (PARAM USAGE)
			Parameters parameters = (Parameters) inParams;

			// (LOGIC)
			{
				// Simulated work: wait on the parameters object
				synchronized (inParams) {
					try {
						// Waits up to 2000 ms on the parameters monitor; a notify on the same
						// object ends the wait early. wait needs the monitor held, hence the
						// synchronized block.
						inParams.wait(2000);
					} catch (InterruptedException e) {
						// Interruption is printed and swallowed, so the task carries on and the
						// thread's interrupt flag stays cleared.
						e.printStackTrace();
					}
				}

			}

			// Cancellation is only seen between the two waits; a cancel during the second wait
			// still yields a summary.
			if (mTaskCallback != null && mTaskCallback.hasBeenCancelled()){
				// This return statement indicates to the Engine that this Task has been cancelled. You should return
				// null when Cancelling any Task so that the Engine can handle this correctly.
				return null;
			}
			
			{
				synchronized (inParams) {
					try {
						inParams.wait(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

			return new TaskResultSummary();

		}

	}

}
