/*
 * Queues download-manager tasks with the task manager and returns each task's UUID, then can start
 * a registered download service. The three query methods pass the caller's callback to the task
 * unchanged. The start, force, pause and cancel methods fall back to multipleCallback when the
 * caller passes null, then call startService. multipleCallback forwards every pre-execute,
 * progress and post-execute event to the callbacks held in the static list, which the register and
 * unregister methods maintain. registerDownloadService must run before those action methods for
 * the service to be started; until then startService does nothing.
 */
package com.dalbevio.gateway;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dalbevio.database.interfaces.IDataPager;
import com.dalbevio.engine.datatypes.downloadmanager.interfaces.IQueueItem;
import com.dalbevio.engine.exceptions.EngineException;
import com.dalbevio.engine.utils.Constants;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.gateway.exceptions.GatewayException;
import com.dalbevio.gateway.interfaces.IDownloadGateway;
import com.dalbevio.gateway.task.TaskManager;
import com.dalbevio.gateway.task.TaskThreadBuilder;
import com.dalbevio.gateway.task.plugins.downloadmanager.CancelDownload;
import com.dalbevio.gateway.task.plugins.downloadmanager.ForceDownload;
import com.dalbevio.gateway.task.plugins.downloadmanager.GetDownloadQueueItems;
import com.dalbevio.gateway.task.plugins.downloadmanager.GetDownloadQueues;
import com.dalbevio.gateway.task.plugins.downloadmanager.PauseDownloadQueues;
import com.dalbevio.gateway.task.plugins.downloadmanager.StartDownloading;
import com.dalbevio.sdjcore.Log;
import com.dalbevio.sdjcore.utils.UUID;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to instantiate Tasks that manage the download queues
 * through the Engine.
 *
 */
public class DownloadGateway implements IDownloadGateway {

    /**
     * Receives every task built here; it is set by the constructor and never replaced.
     */
    private TaskManager mTaskManager;
    /**
     * Static, so every DownloadGateway instance adds to, and fans out to, the same list of
     * progress callbacks.
     */
    private static List<UICallbackBuilder.UICallback> mCallBackList = new ArrayList<UICallbackBuilder.UICallback>();
    /**
     * Both this and mContext are set only by registerDownloadService; a null or empty action keeps
     * startService from starting anything.
     */
    private String mDownloadService_Action;
    private Context mContext;


    public DownloadGateway(TaskManager taskManager) {
        mTaskManager = taskManager;
    }


    /**
     * Builds the task with a 30000 fuse and the caller's callback as given; a null callback is not
     * replaced here, unlike in the action methods below.
     */
    @Override
    public UUID getDownloadQueueItems(String queuePath, String userName, IDataPager dataPager, UICallbackBuilder.UICallback callback, Context context) throws EngineException, GatewayException {
        GetDownloadQueueItems task = new GetDownloadQueueItems();
        // Parameters takes the user name first and the queue path second, the reverse of this
        // method's argument order.
        GetDownloadQueueItems.Parameters taskParameters = task.new Parameters(userName, queuePath, dataPager, context);
        return mTaskManager.addTask(new TaskThreadBuilder()
                .withFuse(30000L)
                .withParams(taskParameters)
                .withTask(task.new Task())
                .withCallbacks(callback).build());
    }


    @Override
    public UUID getDownloadQueueItems(String queuePath, IDataPager dataPager, UICallbackBuilder.UICallback callback, Context context) throws EngineException, GatewayException {
        GetDownloadQueueItems task = new GetDownloadQueueItems();
        // Same query with null in the user name slot, so no user is given.
        GetDownloadQueueItems.Parameters taskParameters = task.new Parameters(null, queuePath, dataPager, context);
        return mTaskManager.addTask(new TaskThreadBuilder()
                .withFuse(30000L)
                .withParams(taskParameters)
                .withTask(task.new Task())
                .withCallbacks(callback).build());
    }

