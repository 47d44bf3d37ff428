/*
 * Declares the licence operations: list a user's licences (optionally filtered by a status
 * string), list licences for given catalogue item IDs, switch one licence with a
 * UserLicenseAction, and fetch a file. Every call takes an auth token string and a
 * TaskThread.TaskCallback, returns an ITaskResultSummary, and declares the same transport,
 * parsing, validation, token and login exceptions. Numeric inputs are passed as ints, and getFile
 * also takes an Integer version hash. The PARAM_ constants are request keys that implementations
 * share.
 */
package com.dalbevio.engine.interfaces.plugin;

import com.dalbevio.engine.exceptions.CredentialConfirmationException;
import com.dalbevio.engine.exceptions.InvalidTokenException;
import com.dalbevio.engine.exceptions.LoginRequiredException;
import com.dalbevio.engine.exceptions.NetworkNotConnectedException;
import com.dalbevio.engine.exceptions.TokenNotPresentException;
import com.dalbevio.engine.interfaces.IPlugin;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.gateway.task.TaskThread;
import com.dalbevio.sdjcore.ResponseValidatorException;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.xml.sax.SAXException;

/**
 * Unlike the other account plugins apart from IItemPlugin, this interface extends IPlugin, so
 * implementations must satisfy both contracts. Every method's parameters are declared final, which
 * limits only the implementing method's own reassignment and has no effect on callers.
 */
public interface IUserLicensesPlugin extends IPlugin {

    public static final String PARAM_STATUS = "";

    /**
     * Key "mode". manageUserLicenses takes mode as a boolean while getFile takes it as an int, so
     * the value sent under this key depends on which call builds it.
     */
    public static final String PARAM_MODE = "mode";

    /**
     * camelCase key "fileID", spelled the same as getFile's fileID argument.
     */
    public static final String PARAM_FILE_ID = "fileID";
    
    /**
     * The key string is "version" even though the constant and getFile's argument are called
     * versionHash. That argument is an Integer, so unlike mode and fileID it can be null.
     */
    public static final String PARAM_VERSION_HASH = "version";
    
    /**
     * Key spelled the same as the userLicenseID wording used for manageUserLicenses, whose
     * userLicenseId argument is an int.
     */
    public static final String PARAM_USER_LICENSE_ID = "userLicenseID";

    public static final int DEBUG_LEVEL = 0;

    /**
     * manageUserLicenses takes one of these as its status. name() returns "active" or "inactive"
     * exactly as declared, and ordinal() is 0 for active and 1 for inactive, so reordering the
     * constants changes any ordinal that has been stored.
     */
    public enum UserLicenseAction {
        active, inactive;
    }

    /**
     * Get information for user licenses. it will also provide the statuses of user licenses. This method is also
     * available for providing all licenses based on status.
     * 
     * @param token
     *            - authToken provided as string
     * @param status
     *            - status provided as string
     * @param task
     *            Callback
     * @return ITaskResultSummary
     * 
     * 
     * @throws InvalidTokenException
     * @throws ResponseValidatorException
     * @throws SAXException
     * @throws IOException
     * @throws TokenNotPresentException
     * @throws NetworkNotConnectedException
     * @throws CredentialConfirmationException
     * @throws LoginRequiredException
     */
    public ITaskResultSummary getUserLicenses(final String token, final String status, final TaskThread.TaskCallback taskCallback) throws CredentialConfirmationException, LoginRequiredException, NetworkNotConnectedException, HttpResponseException, ClientProtocolException, IOException, SAXException, ResponseValidatorException, TokenNotPresentException, InvalidTokenException;

    /**
     * This method is only used for getting licenses based on catalog IDs
     * 
     * @param token
     *            - the authToken provided as string
     * @param catalogItemID
     *            - the catalog item IDs provided as array of integers
     * @param task
     *            Callback
     * @return ITaskResultSummary
     * 
     * 
     * @throws InvalidTokenException
     * @throws ResponseValidatorException
     * @throws SAXException
     * @throws IOException
     * @throws TokenNotPresentException
     * @throws NetworkNotConnectedException
     * @throws CredentialConfirmationException
     * @throws LoginRequiredException
     */
    public ITaskResultSummary getUserLicensesAdditionalItems(final String token, final int[] catalogItemID, final TaskThread.TaskCallback taskCallback) throws CredentialConfirmationException, LoginRequiredException, NetworkNotConnectedException, HttpResponseException, ClientProtocolException, IOException, SAXException, ResponseValidatorException, TokenNotPresentException, InvalidTokenException;

    /**
     * This sandbox feature will allow you to enable a license by a chosen parameter.
     * 
     * @param token
     *            - the authToken provided as string
     * @param userLicenseId
     *            - userLicenseID for chosen license provided as integre
     * @param status
     *            - status provided as UserLicenseAction
     * @param mode
     *            - mode provided as boolean
     * @param task
     *            Callback
     * @return ITaskResultSummary
     * 
     * 
     * @throws InvalidTokenException
     * @throws ResponseValidatorException
     * @throws SAXException
     * @throws IOException
     * @throws TokenNotPresentException
     * @throws NetworkNotConnectedException
     * @throws CredentialConfirmationException
     * @throws LoginRequiredException
     */
    public ITaskResultSummary manageUserLicenses(final String token, final int userLicenseId, final UserLicenseAction status, final boolean mode, final TaskThread.TaskCallback taskCallback) throws CredentialConfirmationException, LoginRequiredException, NetworkNotConnectedException, HttpResponseException, ClientProtocolException, IOException, SAXException, ResponseValidatorException, TokenNotPresentException, InvalidTokenException;

    /**
     * This method requires a user logged in. Only active licenses can be accessed
     * 
     * @param token
     *            - the authToken provided as string
     * @param mode
     *            - mode provided as integer
     * @param fileID
     *            - fileID provided as integer
     * @param versionHash
     *            - Version Hash provided as integer
     * @param task
     *            Callback
     * @return ITaskResultSummary
     * 
     * @throws InvalidTokenException
     * @throws ResponseValidatorException
     * @throws SAXException
     * @throws IOException
     * @throws TokenNotPresentException
     * @throws NetworkNotConnectedException
     * @throws CredentialConfirmationException
     * @throws LoginRequiredException
     */
    public ITaskResultSummary getFile(final String token, int mode, int fileID, Integer versionHash, final TaskThread.TaskCallback taskCallback) throws CredentialConfirmationException, LoginRequiredException, NetworkNotConnectedException, HttpResponseException, ClientProtocolException, IOException, SAXException, ResponseValidatorException, TokenNotPresentException, InvalidTokenException;

}
