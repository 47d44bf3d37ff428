/*
 * Contract for a collection of TaskThread objects, where add may refuse a task by throwing
 * TaskBlockedException.
 */
package com.dalbevio.gateway.interfaces;

import com.dalbevio.gateway.exceptions.TaskBlockedException;
import com.dalbevio.gateway.task.TaskThread;

public interface ITaskTypeManagement {
    public void process();
    public void add(TaskThread aTask) throws TaskBlockedException;
    public void remove(TaskThread aTask);
    public boolean exists(TaskThread aTask);
    
}
