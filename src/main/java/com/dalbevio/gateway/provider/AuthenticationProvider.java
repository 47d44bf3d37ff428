/*
 * Routes each authentication operation (registration, login, token and password handling, account
 * details and user data) to the engine's authentication plugin and returns that plugin's
 * ITaskResultSummary as it is. Every method follows one pattern: pick the plugin type through
 * getPluginType, fetch that plugin from the engine held by BaseProvider, cast it to
 * IAuthenticationPlugin, then call the matching method with the same arguments and callback. A
 * caller can name another plugin type as a trailing varargs argument. If that plugin is not an
 * authentication plugin, the cast fails and the method throws WrongOverridePluginTypeException
 * instead. The engine must be set by intialise before any of these calls.
 */
package com.dalbevio.gateway.provider;

import com.dalbevio.engine.enums.PluginType;
import com.dalbevio.engine.exceptions.AccountRegistrationException;
import com.dalbevio.engine.exceptions.CredentialConfirmationException;
import com.dalbevio.engine.exceptions.EngineNotInitializedException;
import com.dalbevio.engine.exceptions.InvalidPasswordException;
import com.dalbevio.engine.exceptions.InvalidTokenException;
import com.dalbevio.engine.exceptions.LoginRequiredException;
import com.dalbevio.engine.exceptions.NetworkNotConnectedException;
import com.dalbevio.engine.exceptions.TokenNotPresentException;
import com.dalbevio.engine.exceptions.VariableNotAssignedException;
import com.dalbevio.engine.interfaces.plugin.IAuthenticationPlugin;
import com.dalbevio.engine.interfaces.providers.IAuthenticationProvider;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.gateway.enums.ProviderType;
import com.dalbevio.gateway.exceptions.WrongOverridePluginTypeException;
import com.dalbevio.gateway.task.TaskThread;
import com.dalbevio.sdjcore.ResponseValidatorException;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.xml.sax.SAXException;

/**
 * Provides the authentication operations by delegating them to the
 * authentication plugin of the engine.
 * 
 */
public class AuthenticationProvider extends BaseProvider implements IAuthenticationProvider {

    /**
     * Fixes both the provider type and the default plugin type, so without an override every call
     * goes to the plugin registered as PluginType.Auth.AUTHENTICATION. Package-private, so only
     * code in this package creates it.
     */
    AuthenticationProvider() {
        super(ProviderType.AUTHENTICATION, PluginType.Auth.AUTHENTICATION);
    }

    /**
     * Passes the user name and password to the plugin's register. Any checked exception from the
     * plugin, such as AccountRegistrationException, reaches the caller unchanged, because only
     * ClassCastException is caught.
     */
    @Override
    public ITaskResultSummary register(String userName, String password,
            TaskThread.TaskCallback callback, PluginType... overridePluginType)
            throws AccountRegistrationException,
            EngineNotInitializedException, VariableNotAssignedException,
            WrongOverridePluginTypeException, NetworkNotConnectedException,
            HttpResponseException, ClientProtocolException, IOException,
            SAXException, ParserConfigurationException,
            ResponseValidatorException {
        try {
            // With no override the varargs array is empty and the default authentication type is
            // used. With overrides such as (A, B), only A is used and B is ignored.
            IAuthenticationPlugin authPlugin = (IAuthenticationPlugin) getEngine()
                    .getPlugin(getPluginType(overridePluginType));
            return authPlugin.register(userName, password, callback);
        } catch (ClassCastException ex) {
            // The try block also covers the plugin call, so a ClassCastException raised inside the
            // plugin's register is reported as a wrong override type as well.
            throw new WrongOverridePluginTypeException(
                    "Override plugin type incorrect");
        }
    }

    /**
     * Forwards every profile field unchanged. A null wantToReceivePromotion is passed on as is
     * because the Boolean is never unboxed here, and DOB is handed on as a raw string with no
     * format check.
     */
    @Override
    public ITaskResultSummary updateAccountDetails(String userId,
            String firstName, String lastName, String gamerName, String DOB,
            Boolean wantToReceivePromotion, TaskThread.TaskCallback callback,
            PluginType... overridePluginType) throws InvalidTokenException,
            CredentialConfirmationException, LoginRequiredException,
            WrongOverridePluginTypeException, EngineNotInitializedException,
            VariableNotAssignedException, NetworkNotConnectedException,
            HttpResponseException, ClientProtocolException, IOException,
            SAXException, ParserConfigurationException,
            ResponseValidatorException, TokenNotPresentException {
        try {
            // The plugin is looked up again on every call rather than kept in a field, so the
            // result depends on what the engine returns at the time of the call.
            IAuthenticationPlugin authPlugin = (IAuthenticationPlugin) getEngine()
                    .getPlugin(getPluginType(overridePluginType));
            return authPlugin.updateAccountDetails(userId, firstName, lastName,
                    gamerName, DOB, wantToReceivePromotion, callback);
        } catch (ClassCastException ex) {
            throw new WrongOverridePluginTypeException(
                    "Override plugin type incorrect");
        }
    }

