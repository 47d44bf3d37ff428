/*
 * Fetches the payment methods available for a user, item and license through the payment provider,
 * as a synchronous gateway task that checks for cancellation first. Parameters carries the user,
 * item, license and payment method IDs plus a context. Task.taskExecute casts it, returns null at
 * once if the inherited task callback reports cancellation, and otherwise gets the PAYMENT
 * provider from ProviderManager and returns its getPaymentMethods result. The provider takes the
 * callback before the context here, the reverse of the transaction tasks' order.
 */
package com.dalbevio.gateway.task.plugins.Payment;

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
import com.dalbevio.gateway.task.plugins.BaseTask;
import com.dalbevio.sdjcore.ResponseValidatorException;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.xml.sax.SAXException;

public class GetPaymentMethodsTask extends BaseTask {
	private TaskBehaviourType synchronousTaskBehaviourType = TaskBehaviourType.SYNCHRONOUS;
	private TaskType synchronousTaskType = TaskType.SYNCHRONOUS_TASK;
	private String synchronousTaskID = GetPaymentMethodsTask.class.getName();

	public class Parameters extends BaseTask.Params {
		// PARAMS
		private String mUserId, mPaymentMethodId = null;
		private int mLicenseId, mItemId;

		/**
		 * itemId comes before licenseId here, and taskExecute passes them to the provider in that
		 * same order, so swapping arguments at a call site goes undetected because both are ints.
		 */
		public Parameters(String userId, int itemId, int licenseId,
				String paymentMethodID, Context context) {
			super(context);
			mUserId = userId;
			mLicenseId = licenseId;
			mItemId = itemId;
			mPaymentMethodId = paymentMethodID;
		}

		public String getPaymentMethodId() {
			return mPaymentMethodId;
		}

		public int getLicenseId() {
			return mLicenseId;
		}

		public int getItemId() {
			return mItemId;
		}

		public String getUserId() {
			return mUserId;
		}

		@Override
		public String toString() {
			// Only the user ID appears; the item, license and payment method IDs are left out of
			// the text.
			return "[" + mUserId + "]";
		}

	}

	public class Task extends BaseTask.Task {
		public Task() {
			super(synchronousTaskType, Constants.ServiceCallType.GET_PAYMENT_METHODS,
					synchronousTaskBehaviourType, synchronousTaskID);
		}

		public Task(String taskID) {
			super(synchronousTaskType, Constants.ServiceCallType.GET_PAYMENT_METHODS,
					synchronousTaskBehaviourType, taskID);
		}

		@Override
		public ITaskResultSummary taskExecute(Params params)
				throws EngineException, GatewayException,
				HttpResponseException, ClientProtocolException, IOException,
				SAXException, ResponseValidatorException {
			Parameters castParams = (Parameters) params;


			ITaskResultSummary taskResultSummary = new TaskResultSummary();
			taskResultSummary.setTaskResult(Constants.TaskResult.GENERAL_ERROR);

			// The null check lets the task run without a callback, which is then never treated as
			// cancelled. A cancelled run returns null instead of a summary, so callers must handle
			// a null result.
			if (mTaskCallback != null && mTaskCallback.hasBeenCancelled()) {
				taskResultSummary = null;
			} else {
				IPaymentProvider paymentProvider = (IPaymentProvider) ProviderManager
						.getInstance().getProvider(ProviderType.PAYMENT);
				taskResultSummary = paymentProvider.getPaymentMethods(
						castParams.getUserId(), castParams.getItemId(),
						castParams.getLicenseId(), mTaskCallback,
						castParams.getContext());
			}
			return taskResultSummary;
		}
	}

}
