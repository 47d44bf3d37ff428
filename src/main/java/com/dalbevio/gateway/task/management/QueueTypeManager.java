/*
 * Runs TaskThreads of one task type one after another through a FIFO queue per type, while
 * different types progress independently. Only the head of each queue is processed. Once the head
 * finishes, is cancelled or times out, remove drops it and the hook handles the next head in the
 * same pass. A queue is removed from the map as soon as it empties, so every stored queue holds at
 * least one thread.
 */
package com.dalbevio.gateway.task.management;

import com.dalbevio.gateway.exceptions.TaskBlockedException;
import com.dalbevio.gateway.task.TaskThread;
import com.dalbevio.gateway.task.TaskThreadBuilder;
import com.dalbevio.gateway.task.plugins.BaseTask;
import com.dalbevio.sdjcore.utils.UUID;

import java.util.NoSuchElementException;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class QueueTypeManager extends BaseTypeManager<BaseTask.TaskType, Queue<TaskThread>> {
	
	@Override
	public void add(TaskThread taskThread) throws TaskBlockedException {
		if(!getTasks().containsKey(taskThread.getTaskType())) {
			getTasks().put(taskThread.getTaskType(), new LinkedBlockingQueue<TaskThread>());
		}
		Queue<TaskThread> taskQueue = getTasks().get(taskThread.getTaskType());
		taskQueue.add(taskThread);
	}
	
	@Override
	public void processItem(Queue<TaskThread> item) {
		// peek does not return null here, because empty queues are removed from the map.
		processTaskThread(item.peek());
	}
	
	private void processNextItem(BaseTask.TaskType taskType) {
		Queue<TaskThread> taskQueue = getTasks().get(taskType);
		if(taskQueue != null && !taskQueue.isEmpty()) {
			processTaskThread(taskQueue.peek());
		}
	}
	
	@Override
	protected void additionalTaskThreadProcessing(TaskThread item) {
		// Example: with queue [A FINISHED, B NOT_STARTED], A is removed, then B is peeked and
		// started at once instead of waiting for the next process call. If B were also finished,
		// the chain would continue to the following head.
		if(item.stateEquals(TaskThreadBuilder.TaskState.FINISHED) || item.stateEquals(TaskThreadBuilder.TaskState.CANCELLED) ||
				item.stateEquals(TaskThreadBuilder.TaskState.TIMED_OUT)) {
			processNextItem(item.getTaskType());
		}
	}
	
	@Override
	public void remove(TaskThread taskThread) {
		if(exists(taskThread)) {
			Queue<TaskThread> taskQueue = getTasks().get(taskThread.getTaskType());
			// only the head of the queue is ever processed, so it is the one removed
			try {
				taskQueue.remove();
			} catch(NoSuchElementException e) { }
			if(taskQueue.isEmpty()) {
				getTasks().remove(taskThread.getTaskType());
			}
		}
	}
	
	@Override
	public boolean exists(TaskThread taskThread) {
		boolean taskQueueExists = getTasks().containsKey(taskThread.getTaskType());
		if(!taskQueueExists) {
			return false;
		}
		return getTasks().get(taskThread.getTaskType()).contains(taskThread);
	}
	
	@Override
	public int count() {
		int totalTaskCount = 0;
		for(Queue<TaskThread> taskQueue : getTasks().values()) {
			totalTaskCount += taskQueue.size();
		}
		return totalTaskCount;
	}

	@Override
	public boolean containsTaskWithState(TaskThreadBuilder.TaskState state) {
		for (Queue<TaskThread> queue : getTasks().values()) {
			TaskThread currentTask = queue.peek();
			if (currentTask != null && currentTask.stateEquals(state)) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	protected TaskThread findUuid(Queue<TaskThread> taskThreads, UUID uuid) {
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
