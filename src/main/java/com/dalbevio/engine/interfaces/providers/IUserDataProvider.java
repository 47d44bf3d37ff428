package com.dalbevio.engine.interfaces.providers;

import android.content.Context;

import com.dalbevio.database.interfaces.IDataPager;
import com.dalbevio.engine.exceptions.CredentialConfirmationException;
import com.dalbevio.engine.exceptions.EngineException;
import com.dalbevio.engine.exceptions.EngineNotInitializedException;
import com.dalbevio.engine.exceptions.InvalidTokenException;
import com.dalbevio.engine.exceptions.LoginRequiredException;
import com.dalbevio.engine.exceptions.NetworkNotConnectedException;
import com.dalbevio.engine.exceptions.TokenNotPresentException;
import com.dalbevio.engine.exceptions.VariableNotAssignedException;
import com.dalbevio.engine.interfaces.IProvider;
import com.dalbevio.engine.interfaces.datatypes.IItemAccessed;
import com.dalbevio.engine.interfaces.plugin.IUserLicensesPlugin;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.gateway.exceptions.GatewayException;
import com.dalbevio.gateway.task.TaskThread;
import com.dalbevio.sdjcore.ResponseValidatorException;

import java.io.IOException;
import java.util.List;
import java.util.MissingResourceException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.xml.sax.SAXException;

/**
 * Provider for licenses and usage data held per user. Most methods take an IDataPager, a
 * TaskCallback and a Context, and report their result through an ITaskResultSummary, yet each also
 * declares checked exceptions for login, token, network and parsing failures, which the caller
 * must handle. Where InterruptedException is declared the caller must also deal with the thread
 * being interrupted. The argument order is not the same across the methods: some place Context
 * before the callback and others after it, so an implementation has to follow each signature
 * exactly. The byItemId and byId lookups declare neither ResponseValidatorException nor the token
 * exceptions, so an implementation of them cannot throw those checked exceptions directly.
 */
public interface IUserDataProvider extends IProvider {
    /**
     * Gets an array of licensed item Ids associated with the userIdentifier.
     * 
     * @param userIdentifier
     *            String
     * @param pager
     *            IDataPager
     * @param callback
     *            TaskCallback
     * @param ctx
     *            Context
     * @return ITaskResultSummary
     * @throws HttpResponseException
     * @throws VariableNotAssignedException
     * @throws EngineNotInitializedException
     * @throws ClientProtocolException
     * @throws NetworkNotConnectedException
     * @throws LoginRequiredException
     * @throws CredentialConfirmationException
     * @throws ResponseValidatorException
     * @throws IOException
     * @throws SAXException
     * @throws InterruptedException
     */
    public ITaskResultSummary getUserLicenses(String userIdentifier, IDataPager pager, TaskThread.TaskCallback callback,
            Context ctx) throws HttpResponseException, CredentialConfirmationException, LoginRequiredException,
            NetworkNotConnectedException, ClientProtocolException, EngineNotInitializedException,
            VariableNotAssignedException, IOException, SAXException, ResponseValidatorException,
            TokenNotPresentException, InvalidTokenException, InterruptedException;

    /**
     * Gets an array of licensed item Ids associated with the userIdentifier.
     * <p>
     * When the <code>refresh </code>attribute is <code>true</code>, this method will update the local cache for the given client before
     * returning the requested result. This update might slow down the client but can ensure that client is working with always valid data.
     * </p>
     * 
     * @param userIdentifier
     *            String
     * @param pager
     *            IDataPager
     * @param callback
     *            TaskCallback
     * @param ctx
     *            Context
     * @param refresh
     *            boolean
     * @return ITaskResultSummary
     * @throws HttpResponseException
     * @throws VariableNotAssignedException
     * @throws EngineNotInitializedException
     * @throws ClientProtocolException
     * @throws NetworkNotConnectedException
     * @throws LoginRequiredException
     * @throws CredentialConfirmationException
     * @throws ResponseValidatorException
     * @throws IOException
     * @throws SAXException
     * @throws InterruptedException
     */
    public ITaskResultSummary getUserLicenses(String userIdentifier, IDataPager pager, TaskThread.TaskCallback callback,
            Context ctx, boolean refresh) throws HttpResponseException, CredentialConfirmationException,
            LoginRequiredException, NetworkNotConnectedException, ClientProtocolException,
            EngineNotInitializedException, VariableNotAssignedException, IOException, SAXException,
            ResponseValidatorException, TokenNotPresentException, InvalidTokenException, InterruptedException;

