/*
 * Turns each payment-related request into a background task and hands it to a shared TaskManager.
 * Every public method follows the same three steps. First it creates a task plugin object. Then it
 * builds that plugin's inner Parameters from the caller's arguments. Last, it wraps the
 * parameters, a fresh inner Task and the caller's UICallback in a TaskThreadBuilder with a fuse of
 * 60000L and submits it. Each method returns the UUID that TaskManager.addTask gives back for that
 * submission. The only state kept between calls is the TaskManager reference, so the methods can
 * be called in any order.
 */
package com.dalbevio.gateway;

import android.content.Context;

import com.dalbevio.engine.exceptions.EngineException;
import com.dalbevio.gateway.UICallbackBuilder.UICallback;
import com.dalbevio.gateway.exceptions.GatewayException;
import com.dalbevio.gateway.interfaces.IPaymentGateway;
import com.dalbevio.gateway.task.TaskManager;
import com.dalbevio.gateway.task.TaskThreadBuilder;
import com.dalbevio.gateway.task.plugins.AddCreditCardTask;
import com.dalbevio.gateway.task.plugins.DeleteCreditCardTask;
import com.dalbevio.gateway.task.plugins.EditCreditCardTask;
import com.dalbevio.gateway.task.plugins.GrantLicenceTask;
import com.dalbevio.gateway.task.plugins.Payment.GetCursorTransactionsTask;
import com.dalbevio.gateway.task.plugins.Payment.GetPaymentMethodsTask;
import com.dalbevio.gateway.task.plugins.Payment.GetTransactionsTask;
import com.dalbevio.gateway.task.plugins.RedeemVoucher;
import com.dalbevio.sdjcore.utils.UUID;

public class PaymentGateway implements IPaymentGateway {

    /**
     * The one queue every request method submits to, assigned only by the constructor; a null
     * TaskManager is not rejected there and would surface as a NullPointerException on the first
     * request instead.
     */
    private TaskManager mTaskManager;

    public PaymentGateway(TaskManager taskManager) {
        mTaskManager = taskManager;
    }

    /**
     * Queues a GetPaymentMethodsTask for the given user, item, licence and payment method id; the
     * arguments go into its Parameters as received, with no checks in this method.
     */
    public UUID getPaymentMethods(String userID,
                                  int itemId,
                                  int licenseId,
                                  String paymentMethodId,
                                  UICallback uiCallback,
                                  Context appContext)
            throws GatewayException, EngineException {

        GetPaymentMethodsTask task = new GetPaymentMethodsTask();
        // Parameters and Task are inner classes of the plugin, so both are created through the
        // same task instance with task.new, which binds the parameters and the runnable Task to
        // one enclosing plugin object.
        GetPaymentMethodsTask.Parameters params = task.new Parameters(userID, itemId, licenseId, paymentMethodId, appContext);
        // The whole submission is one chained expression: the fuse is the same 60000L used
        // throughout this class, the params and Task come from the plugin built above, and the
        // caller's UICallback is attached as the callbacks.
        return mTaskManager.addTask(
                new TaskThreadBuilder()
                        .withFuse(60000L)
                        .withParams(params)
                        .withTask(task.new Task())
                        .withCallbacks(uiCallback)
                        .build());
    }

