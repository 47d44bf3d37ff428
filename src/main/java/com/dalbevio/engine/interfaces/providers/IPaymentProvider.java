/*
 * Declares the payment operations a provider offers: listing payment methods, granting licenses,
 * adding, editing and deleting credit cards, redeeming vouchers and reading transactions. Every
 * method takes a userIdentifier, an Android Context and a TaskThread.TaskCallback and returns an
 * ITaskResultSummary. Failures are declared as checked exceptions covering login and credential
 * confirmation, network connection, HTTP, XML parsing, engine setup, token and response
 * validation, so each call site must catch or rethrow that whole set.
 */
package com.dalbevio.engine.interfaces.providers;

import android.content.Context;

import com.dalbevio.engine.exceptions.CorruptedDataException;
import com.dalbevio.engine.exceptions.CredentialConfirmationException;
import com.dalbevio.engine.exceptions.EngineNotInitializedException;
import com.dalbevio.engine.exceptions.InvalidTokenException;
import com.dalbevio.engine.exceptions.LoginRequiredException;
import com.dalbevio.engine.exceptions.NetworkNotConnectedException;
import com.dalbevio.engine.exceptions.ProviderNotInitializedException;
import com.dalbevio.engine.exceptions.TokenNotPresentException;
import com.dalbevio.engine.exceptions.VariableNotAssignedException;
import com.dalbevio.engine.interfaces.IProvider;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.gateway.task.TaskThread;
import com.dalbevio.sdjcore.ResponseValidatorException;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.xml.sax.SAXException;

/**
 * Extends IProvider, so an implementation can be passed anywhere an IProvider is expected.
 */
public interface IPaymentProvider extends IProvider {

    /**
     * Unlike the other methods, the callback comes before the Context here. The throws list also
     * adds ProviderNotInitializedException and CorruptedDataException, so code modelled on the
     * other calls needs both its argument order and its catch blocks adjusted.
     */
    public ITaskResultSummary getPaymentMethods(String userIdentifier, int itemId, int pageNumber,
            TaskThread.TaskCallback callback, Context context) throws CredentialConfirmationException,
            LoginRequiredException, NetworkNotConnectedException, HttpResponseException, ClientProtocolException,
            IOException, SAXException, EngineNotInitializedException, VariableNotAssignedException,
            EngineNotInitializedException, ProviderNotInitializedException, CorruptedDataException,
            ResponseValidatorException, TokenNotPresentException, InvalidTokenException;

    /**
     * txnIds and catalogItemIds are separate String arrays, and nothing in the signature ties
     * their lengths together, so a caller that pairs them by index relies on the implementation
     * doing the same.
     */
    public ITaskResultSummary grantLicense(String userIdentifier, String[] txnIds, String[] catalogItemIds,
            Context context, TaskThread.TaskCallback callback) throws CredentialConfirmationException,
            LoginRequiredException, NetworkNotConnectedException, HttpResponseException, ClientProtocolException,
            IOException, SAXException, EngineNotInitializedException, VariableNotAssignedException,
            ResponseValidatorException, TokenNotPresentException, InvalidTokenException;

    /**
     * Card details are plain Strings while state and country are ints, so a caller must turn
     * region names into whatever int codes the implementation expects before calling.
     */
    public ITaskResultSummary addCreditCard(String userIdentifier, String cardNumber, String expirationMonth,
            String expirationYear, String securityCode, String firstName, String lastName, String nickname,
            String address, String city, int state, int country, Context context,
            TaskThread.TaskCallback callback) throws CredentialConfirmationException, LoginRequiredException,
            NetworkNotConnectedException, HttpResponseException, ClientProtocolException, IOException, SAXException,
            EngineNotInitializedException, VariableNotAssignedException, ResponseValidatorException,
            TokenNotPresentException, InvalidTokenException;

    /**
     * Declares the same exception set as grantLicense and the card methods, without the two extra
     * exceptions of getPaymentMethods.
     */
    public ITaskResultSummary redeemVoucher(String userIdentifier, String voucherCode, Context context,
            TaskThread.TaskCallback callback) throws CredentialConfirmationException, LoginRequiredException,
            NetworkNotConnectedException, HttpResponseException, ClientProtocolException, IOException, SAXException,
            EngineNotInitializedException, VariableNotAssignedException, ResponseValidatorException,
            TokenNotPresentException, InvalidTokenException;

    /**
     * getCursorTransactions below has exactly the same parameters and exceptions, so only the
     * implementation decides how the two results differ.
     */
    public ITaskResultSummary getTransactions(String userIdentifier, Context context, TaskThread.TaskCallback callback)
            throws CredentialConfirmationException, LoginRequiredException, NetworkNotConnectedException,
            HttpResponseException, ClientProtocolException, IOException, SAXException, EngineNotInitializedException,
            VariableNotAssignedException, ResponseValidatorException, TokenNotPresentException, InvalidTokenException;

    public ITaskResultSummary getCursorTransactions(String userIdentifier, Context context,
            TaskThread.TaskCallback callback)
            throws CredentialConfirmationException, LoginRequiredException, NetworkNotConnectedException,
            HttpResponseException, ClientProtocolException, IOException, SAXException, EngineNotInitializedException,
            VariableNotAssignedException, ResponseValidatorException, TokenNotPresentException, InvalidTokenException;

    /**
     * Takes the same card fields as addCreditCard, in the same order, preceded by paymentMethodId
     * naming the stored method to change.
     */
    public ITaskResultSummary editCreditCard(String userIdentifier, String paymentMethodId, String cardNumber,
            String expirationMonth, String expirationYear, String securityCode, String firstName, String lastName,
            String nickname, String address, String city, int state, int country, Context context,
            TaskThread.TaskCallback callback)
            throws CredentialConfirmationException, LoginRequiredException, NetworkNotConnectedException,
            HttpResponseException, ClientProtocolException, IOException, SAXException, EngineNotInitializedException,
            VariableNotAssignedException, ResponseValidatorException, TokenNotPresentException, InvalidTokenException;

    /**
     * Needs only paymentMethodId besides the usual user, Context and callback arguments.
     */
    public ITaskResultSummary deleteCeditCard(String userIdentifier, String paymentMethodId, Context context,
            TaskThread.TaskCallback callback) throws CredentialConfirmationException, LoginRequiredException,
            NetworkNotConnectedException, HttpResponseException, ClientProtocolException, IOException, SAXException,
            EngineNotInitializedException, VariableNotAssignedException, ResponseValidatorException,
            TokenNotPresentException, InvalidTokenException;

}