    /**
     * Gets the list of additional items that users have bought with some voucher. The users have assigned items included in the response.
     * 
     * @param userIdentifier
     *            String
     * @param itemIds
     *            int[]
     * @param forceSync
     *            boolean
     * @param pager
     *            IDataPager
     * @return ITaskResultSummary
     * @throws HttpResponseException
     * @throws CredentialConfirmationException
     * @throws LoginRequiredException
     * @throws NetworkNotConnectedException
     * @throws ClientProtocolException
     * @throws EngineNotInitializedException
     * @throws VariableNotAssignedException
     * @throws IOException
     * @throws SAXException
     * @throws ResponseValidatorException
     * @throws TokenNotPresentException
     * @throws InvalidTokenException
     */
    public ITaskResultSummary getUserLicensesAdditionalItems(String userIdentifier, int[] itemIds, boolean forceSync,
            IDataPager pager) throws HttpResponseException, CredentialConfirmationException, LoginRequiredException,
            NetworkNotConnectedException, ClientProtocolException, EngineNotInitializedException,
            VariableNotAssignedException, IOException, SAXException, ResponseValidatorException,
            TokenNotPresentException, InvalidTokenException;

    /**
     * 
     * @param userIdentifier
     * @param pager
     * @param ctx
     * @param callback
     * @param refresh
     * @return
     * @throws HttpResponseException
     * @throws CredentialConfirmationException
     * @throws LoginRequiredException
     * @throws NetworkNotConnectedException
     * @throws ClientProtocolException
     * @throws EngineNotInitializedException
     * @throws VariableNotAssignedException
     * @throws IOException
     * @throws SAXException
     * @throws ResponseValidatorException
     * @throws TokenNotPresentException
     * @throws InvalidTokenException
     * @throws InterruptedException
     */
    public ITaskResultSummary getUserLicensesCompoundKeys(String userIdentifier, IDataPager pager, Context ctx,
            TaskThread.TaskCallback callback, boolean refresh) throws HttpResponseException,
            CredentialConfirmationException, LoginRequiredException, NetworkNotConnectedException,
            ClientProtocolException, EngineNotInitializedException, VariableNotAssignedException, IOException,
            SAXException, ResponseValidatorException, TokenNotPresentException, InvalidTokenException,
            InterruptedException;

    /**
     * 
     * @param userIdentifier
     * @param pager
     * @param ctx
     * @param callback
     * @return
     * @throws HttpResponseException
     * @throws CredentialConfirmationException
     * @throws LoginRequiredException
     * @throws NetworkNotConnectedException
     * @throws ClientProtocolException
     * @throws EngineNotInitializedException
     * @throws VariableNotAssignedException
     * @throws IOException
     * @throws SAXException
     * @throws ResponseValidatorException
     * @throws TokenNotPresentException
     * @throws InvalidTokenException
     * @throws InterruptedException
     */
    public ITaskResultSummary getUserLicensesCompoundKeys(String userIdentifier, IDataPager pager, Context ctx,
            TaskThread.TaskCallback callback) throws HttpResponseException, CredentialConfirmationException,
            LoginRequiredException, NetworkNotConnectedException, ClientProtocolException,
            EngineNotInitializedException, VariableNotAssignedException, IOException, SAXException,
            ResponseValidatorException, TokenNotPresentException, InvalidTokenException, InterruptedException;

    /**
     * Gets all user license presentations
     * 
     * @param userIdentifier
     *            String
     * @param isExhibition
     *            boolean
     * @param pager
     *            IDataPager
     * @param ctx
     *            Context
     * @param callback
     *            TaskCallback
     * @return ITaskResultSummary
     * @throws HttpResponseException
     * @throws IllegalArgumentException
     * @throws MissingResourceException
     * @throws VariableNotAssignedException
     * @throws EngineNotInitializedException
     * @throws ClientProtocolException
     * @throws NetworkNotConnectedException
     * @throws LoginRequiredException
     * @throws CredentialConfirmationException
     * @throws GatewayException
     * @throws EngineException
     * @throws ResponseValidatorException
     * @throws IOException
     * @throws SAXException
     * @throws InterruptedException
     */
    public ITaskResultSummary getUserLicensePresentations(String userIdentifier, boolean isExhibition, IDataPager pager,
            Context ctx, TaskThread.TaskCallback callback) throws HttpResponseException,
            CredentialConfirmationException, LoginRequiredException, NetworkNotConnectedException,
            ClientProtocolException, EngineNotInitializedException, VariableNotAssignedException, IOException,
            SAXException, ResponseValidatorException, MissingResourceException, IllegalArgumentException,
            GatewayException, EngineException, InterruptedException;

