/*
 * Posts download lifecycle messages to itself, throttling progress and notification-bar updates.
 * Progress and bar updates are delayed and merged, so at most one of each is pending. Terminal
 * messages (finished, error, aborted) first cancel any pending progress or bar update, so nothing
 * stale follows them.
 */
package com.dalbevio.gateway.downloadmanager;

import android.os.Handler;

import com.dalbevio.engine.datatypes.downloadmanager.interfaces.IDownloadThread;

public class DownloadHandler extends Handler {
  
  /**
   * 500 * 5 = 2500 ms delay for progress messages; together with the hasMessages check, progress
   * is posted at most once per 2.5 s.
   */
  public static final long SEND_RECEIVE_BYTES_EVERY = 500 * 5;
  /**
   * 1500 * 10 = 15000 ms delay between notification-bar update messages.
   */
  public static final long SEND_NOTIF_BAR_UPDATE_EVERY = 1500 * 10;
  public static final int MSG_SET_LENGTH = 0;
  public static final int MSG_ON_RECV = 1;
  public static final int MSG_FINISHED = 2;
  public static final int MSG_ERROR = 3;
  public static final int MSG_ABORTED = 4;
  public static final int MSG_GET_LICENSE = 5;
  public static final int MSG_UPDATE_NOTIFICATION_BAR = 6;

  public void sendSetLength(long len) {
    sendMessage(obtainMessage(MSG_SET_LENGTH, Long.valueOf(len)));
  }

  public void sendOnRecv(long recvd) {
    updateNotificationBar();
    // Calls made while a progress message is pending are dropped, so the delivered count is the
    // one from the first call in the window; for example, 100 then 900 bytes within 2.5 s delivers
    // 100.
    if (!hasMessages(MSG_ON_RECV))
      sendMessageDelayed(obtainMessage(MSG_ON_RECV, Long.valueOf(recvd)), SEND_RECEIVE_BYTES_EVERY);
  }

  public void sendFinished() {
    removeMessages(MSG_ON_RECV);
    removeMessages(MSG_UPDATE_NOTIFICATION_BAR);
    sendMessage(obtainMessage(MSG_FINISHED));
  }

  public void sendError(IDownloadThread.downloadErrorReason errmsg) {
    removeMessages(MSG_ON_RECV);
    removeMessages(MSG_UPDATE_NOTIFICATION_BAR);
    sendMessage(obtainMessage(MSG_ERROR, errmsg));
  }

  public void sendAborted() {
    removeMessages(MSG_ON_RECV);
    removeMessages(MSG_UPDATE_NOTIFICATION_BAR);
    sendMessage(obtainMessage(MSG_ABORTED));
  }
  
  public void sendGetLicense() {
    sendMessage(obtainMessage(MSG_GET_LICENSE));
  }
  
  public void updateNotificationBar() {
    if (!hasMessages(MSG_UPDATE_NOTIFICATION_BAR))
      sendMessageDelayed(obtainMessage(MSG_UPDATE_NOTIFICATION_BAR), SEND_NOTIF_BAR_UPDATE_EVERY);    
  }
}
