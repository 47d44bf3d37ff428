/*
 * Runs one queue item's download on dlmgr's range downloader and forwards its progress to a
 * DownloadHandler. Before the parent is built, the constructor turns the item's url ranges into
 * dlmgr UrlRange objects and reads the connection timeout from configuration. The parent then
 * calls onLength, onReceived and one of onFinished, onError or onAborted. Each is passed on to the
 * handler unchanged, except error reasons, which are mapped to IDownloadThread's enum.
 */
package com.dalbevio.gateway.downloadmanager;

import android.content.Context;

import com.dalbevio.dlmgr.DownloadManager;
import com.dalbevio.dlmgr.queue.UrlRange;
import com.dalbevio.engine.datatypes.downloadmanager.interfaces.IDownloadThread;
import com.dalbevio.engine.datatypes.downloadmanager.interfaces.IQueueItem;
import com.dalbevio.engine.datatypes.downloadmanager.interfaces.IUrlRange;
import com.dalbevio.gateway.configuration.Configuration;

import java.util.ArrayList;
import java.util.List;

/**
 * Download thread of the Uri based queue: the range download of dlmgr's DownloadThread applied
 * to an IQueueItem, reporting to this package's DownloadHandler.
 */
public class DownloadThread extends com.dalbevio.dlmgr.component.DownloadThread implements IDownloadThread {

	private final IQueueItem mQueueItem;
	private final DownloadHandler mHandler;

	public DownloadThread(IQueueItem item, DownloadHandler handler, Context ctx) {
		super(item.getDestinationFile(), ranges(item), timeout(ctx), false, null);
		mQueueItem = item;
		mHandler = handler;
	}

	/**
	 * Sorts the item's own ranges in place before copying, so the list follows that order; an item
	 * without ranges gives an empty list.
	 */
	private static List<UrlRange> ranges(IQueueItem item) {
		List<UrlRange> ret = new ArrayList<UrlRange>();
		if (item.getUrlRange() != null) {
			item.sortUrlRange();
			for (IUrlRange r : item.getUrlRange()) {
				ret.add(new UrlRange(r.getUrl(), r.getFromBytes(), r.getToBytes()));
			}
		}
		return ret;
	}

	private static int timeout(Context ctx) {
		Integer t = Configuration.getConfiguration(ctx).getInteger(KEY_DM_CONNECTION_TIMEOUT_MILISECONDS);
		// DEFAULT_TIMEOUT_MS applies when the key is not configured.
		return t != null ? t : DEFAULT_TIMEOUT_MS;
	}

	@Override
	public IQueueItem getQueueItem() {
		return mQueueItem;
	}

	/** Stops the thread at once, also out of a blocking call. */
	@Override
	public void killThread() {
		terminateThread();
		interrupt();
	}

	@Override
	protected void onLength(long length) {
		mHandler.sendSetLength(length);
	}

	@Override
	protected void onReceived(long bytesSoFar) {
		mHandler.sendOnRecv(bytesSoFar);
	}

	@Override
	protected void onFinished() {
		mHandler.sendFinished();
	}

	@Override
	protected void onError(DownloadManager.downloadErrorReason reason) {
		// The out-of-space reason gets its sd-card name; every other reason is matched by constant
		// name, so both enums must keep the same names.
		mHandler.sendError(reason == DownloadManager.downloadErrorReason.not_enough_space_to_download
				? IDownloadThread.downloadErrorReason.not_enough_space_on_sd_card
				: IDownloadThread.downloadErrorReason.valueOf(reason.name()));
	}

	@Override
	protected void onAborted() {
		mHandler.sendAborted();
	}
}
