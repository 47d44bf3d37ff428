/*
 * Adds setters for the queue name and the queue's running state.
 */
package com.dalbevio.engine.datatypes.downloadmanager.interfaces;

public interface IMutableQueueState extends IQueueState {
    public void setQueueName(String name);
    
    public void setQueueState(IQueueState.State state);
}