    /**
     * Gets user license presentations for the licenses in the list
     * 
     * @param licenseIds
     *            List<String>
     * @param ctx
     *            Context
     * @param callback
     *            TaskCallback
     * @return ITaskResultSummary
     * @throws HttpResponseException
     * @throws CredentialConfirmationException
     * @throws LoginRequiredException
     * @throws MissingResourceException
     * @throws VariableNotAssignedException
     * @throws EngineException
     * @throws EngineNotInitializedException
     * @throws ClientProtocolException
     * @throws NetworkNotConnectedException
     * @throws GatewayException
     * @throws ResponseValidatorException
     * @throws IOException
     * @throws SAXException
     */
    public ITaskResultSummary getUserLicensePresentations(List<String> licenseIds, Context ctx,
            TaskThread.TaskCallback callback)
            throws HttpResponseException, CredentialConfirmationException, LoginRequiredException,
            NetworkNotConnectedException, ClientProtocolException, EngineNotInitializedException,
            VariableNotAssignedException, IOException, SAXException, ResponseValidatorException,
            MissingResourceException, GatewayException, EngineException;

    /**
     * Forces refresh of user licenses presentation UI cache.
     * 
     * @return ITaskResultSummary
     */
    public ITaskResultSummary refreshUserLicensePresentationCache();

    /**
     * Obtains the user license that matches the itemId
     * 
     * @param itemId
     *            int
     * @param isExhibition
     *            boolean
     * @param pager
     *            IDataPager
     * @param ctx
     *            Context
     * @param callback
     *            TaskCallback
     * @return ITaskResultSummary
     * @throws HttpResponseException
     * @throws CredentialConfirmationException
     * @throws LoginRequiredException
     * @throws VariableNotAssignedException
     * @throws EngineNotInitializedException
     * @throws ClientProtocolException
     * @throws NetworkNotConnectedException
     * @throws SAXException
     * @throws IOException
     */
    public ITaskResultSummary getUserLicenseByItemId(int itemId, boolean isExhibition, IDataPager pager, Context ctx,
            TaskThread.TaskCallback callback) throws HttpResponseException, CredentialConfirmationException,
            LoginRequiredException, NetworkNotConnectedException, ClientProtocolException,
            EngineNotInitializedException, VariableNotAssignedException, IOException, SAXException;

    /**
     * Obtains the user license that matches the licenseId
     * 
     * @param licenseId
     *            int
     * @param isExhibition
     *            boolean
     * @param pager
     *            IDataPager
     * @param ctx
     *            Context
     * @param callback
     *            TaskCallback
     * @return ITaskResultSummary
     * @throws HttpResponseException
     * @throws LoginRequiredException
     * @throws NetworkNotConnectedException
     * @throws CredentialConfirmationException
     * @throws ClientProtocolException
     * @throws VariableNotAssignedException
     * @throws EngineNotInitializedException
     * @throws SAXException
     * @throws IOException
     */
    public ITaskResultSummary getUserLicenseById(int licenseId, boolean isExhibition, IDataPager pager, Context ctx,
            TaskThread.TaskCallback callback) throws HttpResponseException, CredentialConfirmationException,
            LoginRequiredException, NetworkNotConnectedException, ClientProtocolException,
            EngineNotInitializedException, VariableNotAssignedException, IOException, SAXException;

    /**
     * Gets the last accessed kind of accessed infromation of and item.
     * <p>
     * Returns informaion about the last user time of an item opened, related activity has been executed.
     * </p>
     * <p>
     * Example: When user last time viewed a next card in java-shork-in-the-box, the information can be sent to server and next time user
     * enter the java-short-in-the-box, the last position can be returned to application.
     * </p>
     * 
     * @param itemId
     *            int
     * @param kind
     *            int
     * @param userIdentifier
     *            String
     * @param pager
     *            IDataPager
     * @param callback
     *            TaskCallback
     * @return ITaskResultSummary
     * @throws HttpResponseException
     * @throws LoginRequiredException
     * @throws NetworkNotConnectedException
     * @throws CredentialConfirmationException
     * @throws ClientProtocolException
     * @throws VariableNotAssignedException
     * @throws EngineNotInitializedException
     * @throws SAXException
     * @throws IOException
     */
    public ITaskResultSummary getItemLastAccessedInfo(int itemId, int kind, String userIdentifier, IDataPager pager,
            TaskThread.TaskCallback callback, Context ctx) throws HttpResponseException,
            CredentialConfirmationException, LoginRequiredException, NetworkNotConnectedException,
            ClientProtocolException, EngineNotInitializedException, VariableNotAssignedException, IOException,
            SAXException, ResponseValidatorException;

