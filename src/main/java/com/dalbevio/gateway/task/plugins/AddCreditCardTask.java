/*
 * Defines the parameters and the task for adding a payment card. Parameters carries the user, card
 * and billing-address fields, and Task passes them to the payment provider from ProviderManager,
 * returning the provider's result summary. The task is registered as a synchronous task type with
 * synchronous behaviour, keyed by this class's name unless another id is given. Both nested
 * classes are inner classes, so they are created from an AddCreditCardTask instance.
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

public class AddCreditCardTask extends BaseTask {

	/**
	 * Both Task constructors read these three fields. As instance fields, they are set before any
	 * inner Task can be built.
	 */
	private TaskBehaviourType synchronousTaskBehaviourType = TaskBehaviourType.SYNCHRONOUS;
	private TaskType synchronousTaskType = TaskType.SYNCHRONOUS_TASK;
	private String synchronousTaskID = AddCreditCardTask.class.getName();	
	
	
	/**
	 * <p>
	 * Task parameters. These must be specified when creating a task.
	 * </p>
	 *
	 */
	public class Parameters extends BaseTask.Params {
		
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

		/**
		 * City comes before state in the argument order, and the parameter named cardState fills
		 * the address state. The context goes to BaseTask.Params, and no value is checked for null
		 * or format.
		 */
		public Parameters(String userId, final String cardNickName,final String nameOnCard,
				final String addressStreet,final String addresscity ,
				 final String cardState,final String cardCountry,final String addressPostCode,
				final String cardType,final String cardNumber,final int expirationMonth,final int expirationYear,Context context) {
			super(context);
			this.mUserId = userId;
			this.mCardNickName = cardNickName;
			this.mNameOnCard = nameOnCard;
			this.mAddressStreet = addressStreet;
			this.mAddressState = cardState;
			this.mAddressCountry = cardCountry;
			this.mAddressCity = addresscity;
			this.mPostCode = addressPostCode;
			this.mCardType = cardType ;
			this.mCardNumber = cardNumber;
			this.mExpirationMonth = expirationMonth;
			this.mExpirationYear = expirationYear;
		}

		public String getCardNickName() {
			return mCardNickName;
		}
		
		public String getnameOnCard() {
			return mNameOnCard;
		}
		
		public String getAddressStreet() {
			return mAddressStreet;
		}
		public String getAddressCity() {
			return mAddressCity;
		}
		public String getAddressState() {
			return mAddressState;
		}
		public String getAddressCountry() {
			return mAddressCountry;
		}
		public String getPostCode() {
			return mPostCode;
		}
		/**
		 * Although private, this is still callable from Task because both are nested in the same
		 * top-level class.
		 */
		private String getCardType() {
			return mCardType;
		}

		public String getCardNumber() {
			return this.mCardNumber ;
		}
		public int getExpirationMonth() {
			return mExpirationMonth;
		}
		public int getExpirationYear() {
			return mExpirationYear;
		}
		
		public String getUserId() {
			return mUserId;
		}

		
		/**
		 * Only the user id is rendered, so the card number and address never appear in this
		 * string.
		 */
		@Override
		public String toString() {
			return "[" + mUserId + "]";
		}

		
	}


	/**
	 * <p>
	 * Task class for adding a credit card through the payment provider.
	 * </p>
	 *
	 */
	public class Task extends BaseTask.Task {

		/**
		 * Uses the class-name id held in the outer field.
		 */
		public Task() {
			super(synchronousTaskType, Constants.ServiceCallType.ADD_CARD,
					synchronousTaskBehaviourType, synchronousTaskID);
		}
		
		/**
		 * The parameter shadows the outer field, so the given id is used instead of the class
		 * name.
		 */
		public Task(String synchronousTaskID) {
			super(synchronousTaskType, Constants.ServiceCallType.ADD_CARD,
					synchronousTaskBehaviourType, synchronousTaskID);
		}

		@Override
		public ITaskResultSummary taskExecute(Params taskParams)
				throws EngineException, GatewayException, HttpResponseException, ClientProtocolException,
				 IOException, SAXException, ResponseValidatorException {
			// A Params object of any other subclass fails here with ClassCastException.
			Parameters params = (Parameters) taskParams;
			ITaskResultSummary result = new TaskResultSummary();
			result.setTaskResult(Constants.TaskResult.GENERAL_ERROR);

			// The provider is cast to IPaymentProvider and receives the fields in its own order,
			// with expiration month and year passed unchanged and no range check. Any exception it
			// throws propagates out of taskExecute.
			result = ((IPaymentProvider)ProviderManager.getInstance().getProvider(ProviderType.PAYMENT)).addCreditCard(
					params.getUserId(), params.getCardNickName(), params.getnameOnCard(),
					params.getAddressStreet(), params.getAddressCity(),
					params.getAddressState(), params.getAddressCountry(),
				    params.getPostCode(), params.getCardType() ,
				    params.getCardNumber(), params.getExpirationMonth(), params.getExpirationYear(),
					params.getContext(),
					mTaskCallback);
			return result;
		}

	}
	
}
