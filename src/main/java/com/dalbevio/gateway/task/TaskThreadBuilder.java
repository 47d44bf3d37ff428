package com.dalbevio.gateway.task;

import com.dalbevio.engine.exceptions.FuseLengthException;
import com.dalbevio.gateway.UICallbackBuilder;
import com.dalbevio.gateway.task.plugins.BaseTask;

/**
 * Class for building a new task
 */
public class TaskThreadBuilder {

    /** The task to execute */
    private BaseTask.Task mTask;

    /** The parameter values to pass to the task */
    private BaseTask.Params mParams;

    /** The length of the fuse after which the timeout will fire */
    private long mFuse;

    /** The handler to be called to execute any processing callbacks on the main thread */
    private TaskHandler mTaskHandler;

    /**
     * Set the length of the fuse
     * @param fuse
     * @return TaskThreadBuilder
     * @throws FuseLengthException
     */
    public TaskThreadBuilder withFuse(long fuse) throws FuseLengthException {
        // Fuses under 1000 ms are rejected; 1000 itself is accepted, for example withFuse(999)
        // throws and withFuse(1000) passes.
        final int socketTimeout = 1000;
        if (fuse < socketTimeout) {
            throw new FuseLengthException("Fuse must be longer than the socket time out, currently set at " + socketTimeout);
        }
        this.mFuse = fuse;
        return this;
    }

    /**
     * @param taskHandler
     * @return TaskThreadBuilder
     */
    public TaskThreadBuilder withHandler(TaskHandler taskHandler) {
        this.mTaskHandler = taskHandler;
        return this;
    }

    /**
     * @param callbacks
     * @return TaskThreadBuilder
     */
    public TaskThreadBuilder withCallbacks(UICallbackBuilder.UICallback callbacks) {
        // Replaces any handler set by withHandler; the last call of the two wins.
        this.mTaskHandler = new TaskHandler(callbacks);
        return this;
    }

    /**
     * @param task
     * @return TaskThreadBuilder
     */
    public TaskThreadBuilder withTask(BaseTask.Task task) {
        this.mTask = task;
        return this;
    }

    /**
     * @param params
     * @return TaskThreadBuilder
     */
    public TaskThreadBuilder withParams(BaseTask.Params params) {
        this.mParams = params;
        return this;
    }

    /**
     * @return Task thread instance
     */
    public TaskThread build() {
        // No field is checked here; an unset task makes the TaskThread constructor throw
        // NullPointerException, and an unset fuse stays 0.
        return new TaskThread(mTask, mParams, mFuse, mTaskHandler);
    }

    /**
     * Describes where in the cycle of execution the task currently is
     */
    public enum TaskState {

        /** The Task has not started */
        NOT_STARTED,

        /** The onPreExecute method has been called */
        STARTED,

        /** The Task has completed successfully */
        FINISHED,

        /** The thread has timed out */
        TIMED_OUT,

        /** The task has been cancelled */
        CANCELLED

    }

}
