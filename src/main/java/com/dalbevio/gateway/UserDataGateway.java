/*
 * Queues user-licence, file and last-accessed-info requests as background tasks on a shared
 * TaskManager. Each public method creates a task plugin and builds its inner Parameters with
 * task.new. It then submits a TaskThreadBuilder carrying those parameters, a fresh inner Task and
 * the caller's UICallback, and returns the UUID from TaskManager.addTask. All submissions but one
 * set a fuse of 60000L. The getUserLicensePresentations overload that takes a userID omits
 * withFuse and gets whatever TaskThreadBuilder uses when no fuse is given. The only state is the
 * TaskManager reference, so the calls need no particular order.
 */
package com.dalbevio.gateway;

import android.content.Context;

import com.dalbevio.database.interfaces.IDataPager;
import com.dalbevio.engine.exceptions.EngineException;
import com.dalbevio.engine.interfaces.datatypes.IItemAccessed;
import com.dalbevio.engine.interfaces.plugin.IUserLicensesPlugin;
import com.dalbevio.gateway.UICallbackBuilder.UICallback;
import com.dalbevio.gateway.exceptions.GatewayException;
import com.dalbevio.gateway.interfaces.IUserDataGateway;
import com.dalbevio.gateway.task.TaskManager;
import com.dalbevio.gateway.task.TaskThreadBuilder;
import com.dalbevio.gateway.task.plugins.user.GetFileTask;
import com.dalbevio.gateway.task.plugins.user.GetItemLastAccessedInfo;
import com.dalbevio.gateway.task.plugins.user.GetUserLicenceByItemId;
import com.dalbevio.gateway.task.plugins.user.GetUserLicenceByUserLicenceId;
import com.dalbevio.gateway.task.plugins.user.GetUserLicences;
import com.dalbevio.gateway.task.plugins.user.GetUserLicencesCompoundKeys;
import com.dalbevio.gateway.task.plugins.user.GetUserLicenseAdditionalItems;
import com.dalbevio.gateway.task.plugins.user.GetUserLicensePresentations;
import com.dalbevio.gateway.task.plugins.user.ManageUserLicense;
import com.dalbevio.gateway.task.plugins.user.SetItemLastAccessedInfo;
import com.dalbevio.gateway.task.plugins.user.UpdateUserLicenses;
import com.dalbevio.sdjcore.Log;
import com.dalbevio.sdjcore.utils.UUID;

public class UserDataGateway implements IUserDataGateway {

    /**
     * Shared queue set only by the constructor; a null value is not rejected there and fails only
     * when a request method first calls addTask.
     */
    private TaskManager mTaskManager;

    public UserDataGateway(TaskManager taskManager) {
        mTaskManager = taskManager;
    }

    /**
     * Queues GetUserLicences for one user, forwarding the dataPager and context as given.
     */
    public UUID getUserLicenses(String userID,
                                IDataPager dataPager,
                                UICallback uiCallback,
                                Context appContext)
            throws GatewayException, EngineException {

        GetUserLicences task = new GetUserLicences();
        // The second Parameters argument is the fixed literal false, so callers of this method
        // cannot choose it, unlike the lookups below that pass a caller-supplied boolean.
        GetUserLicences.Parameters params = task.new Parameters(
                userID,
                false,
                dataPager,
                appContext);

        return mTaskManager.addTask(
                new TaskThreadBuilder()
                        .withFuse(60000L)
                        .withParams(params)
                        .withTask(task.new Task())
                        .withCallbacks(uiCallback)
                        .build());
    }

    /**
     * Queues UpdateUserLicenses, which needs only the user id and context.
     */
    public UUID updateUserLicenses(String userID,
                                   UICallback uiCallback,
                                   Context appContext)
            throws GatewayException, EngineException {

        UpdateUserLicenses task = new UpdateUserLicenses();
        UpdateUserLicenses.Parameters params = task.new Parameters(userID, appContext);
        return mTaskManager.addTask(
                new TaskThreadBuilder()
                        .withFuse(60000L)
                        .withParams(params)
                        .withTask(task.new Task())
                        .withCallbacks(uiCallback)
                        .build());
    }

