package com.dalbevio.gateway.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.dalbevio.engine.TaskResultSummary;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.gateway.UICallbackBuilder;
import com.dalbevio.gateway.enums.TaskBehaviourType;
import com.dalbevio.gateway.task.plugins.BaseTask;
import com.dalbevio.sdjcore.utils.UUID;

import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Task thread used for background processing
 */
public class TaskThread extends AsyncTask<Void, ITaskResultSummary, ITaskResultSummary> {

    /** Thread pool executor the tasks are run on */
    static final Executor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(10, 128, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(10));

    /** The fuse length in milliseconds */
    private long mFuse;

    /** The task to execute */
    private BaseTask.Task mTask;

    /** The parameter values to pass to the task */
    private BaseTask.Params mParams;

    /** The current state of this task */
    private TaskThreadBuilder.TaskState mTaskState = TaskThreadBuilder.TaskState.NOT_STARTED;

    /** Unique GUID to track the task */
    private UUID mGuid;

    /** The handler to be called to execute any processing callbacks on the main thread */
    private ArrayList<TaskHandler> mTaskHandlers;

    /** The value that gets sent to the TaskManager when the fuse times out */
    public static final int TIME_OUT = 1;

    /** The handler to set the state of this thread to TIMED_OUT after a certain time period */
    private Handler mThreadManagerTimeoutHandler = new Handler() {

        /*
         * (non-Javadoc)
         * @see android.os.Handler#handleMessage(android.os.Message)
         */
        @Override
        public void handleMessage(Message msg) {
            // Runs on the thread that created this TaskThread, since the Handler binds to that
            // thread's looper at construction.
            setState(TaskThreadBuilder.TaskState.TIMED_OUT);
            notifyThreadManager();
        }

    };

    /** The task manage's handler that processes the timeout*/
    private Handler mTaskManagerTimeoutHandler;

    /**
     * Constructor
     * @param task
     * @param params
     * @param fuse
     * @param taskHandler
     */
    public TaskThread(BaseTask.Task task, BaseTask.Params params, long fuse, TaskHandler taskHandler) {
        this.mTask = task;
        this.mParams = params;
        this.mFuse = fuse;
        // Assigned once here, so the id returned by addTask stays valid for the task's whole life.
        this.mGuid = UUID.randomUUID();
        this.mTaskHandlers = new ArrayList<TaskHandler>();
        addHandler(taskHandler);
        // The task reports progress, cancellation checks and fuse resets through this callback
        // object.
        this.mTask.setTaskCallBack(new TaskCallback());
    }

