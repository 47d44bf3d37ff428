/*
 * Allows one live TaskThread per task type and refuses a new one while the stored one is still
 * active.
 */
package com.dalbevio.gateway.task.management;

import com.dalbevio.gateway.exceptions.TaskBlockedException;
import com.dalbevio.gateway.task.TaskThread;
import com.dalbevio.gateway.task.TaskThreadBuilder;
import com.dalbevio.gateway.task.plugins.BaseTask;
import com.dalbevio.sdjcore.utils.UUID;

public class BlockTypeManager extends BaseTypeManager<BaseTask.TaskType, TaskThread> {

	@Override
	public void add(TaskThread taskThread) throws TaskBlockedException {
		if(getTasks().containsKey(taskThread.getTaskType())) {
			TaskThread stored = getTasks().get(taskThread.getTaskType());
			// A stored thread may be replaced only when it is CANCELLED, FINISHED or TIMED_OUT.
			// Any other state, such as NOT_STARTED, throws TaskBlockedException and leaves the map
			// unchanged.
			if(!stored.stateEquals(TaskThreadBuilder.TaskState.CANCELLED) && !stored.stateEquals(TaskThreadBuilder.TaskState.FINISHED) &&
					!stored.stateEquals(TaskThreadBuilder.TaskState.TIMED_OUT)) {
				throw new TaskBlockedException();
			}
		}
		getTasks().put(taskThread.getTaskType(), taskThread);
	}
	
	@Override
	public void processItem(TaskThread item) {
		processTaskThread(item);
	}
	
	@Override
	protected TaskThread findUuid(TaskThread taskThread, UUID uuid) {
		return taskThread.getGuid() != uuid ? null : taskThread;
	}
	
}
