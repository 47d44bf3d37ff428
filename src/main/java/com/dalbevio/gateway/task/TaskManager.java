package com.dalbevio.gateway.task;

import android.os.Handler;
import android.os.Message;

import com.dalbevio.gateway.UICallbackBuilder;
import com.dalbevio.gateway.enums.TaskBehaviourType;
import com.dalbevio.gateway.exceptions.TaskBlockedException;
import com.dalbevio.gateway.task.management.BaseTypeManager;
import com.dalbevio.sdjcore.utils.UUID;

import java.util.Collection;
import java.util.HashMap;
import java.util.Set;

/**
 * Management class to oversee the running of background tasks.
 */
public class TaskManager extends Thread {

    /** List to hold all the managers for each TaskBehaviourType */
    HashMap<TaskBehaviourType, BaseTypeManager<?, ?>> mTaskManagers = new HashMap<TaskBehaviourType, BaseTypeManager<?, ?>>();

    /** Whether the thread should stop running */
    private boolean mStopThread = false;

    /** The mutex to synchronize the TaskManager */
    private Object mMutex = new Object();

    /** The handler to respond when a task has timed out */
    private Handler timeoutHandler = new Handler() {

        /*
         * (non-Javadoc)
         * @see android.os.Handler#handleMessage(android.os.Message)
         */
        @Override
        public void handleMessage(Message msg) {
            // A timeout message from any task only wakes the loop, so TIMED_OUT tasks are handled
            // on the next pass.
            notifyList();
        }

    };

    @Override
    public void run() {
        // The loop runs until kill sets mStopThread; each pass either processes every type manager
        // once or blocks on the mutex.
        while (!mStopThread) {
            synchronized (mMutex) {
                // Waiting when no task needs attention keeps the loop from spinning; addTask,
                // notifyList and kill wake it.
                if (!shouldWait()) {
                    Collection<BaseTypeManager<?, ?>> taskManager = mTaskManagers.values();
                    for (BaseTypeManager<?, ?> taskTypeManagement : taskManager) {
                        taskTypeManagement.process();
                    }
                    // Runs after processing so managers emptied during this pass are dropped
                    // before the next check.
                    cleanup();
                } else {
                    try {
                        // An interrupt only ends the wait; the loop re-checks mStopThread and
                        // state on the next pass.
                        mMutex.wait();
                    } catch (InterruptedException e) {
                    }
                }
            }
        }
    }

    /**
     * Clean up the TaskManagers when a task is removed
     */
    private void cleanup() {
        synchronized (mMutex) {
            Set<TaskBehaviourType> gatewayTaskBehaviourTypeSet = mTaskManagers.keySet();
            // Keys are copied to an array first because removing from the map while iterating its
            // key set would throw ConcurrentModificationException.
            TaskBehaviourType gatewayTaskBehaviourTypes[] = new TaskBehaviourType[gatewayTaskBehaviourTypeSet.size()];
            gatewayTaskBehaviourTypeSet.toArray(gatewayTaskBehaviourTypes);
            for (int i = 0; i < gatewayTaskBehaviourTypes.length; i++) {
                TaskBehaviourType gatewayTaskBehaviourType = gatewayTaskBehaviourTypes[i];
                BaseTypeManager<?, ?> taskManager = mTaskManagers.get(gatewayTaskBehaviourType);
                if (taskManager.count() == 0) {
                    mTaskManagers.remove(gatewayTaskBehaviourType);
                }
            }
        }
    }