    @Override
    public UUID getDownloadQueues(IDataPager dataPager, UICallbackBuilder.UICallback callback, Context context) throws EngineException, GatewayException {
        GetDownloadQueues task = new GetDownloadQueues();
        GetDownloadQueues.Parameters taskParameters = task.new Parameters(null, dataPager, context);
        return mTaskManager.addTask(new TaskThreadBuilder()
                .withFuse(30000L)
                .withParams(taskParameters)
                .withTask(task.new Task())
                .withCallbacks(callback).build());

    }

    /**
     * Runs after each action task is queued and relies on registerDownloadService, since both the
     * action and the context come from there.
     */
    private void startService() {
        if (!TextUtils.isEmpty(mDownloadService_Action)) {
            Intent serviceIntent = new Intent(mDownloadService_Action);
            // Pinning the intent to this app's package makes it explicit, which Android requires
            // for starting a service on recent releases, and keeps another app's service with the
            // same action from receiving it.
            serviceIntent.setPackage(mContext.getPackageName());
            mContext.startService(serviceIntent);
        }
    }

    /**
     * Register ActionName of DownloadService!
     *
     * @param serviceActionName
     * @param context           used to start the DownloadService
     */
    @Override
    public void registerDownloadService(String serviceActionName, Context context) {
        // Overwrites any earlier registration; startService uses only the latest action and
        // context.
        this.mDownloadService_Action = serviceActionName;
        this.mContext = context;
    }

    /**
     * Register seperate Download progress UI update Callback. Make sure
     * unRegisterDownloadProgressUICallBack is called to unregister.
     *
     * @param callBack
     * @param context
     */
    @Override
    public void registerDownloadProgressUICallBack(UICallbackBuilder.UICallback callBack, Context context) {
        // ArrayList accepts duplicates, so registering the same callback twice makes it receive
        // each event twice.
        if (mCallBackList != null) {
            mCallBackList.add(callBack);
        }
    }

    /**
     * Unregister seperate Download progress UI update Callback previously
     * registered with registerDownloadProgressUICallBack.
     *
     * @param callBack
     * @param context
     */
    @Override
    public void unRegisterDownloadProgressUICallBack(UICallbackBuilder.UICallback callBack, Context context) {
        // Removes only the first matching entry, so a callback registered twice needs two calls
        // before it stops receiving events.
        if (mCallBackList != null) {
            mCallBackList.remove(callBack);
        }
    }

    @Override
    public UUID startDownloading(String Authtoken, IQueueItem queueItem, UICallbackBuilder.UICallback UICallback, Context context)
            throws EngineException, GatewayException {

        StartDownloading task = new StartDownloading();
        StartDownloading.Parameters taskParameters = task.new Parameters(Authtoken, queueItem, context);

        // The task is queued before the service is started, so if addTask throws, startService is
        // never reached.
        UUID uuid = mTaskManager.addTask(new TaskThreadBuilder()
                .withFuse(30000L)
                .withParams(taskParameters)
                .withTask(task.new Task())
                .withCallbacks(UICallback == null ? multipleCallback : UICallback).build());

        startService();

        return uuid;
    }

    /**
     * Same shape as startDownloading: queue the task, defaulting a null callback to
     * multipleCallback, then start the service.
     */
    @Override
    public UUID forceDownload(String Authtoken, int itemId, int userLicenseId, UICallbackBuilder.UICallback UICallback, Context context)
            throws EngineException, GatewayException {

        ForceDownload task = new ForceDownload();
        ForceDownload.Parameters taskParameters = task.new Parameters(Authtoken, itemId, userLicenseId, context);

        UUID uuid = mTaskManager.addTask(new TaskThreadBuilder()
                .withFuse(30000L)
                .withParams(taskParameters)
                .withTask(task.new Task())
                .withCallbacks(UICallback == null ? multipleCallback : UICallback).build());

        startService();
        return uuid;
    }

