/*
 * Callback that receives the UrlItemDownloadHolder whose URL download has completed.
 */
package com.dalbevio.sdjcore.interfaces;

public interface OnUrlImageListener {
    public void UlrImageCompleteHandler(UrlItemDownloadHolder holder);
}