    /**
     * Method to notify the thread that another task has been added
     */
    public void notifyList() {
        try {
            synchronized (mMutex) {
                mMutex.notifyAll();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Check whether the thread should wait(If tasks kept looping continuously when no tasks are active, the CPU use would remain high)
     * @return Whether the thread should wait
     */
    private boolean shouldWait() {
        boolean result = true;
        if (!mTaskManagers.isEmpty()) {
            for (BaseTypeManager<?, ?> taskManager : mTaskManagers.values()) {
                // Only these three states need the loop; STARTED or CANCELLED tasks alone leave
                // the thread waiting until a notify.
                if (taskManager.containsTaskWithState(TaskThreadBuilder.TaskState.NOT_STARTED) || taskManager.containsTaskWithState(TaskThreadBuilder.TaskState.FINISHED)
                        || taskManager.containsTaskWithState(TaskThreadBuilder.TaskState.TIMED_OUT)) {
                    return false;
                }
            }
        }
        return result;
    }

    /**
     * @return The number of pending tasks
     */
    public int countTasks() {
        int totalCount = 0;
        for (BaseTypeManager<?, ?> taskManager : mTaskManagers.values()) {
            totalCount += taskManager.count();
        }
        return totalCount;
    }

    /**
     * Determine whether the thread is stopping
     * @return Whether the thread is stopping
     */
    public boolean isStopping() {
        return this.mStopThread || !super.isAlive();
    }

    /**
     * Kill the thread
     */
    public void kill() {
        // The loop body is empty, so kill only stops the thread and clears the managers.
        if (!mTaskManagers.isEmpty()) {
            for (BaseTypeManager<?, ?> manager : mTaskManagers.values()) {
            }
        }
        // Set before clearing so addTask rejects new work even before the loop wakes.
        mStopThread = true;
        synchronized (mMutex) {
            mTaskManagers.clear();
            // Wakes the waiting loop so it sees mStopThread and exits.
            mMutex.notify();
        }
    }

    /**
     * Adding a new task to the TaskManager
     * @param task - the task to add
     * @return unique id for the task so that it can be continually monitored and referenced
     * @throws TaskBlockedException - occurs if calling when the thread is stopping
     */
    public UUID addTask(TaskThread task) throws TaskBlockedException {
        // Checked outside the mutex, so a task added concurrently with kill can still slip in and
        // then be cleared.
        if (mStopThread) {
            throw new TaskBlockedException("Task manager has stopped");
        }
        synchronized (mMutex) {
            TaskBehaviourType taskBehaviourType = task.getTaskBehaviourType();
            if (!mTaskManagers.containsKey(taskBehaviourType)) {
                // A manager per behaviour type is created on first use and removed again by
                // cleanup once empty.
                mTaskManagers.put(taskBehaviourType, taskBehaviourType.getManager());
            }
            BaseTypeManager<?, ?> taskManager = mTaskManagers.get(taskBehaviourType);
            // Gives the task the manager's handler so its own timeout or completion wakes this
            // loop.
            task.addTimeoutHandler(timeoutHandler);
            taskManager.add(task);
            mMutex.notify();
        }
        return task.getGuid();
    }

    /**
     * Replaces any UI callbacks for a particular task
     * @param taskUuid - the unique identifier for the task requiring the replacement
     * @param callbacks - the new callbacks
     */
    public void replaceTaskCallbacks(UUID taskUuid, UICallbackBuilder.UICallback callbacks) {
        // Iterates the map under the mutex; an unknown uuid does nothing.
        synchronized (mMutex) {
            for (BaseTypeManager<?, ?> taskManager : mTaskManagers.values()) {
                TaskThread task = taskManager.containsTaskWithUuid(taskUuid);
                if (task != null) {
                    task.replaceCallbacks(callbacks);
                    break;
                }
            }
        }
    }

    /**
     * Cancel a particular task
     * @param taskUuid - the unique identifier for the task that must be cancelled
     */
    public void cancelTask(UUID taskUuid) {
        // Only the first task found with the uuid is cancelled; an unknown uuid does nothing.
        synchronized (mMutex) {
            for (BaseTypeManager<?, ?> taskManager : mTaskManagers.values()) {
                TaskThread task = taskManager.containsTaskWithUuid(taskUuid);
                if (task != null) {
                    task.cancel();
                    break;
                }
            }
        }
    }

}
