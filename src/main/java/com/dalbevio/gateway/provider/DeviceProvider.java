package com.dalbevio.gateway.provider;

import android.content.Context;
import android.database.Cursor;

import com.dalbevio.database.CacheContentProvider;
import com.dalbevio.database.tablebuilders.DevicesDataTableBuilder;
import com.dalbevio.engine.TaskResultSummary;
import com.dalbevio.engine.datatypes.Device;
import com.dalbevio.engine.enums.PluginType;
import com.dalbevio.engine.exceptions.CredentialConfirmationException;
import com.dalbevio.engine.exceptions.EngineNotInitializedException;
import com.dalbevio.engine.exceptions.InvalidTokenException;
import com.dalbevio.engine.exceptions.LoginRequiredException;
import com.dalbevio.engine.exceptions.NetworkNotConnectedException;
import com.dalbevio.engine.exceptions.TokenNotPresentException;
import com.dalbevio.engine.exceptions.VariableNotAssignedException;
import com.dalbevio.engine.interfaces.datatypes.IDevice;
import com.dalbevio.engine.interfaces.plugin.IDevicesPlugin;
import com.dalbevio.engine.interfaces.providers.IDevicesProvider;
import com.dalbevio.engine.utils.Constants;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.gateway.configuration.PreferenceUtils;
import com.dalbevio.gateway.enums.ProviderType;
import com.dalbevio.gateway.exceptions.WrongOverridePluginTypeException;
import com.dalbevio.gateway.task.TaskThread;
import com.dalbevio.sdjcore.MiscUtils;
import com.dalbevio.sdjcore.ResponseValidatorException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.xml.sax.SAXException;

/**
 * Provider for the device tasks, backed by the local cache and the devices
 * plugin of the engine.
 */
public class DeviceProvider extends BaseProvider implements IDevicesProvider{

    /**
     * Package-private, so instances are only created inside this package.
     */
    DeviceProvider() {
        super(ProviderType.DEVICES, PluginType.General.DEVICES);
    }


    @Override
    public ITaskResultSummary getMyDeviceId(String userID) {
        // Always returns null; callers must handle a missing summary.
        return null;
    }

    /**
     * Loads the cached active devices and reports them through the callback,
     * refreshes the cache from the server if it is empty or expired, and
     * returns the active devices from the cache.
     * 
     * @param userID Caller id
     * @param context Context of the activity from which this call has been
     *            made.
     * @param taskCallBack Call back method.
     * @return ITaskResultSummary List collection of devices satisfying the
     *         query condition.
     * @throws LoginRequiredException
     * @throws IOException
     */
    @Override
    public ITaskResultSummary getAllActiveDevices(String userID, Context context,
            TaskThread.TaskCallback taskCallBack) throws HttpResponseException,
            CredentialConfirmationException, LoginRequiredException, NetworkNotConnectedException,
            ClientProtocolException, EngineNotInitializedException, VariableNotAssignedException,
            WrongOverridePluginTypeException, IOException, SAXException, TokenNotPresentException,
            ResponseValidatorException, InvalidTokenException {
        ITaskResultSummary taskSummary = new TaskResultSummary();
        // GENERAL_ERROR only survives until the end if an exception escapes; a failed refresh
        // returns the plugin's own result, every other return reports NO_ERROR.
        taskSummary.setTaskResult(Constants.TaskResult.GENERAL_ERROR);
        boolean isUpdateRequired = false;
        // The status is spliced into the selection as an SQL literal, so it must carry its own
        // quotes; passing active without quotes would compare against a column name.
        List<IDevice> cacheResult = getDevicesFromCache(context, "'active'");

        // The cached list is pushed early only when there is something to show, so the caller can
        // render stale data while the refresh runs.
        if (!cacheResult.isEmpty() && taskCallBack != null) {
            taskSummary.setTaskResult(Constants.TaskResult.NO_ERROR);
            taskSummary.setContent(cacheResult);
            taskCallBack.setProgress(taskSummary);
        }
        // An empty cache always forces a server load, regardless of the stored update time or the
        // configured expiry.
        if (cacheResult.isEmpty()) {
            isUpdateRequired = true;
        } else {
            isUpdateRequired = cacheUpdateRequired(
                    PreferenceUtils.getLastDevicesUpdateTime(context), getEngine().getConfig()
                            .getLong("DEVICES_EXPIRE_TIME"));
        }
        if (isUpdateRequired) {
            // A failed refresh is returned as the plugin reported it; otherwise the result is
            // re-read from the cache so that it carries the same status filter as the first read.
            ITaskResultSummary serverResult = getDevicesFromServer(userID, context);
            if (serverResult.getTaskResult() != Constants.TaskResult.NO_ERROR) {
                return serverResult;
            }
        }

        List<IDevice> finalResult = getDevicesFromCache(context, "'active'");
        taskSummary.setTaskResult(Constants.TaskResult.NO_ERROR);
        taskSummary.setContent(finalResult);
        return taskSummary;
    }

    /**
     * Load the devices from the Cache using the status of the devices as the
     * parameter. A null status loads all the devices.
     * 
     * @param context
     * @param deviceStatus String representing the status of the devices
     * @return List of IDevice.
     */
    private List<IDevice> getDevicesFromCache(Context context, String deviceStatus) {

        Cursor resultCursor = null;
        // Null means no selection at all, returning devices of every status.
        if (deviceStatus == null) {
            resultCursor = CacheContentProvider.getInstance(context).query(
                    DevicesDataTableBuilder.CONTENTS_URI, null, null, null,
                    null);
        } else {
            resultCursor = CacheContentProvider.getInstance(context).query(
                    DevicesDataTableBuilder.CONTENTS_URI,
                    null, "status = "
                            + deviceStatus, null, null);
        }
        List<IDevice> devicesList = new ArrayList<IDevice>();
        if (resultCursor != null) {
            while (resultCursor.moveToNext()) {
                IDevice device = new Device();
                device.loadFromCursor(resultCursor);
                devicesList.add(device);
            }
        }
        // Runs after the loop on every path, including when the query returned null.
        MiscUtils.closeCursor(resultCursor);
        return devicesList;
    }

