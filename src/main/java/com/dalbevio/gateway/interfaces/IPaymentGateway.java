package com.dalbevio.gateway.interfaces;

import android.content.Context;

import com.dalbevio.engine.exceptions.EngineException;
import com.dalbevio.gateway.UICallbackBuilder;
import com.dalbevio.gateway.exceptions.GatewayException;
import com.dalbevio.sdjcore.utils.UUID;

/**
 * Gateway to the payment operations. Every method starts an asynchronous task and returns its
 * UUID; results reach the UI only through the callback.
 */
public interface IPaymentGateway {

    /**
     * Gets the payment methods. Called by payment method pages. Will retrieve
     * the payment methods from the engine with a configurable orderby attribute
     * 
     * @param userId
     *            <b>(Required)</b> Contains the userId.
     * @param startingRecord
     *            <b>(Required)</b> Contains the starting record for retrieval
     *            process.
     * @param recordsToRetrieve
     *            <b>(Required)</b> Contains the number of records to be
     *            retrieved.
     * @param orderBy
     *            <b>(Optional)</b> Contains the required order by field.
     * @param callback
     *            <b>(Optional)</b> A UICallback instance to provide callback
     *            responses when the service completes or events from
     *            service/progress are announced.
     * 
     *            Usage: {@code new UICallbackBuilder().setCallbackObjConfig()}
     * @return A {@link UUID} origin of the task being asynchronously executed.
     * @exception GatewayException
     *                throws this whenever a gateway exception occurs.
     */
    public UUID getPaymentMethods(String userId, int startingRecord,
            int recordsToRetrieve, String orderBy, UICallbackBuilder.UICallback callback, Context callingApp)
            throws GatewayException, EngineException;

    /**
     * Adds a credit card. Called by the Add Credit Card page. Will add the CC
     * details to the engine and attach it to the user.
     * 
     * @param userId
     *            <b>(Required)</b> Contains the userId.
     * @param cardNumber
     *            <b>(Required)</b> Contains the card number.
     * @param cardHolderName
     *            <b>(Required)</b> Contains the card holder's name.
     * @param addressLine1
     *            <b>(Required)</b> Contains the 1st line of the address.
     * @param addressLine2
     *            <b>(Required)</b> Contains the 2nd line of the address.
     * @param city
     *            <b>(Required)</b> Contains the city from the address.
     * @param stateProvince
     *            <b>(Required)</b> Contains the state/province from the
     *            address.
     * @param postalCode
     *            <b>(Required)</b> Contains the postal code from the address.
     * @param country
     *            <b>(Required)</b> Contains the country from the address.
     * @param securityCode
     *            <b>(Required)</b> Contains the security code/CVV/CVC of the
     *            credit card.
     * @param expiryMonth
     *            <b>(Required)</b> Contains the month of expiration of the
     *            card.
     * @param expiryYear
     *            <b>(Required)</b> Contains the year of expiration of the card.
     * @param callback
     *            <b>(Optional)</b> A UICallback instance to provide callback
     *            responses when the service completes or events from
     *            service/progress are announced.
     * 
     *            Usage: {@code new UICallbackBuilder().setCallbackObjConfig()}
     * @return A {@link UUID} representing the job being asynchronously
     *         executed.
     * @exception GatewayException
     *                throws this whenever a gateway exception occurs.
     */
    public UUID addCreditCard(String userId, String cardNumber,
            String cardHolderName, String addressLine1, String addressLine2,
            String city, String stateProvince, String postalCode,
            String country, String securityCode, int expiryMonth,
            int expiryYear, UICallbackBuilder.UICallback callback, Context callingApp) throws GatewayException,
            EngineException;

    /**
     * Edits a credit card. Called by the Edit credit card page. Will Edit the
     * CC details to the engine after which the changes will be reflected.
     * 
     * @param userId
     *            <b>(Required)</b> Contains the user Id.
     * @param cardNumber
     *            <b>(Required)</b> Contains the card number.
     * @param cardHolderName
     *            <b>(Required)</b> Contains the card holder's name.
     * @param addressLine1
     *            <b>(Required)</b> Contains the 1st line of the address.
     * @param addressLine2
     *            <b>(Required)</b> Contains the 2nd line of the address.
     * @param city
     *            <b>(Required)</b> Contains the city from the address.
     * @param stateProvince
     *            <b>(Required)</b> Contains the state/province from the
     *            address.
     * @param postalCode
     *            <b>(Required)</b> Contains the postal code from the address.
     * @param country
     *            <b>(Required)</b> Contains the country from the address.
     * @param securityCode
     *            <b>(Required)</b> Contains the security code/CVV/CVC of the
     *            credit card.
     * @param expiryMonth
     *            <b>(Required)</b> Contains the month of expiration of the
     *            card.
     * @param expiryYear
     *            <b>(Required)</b> Contains the year of expiration of the card.
     * @param callback
     *            <b>(Optional)</b> A UICallback instance to provide callback
     *            responses when the service completes or events from
     *            service/progress are announced.
     * 
     *            Usage: {@code new UICallbackBuilder().setCallbackObjConfig()}
     * @return A {@link UUID} representing the job being asynchronously
     *         executed.
     * @exception GatewayException
     *                throws this whenever a gateway exception occurs.
     */
    public UUID editCreditCard(String userId, String cardId,
            String cardNumber, String cardHolderName, String addressLine1,
            String addressLine2, String city, String stateProvince,
            String postalCode, String country, String securityCode,
            int expiryMonth, int expiryYear, UICallbackBuilder.UICallback callback, Context callingApp)
            throws GatewayException, EngineException;

