package com.dalbevio.watch.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;

import com.htc.dialog.HtcAlertDialog;
import com.dalbevio.dlmgr.DownloadManager;
import com.dalbevio.engine.utils.MiscUtils;
import com.dalbevio.watch.R;

/**
 * Dialog-only screen shown when storage is low before a queued download. The user can open storage
 * settings or download anyway.
 */
public class LowStorageAct extends Activity {
	protected static final int DIALOG_LOW_STORAGE_TO_DOWNLOAD = 1;

	private long mQueueItemID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without a valid queue item id there is nothing to resume. finish() does not return
		// early, though, so the dialog is still shown once.
		mQueueItemID = getIntent().getLongExtra("QUEUE_ITEM_ID", -1);
		if (mQueueItemID < 0) {
			finish();
		}
		showDialog(DIALOG_LOW_STORAGE_TO_DOWNLOAD);
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Leaving this screen by any path clears the not-enough-space notification.
		cancelNotEnoughSpaceNotification();
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = null;

		switch (id) {
		case DIALOG_LOW_STORAGE_TO_DOWNLOAD:
			dialog = new HtcAlertDialog.Builder(this)
					.setTitle(R.string.dialog_phone_storage_low)
					.setMessage(Html.fromHtml(getString(R.string.dialog_not_enough_space_to_download)))
					.setPositiveButton(R.string.menu_settings, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							// Clears the notification, so a failure to open settings is only
							// logged and the activity still finishes.
							dismissDialog(DIALOG_LOW_STORAGE_TO_DOWNLOAD);
							try {
								startActivity(MiscUtils.getLSCWIntent());
							} catch (Exception e) {
								e.printStackTrace();
							}
							LowStorageAct.this.finish();
						}
					})
					.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
								    dismissDialog(DIALOG_LOW_STORAGE_TO_DOWNLOAD);
									// Restarts the same queue item with the free-space check
									// turned off, so it does not land back on this dialog.
									startDownload();
									LowStorageAct.this.finish();
								}
							})
							.setOnKeyListener(new DialogInterface.OnKeyListener() {
								// swallows the listed keys so they cannot dismiss the dialog
								public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
									if ((event.getAction() == KeyEvent.ACTION_DOWN || event
											.getAction() == 128)
											&& (keyCode == KeyEvent.KEYCODE_MEDIA_CLOSE
													|| keyCode == KeyEvent.KEYCODE_SEARCH
													|| keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK)) {
										return true;
									}

									return false;
								}
							}).setCancelable(false).create();
			break;
		default:
			dialog = super.onCreateDialog(id, args);
		}
		return dialog;
	}

	private void startDownload() {
		Intent intent = new Intent("com.dalbevio.dlmgr.iface.IDownload");
		intent.setPackage(getPackageName()); // service intents must be explicit (Android 5+)
		intent.putExtra("OriginatorPackageName", getPackageName());
		// Action id 2 starts the download of the given queue item.
		intent.putExtra(DownloadManager.EXTRA_KEY_SERVICE_ACTION_ID, DownloadManager.SERVICE_ACTION_START_DOWNLOAD);
		intent.putExtra("QueueItemId", mQueueItemID);
		intent.putExtra("NEED_CHECK_FREE_SPACE", false);
		startService(intent);
	}

	private void cancelNotEnoughSpaceNotification() {
		Intent intent = new Intent("com.dalbevio.dlmgr.iface.IDownload");
		intent.setPackage(getPackageName()); // service intents must be explicit (Android 5+)
		intent.putExtra("OriginatorPackageName", getPackageName());
		// Action id 13 cancels the low-space notification and needs no queue item id.
		intent.putExtra(DownloadManager.EXTRA_KEY_SERVICE_ACTION_ID, DownloadManager.SERVICE_ACTION_CANCEL_NOT_ENOUGH_SPACE_NOTIFICATION);
		startService(intent);
	}

}
