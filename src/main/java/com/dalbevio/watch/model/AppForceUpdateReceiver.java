/*
 * Receives the updater's broadcasts and turns each action into a call on AppForceUpdateController.
 * The handled flag and the Detail and optional extras decide whether a query result becomes a
 * forced update, a no-update result, or nothing at all.
 */
package com.dalbevio.watch.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AppForceUpdateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		if (context == null || intent == null) {
			Log.e("CommonUtils", "onReceive(), null arguments");
			return;
		}

		final boolean bHasHandled = intent.getBooleanExtra(
				AppForceUpdateConstant.APP_UPDATE_HANDLED_BY_WATCH, false);
        String strAction = intent.getAction();

 		Log.i("CommonUtils", "onReceive, action = "+strAction + ", bHasHandled = "+bHasHandled);

		if (strAction != null) {

			// An update action carrying the handled flag matches no branch and is logged as
			// invalid.
			if (AppForceUpdateConstant.APP_UPDATE_QUERY_RESULT_UPDATE
					.equals(strAction) && bHasHandled == false) {
				handleQueryResult(context, intent);
			} else if (AppForceUpdateConstant.APP_UPDATE_QUERY_RESULT_CANCEL
					.equals(strAction)) {
				// Recording the time here restarts the wait before the next query.
				AppForceUpdateController.updateCheckingTimeStamp(context);
				AppForceUpdateController.onQueryResultCancel();
			} else if (AppForceUpdateConstant.APP_UPDATE_ONGOING
					.equals(strAction)) {
				int iStatus = intent.getIntExtra(
						AppForceUpdateConstant.APP_UPDATE_ONGOING_STATUS, 0);
				// Only status 1 is reported; a missing status reads as 0 and is ignored.
				if (1 == iStatus) {
					AppForceUpdateController.onQueryResultUpdating();
				}
			} else if (AppForceUpdateConstant.APP_UPDATE_NO_NETWORK
					.equals(strAction)) {
				AppForceUpdateController.onQueryResultNoNetwork();
			} else if (AppForceUpdateConstant.APP_UPDATE_CONFIRM_UPDATE
					.equals(strAction)) {
				AppForceUpdateController.onConfirmUpdate();
			} else if (AppForceUpdateConstant.APP_UPDATE_CONFIRM_CANCEL
					.equals(strAction)) {
				AppForceUpdateController.onConfirmCancel();
			} else {
				Log.w("CommonUtils", "onReceive(), invalid action = "+strAction);
			}
		}
	}

	/**
	 * Empty or missing detail counts as no update and records the time. Detail that lacks this
	 * package's name reports nothing and records nothing. If the optional extra is absent or
	 * "false", the update is forced and the intent is kept; any other value is treated as no
	 * update.
	 */
	private void handleQueryResult(Context context, Intent intent) {

		if (intent == null) {
			Log.e("CommonUtils", "handleQueryResult(), null intent");
			return;
		}

		String strJSON = intent
				.getStringExtra(AppForceUpdateConstant.APP_UPDATE_JSON_DETAIL);

		if (strJSON == null || strJSON.length() == 0) {
			AppForceUpdateController.updateCheckingTimeStamp(context);
			AppForceUpdateController.onQueryResultWithoutJSON();
		} else {

			final boolean bHasUpdate = strJSON.contains(context
					.getPackageName());

			if (bHasUpdate == true) {

				String strOptional = intent
						.getStringExtra(AppForceUpdateConstant.APP_UPDATE_OPTIONAL);

				if (strOptional == null
						|| "false".equalsIgnoreCase(strOptional)) {
					AppForceUpdateController.onQueryResultWithJSON(intent);
				} else {
					AppForceUpdateController.updateCheckingTimeStamp(context);
					AppForceUpdateController.onQueryResultWithoutJSON();
				}
			}
		}
	}
}
