/*
 * Receives messages whose what field holds a CallBackType ordinal and whose obj holds a payload,
 * and dispatches each to the matching event of the supplied UI callback set on this handler's
 * looper thread. STARTED passes a service call type, while PROGRESS and FINISHED pass a result
 * summary unchanged. TIMED_OUT and CANCELLED reuse the post-execute event after stamping the
 * summary's result. A message is dropped when the callback set or its matching event is null.
 */
package com.dalbevio.gateway.task;

import android.os.Handler;
import android.os.Message;

import com.dalbevio.engine.utils.Constants;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.gateway.UICallbackBuilder;

/**
 * Handler that receives the background processing callbacks and delivers them on the UI thread
 */
public class TaskHandler extends Handler {

    /** The callbacks to send to the UI thread */
    private UICallbackBuilder.UICallback mCallbacks;

    /**
     * Constructor
     * @param callbacks
     */
    public TaskHandler(UICallbackBuilder.UICallback callbacks) {
        // A null callback set is accepted, and handleMessage then ignores every message.
        this.mCallbacks = callbacks;
    }

    /*
     * (non-Javadoc)
     * @see android.os.Handler#handleMessage(android.os.Message)
     */
    @Override
    public void handleMessage(Message msg) {
        if (this.mCallbacks != null) {
            // The what value must be an ordinal from 0 to 4, so 3 maps to TIMED_OUT, and any other
            // value throws inside get before the switch runs.
            CallBackType messageType = CallBackType.get(msg.what);
            switch (messageType) {
                case STARTED: {
                    UICallbackBuilder.OnPreExecuteCallbackEvent onPreExecuteCallbackEvent = mCallbacks.getOnPreExecuteCallbackEvent();
                    if (onPreExecuteCallbackEvent != null) {
                        // The payload must be a ServiceCallType here, and any other object type
                        // throws ClassCastException.
                        onPreExecuteCallbackEvent.dispatch((Constants.ServiceCallType) msg.obj);
                    }
                    break;
                }
                case PROGRESS: {
                    UICallbackBuilder.OnProgressCallbackEvent onProgressCallbackEvent = mCallbacks.getOnProgressCallbackEvent();
                    if (onProgressCallbackEvent != null) {
                        onProgressCallbackEvent.dispatch((ITaskResultSummary) msg.obj);
                    }
                    break;
                }
                case FINISHED: {
                    UICallbackBuilder.OnPostExecuteCallbackEvent onPostExecuteCallbackEvent = mCallbacks.getOnPostExecuteCallbackEvent();
                    if (onPostExecuteCallbackEvent != null) {
                        onPostExecuteCallbackEvent.dispatch((ITaskResultSummary) msg.obj);
                    }
                    break;
                }
                case TIMED_OUT: {
                    UICallbackBuilder.OnPostExecuteCallbackEvent onPostExecuteCallbackTimeOutEvent = mCallbacks.getOnPostExecuteCallbackEvent();
                    if (onPostExecuteCallbackTimeOutEvent != null) {
                        ITaskResultSummary result = (ITaskResultSummary) msg.obj;
                        // The shared post-execute event can tell a timeout from a normal finish
                        // only through this overwritten result, which changes the same summary
                        // object the sender passed in.
                        result.setTaskResult(Constants.TaskResult.TASK_TIMEOUT);
                        onPostExecuteCallbackTimeOutEvent.dispatch(result);
                    }
                    break;
                }
                case CANCELLED: {
                    UICallbackBuilder.OnPostExecuteCallbackEvent onPostExecuteCallbackCancelledEvent = mCallbacks.getOnPostExecuteCallbackEvent();
                    if (onPostExecuteCallbackCancelledEvent != null) {
                        ITaskResultSummary result = (ITaskResultSummary) msg.obj;
                        // Cancellation likewise reuses the post-execute event and relies on the
                        // stamped result to mark itself.
                        result.setTaskResult(Constants.TaskResult.TASK_CANCELLED);
                        onPostExecuteCallbackCancelledEvent.dispatch(result);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Indicates which type of callback to call
     */
    public enum CallBackType {

        /** Task has started */
        STARTED,

        /** Task has progressed */
        PROGRESS,

        /** Task has finished */
        FINISHED,

        /** Task has timed out */
        TIMED_OUT,

        /** Task has been cancelled */
        CANCELLED;

        /**
         * Get the CallBackType from it's ordinal
         * @param code
         * @return type associated with the ordinal
         */
        public static CallBackType get(int code) {

            // The mapping depends on the enum's declaration order, so reordering the constants
            // changes which callback each sent ordinal reaches.
            return values()[code];

        }
    }

}
