/*
 * Tracks one forced-update exchange through static state. queryAppUpdateInfo sends a query
 * broadcast, and AppForceUpdateReceiver later calls one of the on* methods, which report the
 * result to the single registered callback. A result that needs an update keeps its intent,
 * retargeted, so sendUpdateRequest can send it back; every other result clears it. checkingTask,
 * needToCheckNow and updateCheckingTimeStamp share one stored timestamp that decides when a new
 * query is due.
 */
package com.dalbevio.watch.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.dalbevio.watch.utilities.CommonUtils;
import com.dalbevio.watch.utilities.PreferenceUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

public class AppForceUpdateController {

    private AppForceUpdateController() {
        // Only static method here
    }

    private static final String TAG = AppForceUpdateController.class.getSimpleName();
    /**
     * A non-null value means an update result is pending; queryAppUpdateInfo then answers from it
     * and sendUpdateRequest re-sends it.
     */
    private static Intent s_Intent = null;
    private static String s_strJSON = null;
    /**
     * Only one listener is held; registering another replaces it.
     */
    private static AppForceUpdateCallback s_CBListener = null;

    static public interface AppForceUpdateCallback {
        public void onAppForceUpdateQuery(AppForceUpdateQueryResultType type);

        public void onAppForceUpdateConfirm(AppForceUpdateConfirmResultType type);

        public void onNeedToQueryUpdateInfo();
    }

    static public void registerAppForceUpdateCallback(AppForceUpdateCallback listener) {

        // A new listener replaces the current one; registering the same one again changes nothing.
        if (s_CBListener == null || s_CBListener != listener){
            s_CBListener = listener;
        }
    }

    static public void unregisterAppForceUpdateCallback(AppForceUpdateCallback listener) {

        // A listener that unregisters after another has registered leaves the newer one in place.
        if (s_CBListener != null && s_CBListener == listener){
            s_CBListener = null;
        }
    }

    static public void onQueryResultWithJSON(Intent intent) {
        Log.i("CommonUtils", "onQueryResultWithJSON(), intent = " + intent);
        // With no listener nothing is stored, so a later queryAppUpdateInfo broadcasts the query
        // again.
        if (s_CBListener != null) {
            s_Intent = intent;
            if (s_Intent != null){
                // The received intent is pointed at the updater receiver and marked as handled so
                // sendUpdateRequest can broadcast it unchanged.
                ComponentName cn = new ComponentName(AppForceUpdateConstant.UPDATER_PACKAGE,
                        AppForceUpdateConstant.UPDATER_CLASS);
                s_Intent.setComponent(cn);
                s_Intent.putExtra(AppForceUpdateConstant.APP_UPDATE_HANDLED_BY_WATCH, true);
            }
            s_CBListener.onAppForceUpdateQuery(AppForceUpdateQueryResultType.NEED_UPDATE);
        }
    }

    /**
     * A result without detail and a cancelled query are both reported as NO_NEED_UPDATE.
     */
    static public void onQueryResultWithoutJSON() {
        Log.i("CommonUtils", "onQueryResultWithoutJSON()");
        if (s_CBListener != null) {
            s_Intent = null;
            s_CBListener.onAppForceUpdateQuery(AppForceUpdateQueryResultType.NO_NEED_UPDATE);
        }
    }

    static public void onQueryResultCancel() {
        Log.i("CommonUtils", "onQueryResultCancel()");

        if (s_CBListener != null) {
            s_Intent = null;
            s_CBListener.onAppForceUpdateQuery(AppForceUpdateQueryResultType.NO_NEED_UPDATE);
        }
    }

    static public void onQueryResultUpdating() {
        if (s_CBListener != null) {
            s_Intent = null;
            s_CBListener.onAppForceUpdateQuery(AppForceUpdateQueryResultType.TASK_UPDATING);
        }
    }

    static public void onQueryResultNoNetwork() {
        if (s_CBListener != null) {
            s_Intent = null;
            s_CBListener.onAppForceUpdateQuery(AppForceUpdateQueryResultType.NO_NETWORK_CONNECTION);
        }
    }

    /**
     * Both confirm results clear the stored intent, so the next queryAppUpdateInfo sends a fresh
     * query.
     */
    static public void onConfirmUpdate() {
        if (s_CBListener != null) {
            s_Intent = null;
            s_CBListener.onAppForceUpdateConfirm(AppForceUpdateConfirmResultType.CONFIRM_UPDATE);
        }
    }

    static public void onConfirmCancel() {
        Log.i("Watch", "onConfirmCancel(), s_CBListener = " + s_CBListener);
        if (s_CBListener != null) {
            s_Intent = null;
            s_CBListener.onAppForceUpdateConfirm(AppForceUpdateConfirmResultType.CONFIRM_CANCEL);
        }
    }

