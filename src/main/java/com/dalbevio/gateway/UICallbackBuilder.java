/*
 * Collects up to three optional UI event handlers (pre-execute, progress and post-execute) through
 * chained with... calls, then freezes them into a UICallback. build() copies the builder's current
 * handlers at that moment. Later with... calls therefore affect only callbacks built afterwards.
 * Any handler that was never set stays null in the result.
 */
package com.dalbevio.gateway;

import com.dalbevio.engine.utils.Constants;
import com.dalbevio.engine.utils.ITaskResultSummary;

public class UICallbackBuilder {

    /**
     * Builder-side slots are null until the matching with... method sets them; build() copies
     * whatever they hold at that time.
     */
    private OnPostExecuteCallbackEvent mBuilderOnPostExecuteCallbackEvent;
    private OnProgressCallbackEvent mBuilderOnProgressCallbackEvent;
    private OnPreExecuteCallbackEvent mBuilderOnPreExecuteCallbackEvent;

    public interface OnPostExecuteCallbackEvent {
        void dispatch(ITaskResultSummary result);
    }

    public interface OnProgressCallbackEvent {
        void dispatch(ITaskResultSummary result);
    }

    public interface OnPreExecuteCallbackEvent {
        void dispatch(Constants.ServiceCallType serviceCallType);
    }

    public UICallbackBuilder withOnPostExecuteCallbackEvent(OnPostExecuteCallbackEvent event) {
        mBuilderOnPostExecuteCallbackEvent = event;
        return this;
    }

    public UICallbackBuilder withOnProgressCallbackEvent(OnProgressCallbackEvent event) {
        mBuilderOnProgressCallbackEvent = event;
        return this;
    }

    public UICallbackBuilder withOnPreExecuteCallbackEvent(OnPreExecuteCallbackEvent event) {
        mBuilderOnPreExecuteCallbackEvent = event;
        return this;
    }

    /**
     * Each call makes a new UICallback, so one builder can produce several callbacks with
     * different handler sets between with... calls.
     */
    public UICallback build() {
        return new UICallback();
    }

    public class UICallback {
        private OnPostExecuteCallbackEvent mOnPostExecuteCallbackEvent;
        private OnProgressCallbackEvent mOnProgressCallbackEvent;
        private OnPreExecuteCallbackEvent mOnPreExecuteCallbackEvent;

        /**
         * The constructor is private, so instances come only from build(); as an inner class it
         * reads the enclosing builder's fields here, once, at construction.
         */
        private UICallback() {
            mOnPostExecuteCallbackEvent = mBuilderOnPostExecuteCallbackEvent;
            mOnProgressCallbackEvent = mBuilderOnProgressCallbackEvent;
            mOnPreExecuteCallbackEvent = mBuilderOnPreExecuteCallbackEvent;
        }

        /**
         * Returns null when no post-execute handler was set, so dispatching without a null check
         * throws a NullPointerException; the other two getters behave the same way.
         */
        public OnPostExecuteCallbackEvent getOnPostExecuteCallbackEvent() {
            return mOnPostExecuteCallbackEvent;
        }

        public OnProgressCallbackEvent getOnProgressCallbackEvent() {
            return mOnProgressCallbackEvent;
        }

        public OnPreExecuteCallbackEvent getOnPreExecuteCallbackEvent() {
            return mOnPreExecuteCallbackEvent;
        }
    }
}
