/*
 * Edits a stored credit card: Parameters captures the card owner, nickname, cardholder name,
 * billing address, card type, number, expiry and card ID, and the inner Task hands all of them to
 * the payment provider in one editCreditCard call. It returns the summary that provider produces.
 * Both nested classes are inner, not static, so each needs an enclosing EditCreditCardTask
 * instance. Task's constructors read that instance's type, behaviour and ID fields. taskExecute
 * casts its argument to this file's Parameters, so callers must build the params from this same
 * task class.
 */
package com.dalbevio.gateway.task.plugins;

import android.content.Context;

import com.dalbevio.engine.TaskResultSummary;
import com.dalbevio.engine.exceptions.EngineException;
import com.dalbevio.engine.interfaces.providers.IPaymentProvider;
import com.dalbevio.engine.utils.Constants;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.gateway.enums.ProviderType;
import com.dalbevio.gateway.enums.TaskBehaviourType;
import com.dalbevio.gateway.exceptions.GatewayException;
import com.dalbevio.gateway.provider.ProviderManager;
import com.dalbevio.sdjcore.ResponseValidatorException;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.xml.sax.SAXException;

/**
 * Task class for editing a user's credit card.
 */
public class EditCreditCardTask extends BaseTask {

    /** Behaviour of task. */
    private TaskBehaviourType synchronousTaskBehaviourType = TaskBehaviourType.SYNCHRONOUS;
    /** Type of task. */
    @SuppressWarnings("unused")
    private TaskType synchronousTaskType = TaskType.SYNCHRONOUS_TASK;
    /** Task ID. */
    @SuppressWarnings("unused")
    private String synchronousTaskID = EditCreditCardTask.class.getName();

    /**
     * Implementation of {@link Params}.
     */
    public class Parameters extends Params {

        
        /**
         * ID of the user who owns the card; it is also the only value toString prints.
         */
        private String mUserId;
        
        
        private String mCardNickName;

        
        private String mNameOnCard;

        
        private String mAddressStreet;

        
        private String mAddressState;

        
        private String mAddressCountry;

        
        private String mAddressCity;

        
        private String mPostCode;

        
        private String mCardType;

        
        private String mCardNumber;

        
        private int mExpirationMonth;

        
        private int mExpirationYear;
        
        
        private String mCardId;

        
        /**
         * Arguments are positional and most are Strings, so a swapped pair still compiles; note
         * that city comes before state here, and the card ID comes after the expiry values.
         */
        public Parameters(String userId,String cardNickName,String nameOnCard,String addressStreet,String addresscity,String cardState,String cardCountry,String addressPostCode,
        		String cardType,String cardNumber,int expirationMonth,int expirationYear,String cardId,
                Context context) {
            super(context);

            mUserId = userId;
            mCardNickName = cardNickName;
            mNameOnCard = nameOnCard;
            mAddressStreet = addressStreet;
            // The cardState and cardCountry arguments fill the address state and country fields.
            mAddressState= cardState;
            mAddressCountry = cardCountry;
            mAddressCity = addresscity;
            mPostCode = addressPostCode;
            mCardType = cardType;
            mCardNumber = cardNumber;
            // Month and year are stored exactly as given; nothing here checks their range.
            mExpirationMonth = expirationMonth;
            mExpirationYear = expirationYear;
            mCardId = cardId;
        }

        public String getCardId(){
        	return mCardId;
        }
        
        
        public String getCardNickName(){
        	return mCardNickName;
        }
        
        public String getnameOnCard(){
        	return mNameOnCard;
        }
        
        public String getAddressStreet(){
        	return mAddressStreet;
        }
        
        public String getAddressCity(){
        	return mAddressCity;
        }
        
        public String getAddressState(){
        	return mAddressState;
        }
        
        public String getAddressCountry(){
        	return mAddressCountry;
        }
        
        public String getPostCode(){
        	return mPostCode;
        }
        
        /**
         * Private, yet Task can still call it, because Java lets nested classes of the same
         * top-level class reach each other's private members.
         */
        private String getCardType(){
        	return mCardType;
        }
        
        public String getCardNumber(){
        	return mCardNumber;
        }
        
        public int getExpirationMonth(){
        	return mExpirationMonth;
        }
        public int getExpirationYear(){
        	return mExpirationYear;
        }	
        
        public String getUserId() {
            return mUserId;
        }

        @Override
        public String toString() {
            // Only the user ID is printed, so the card number, expiry and address stay out of this
            // string, e.g. [u1] for user ID u1.
            return "[" + mUserId + "]";
        }
    }

    /**
     * Implementation of {@link Task}.
     */
    public class Task extends BaseTask.Task {

        /**
         * Constructor.
         */
        public Task() {
            // Uses the class name as the task ID; the other constructor lets the caller supply
            // one.
            super(synchronousTaskType, Constants.ServiceCallType.EDIT_CARD, synchronousTaskBehaviourType, synchronousTaskID);
        }

        /**
         * Constructor.
         * @param taskId the task ID.
         */
        public Task(final String taskId) {
            super(synchronousTaskType, Constants.ServiceCallType.EDIT_CARD, synchronousTaskBehaviourType, taskId);
        }

        @Override
        public com.dalbevio.engine.utils.ITaskResultSummary taskExecute(Params params) throws EngineException, GatewayException, HttpResponseException,
        ClientProtocolException, IOException, SAXException, ResponseValidatorException {

            // Throws ClassCastException when params was not created as this task's Parameters.
            Parameters parameters = (Parameters) params;

            ITaskResultSummary result = new TaskResultSummary();

            result.setTaskResult(Constants.TaskResult.GENERAL_ERROR);

            // The registered PAYMENT provider must implement IPaymentProvider, or this cast
            // throws.
            IPaymentProvider containerProvider = (IPaymentProvider) ProviderManager.getInstance().getProvider(ProviderType.PAYMENT);

            // The order here differs from the Parameters constructor: the card ID goes before the
            // expiry month and year, and the context and the task callback mTaskCallback come
            // last.
            result = containerProvider.editCreditCard(parameters.getUserId(),
            		parameters.getCardNickName(), 
            		parameters.getnameOnCard(), 
            		parameters.getAddressStreet(), 
            		parameters.getAddressCity(),
            		parameters.getAddressState(), 
            		parameters.getAddressCountry(), 
            		parameters.getPostCode(), 
            		parameters.getCardType(), 
            		parameters.getCardNumber(), 
            		parameters.getCardId(),
            		parameters.getExpirationMonth(), 
            		parameters.getExpirationYear(), parameters.getContext(), mTaskCallback);   

            return result;
        }
        
    }

}