    /**
     * Queues an AddCreditCardTask carrying the card details and billing address; every string,
     * including the card number, is passed on as received, and expiryMonth and expiryYear are
     * plain ints with no range check here.
     */
    public UUID addCreditCard(String userID,
                                   String cardNickname,
                                   String nameOnCard,
                                   String addressStreet,
                                   String addressCity,
                                   String addressState,
                                   String addressCountry,
                                   String addressPostcode,
                                   String cardType,
                                   String cardNumber,
                                   int expiryMonth,
                                   int expiryYear,
                                   UICallback uiCallback,
                                   Context appContext)
            throws GatewayException, EngineException {

        AddCreditCardTask task = new AddCreditCardTask();
        // Positional constructor call: because most arguments are Strings, two swapped address or
        // card fields would still compile, so this order has to be kept in step with the
        // Parameters constructor by hand.
        AddCreditCardTask.Parameters params = task.new Parameters(
                userID,
                cardNickname,
                nameOnCard,
                addressStreet,
                addressCity,
                addressState,
                addressCountry,
                addressPostcode,
                cardType,
                cardNumber,
                expiryMonth,
                expiryYear,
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
     * Queues a DeleteCreditCardTask that identifies the card by userID and cardID only.
     */
    public UUID deleteCreditCard(String userID,
                                 String cardID,
                                 UICallback uiCallback,
                                 Context appContext)
            throws GatewayException, EngineException {

        DeleteCreditCardTask task = new DeleteCreditCardTask();
        DeleteCreditCardTask.Parameters params = task.new Parameters(userID, cardID, appContext);
        return mTaskManager.addTask(
                new TaskThreadBuilder()
                        .withFuse(60000L)
                        .withParams(params)
                        .withTask(task.new Task())
                        .withCallbacks(uiCallback)
                        .build());
    }

    /**
     * Takes the same card and address fields as addCreditCard plus cardId, which this signature
     * lists after cardNumber.
     */
    public UUID editCreditCard(String userID,
                               String cardNickname,
                               String nameOnCard,
                               String addressStreet,
                               String addressCity,
                               String addressState,
                               String addressCountry,
                               String addressPostcode,
                               String cardType,
                               String cardNumber,
                               String cardId,
                               int expiryMonth,
                               int expiryYear,
                               UICallback uiCallback,
                               Context appContext)
            throws GatewayException, EngineException {

        EditCreditCardTask task = new EditCreditCardTask();
        // cardId is passed after expiryYear here, not in the position it has in the method
        // signature; with so many String arguments, a shifted position compiles without error but
        // routes values into the wrong fields.
        EditCreditCardTask.Parameters params = task.new Parameters(
                userID,
                cardNickname,
                nameOnCard,
                addressStreet,
                addressCity,
                addressState,
                addressCountry,
                addressPostcode,
                cardType,
                cardNumber,
                expiryMonth,
                expiryYear,
                cardId,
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
     * Queues a RedeemVoucher task; voucherCode is forwarded as given, with no format or empty
     * check in this method.
     */
    public UUID redeemVoucher(String userID,
                              String voucherCode,
                              UICallback uiCallback,
                              Context appContext)
            throws GatewayException, EngineException {

        RedeemVoucher task = new RedeemVoucher();
        RedeemVoucher.Parameters params = task.new Parameters(userID, voucherCode, appContext);
        return mTaskManager.addTask(
                new TaskThreadBuilder()
                        .withFuse(60000L)
                        .withParams(params)
                        .withTask(task.new Task())
                        .withCallbacks(uiCallback)
                        .build());
    }

    /**
     * Queues a GrantLicenceTask with the itemKeys and payloadData arrays; this method checks
     * neither array for null nor compares their lengths.
     */
    public UUID grantLicense(String userID,
                             String[] itemKeys,
                             String[] payloadData,
                             UICallback uiCallback,
                             Context appContext)
            throws GatewayException, EngineException {

        GrantLicenceTask task = new GrantLicenceTask();
        GrantLicenceTask.Parameters params = task.new Parameters(userID, itemKeys, payloadData, appContext);
        return mTaskManager.addTask(
                new TaskThreadBuilder()
                        .withFuse(60000L)
                        .withParams(params)
                        .withTask(task.new Task())
                        .withCallbacks(uiCallback)
                        .build());
    }

    /**
     * Queues a GetTransactionsTask, which needs only the user id and context.
     */
    public UUID getTransactions(String userID,
                                UICallback uiCallback,
                                Context appContext)
            throws GatewayException, EngineException {

        GetTransactionsTask task = new GetTransactionsTask();
        GetTransactionsTask.Parameters params = task.new Parameters(userID, appContext);
        return mTaskManager.addTask(
                new TaskThreadBuilder()
                        .withFuse(60000L)
                        .withParams(params)
                        .withTask(task.new Task())
                        .withCallbacks(uiCallback)
                        .build());
    }

    /**
     * Takes the same inputs as getTransactions but queues GetCursorTransactionsTask instead; the
     * two methods differ only in which plugin class runs.
     */
    public UUID getCursorTransactions(String userID,
                                UICallback uiCallback,
                                Context appContext)
            throws GatewayException, EngineException {

        GetCursorTransactionsTask task = new GetCursorTransactionsTask();
        GetCursorTransactionsTask.Parameters params = task.new Parameters(userID, appContext);
        return mTaskManager.addTask(
                new TaskThreadBuilder()
                        .withFuse(60000L)
                        .withParams(params)
                        .withTask(task.new Task())
                        .withCallbacks(uiCallback)
                        .build());
    }
}