    /**
     * Delegates login for the given user id and password. Unlike register, it declares
     * InvalidTokenException and CredentialConfirmationException, which can only come from the
     * plugin since nothing here throws them.
     */
    @Override
    public ITaskResultSummary login(String userId, String password,
            TaskThread.TaskCallback callback, PluginType... overridePluginType)
            throws InvalidTokenException,
            CredentialConfirmationException, WrongOverridePluginTypeException,
            EngineNotInitializedException, VariableNotAssignedException,
            NetworkNotConnectedException, HttpResponseException,
            ClientProtocolException, IOException, SAXException,
            ParserConfigurationException, ResponseValidatorException {
        try {
            IAuthenticationPlugin authPlugin = (IAuthenticationPlugin) getEngine()
                    .getPlugin(getPluginType(overridePluginType));
            return authPlugin.login(userId, password, callback);
        } catch (ClassCastException ex) {
            throw new WrongOverridePluginTypeException(
                    "Override plugin type incorrect");
        }
    }

    /**
     * Hands an existing auth token to the plugin's authToken in place of credentials. The token
     * string is not checked here for null or empty values before it is passed on.
     */
    @Override
    public ITaskResultSummary authToken(String authToken,
            TaskThread.TaskCallback callback, PluginType... overridePluginType)
            throws InvalidTokenException, CredentialConfirmationException,
            LoginRequiredException, WrongOverridePluginTypeException,
            EngineNotInitializedException, VariableNotAssignedException,
            NetworkNotConnectedException, HttpResponseException,
            ClientProtocolException, IOException, SAXException,
            ParserConfigurationException, ResponseValidatorException {
        try {
            IAuthenticationPlugin authPlugin = (IAuthenticationPlugin) getEngine()
                    .getPlugin(getPluginType(overridePluginType));
            return authPlugin.authToken(authToken, callback);
        } catch (ClassCastException ex) {
            throw new WrongOverridePluginTypeException(
                    "Override plugin type incorrect");
        }
    }

    /**
     * Forwards email and password to the plugin's confirm. InvalidPasswordException is among the
     * declared failures and passes straight through to the caller.
     */
    @Override
    public ITaskResultSummary confirm(String email, String password,
            TaskThread.TaskCallback callback, PluginType... overridePluginType)
            throws InvalidTokenException, InvalidPasswordException,
            CredentialConfirmationException, LoginRequiredException,
            WrongOverridePluginTypeException, EngineNotInitializedException,
            VariableNotAssignedException, NetworkNotConnectedException,
            HttpResponseException, ClientProtocolException, IOException,
            SAXException, ParserConfigurationException,
            ResponseValidatorException {
        try {
            IAuthenticationPlugin authPlugin = (IAuthenticationPlugin) getEngine()
                    .getPlugin(getPluginType(overridePluginType));
            return authPlugin.confirm(email, password, callback);
        } catch (ClassCastException ex) {
            throw new WrongOverridePluginTypeException(
                    "Override plugin type incorrect");
        }
    }

    /**
     * Passes the current and new password in that order. Swapping the two arguments here would
     * change which value the plugin treats as the current password.
     */
    @Override
    public ITaskResultSummary changePassword(String email,
            String currentPassword, String newPassword, TaskThread.TaskCallback callback,
            PluginType... overridePluginType) throws InvalidTokenException,
            InvalidPasswordException, CredentialConfirmationException,
            LoginRequiredException, WrongOverridePluginTypeException,
            EngineNotInitializedException, VariableNotAssignedException,
            NetworkNotConnectedException, HttpResponseException,
            ClientProtocolException, IOException, SAXException,
            ParserConfigurationException, ResponseValidatorException,
            TokenNotPresentException {
        try {
            IAuthenticationPlugin authPlugin = (IAuthenticationPlugin) getEngine()
                    .getPlugin(getPluginType(overridePluginType));
            return authPlugin.changePassword(email, currentPassword,
                    newPassword, callback);
        } catch (ClassCastException ex) {
            throw new WrongOverridePluginTypeException(
                    "Override plugin type incorrect");
        }
    }

    /**
     * Requests the data for userId through the plugin. TokenNotPresentException and
     * LoginRequiredException are declared here but raised only by the plugin, not by this method's
     * own code.
     */
    @Override
    public ITaskResultSummary getUserData(String userId, TaskThread.TaskCallback callback,
            PluginType... overridePluginType) throws InvalidTokenException,
            CredentialConfirmationException, LoginRequiredException,
            WrongOverridePluginTypeException, EngineNotInitializedException,
            VariableNotAssignedException, NetworkNotConnectedException,
            HttpResponseException, ClientProtocolException, IOException,
            SAXException, ParserConfigurationException,
            ResponseValidatorException, TokenNotPresentException {
        try {
            IAuthenticationPlugin authPlugin = (IAuthenticationPlugin) getEngine()
                    .getPlugin(getPluginType(overridePluginType));
            return authPlugin.getUserData(userId, callback);
        } catch (ClassCastException ex) {
            throw new WrongOverridePluginTypeException(
                    "Override plugin type incorrect");
        }
    }

    /**
     * Takes only an email and declares none of the credential or token exceptions, so callers
     * handle only plugin type, engine, network, HTTP and parsing failures.
     */
    @Override
    public ITaskResultSummary emailPwdToken(String email,
            TaskThread.TaskCallback callback, PluginType... overridePluginType)
            throws WrongOverridePluginTypeException,
            EngineNotInitializedException, VariableNotAssignedException,
            NetworkNotConnectedException, HttpResponseException,
            ClientProtocolException, IOException, SAXException,
            ParserConfigurationException, ResponseValidatorException {
        try {
            IAuthenticationPlugin authPlugin = (IAuthenticationPlugin) getEngine()
                    .getPlugin(getPluginType(overridePluginType));
            return authPlugin.emailPwdToken(email, callback);
        } catch (ClassCastException ex) {
            throw new WrongOverridePluginTypeException(
                    "Override plugin type incorrect");
        }
    }
}