    /**
     * Sets the last accessed kind of access of an item
     * <p>
     * Example: When user last time viewed a next card in java-shork-in-the-box, the information can be sent to server and next time user
     * enter the java-short-in-the-box, the last position can be returned to application.
     * </p>
     * 
     * @param info
     *            IItemAccessed
     * @param userIdentifier
     *            String
     * @param pager
     *            IDataPager
     * @param callback
     *            TaskCallback
     * @return ITaskResultSummary
     * @throws HttpResponseException
     * @throws LoginRequiredException
     * @throws NetworkNotConnectedException
     * @throws CredentialConfirmationException
     * @throws ClientProtocolException
     * @throws VariableNotAssignedException
     * @throws EngineNotInitializedException
     * @throws SAXException
     * @throws IOException
     */
    public ITaskResultSummary setItemLastAccessedInfo(IItemAccessed info, String userIdentifier, IDataPager pager,
            TaskThread.TaskCallback callback, Context ctx) throws HttpResponseException,
            CredentialConfirmationException, LoginRequiredException, NetworkNotConnectedException,
            ClientProtocolException, EngineNotInitializedException, VariableNotAssignedException, IOException,
            SAXException, ResponseValidatorException;

    /**
     * Gets the PDF file from a remote server
     * 
     * @param itemUUID
     *            String
     * @param licenseId
     *            int
     * @param previewId
     *            int
     * @param lastModified
     *            Integer
     * @param ctx
     *            Context
     * @return ITaskResultSummary
     * @throws LoginRequiredException
     * @throws NetworkNotConnectedException
     * @throws CredentialConfirmationException
     * @throws ClientProtocolException
     * @throws EngineNotInitializedException
     * @throws VariableNotAssignedException
     * @throws SAXException
     * @throws IOException
     * @throws HttpResponseException
     */
    public ITaskResultSummary getFile(String itemUUID, int licenseId, int previewId, Integer lastModified, Context ctx)
            throws HttpResponseException, CredentialConfirmationException, LoginRequiredException,
            NetworkNotConnectedException, ClientProtocolException, EngineNotInitializedException,
            VariableNotAssignedException, IOException, SAXException, ResponseValidatorException,
            TokenNotPresentException, InvalidTokenException;

    /**
     * Performs action over user license.
     * 
     * @param userIdentifier
     *            String
     * @param applicationLicenseID
     *            int
     * @param userLicenseAction
     *            UserLicenseAction
     * @param context
     *            Context
     * @return ITaskResultSummary
     * @throws HttpResponseException
     * @throws EngineNotInitializedException
     * @throws CredentialConfirmationException
     * @throws LoginRequiredException
     * @throws VariableNotAssignedException
     * @throws NetworkNotConnectedException
     * @throws ClientProtocolException
     * @throws SAXException
     * @throws IOException
     */
    public ITaskResultSummary manageUserLicenses(String userIdentifier, int applicationLicenseID,
            IUserLicensesPlugin.UserLicenseAction userLicenseAction, Context context) throws HttpResponseException,
            CredentialConfirmationException, LoginRequiredException, NetworkNotConnectedException,
            ClientProtocolException, EngineNotInitializedException, VariableNotAssignedException, IOException,
            SAXException, ResponseValidatorException, TokenNotPresentException, InvalidTokenException;

    /**
     * Retrieves all user licenses associated with this user and refresh all existing records.
     * 
     * @param userIdentifier
     *            String
     * @param isExhibition
     *            boolean
     * @param context
     *            Context
     * @param callback
     *            TaskCallback
     * @return ITaskResultSummary
     * @throws HttpResponseException
     * @throws CredentialConfirmationException
     * @throws LoginRequiredException
     * @throws VariableNotAssignedException
     * @throws NetworkNotConnectedException
     * @throws ClientProtocolException
     * @throws EngineNotInitializedException
     * @throws SAXException
     * @throws IOException
     * @throws InterruptedException
     */
    public ITaskResultSummary updateUserLicenses(String userIdentifier, boolean isExhibition, Context context,
            TaskThread.TaskCallback callback) throws HttpResponseException, CredentialConfirmationException,
            LoginRequiredException, NetworkNotConnectedException, ClientProtocolException,
            EngineNotInitializedException, VariableNotAssignedException, IOException, SAXException,
            ResponseValidatorException, TokenNotPresentException, InvalidTokenException, InterruptedException;

}