    /**
     * With a stored intent this answers NEED_UPDATE at once, without a broadcast; otherwise the
     * result comes later through the receiver.
     */
    static public void queryAppUpdateInfo(Context context) {

        if (s_Intent !=null){
            Log.i("Watch", "queryAppUpdateInfo(), Already query before ");
            if (s_CBListener != null) {
                s_CBListener.onAppForceUpdateQuery(AppForceUpdateQueryResultType.NEED_UPDATE);
            }
        }else {

            Intent intentBroadcast = new Intent(
                    "com.htc.updater.FOTA_SETTING_INDIVIDUAL");

            if (intentBroadcast != null) {
                intentBroadcast.putExtra("package_name", "com.dalbevio.watch")
                        .putExtra("show_download_dialog", false)
                        .putExtra("update_type", "individual_appupdate");
                context.sendBroadcast(intentBroadcast);
                Log.i("Watch", "queryAppUpdateInfo(), send out broadcast ");
            } else {
                onQueryResultWithoutJSON();
            }
        }
    }

    /**
     * Does anything only after onQueryResultWithJSON has stored an intent while a listener was
     * registered.
     */
    static public void sendUpdateRequest(Context context) {

        if (s_Intent !=null){
            context.sendBroadcast(s_Intent);
            Log.i("Watch", "sendUpdateRequest(), send out broadcast to Fota client, s_Intent="+s_Intent);
        }else {
            Log.w("Watch", "sendUpdateRequest(), null s_Intent");
        }
    }


    /**
     * Stores the current time, formatted with the default date-time format, under preference key
     * 1; needToCheckNow parses it with the same format.
     */
    static public void updateCheckingTimeStamp(Context context){

        if (context != null){

            DateFormat df = DateFormat.getDateTimeInstance();
            Date d = new Date();
            String strCurrent = df.format(d);
            PreferenceUtil.savePref(context, 1, strCurrent);
            Log.i("CommonUtils", "updateCheckingTimeStamp(), strCurrent = "+strCurrent);
        }
    }

    static public enum AppForceUpdateQueryResultType {
        NEED_UPDATE,
        NO_NEED_UPDATE,
        TASK_UPDATING,
        NO_NETWORK_CONNECTION
    }

    static public enum AppForceUpdateConfirmResultType {
        CONFIRM_UPDATE,
        CONFIRM_CANCEL
    }

    /**
     * needToCheckNow runs off the main thread; the listener is read in onPostExecute, so the one
     * registered when the check finishes is notified.
     */
    public static void checkingTask(Context context){
        Log.d(TAG, "checkingTask");
        new AsyncTask<Context, Void, Boolean>(){
            @Override
            protected Boolean doInBackground(Context... params) {
                return needToCheckNow(params[0]);

            }

            @Override
            protected void onPostExecute(Boolean needToUpdate) {
                if (needToUpdate && s_CBListener != null){
                    Log.d(TAG, "onPostExecute,onNeedToQueryUpdateInfo");
                    s_CBListener.onNeedToQueryUpdateInfo();
                }
            }

        }.execute(context);
    }


    /**
     * Returns true when the context is null, no time is stored or parsing fails; false only when
     * the hours since the last check are at most the period. With a 24-hour period, a check 30
     * hours ago gives 24 >= 30 false, so true; 10 hours ago gives false.
     */
    static public boolean needToCheckNow(Context context) {
        Log.d(TAG, "needToCheckNow");
        boolean bRet = true;

        if (context != null) {

        final String strLastCheckTime = (String) PreferenceUtil.loadPref(
                context, 1);

        if (strLastCheckTime != null && strLastCheckTime.length() > 0) {
            try {
                DateFormat df = DateFormat.getDateTimeInstance();
                Date dtLastCheckTime = df.parse(strLastCheckTime);
                Date dtNow = new Date();

                long lUpdatePeriod = CommonUtils.getAppUpdatePeriodInHR();
                final long lTimeToLastUpdate = calculateHours(dtLastCheckTime, dtNow);

                Log.i("Watch", "needToCheckNow(), dtLastCheckTime = "
                        + dtLastCheckTime + ", dtNow = " + dtNow+"\n"
                        + ", lUpdatePeriod = "
                        + lUpdatePeriod + ", lTimeToLastUpdate = "
                        + lTimeToLastUpdate);

                // Hours are truncated, so with a 24-hour period an elapsed 24h59m counts as 24 and
                // is not yet due.
                if ( lUpdatePeriod >= lTimeToLastUpdate){
                    bRet = false;
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            Log.i("Watch", "needToCheckNow(), strLastCheckTime is null");
        }
    }
        Log.d(TAG, "needToCheckNow, result: " + bRet);
        return bRet;
    }

    /**
     * Return the HOURS of the two date object
     *
     * @param dateEarly
     * @param dateLater
     * @return
     */
    public static long calculateHours(Date dateEarly, Date dateLater) {
        int iHourMS = 60 * 60 * 1000; // miliseconds per hour
        // One hour is 3,600,000 ms; integer division truncates, and the result is negative when
        // dateLater precedes dateEarly.
        return (dateLater == null || dateEarly == null) ? 0 : ((dateLater
                .getTime() - dateEarly.getTime()) / iHourMS);
    }

}
