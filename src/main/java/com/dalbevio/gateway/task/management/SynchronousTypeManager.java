/*
 * Holds every TaskThread added for a task type in a list and processes the whole list on each
 * pass, so threads of one type run side by side rather than in turn. Unlike the queue manager,
 * remove deletes the given thread wherever it sits in its list. The type's entry disappears once
 * its list is empty.
 */
package com.dalbevio.gateway.task.management;

import com.dalbevio.gateway.exceptions.TaskBlockedException;
import com.dalbevio.gateway.task.TaskThread;
import com.dalbevio.gateway.task.TaskThreadBuilder;
import com.dalbevio.gateway.task.plugins.BaseTask;
import com.dalbevio.sdjcore.utils.UUID;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

public class SynchronousTypeManager extends BaseTypeManager<BaseTask.TaskType, List<TaskThread>> {

	@Override
	public void add(TaskThread taskThread) throws TaskBlockedException {
		if(!getTasks().containsKey(taskThread.getTaskType())) {
			List<TaskThread> taskList = new ArrayList<TaskThread>();
			getTasks().put(taskThread.getTaskType(), taskList);
		}
		List<TaskThread> taskList = getTasks().get(taskThread.getTaskType());
		// No duplicate check is made, so adding the same thread twice stores it twice.
		taskList.add(taskThread);
	}
	
	@Override
	public void processItem(List<TaskThread> items) {
		for(int i = 0; i < items.size(); i++) {
			processTaskThread(items.get(i));
		}
	}
	
	@Override
	public void remove(TaskThread taskThread) {
		if(exists(taskThread)) {
			List<TaskThread> taskList = getTasks().get(taskThread.getTaskType());
			try {
				taskList.remove(taskThread);
			} catch(NoSuchElementException e) { }
			if(taskList.isEmpty()) {
				getTasks().remove(taskThread.getTaskType());
			}
		}
	}
	
	@Override
	public boolean exists(TaskThread taskThread) {
		boolean taskListExists = getTasks().containsKey(taskThread.getTaskType());
		if(!taskListExists) {
			return false;
		}
		return getTasks().get(taskThread.getTaskType()).contains(taskThread);
	}
	
	@Override
	public int count() {
		int totalTaskCount = 0;
		for(List<TaskThread> taskList : getTasks().values()) {
			totalTaskCount += taskList.size();
		}
		return totalTaskCount;
	}

	@Override
	public boolean containsTaskWithState(TaskThreadBuilder.TaskState state) {
		// Unlike the queue manager, every thread in every list is checked, not only the first.
		for(List<TaskThread> taskList : getTasks().values()) {
			for(TaskThread taskThread : taskList) {
				if(taskThread != null && taskThread.stateEquals(state)) {
					return true;
				}
			}
		}
		return false;
	}
	
	@Override
	protected TaskThread findUuid(List<TaskThread> taskThreads, UUID uuid) {
		TaskThread result = null;
		for (TaskThread t : taskThreads) {
			if (t.getGuid() == uuid) {
				result = t;
				break;
			}
		}
		return result;
	}
	
}
