/*
 * Describes one URL download: the source URL, the local file name, an Android Context, a listener
 * and Handler for the completion callback, and a maximum retry count, each with a setter and
 * getter.
 */
package com.dalbevio.sdjcore.interfaces;

import android.content.Context;
import android.os.Handler;

public interface UrlItemDownloadHolder {
    public void setUrl(String url);

    public void setLocalFileName(String localFileName);

    public void setContext(Context context);

    public void setCallBackMethod(OnUrlImageListener callBackMethod);

    public void setCallBackHandler(Handler mCallbackHandler);

    public void setRetryMaxCount(int retryMaxCount);

    public String getUrl();

    public String getLocalFileName();

    public Context getContext();

    public OnUrlImageListener getCallBackMethod();

    public Handler getCallbackHandler();

    public int getRetryMaxCount() ;
}
