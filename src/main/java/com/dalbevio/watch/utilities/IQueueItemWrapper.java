/*
 * Adds to IQueueItem the item's QueueItem state and access to the wrapped QueueItem.
 */
package com.dalbevio.watch.utilities;

import com.dalbevio.dlmgr.queue.QueueItem;
import com.dalbevio.engine.datatypes.downloadmanager.interfaces.IQueueItem;

public interface IQueueItemWrapper extends IQueueItem
{
    QueueItem.State getState();
    QueueItem getV1QueueItem();

}