    /**
     * Takes only the auth token, so the task is not tied to one item; the service is still started
     * afterwards.
     */
    @Override
    public UUID pauseDownloadQueues(String authToken, UICallbackBuilder.UICallback UICallback, Context context) throws EngineException,
            GatewayException {

        PauseDownloadQueues task = new PauseDownloadQueues();
        PauseDownloadQueues.Parameters taskParameters = task.new Parameters(authToken, context);

        UUID uuid = mTaskManager.addTask(new TaskThreadBuilder()
                .withFuse(30000L)
                .withParams(taskParameters)
                .withTask(task.new Task())
                .withCallbacks(UICallback == null ? multipleCallback : UICallback).build());

        startService();
        return uuid;
    }

    /**
     * Cancelling also goes through startService, so the service is started whenever a cancel is
     * queued and an action is registered.
     */
    @Override
    public UUID cancelDownload(String Authtoken, int itemId, int userLicenseId, UICallbackBuilder.UICallback UICallback, Context context)
            throws EngineException, GatewayException {

        CancelDownload task = new CancelDownload();
        CancelDownload.Parameters taskParameters = task.new Parameters(Authtoken, itemId, userLicenseId, context);

        UUID uuid = mTaskManager.addTask(new TaskThreadBuilder()
                .withFuse(30000L)
                .withParams(taskParameters)
                .withTask(task.new Task())
                .withCallbacks(UICallback == null ? multipleCallback : UICallback).build());

        startService();
        return uuid;
    }

    // Forwards every event to all registered download progress callbacks
    final UICallbackBuilder.UICallback multipleCallback = new UICallbackBuilder().withOnPreExecuteCallbackEvent(new UICallbackBuilder.OnPreExecuteCallbackEvent() {

        @Override
        public void dispatch(Constants.ServiceCallType serviceCallType) {
            // Logs the event type, then delivers it to each registered callback that has a
            // pre-execute handler.
            Log.d(this, "queueCallback OnPreExecuteCallbackEvent serviceCallType = " + serviceCallType);

            // Iterates a snapshot of the shared static list, so registering or unregistering
            // during a dispatch does not disturb the loop.
            for (UICallbackBuilder.UICallback callBack : new ArrayList<UICallbackBuilder.UICallback>(mCallBackList)) {
                // The try wraps each callback on its own: an exception from one listener is
                // printed and the loop moves on, so later listeners still get the event.
                try {
                    if (callBack.getOnPreExecuteCallbackEvent() != null) {
                        callBack.getOnPreExecuteCallbackEvent().dispatch(serviceCallType);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }).withOnPostExecuteCallbackEvent(new UICallbackBuilder.OnPostExecuteCallbackEvent() {

        @Override
        public void dispatch(ITaskResultSummary result) {
            // Post-execute and progress events follow the same pattern: copy the list, skip
            // listeners without that handler, and catch each listener's exceptions separately.
            Log.d(this, "queueCallback OnPostExecuteCallbackEvent serviceCallType = ");

            for (UICallbackBuilder.UICallback callBack : new ArrayList<UICallbackBuilder.UICallback>(mCallBackList)) {
                try {
                    if (callBack.getOnPostExecuteCallbackEvent() != null) {
                        callBack.getOnPostExecuteCallbackEvent().dispatch(result);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }).withOnProgressCallbackEvent(new UICallbackBuilder.OnProgressCallbackEvent() {

        @Override
        public void dispatch(ITaskResultSummary progress) {
            Log.d(this, "queueCallback OnProgressCallbackEvent serviceCallType = ");

            // Every listener receives the same progress summary object that the task passed in.
            for (UICallbackBuilder.UICallback callBack : new ArrayList<UICallbackBuilder.UICallback>(mCallBackList)) {
                try {
                    if (callBack.getOnProgressCallbackEvent() != null) {
                        callBack.getOnProgressCallbackEvent().dispatch(progress);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }).build();

}
