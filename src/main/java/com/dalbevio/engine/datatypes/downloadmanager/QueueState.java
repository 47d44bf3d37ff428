/*
 * Holds a mutable pair of values: a queue's path string and its IQueueState.State. Both fields are
 * null until their setters run.
 */
package com.dalbevio.engine.datatypes.downloadmanager;

import com.dalbevio.engine.datatypes.downloadmanager.interfaces.IMutableQueueState;
import com.dalbevio.engine.datatypes.downloadmanager.interfaces.IQueueState;

public class QueueState implements IMutableQueueState
{
    private String mQueuePath;
    private IQueueState.State mQueueState;
    
    @Override
    public String getQueuePath()
    {
        return mQueuePath;
    }

    @Override
    public IQueueState.State getQueueState()
    {
        return this.mQueueState;
    }

    /**
     * The name passed here is stored as mQueuePath, so getQueuePath returns exactly this string.
     */
    @Override
    public void setQueueName(String queueName)
    {
        this.mQueuePath = queueName;
    }
    
    @Override
    public void setQueueState(IQueueState.State state)
    {
        this.mQueueState = state;
    }
}
