/*
 * Reports a queue's path and whether it is suspended or running.
 */
package com.dalbevio.engine.datatypes.downloadmanager.interfaces;

public interface IQueueState {
    public enum State {
        SUSPENDED,
        RUNNING
    }

    public String getQueuePath();

    public IQueueState.State getQueueState();
}
