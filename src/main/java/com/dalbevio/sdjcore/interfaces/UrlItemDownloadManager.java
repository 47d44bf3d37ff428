/*
 * Takes download holders through add and cancelDownload, with a settable maximum thread count and
 * a readable current one.
 */
package com.dalbevio.sdjcore.interfaces;

public interface UrlItemDownloadManager {
    public void setMaxThreadCount(int maxThreadCount);

    public int getMaxThreadCount();

    public int getThreadCount();

    public void add(UrlItemDownloadHolder holder);

    public void cancelDownload(UrlItemDownloadHolder holder);
}
