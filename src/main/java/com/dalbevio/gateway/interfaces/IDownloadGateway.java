package com.dalbevio.gateway.interfaces;

import android.content.Context;

import com.dalbevio.database.interfaces.IDataPager;
import com.dalbevio.engine.datatypes.downloadmanager.interfaces.IQueueItem;
import com.dalbevio.engine.exceptions.EngineException;
import com.dalbevio.gateway.UICallbackBuilder.UICallback;
import com.dalbevio.gateway.exceptions.GatewayException;
import com.dalbevio.sdjcore.utils.UUID;

/**
 * Download operations; methods returning a UUID run as tasks whose results reach the given
 * callback.
 */
public interface IDownloadGateway
{
    /**
     * Names the service class that carries out downloads for this gateway.
     */
    public void registerDownloadService(String serviceClassName, Context aContext);

    /**
     * Queues the item on the named queue and starts downloading it.
     */
    public UUID startDownloading(final String queueName,
                                    final IQueueItem item, UICallback callback, Context in) throws EngineException, GatewayException;

    /** Returns all Available Download Queues on the system
     */
    public UUID getDownloadQueues(IDataPager pager, UICallback callback,
                                    Context in) throws EngineException, GatewayException;

    /**
     * Method to Pause all Downloads currently in our Download Queue.
     *
     * @param queueName
     */
    public UUID pauseDownloadQueues(final String queueName, UICallback callback,
                                    Context in) throws EngineException, GatewayException;

    /**
     * registers for download progress updates, these will be sent to this
     * callback
     *
     * @param uiCallback
     */

    public void registerDownloadProgressUICallBack(UICallback uiCallback, Context in);

    /**
     * Pass the same callback that was registered, or progress updates keep going to it.
     */
    public void unRegisterDownloadProgressUICallBack(UICallback uiCallback, Context context);

    /**
     * The filter type narrows which queue items the cancel applies to.
     */
    public UUID cancelDownload(final String queueName, final int queueItemId,
                                    final int filterType, final UICallback callback, final Context in) throws EngineException, GatewayException;

    /**
     * Starts the given queue item without waiting for its turn in the queue.
     */
    public UUID forceDownload(final String queueName, int queueItemId,
                                    final int filterType, final UICallback callback, final Context in) throws EngineException, GatewayException;

    /**
     * Returns all downloadItems for the given queueName.
     */
    public UUID getDownloadQueueItems(final String queueName, IDataPager pager,
                                    final UICallback callback, Context in) throws EngineException, GatewayException;

    /**
     * Returns all downloadItems for the given queueName, with the given status.
     */
    public UUID getDownloadQueueItems(final String queueName, final String status,
                                    IDataPager pager, final UICallback callback, Context in) throws EngineException,
            GatewayException;
}
