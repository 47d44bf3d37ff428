/*
 * Declares the authentication provider contract: login, account registration and confirmation,
 * password change, lookups by credentials or token, and account updates. Each of the eight methods
 * returns an ITaskResultSummary and takes a TaskThread.TaskCallback. Each ends with a PluginType
 * varargs that names override plugin types, and every one declares
 * WrongOverridePluginTypeException. All eight also declare network, HTTP, XML parser configuration
 * and parsing, and response-validation exceptions, so these checked failures must be handled at
 * each call site.
 */
package com.dalbevio.engine.interfaces.providers;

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
import com.dalbevio.engine.interfaces.IProvider;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.gateway.exceptions.WrongOverridePluginTypeException;
import com.dalbevio.gateway.task.TaskThread;
import com.dalbevio.sdjcore.ResponseValidatorException;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.xml.sax.SAXException;

public interface IAuthenticationProvider extends IProvider
{
    /**
     * Calling with no override types passes an empty PluginType array, not null, because of Java
     * varargs. The same holds for every method in this interface.
     */
    ITaskResultSummary login(String userName, String password, TaskThread.TaskCallback callback, PluginType... overridePluginTypes) throws InvalidTokenException, CredentialConfirmationException, WrongOverridePluginTypeException, EngineNotInitializedException, VariableNotAssignedException, NetworkNotConnectedException, HttpResponseException, ClientProtocolException, IOException, SAXException, ParserConfigurationException, ResponseValidatorException;

    /**
     * AccountRegistrationException appears on no other method here. Unlike login, this method
     * omits InvalidTokenException and CredentialConfirmationException.
     */
    ITaskResultSummary register(String userName, String password, TaskThread.TaskCallback callback, PluginType... overridePluginTypes) throws AccountRegistrationException, EngineNotInitializedException, VariableNotAssignedException, WrongOverridePluginTypeException, NetworkNotConnectedException, HttpResponseException, ClientProtocolException, IOException, SAXException, ParserConfigurationException, ResponseValidatorException;

    /**
     * Takes a confirmation code where login takes a password. confirm and changePassword are the
     * only two methods here that declare InvalidPasswordException.
     */
    ITaskResultSummary confirm(String userName, String confirmationCode, TaskThread.TaskCallback callback, PluginType... overridePluginTypes) throws InvalidTokenException, InvalidPasswordException, CredentialConfirmationException, LoginRequiredException, WrongOverridePluginTypeException, EngineNotInitializedException, VariableNotAssignedException, NetworkNotConnectedException, HttpResponseException, ClientProtocolException, IOException, SAXException, ParserConfigurationException, ResponseValidatorException;

    /**
     * The final modifiers on these parameters bind no implementation, because parameter finality
     * is not part of a method signature. TokenNotPresentException is declared here, on getUserData
     * and on updateAccountDetails, and on no other method.
     */
    ITaskResultSummary changePassword(final String userName, final String currentPassword, final String newPassword, TaskThread.TaskCallback callback, PluginType... overridePluginTypes) throws InvalidTokenException, InvalidPasswordException, CredentialConfirmationException, LoginRequiredException, WrongOverridePluginTypeException, EngineNotInitializedException, VariableNotAssignedException, NetworkNotConnectedException, HttpResponseException, ClientProtocolException, IOException, SAXException, ParserConfigurationException, ResponseValidatorException, TokenNotPresentException;

    /**
     * Takes a single creds string. Apart from the override check, it declares only engine-state,
     * network, HTTP, parsing and validation exceptions, and none about tokens or credentials.
     */
    ITaskResultSummary emailPwdToken(String creds, TaskThread.TaskCallback callback, PluginType... overridePluginTypes) throws WrongOverridePluginTypeException, EngineNotInitializedException, VariableNotAssignedException, NetworkNotConnectedException, HttpResponseException, ClientProtocolException, IOException, SAXException, ParserConfigurationException, ResponseValidatorException;

    /**
     * Takes the same single creds string as emailPwdToken but adds token, credential and
     * login-required exceptions to its throws list.
     */
    ITaskResultSummary getUserData(String creds, TaskThread.TaskCallback callback, PluginType... overridePluginTypes) throws InvalidTokenException, CredentialConfirmationException, LoginRequiredException, WrongOverridePluginTypeException, EngineNotInitializedException, VariableNotAssignedException, NetworkNotConnectedException, HttpResponseException, ClientProtocolException, IOException, SAXException, ParserConfigurationException, ResponseValidatorException, TokenNotPresentException;

    /**
     * Works from a token string alone, with no user name or password.
     */
    ITaskResultSummary authToken(String token, TaskThread.TaskCallback callback, PluginType... overridePluginTypes) throws InvalidTokenException, CredentialConfirmationException, LoginRequiredException, WrongOverridePluginTypeException, EngineNotInitializedException, VariableNotAssignedException, NetworkNotConnectedException, HttpResponseException, ClientProtocolException, IOException, SAXException, ParserConfigurationException, ResponseValidatorException;

    /**
     * The public modifier is redundant on an interface method. agreedToEmail is a boxed Boolean,
     * so null is an allowed argument that a primitive boolean could not carry.
     */
    public ITaskResultSummary updateAccountDetails(String token, String username, String password, String email, String countryCode, Boolean agreedToEmail, TaskThread.TaskCallback callback, PluginType... overridePluginTypes) throws InvalidTokenException, CredentialConfirmationException, LoginRequiredException, WrongOverridePluginTypeException, EngineNotInitializedException, VariableNotAssignedException, NetworkNotConnectedException, HttpResponseException, ClientProtocolException, IOException, SAXException, ParserConfigurationException, ResponseValidatorException, TokenNotPresentException;

}