    /**
     * Deletes a credit card. Will remove the CC to the pool of credit cards
     * associated to the customer.
     * 
     * @param userId
     *            <b>(Required)</b> Contains the user Id.
     * @param cardId
     *            <b>(Required)</b> Contains the card identifier to be deleted.
     * @param callback
     *            <b>(Optional)</b> A UICallback instance to provide callback
     *            responses when the service completes or events from
     *            service/progress are announced.
     * 
     *            Usage: {@code new UICallbackBuilder().setCallbackObjConfig()}
     * @return A {@link UUID} representing the job being asynchronously
     *         executed.
     * @exception GatewayException
     *                throws this whenever a gateway exception occurs.
     */
    public UUID deleteCreditCard(String userId, String cardId,
            UICallbackBuilder.UICallback callback, Context callingApp) throws GatewayException, EngineException;

    /**
     * Gets the transactions history from the API.
     * 
     * @param userId
     *            <b>(Required)</b> Contains the user Id.
     * @param callback
     *            <b>(Required)</b> A UICallback instance to provide callback
     *            responses when the service completes or events from
     *            service/progress are announced.
     * 
     *            Usage: {@code new UICallbackBuilder().setCallbackObjConfig()}
     * @return A {@link UUID} representing the job being asynchronously
     *         executed.
     * @exception GatewayException
     *                throws this whenever a gateway exception occurs.
     */
    public UUID getTransactions(String userId, UICallbackBuilder.UICallback callback, Context callingApp)
            throws GatewayException, EngineException;

    /**
     * Gets the transactions history from the API.
     * 
     * @param userId
     *            <b>(Required)</b> Contains the user Id.
     * @param callback
     *            <b>(Required)</b> A UICallback instance to provide callback
     *            responses when the service completes or events from
     *            service/progress are announced.
     * 
     *            Usage: {@code new UICallbackBuilder().setCallbackObjConfig()}
     * @return A {@link UUID} representing the job being asynchronously
     *         executed.
     * @exception GatewayException
     *                throws this whenever a gateway exception occurs.
     */
    public UUID getCursorTransactions(String userId, UICallbackBuilder.UICallback callback, Context callingApp)
            throws GatewayException, EngineException;

    /**
     * Redeem voucher. Will redeem the voucher to current user.
     * 
     * @param userId
     *            <b>(Required)</b> Contains the user identifier.
     * @param voucherCode
     *            <b>(Required)</b> Contains the voucher code.
     * @param callback
     *            <b>(Optional)</b> A UICallback instance to provide callback
     *            responses when the service completes or events from
     *            service/progress are announced.
     * 
     *            Usage: {@code new UICallbackBuilder().setCallbackObjConfig()}
     * @return A {@link UUID} representing the job being asynchronously
     *         executed.
     * @exception GatewayException
     *                throws this whenever a gateway exception occurs.
     */
    public UUID redeemVoucher(String userId, String voucherCode,
            UICallbackBuilder.UICallback callback, Context callingApp) throws GatewayException, EngineException;

    /**
     * Grants the license. Will perform the proper model transition before and
     * after sending to engine.
     * 
     * @param userId
     *            <b>(Required)</b> Contains the user identifier.
     * @param itemsToGrant
     *            <b>(Required)</b> Contains the items to grant a license to.
     * @param licenseTypeEnums
     *            <b>(Required)</b> Contains the list of license types to
     *            accompany each item.
     * @param callback
     *            <b>(Optional)</b> A UICallback instance to provide callback
     *            responses when the service completes or events from
     *            service/progress are announced.
     * 
     *            Usage: {@code new UICallbackBuilder().setCallbackObjConfig()}
     * @return A {@link UUID} representing the job being asynchronously
     *         executed.
     * @exception GatewayException
     *                throws this whenever a gateway exception occurs.
     */
    public UUID grantLicense(String userId, String[] itemsToGrant,
            String[] licenseTypeEnums, UICallbackBuilder.UICallback callback, Context callingApp)
            throws GatewayException, EngineException;
}
