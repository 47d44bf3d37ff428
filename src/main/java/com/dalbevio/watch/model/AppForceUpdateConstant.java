/*
 * Holds the broadcast action names, extra keys and target component shared by the update
 * controller and the receiver. The receiver matches incoming actions against them, and the
 * controller uses the component and the handled flag when it re-sends a stored update intent.
 */
package com.dalbevio.watch.model;

class AppForceUpdateConstant {

	public static final String UPDATER_PACKAGE = "com.android.updater";
	public static final String UPDATER_CLASS = "com.android.updater.UpdaterReceiver";

	/**
	 * The controller sets this extra to true on the stored intent; the receiver passes a
	 * query-result update carrying it to no handler.
	 */
	public static final String APP_UPDATE_HANDLED_BY_WATCH = "has_handle_by_watch";

	public static final String APP_UPDATE_QUERY_RESULT_UPDATE = "com.htc.checkin.APP_UPDATE";
	public static final String APP_UPDATE_QUERY_RESULT_CANCEL = "com.htc.checkin.APP_CANCEL";
	public static final String APP_UPDATE_NO_NETWORK = "com.htc.updater.INDIVIDUAL_NO_NETWORK";
	public static final String APP_UPDATE_CONFIRM_UPDATE = "com.htc.checkin.APP_RUNUPDATE";
	public static final String APP_UPDATE_CONFIRM_CANCEL = "com.htc.checkin.APP_RUNCANCEL";

	public static final String APP_UPDATE_JSON_DETAIL = "Detail";
	public static final String APP_UPDATE_ONGOING = "com.htc.updater.FEEDBACK_INDIVIDUAL_STATUS";
	public static final String APP_UPDATE_ONGOING_STATUS = "status";
	public static final String APP_UPDATE_OPTIONAL = "optional";
	public static final String APP_UPDATE_AP_STATUS = "ApStatus";

}
