/*
 * Callback handed a task result summary when an asynchronous task finishes.
 */
package com.dalbevio.engine.interfaces.datatypes;

import com.dalbevio.engine.utils.ITaskResultSummary;

public interface OnAsyncResultListener
{
    void onTaskCompleteHandler(ITaskResultSummary taskSummarry);
}
