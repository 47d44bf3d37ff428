/*
 * Chooses how a task is managed by returning a manager for one of four behaviours: add, block,
 * synchronous or queue. Each getManager call constructs a new instance, so managers from two calls
 * share no state through this enum.
 */
package com.dalbevio.gateway.enums;

import com.dalbevio.gateway.task.management.AddTypeManager;
import com.dalbevio.gateway.task.management.BaseTypeManager;
import com.dalbevio.gateway.task.management.BlockTypeManager;
import com.dalbevio.gateway.task.management.QueueTypeManager;
import com.dalbevio.gateway.task.management.SynchronousTypeManager;

public enum TaskBehaviourType {
    ADD {
            @Override
            public BaseTypeManager<?, ?> getManager() {
                    return new AddTypeManager();
            }
    },
    BLOCK {
            @Override
            public BaseTypeManager<?, ?> getManager() {
                    return new BlockTypeManager();
            }
    },
    SYNCHRONOUS
            {
                    @Override
                    public BaseTypeManager<?, ?> getManager() {
                            return new SynchronousTypeManager();
                    }
            },
    QUEUE {
            @Override
            public BaseTypeManager<?, ?> getManager() {
                    return new QueueTypeManager();
            }
    };
    /**
     * Returns a wildcard-typed manager, so callers needing its concrete type parameters must cast.
     */
    public abstract BaseTypeManager<?, ?> getManager();

}
