/*
 * Base for managers that keep tasks in a map keyed by task type, where each subclass chooses the
 * shape of the stored value. process walks a snapshot of the values and hands each one to
 * processItem, which subclasses route to processTaskThread. That method moves a thread along by
 * its state and then calls the additionalTaskThreadProcessing hook. remove, exists, count and the
 * state lookup here assume one TaskThread per key, so subclasses that store collections override
 * them.
 */
package com.dalbevio.gateway.task.management;

import com.dalbevio.gateway.exceptions.TaskBlockedException;
import com.dalbevio.gateway.task.TaskThread;
import com.dalbevio.gateway.task.TaskThreadBuilder;
import com.dalbevio.sdjcore.utils.UUID;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class BaseTypeManager<K, V> {

	public static final String TAG = "TaskTypeManagement";
	
	protected HashMap<K, V> mTasks = new HashMap<K, V>();

	protected BaseTypeManager() {

	}

	public abstract void add(TaskThread taskThread) throws TaskBlockedException;

	public final void process() {
		// iterate over a copy, processing may remove entries from mTasks
		for(V item : new ArrayList<V>(mTasks.values())) {
			processItem(item);
		}
	}
	
	protected final HashMap<K, V> getTasks() {
		return mTasks;
	}
	
	public abstract void processItem(V item);

	/**
	 * NOT_STARTED threads are started, and FINISHED or CANCELLED ones are removed. TIMED_OUT ones
	 * are cancelled, told of the time-out, then removed. Any other state is left alone, and the
	 * hook below runs in every case.
	 */
	protected final void processTaskThread(TaskThread taskThread) {
		if (taskThread.stateEquals(TaskThreadBuilder.TaskState.NOT_STARTED)) {
			taskThread.start();
		} else if (taskThread.stateEquals(TaskThreadBuilder.TaskState.FINISHED)) {
			remove(taskThread);
		} else if (taskThread.stateEquals(TaskThreadBuilder.TaskState.CANCELLED)) {
			remove(taskThread);
		} else if (taskThread.stateEquals(TaskThreadBuilder.TaskState.TIMED_OUT)) {
			taskThread.cancel(true);
			taskThread.callTimeOut();
			remove(taskThread);
		}
		additionalTaskThreadProcessing(taskThread);
	}

	protected void additionalTaskThreadProcessing(TaskThread taskThread) {
		
	}
	
	public void remove(TaskThread taskThread) {
		if (exists(taskThread)) {
			mTasks.remove(taskThread.getTaskType());
		}
	}

	public boolean exists(TaskThread taskThread) {
		return mTasks.containsKey(taskThread.getTaskType());
	}
	
	public int count() {
		return mTasks.size();
	}

	/**
	 * The cast holds only when V is TaskThread; the managers that store queues or lists override
	 * this method.
	 */
	public boolean containsTaskWithState(TaskThreadBuilder.TaskState state) {
		for (V value : mTasks.values()) {
			if (((TaskThread) value).stateEquals(state)) {
				return true;
			}
		}
		return false;
	}
	
	public final TaskThread containsTaskWithUuid(UUID uuid) {
		TaskThread result = null;
		for (V value : mTasks.values()) {
			result = findUuid(value, uuid);
			if (result != null) {
				break;
			}
		}
		return result;
	}
	
	protected abstract TaskThread findUuid(V value, UUID uuid);

}
