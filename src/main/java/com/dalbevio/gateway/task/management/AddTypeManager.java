/*
 * Keeps at most one TaskThread per task type. A later thread of a type already held is not stored;
 * instead, its handler is attached to the held thread. Each held thread then goes through the
 * shared state steps in BaseTypeManager.
 */
package com.dalbevio.gateway.task.management;

import com.dalbevio.gateway.exceptions.TaskBlockedException;
import com.dalbevio.gateway.task.TaskThread;
import com.dalbevio.gateway.task.plugins.BaseTask;
import com.dalbevio.sdjcore.utils.UUID;

public class AddTypeManager extends BaseTypeManager<BaseTask.TaskType, TaskThread> {

	@Override
	public void add(TaskThread taskThread) throws TaskBlockedException {
		if (!getTasks().containsKey(taskThread.getTaskType())) {
			getTasks().put(taskThread.getTaskType(), taskThread);
		} else {
			TaskThread existingTaskThread = getTasks().get(taskThread.getTaskType());
			// The incoming thread is dropped and only its handler joins the held one, so this
			// manager never starts it.
			existingTaskThread.addHandler(taskThread.getHandler());
		}
	}

	@Override
	public void processItem(TaskThread taskThread) {
		processTaskThread(taskThread);
	}

	@Override
	protected TaskThread findUuid(TaskThread taskThread, UUID uuid) {
		return taskThread.getGuid() != uuid ? null : taskThread;
	}
	
}