    /**
     * Gets the devices of the user from the devices plugin and, when it
     * answers without error, replaces the cached devices with them.
     * 
     * @param userID Login ID
     * @param context {@link Context}
     * @return the plugin's result
     * @throws IOException
     */
    private ITaskResultSummary getDevicesFromServer(String userID, Context context)
            throws HttpResponseException, CredentialConfirmationException,
            LoginRequiredException, NetworkNotConnectedException, ClientProtocolException,
            EngineNotInitializedException, VariableNotAssignedException, IOException, SAXException,
            ResponseValidatorException, TokenNotPresentException, InvalidTokenException {
        List<IDevice> devices = null;
        ITaskResultSummary taskResult = ((IDevicesPlugin) getEngine().getPlugin(
                getPluginType(PluginType.General.DEVICES))).getDevices(userID, null);
        // The flush happens only after the plugin answered without error, so a failed or
        // throwing request keeps the old devices in the cache.
        if (taskResult.getTaskResult() == Constants.TaskResult.NO_ERROR) {
            CacheContentProvider.getInstance(context).delete(DevicesDataTableBuilder.CONTENT_FLUSH,
                    null, null);
        }
        // Only a successful result carrying a List is stored; any other outcome leaves the update
        // time unchanged, so the next call tries again.
        if (taskResult.getTaskResult() == Constants.TaskResult.NO_ERROR
                && taskResult.getContent() instanceof List) {
            // The list elements are not checked; anything other than IDevice would fail later,
            // when the cache consumes it.
            devices = (List<IDevice>) taskResult.getContent();
            if (devices != null) {
                // This uses the provider's own context field rather than the context argument
                // passed in.
                CacheContentProvider.getInstance(mContext).addListToCache(devices);
            }
            // The update time is recorded even when the content is null, which still counts the
            // empty cache as fresh; an empty cache, though, forces a reload on the next call
            // anyway.
            PreferenceUtils.setLastDevicesUpdateTime(context, System.currentTimeMillis());
        }
        return taskResult;
    }

    /**
     * Loads all the cached devices and reports them through the callback,
     * refreshes the cache from the server if it is empty or expired, and
     * returns all the devices from the cache.
     * 
     * @param userID Caller id
     * @param context Context of the activity from which this call has been
     *            made.
     * @param taskCallBack Call back method.
     * @return ITaskResultSummary List collection of devices satisfying the
     *         query condition.
     * @throws LoginRequiredException
     * @throws IOException
     */
    @Override
    public ITaskResultSummary getAllDevices(String userID, Context context,
            TaskThread.TaskCallback taskCallBack) throws HttpResponseException,
            CredentialConfirmationException, LoginRequiredException, NetworkNotConnectedException,
            ClientProtocolException, EngineNotInitializedException, VariableNotAssignedException,
            IOException, SAXException, WrongOverridePluginTypeException, ResponseValidatorException,
            TokenNotPresentException, InvalidTokenException {
        ITaskResultSummary taskSummary = new TaskResultSummary();
        taskSummary.setTaskResult(Constants.TaskResult.GENERAL_ERROR);
        boolean isUpdateRequired = false;
        // Same flow as the active-device load, but without a status filter.
        List<IDevice> cacheResult = getDevicesFromCache(context, null);
        if (!cacheResult.isEmpty() && taskCallBack != null) {
            taskSummary.setTaskResult(Constants.TaskResult.NO_ERROR);
            taskSummary.setContent(cacheResult);
            taskCallBack.setProgress(taskSummary);
        }
        if (cacheResult.isEmpty()) {
            isUpdateRequired = true;
        } else {
            isUpdateRequired = cacheUpdateRequired(PreferenceUtils.getLastDevicesUpdateTime(
                    context), getEngine().getConfig().getLong(
                    "DEVICES_EXPIRE_TIME"));
        }
        if (isUpdateRequired) {
            ITaskResultSummary serverResult = getDevicesFromServer(userID, context);
            if (serverResult.getTaskResult() != Constants.TaskResult.NO_ERROR) {
                return serverResult;
            }
        }
        List<IDevice> finalResult = getDevicesFromCache(context, null);
        taskSummary.setTaskResult(Constants.TaskResult.NO_ERROR);
        taskSummary.setContent(finalResult);
        return taskSummary;
    }

    @Override
    public ITaskResultSummary editDevice(String userId, String deviceID,
            IDevicesPlugin.DeviceAction deviceAction, String label, Context context
            , TaskThread.TaskCallback taskCallBack) throws
            HttpResponseException, CredentialConfirmationException,
            LoginRequiredException, NetworkNotConnectedException, ClientProtocolException,
            EngineNotInitializedException, VariableNotAssignedException, IOException, SAXException,
            WrongOverridePluginTypeException, ResponseValidatorException, TokenNotPresentException,
            InvalidTokenException {
        // The plugin result is returned unchanged, whatever its outcome.
        ITaskResultSummary taskResult = ((IDevicesPlugin) getEngine().getPlugin(
                getPluginType(PluginType.General.DEVICES)))
                .editDevice(userId, deviceID, deviceAction, label, null);
        // Marks the cached devices as expired so the next load refreshes them
        PreferenceUtils.setLastDevicesUpdateTime(context,-1L);
        return taskResult;
    }
}
