/*
 * Declares device management: list the devices on an account, and apply one DeviceAction to one
 * device. Both methods take an auth token string and a TaskThread.TaskCallback, return an
 * ITaskResultSummary, and declare the same checked exceptions (transport, parsing, validation,
 * token and login). The PARAM_ constants are request keys and action names that implementations
 * share.
 */
package com.dalbevio.engine.interfaces.plugin;

import com.dalbevio.engine.exceptions.CredentialConfirmationException;
import com.dalbevio.engine.exceptions.InvalidTokenException;
import com.dalbevio.engine.exceptions.LoginRequiredException;
import com.dalbevio.engine.exceptions.NetworkNotConnectedException;
import com.dalbevio.engine.exceptions.TokenNotPresentException;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.gateway.task.TaskThread;
import com.dalbevio.sdjcore.ResponseValidatorException;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.xml.sax.SAXException;

public interface IDevicesPlugin {

    public static final String PARAM_USER_DEVICE = "userDevice";

    /**
     * Key whose value is one DeviceAction. name() returns the constant exactly as declared, for
     * example "blacklist", so the constant's spelling is what a request would carry.
     */
    public static final String PARAM_DEVICE_ACTION = "deviceAction";

    public static final String PARAM_DATA = "data";

    /**
     * Device action names are lowercase and hyphenated, unlike the camelCase actions in
     * IAuthenticationPlugin, and must be sent exactly as written.
     */
    public static final String PARAM_ACTION_EDIT_DEVICES = "edit-device";

    public static final String PARAM_ACTION_GET_DEVICES = "get-my-devices";

    /**
     * Declaration order gives ordinal() 0 to 3: label=0, remove=1, blacklist=2, deblacklist=3.
     * Reordering or inserting constants changes any ordinal already stored or sent. editDevice
     * takes a single action per call.
     */
    public enum DeviceAction {
        label, remove, blacklist, deblacklist;
    }

    /**
     * The method will provide all your devices
     * 
     * @param token
     *            - authToken provided as string
     * @param taskCallback
     *            - Teask Callback
     * 
     * 
     * @throws InvalidTokenException
     * @throws CredentialConfirmationException
     * @throws LoginRequiredException
     * @throws NetworkNotConnectedException
     * @throws TokenNotPresentException
     */
    public ITaskResultSummary getDevices(String token, final TaskThread.TaskCallback taskCallback) throws CredentialConfirmationException, LoginRequiredException, NetworkNotConnectedException, HttpResponseException, ClientProtocolException, IOException, SAXException, ResponseValidatorException, TokenNotPresentException, InvalidTokenException;

    /**
     * The method will edit a device from your account(set label, remove, blacklist, deblacklist)
     * 
     * @param token
     *            - authToken provided as string
     * @param deviceId
     *            - device identifier
     * @param deviceAction
     *            - devide available actions (label, remove, blacklist, deblacklist)
     * @param deviceLabel
     *            - used to set label action
     * @param taskCallback
     *            - Teask Callback
     * 
     * @throws InvalidTokenException
     * @throws CredentialConfirmationException
     * @throws LoginRequiredException
     * @throws NetworkNotConnectedException
     * @throws TokenNotPresentException
     */

    public ITaskResultSummary editDevice(String token, String deviceId, DeviceAction deviceAction, final String deviceLabel, final TaskThread.TaskCallback taskCallback) throws CredentialConfirmationException, LoginRequiredException, NetworkNotConnectedException, HttpResponseException, ClientProtocolException, IOException, SAXException, ResponseValidatorException, TokenNotPresentException, InvalidTokenException;

}