    /**
     * Queues ManageUserLicense with a caller-chosen IUserLicensesPlugin.UserLicenseAction; this
     * method does not check that userLicenseId belongs to userID or that action is non-null.
     */
    public UUID manageUserLicenses(String userID,
                                   int userLicenseId,
                                   IUserLicensesPlugin.UserLicenseAction action,
                                   UICallback uiCallback,
                                   Context appContext)
            throws GatewayException, EngineException {

        ManageUserLicense task = new ManageUserLicense();
        ManageUserLicense.Parameters params = task.new Parameters(userID, userLicenseId, action, appContext);
        return mTaskManager.addTask(
                new TaskThreadBuilder()
                        .withFuse(60000L)
                        .withParams(params)
                        .withTask(task.new Task())
                        .withCallbacks(uiCallback)
                        .build());
    }

    /**
     * Queues GetUserLicenseAdditionalItems; the additionalItemIDs array and the cacheonly flag are
     * handed on as given, and a null or empty array is not checked here.
     */
    public UUID getUserLicensesAdditionalItems(String userID,
                                               int[] additionalItemIDs,
                                               boolean cacheonly,
                                               IDataPager dataPager,
                                               UICallback uiCallback,
                                               Context appContext)
            throws GatewayException, EngineException {

        GetUserLicenseAdditionalItems task = new GetUserLicenseAdditionalItems();
        GetUserLicenseAdditionalItems.Parameters params = task.new Parameters(
                userID,
                additionalItemIDs,
                cacheonly,
                dataPager,
                appContext);
        return mTaskManager.addTask(
                new TaskThreadBuilder()
                        .withFuse(60000L)
                        .withParams(params)
                        .withTask(task.new Task())
                        .withCallbacks(uiCallback)
                        .build());
    }

    /**
     * Looks up a licence by userLicenseId alone, with no user id argument, unlike most requests in
     * this class.
     */
    public UUID getUserLicenseByUserLicenseId(int userLicenseId,
                                              boolean cacheonly,
                                              IDataPager dataPager,
                                              UICallback uiCallback,
                                              Context appContext)
            throws GatewayException, EngineException {

        GetUserLicenceByUserLicenceId task = new GetUserLicenceByUserLicenceId();
        GetUserLicenceByUserLicenceId.Parameters params = task.new Parameters(userLicenseId, cacheonly, dataPager, appContext);
        return mTaskManager.addTask(
                new TaskThreadBuilder()
                        .withFuse(60000L)
                        .withParams(params)
                        .withTask(task.new Task())
                        .withCallbacks(uiCallback)
                        .build());
    }

    /**
     * Same shape as getUserLicenseByUserLicenseId, but the key is itemId, and the request goes to
     * GetUserLicenceByItemId.
     */
    public UUID getUserLicenseByItemId(int itemId,
                                       boolean cacheonly,
                                       IDataPager dataPager,
                                       UICallback uiCallback,
                                       Context appContext)
            throws GatewayException, EngineException {

        GetUserLicenceByItemId task = new GetUserLicenceByItemId();
        GetUserLicenceByItemId.Parameters params = task.new Parameters(itemId, cacheonly, dataPager, appContext);
        return mTaskManager.addTask(
                new TaskThreadBuilder()
                        .withFuse(60000L)
                        .withParams(params)
                        .withTask(task.new Task())
                        .withCallbacks(uiCallback)
                        .build());
    }

    /**
     * This overload takes a user id, a cacheOnly flag and a pager, which the context-only overload
     * below does not.
     */
    public UUID getUserLicensePresentations(
            String userID,
            boolean cacheOnly,
            IDataPager dataPager,
            UICallback uiCallback,
            Context appContext)
            throws GatewayException, EngineException{

        GetUserLicensePresentations task = new GetUserLicensePresentations();
        GetUserLicensePresentations.Parameters params = task.new Parameters(
                userID,
                cacheOnly,
                dataPager,
                appContext);

        // This is the one chain in the class without a withFuse call, so this task runs with the
        // builder's default fuse rather than 60000L.
        return mTaskManager.addTask(
                new TaskThreadBuilder()
                        .withParams(params)
                        .withTask(task.new Task())
                        .withCallbacks(uiCallback)
                        .build());
    }