    /**
     * @return The fuse time in milliseconds
     */
    public long getFuse() {
        return mFuse;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#finalize()
     */
    @Override
    protected void finalize() throws Throwable {
        mTaskManagerTimeoutHandler = null;
        mThreadManagerTimeoutHandler = null;
        super.finalize();
    }

    /**
     * @return Unique identifier for this thread
     */
    public UUID getGuid() {
        return mGuid;
    }

    /**
     * @param timeoutHandler
     */
    public void addTimeoutHandler(Handler timeoutHandler) {
        this.mTaskManagerTimeoutHandler = timeoutHandler;
    }

    /**
     * Resets the fuse. This method can be called by the task to reset the length of time desired
     */
    public void startFuse() {
        cancelFuse();
        // The body is empty, so no timeout message is ever posted and the fuse never fires here.
        if (mThreadManagerTimeoutHandler != null) {
        }
    }

    /**
     * Cancel the current fuse
     */
    public void cancelFuse() {
        if (mThreadManagerTimeoutHandler != null) {
            mThreadManagerTimeoutHandler.removeMessages(TIME_OUT);
        }
    }

    /**
     * Send message to the thread manager to signal that a thread has timed out.
     */
    public void notifyThreadManager() {
        // Throws NullPointerException unless addTimeoutHandler has been called, which
        // TaskManager.addTask does before the task is managed.
        mTaskManagerTimeoutHandler.sendEmptyMessage(TIME_OUT);
    }

    /**
     * Add a handler to process the status' of this thread
     * @param taskHandler
     */
    public void addHandler(TaskHandler taskHandler) {
        // Prevents the same handler from receiving each callback twice.
        if (!mTaskHandlers.contains(taskHandler)) {
            mTaskHandlers.add(taskHandler);
        }
    }

    /**
     * @return The TaskBehaviourType for the task
     */
    public TaskBehaviourType getTaskBehaviourType() {
        return this.mTask.getTaskBehaviourType();
    }

    /**
     * @return The TaskType for the task
     */
    public BaseTask.TaskType getTaskType() {
        return this.mTask.getTaskType();
    }

    /**
     * Starts this thread in the background
     * @return The task being executed
     */
    public TaskThread start() {
        // The fuse is armed before the task is queued on the pool.
        startFuse();
        return (TaskThread) executeOnExecutor(THREAD_POOL_EXECUTOR);
    }

    /**
     * @return The task id of this thread
     */
    public String getTaskId() {
        return this.mTask.getId();
    }

    /*
     * (non-Javadoc)
     * @see android.os.AsyncTask#onPreExecute()
     */
    @Override
    protected void onPreExecute() {
        setState(TaskThreadBuilder.TaskState.STARTED);
        for (TaskHandler taskHandler : mTaskHandlers) {
            new ProcessCallBackBuilder()
            .withTaskHandler(taskHandler)
            .withReturnValue(mTask.getServiceCallTypeType())
            .withCallBackType(TaskHandler.CallBackType.STARTED)
            .send();
        }
    }

    /*
     * (non-Javadoc)
     * @see android.os.AsyncTask#doInBackground(java.lang.Object[])
     */
    @Override
    protected ITaskResultSummary doInBackground(Void... empty) {
        return mTask.execute(mParams);
    }

    /*
     * (non-Javadoc)
     * @see android.os.AsyncTask#onProgressUpdate(Progress[])
     */
    @Override
    public void onProgressUpdate(ITaskResultSummary... taskResultSummary) {
        for (TaskHandler taskHandler : mTaskHandlers) {
            // The service call type is stamped on the shared summary once per handler; the same
            // object is sent to every handler.
            taskResultSummary[0].setServiceCallType(mTask.getServiceCallTypeType());
            new ProcessCallBackBuilder()
            .withTaskHandler(taskHandler)
            .withCallBackType(TaskHandler.CallBackType.PROGRESS)
            .withReturnValue(taskResultSummary[0])
            .send();
        }
    }

    /*
     * (non-Javadoc)
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
    @Override
    protected void onPostExecute(ITaskResultSummary iTaskResultSummary) {
        // Stops the fuse so a finished task is not later marked TIMED_OUT.
        cancelFuse();
        // A task already timed out has reported through the timeout path, so no FINISHED callback
        // is sent and its state stays TIMED_OUT.
        if (this.mTaskState != TaskThreadBuilder.TaskState.TIMED_OUT) {
            for (TaskHandler taskHandler : mTaskHandlers) {
                iTaskResultSummary.setServiceCallType(mTask.getServiceCallTypeType());
                new ProcessCallBackBuilder()
                .withTaskHandler(taskHandler)
                .withCallBackType(TaskHandler.CallBackType.FINISHED)
                .withReturnValue(iTaskResultSummary)
                .send();
            }
            setState(TaskThreadBuilder.TaskState.FINISHED);
        }
        // Sent in every case so the manager loop wakes and can collect the task.
        notifyThreadManager();
    }

    /*
     * (non-Javadoc)
     * @see android.os.AsyncTask#cancel(boolean)
     */
    public final void cancel() {
        cancelFuse();
        // Interrupts the running background work; AsyncTask then skips onPostExecute.
        cancel(true);
        // The state is set to CANCELLED first, so the TIMED_OUT check below is always true and
        // cancel callbacks are always sent.
        setState(TaskThreadBuilder.TaskState.CANCELLED);
        if (this.mTaskState != TaskThreadBuilder.TaskState.TIMED_OUT) {
            for (TaskHandler taskHandler : mTaskHandlers) {
                // Each handler gets its own fresh summary, which TaskHandler then marks
                // TASK_CANCELLED.
                TaskResultSummary result = new TaskResultSummary();
                result.setServiceCallType(mTask.getServiceCallTypeType());
                new ProcessCallBackBuilder()
                .withTaskHandler(taskHandler)
                .withReturnValue(result)
                .withCallBackType(TaskHandler.CallBackType.CANCELLED)
                .send();
            }
        }
        doCancel();
        notifyThreadManager();
    }

    /**
     * @see com.dalbevio.gateway.task.TaskThread#cancel()
     */
    protected void doCancel() {
        /* Allows sub classes to cancel the task in an asynchronous manner on the cancelling thread */
    }

    /**
     * Callback to be executed when the task has timed out.
     */
    public void callTimeOut() {
        for (TaskHandler taskHandler : mTaskHandlers) {
            // Each handler gets a fresh summary, which TaskHandler marks TASK_TIMEOUT before
            // dispatch.
            TaskResultSummary result = new TaskResultSummary();
            result.setServiceCallType(mTask.getServiceCallTypeType());
            new ProcessCallBackBuilder()
            .withTaskHandler(taskHandler)
            .withReturnValue(result)
            .withCallBackType(TaskHandler.CallBackType.TIMED_OUT)
            .send();
        }
    }

    /**
     * Set the current state of the task
     * @param taskState
     */
    protected void setState(TaskThreadBuilder.TaskState taskState) {
        this.mTaskState = taskState;
    }

    /**
     * Compare the state of this task to a given value
     * @param stateToCompare
     * @return Whether the state of the task is equal to the given state
     */
    public boolean stateEquals(TaskThreadBuilder.TaskState stateToCompare) {
        return mTaskState == stateToCompare;
    }

    /**
     * @return The first handler associated with the task
     */
    public TaskHandler getHandler() {
        // Returns null when no handler is registered.
        return mTaskHandlers.size() > 0 ? mTaskHandlers.get(0) : null;
    }

    /**
     * @param callbacks
     */
    public void replaceCallbacks(UICallbackBuilder.UICallback callbacks) {
        // The list is replaced rather than cleared, so a loop already iterating the old list
        // finishes against the old handlers.
        mTaskHandlers = new ArrayList<TaskHandler>();
        addHandler(new TaskHandler(callbacks));
    }

    /**
     * For constructing a TaskHandler
     */
    class ProcessCallBackBuilder {
        /**
         * Defaults to the first handler; send throws NullPointerException if none is set and none
         * was passed.
         */
        TaskHandler mProcessTaskHandler = getHandler();
        TaskHandler.CallBackType mCallBackType;
        Object mReturnValue;

        /**
         * @param taskHandler
         * @return This instance of ProcessCallBackBuilder
         */
        public ProcessCallBackBuilder withTaskHandler(TaskHandler taskHandler) {
            mProcessTaskHandler = taskHandler;
            return this;
        }

        /**
         * @param callBackType
         * @return This instance of ProcessCallBackBuilder
         */
        public ProcessCallBackBuilder withCallBackType(TaskHandler.CallBackType callBackType) {
            mCallBackType = callBackType;
            return this;
        }
        /**
         * @param returnValue
         * @return This instance of ProcessCallBackBuilder
         */
        public ProcessCallBackBuilder withReturnValue(Object returnValue) {
            mReturnValue = returnValue;
            return this;
        }

        /**
         * Sends the message to the thread manager.
         */
        public void send() {
            Message msg;
            // A null return value is sent as a bare message, so TaskHandler receives msg.obj as
            // null.
            if (mReturnValue != null) {
                // The callback type travels as its ordinal in msg.what, decoded by
                // TaskHandler.CallBackType.get.
                msg = mProcessTaskHandler.obtainMessage(mCallBackType.ordinal() , mReturnValue);
            } else {
                msg = mProcessTaskHandler.obtainMessage(mCallBackType.ordinal());
            }
            mProcessTaskHandler.sendMessage(msg);
        }

    }

    /**
     * This holds the callbacks that can be used by the task to progress the status of the task
     */
    public class TaskCallback {

        /**
         * @return Whether the task has been cancelled
         */
        public boolean hasBeenCancelled() {
            return TaskThread.this.isCancelled();
        }

        /**
         * Causes the progress to progress
         * @param progressResultSummary
         */
        public void setProgress(ITaskResultSummary  progressResultSummary) {
            TaskThread.this.publishProgress(progressResultSummary);
        }

        /**
         * Resets the fuse timeout. This method can be called by the task to reset the length of time desired
         */
        public void resetFuse() {
            // cancelFuse is also called by startFuse, so the first call here is redundant but
            // harmless.
            TaskThread.this.cancelFuse();
            TaskThread.this.startFuse();
        }

        /**
         * @return The fuse length for the task
         */
        public long getFuseLength() {
            return TaskThread.this.getFuse();
        }

    }

}
