package com.dalbevio.dlmgr.component;

import android.os.Handler;
import android.os.Looper;

import com.dalbevio.dlmgr.DownloadManager;

/*
 * Handler for download progress messages, throttling the frequent updates
 */
public abstract class DownloadHandler extends Handler {
    public final static int MSG_SET_LENGTH = 0;
    public final static int MSG_ON_RECV = 1;
    public final static int MSG_FINISHED = 2;
    public final static int MSG_ERROR = 3;
    public final static int MSG_ABORTED = 4;
    public final static int MSG_GET_LICENSE = 5;
    public final static int MSG_UPDATE_NOTIFICATION_BAR = 6;
    
    /**
     * Delays in milliseconds. Progress is posted at most once per 2.5 s, and the notification
     * refresh at most once per 15 s.
     */
    public static final long SEND_RECEIVE_BYTES_EVERY = 2500;
    public static final long SEND_NOTIF_BAR_UPDATE_EVERY = 15000;
    
    public DownloadHandler() {
        super();
    }
    
    public DownloadHandler(Looper looper) {
        super(looper);
    }
    
    public void sendSetLength(long length) {
        sendMessage(obtainMessage(MSG_SET_LENGTH, Long.valueOf(length)));
    }
    
    /**
     * Reports the number of bytes received.
     * sendOnRecv checks for existence of any similar messages
     * so there will be only one update message queued every SEND_RECEIVE_BYTES_EVERY
     * milliseconds.
     * @param recvd
     */
    public void sendOnRecv(long recvd) {
        // The first call schedules a message. Calls made while one is pending are dropped, so the
        // value delivered is the one from the first call of each window, not the latest.
        updateNotificationBar();
        if ( !hasMessages(MSG_ON_RECV) )
        {
            sendMessageDelayed(obtainMessage(MSG_ON_RECV, Long.valueOf(recvd)), SEND_RECEIVE_BYTES_EVERY);    
        }
    }
        
    public void sendFinished() {
        // if we are finished, the no longer send onRecv messages
        removeMessages(MSG_ON_RECV);
        removeMessages(MSG_UPDATE_NOTIFICATION_BAR);
        sendMessage(obtainMessage(MSG_FINISHED));
    }
    
    public void sendError(DownloadManager.downloadErrorReason errmsg) {
        // if there's an error, there are no more updates or notifications for this item
        removeMessages(MSG_ON_RECV);
        removeMessages(MSG_UPDATE_NOTIFICATION_BAR);
        sendMessage(obtainMessage(MSG_ERROR, errmsg));
    }

    public void sendAborted() {
        // if we're aborted, then there are no more updates or notifications for this item
        removeMessages(MSG_ON_RECV);
        removeMessages(MSG_UPDATE_NOTIFICATION_BAR);
        sendMessage(obtainMessage(MSG_ABORTED));
    }
    
    public void sendGetLicense() {
        sendMessage(obtainMessage(MSG_GET_LICENSE));
    }
    
    public void updateNotificationBar() {
        if ( !hasMessages(MSG_UPDATE_NOTIFICATION_BAR) )
        {
            sendMessageDelayed(obtainMessage(MSG_UPDATE_NOTIFICATION_BAR), 
                    SEND_NOTIF_BAR_UPDATE_EVERY);
        }
    }
}