    /**
     * Queues GetUserLicencesCompoundKeys for one user with the given pager; there is no cache flag
     * here.
     */
    public UUID getUserLicenseCompoundKeys(String userID,
                                           IDataPager dataPager,
                                           UICallback uiCallback,
                                           Context appContext)
            throws GatewayException, EngineException {

        GetUserLicencesCompoundKeys task = new GetUserLicencesCompoundKeys();
        GetUserLicencesCompoundKeys.Parameters params = task.new Parameters(userID, dataPager, appContext);

        return mTaskManager.addTask(
                new TaskThreadBuilder()
                        .withFuse(60000L)
                        .withParams(params)
                        .withTask(task.new Task())
                        .withCallbacks(uiCallback)
                        .build());
    }

    /**
     * fileId is a boxed Integer, unlike the primitive itemId and userLicenseId, so a caller may
     * pass null; it is forwarded to the task unchanged.
     */
    public UUID getFile(String userID,
                        int itemId,
                        int userLicenseId,
                        Integer fileId,
                        UICallback uiCallback,
                        Context appContext)
            throws GatewayException, EngineException {

        GetFileTask task = new GetFileTask();
        GetFileTask.Parameters params = task.new Parameters(userID, itemId, userLicenseId, fileId, appContext);
        return mTaskManager.addTask(
                new TaskThreadBuilder()
                        .withFuse(60000L)
                        .withParams(params)
                        .withTask(task.new Task())
                        .withCallbacks(uiCallback)
                        .build());
    }

    /**
     * Overload taking only the callback and context, so no user id, cache flag or pager reaches
     * the task.
     */
    public UUID getUserLicensePresentations(
            UICallback uiCallback,
            Context appContext)
            throws GatewayException, EngineException {

        // Verbose-level trace on entry; this is the only verbose log here, and the two
        // last-accessed methods log at debug level.
        Log.v(this, "UserDataGateway: getUserLicensePresentations begin");
        GetUserLicensePresentations task = new GetUserLicensePresentations();
        // Parameters is built from appContext alone, using a different constructor from the
        // five-argument overload above.
        GetUserLicensePresentations.Parameters params = task.new Parameters(
                appContext);

        return mTaskManager.addTask(
                new TaskThreadBuilder()
                        .withFuse(60000L)
                        .withParams(params)
                        .withTask(task.new Task())
                        .withCallbacks(uiCallback)
                        .build());
    }

    /**
     * Queues SetItemLastAccessedInfo with the caller's IItemAccessed record, user id and pager;
     * the record is not inspected here.
     */
    public UUID setItemLastAccessedInfo(IItemAccessed lastAccessedInfo,
                                            String userId,
                                            IDataPager dataPager,
                                            UICallback uiCallback,
                                            Context appContext)
            throws GatewayException, EngineException {

        Log.d(this, "UserDataGateway: setItemsLastAccessedInfo begin");
        SetItemLastAccessedInfo task = new SetItemLastAccessedInfo();
        SetItemLastAccessedInfo.Parameters params = task.new Parameters(
                lastAccessedInfo,
                userId,
                dataPager,
                appContext);

        return mTaskManager.addTask(
                new TaskThreadBuilder()
                        .withFuse(60000L)
                        .withParams(params)
                        .withTask(task.new Task())
                        .withCallbacks(uiCallback)
                        .build());
    }

    /**
     * Read counterpart of setItemLastAccessedInfo, keyed by itemId and userLicenseId together with
     * userId.
     */
    public UUID getItemLastAccessedInfo(int itemId,
                                            int userLicenseId,
                                            String userId,
                                            IDataPager dataPager,
                                            UICallback uiCallback,
                                            Context appContext)
            throws GatewayException, EngineException {

        Log.d(this, "UserDataGateway: getItemsLastAccessedInfo begin");
        GetItemLastAccessedInfo task = new GetItemLastAccessedInfo();
        // The two int ids come first and userId third, the reverse of the setter's Parameters,
        // where the record precedes userId; the order must match
        // GetItemLastAccessedInfo.Parameters.
        GetItemLastAccessedInfo.Parameters params = task.new Parameters(
                itemId,
                userLicenseId,
                userId,
                dataPager,
                appContext);

        return mTaskManager.addTask(
                new TaskThreadBuilder()
                        .withFuse(60000L)
                        .withParams(params)
                        .withTask(task.new Task())
                        .withCallbacks(uiCallback)
                        .build());
    }
}
