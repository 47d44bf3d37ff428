/*
 * Asks the payment provider for a user's cursor transactions as a synchronous gateway task. A
 * caller creates Parameters with the user ID and context, then runs the inner Task. Its
 * taskExecute casts the params, gets the PAYMENT provider from the ProviderManager singleton and
 * returns the provider's getCursorTransactions result, passing along the inherited task callback.
 * Both inner classes need an enclosing GetCursorTransactionsTask instance, whose fields supply the
 * task type, behaviour and default ID.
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

public class GetCursorTransactionsTask extends BaseTask {
	private TaskBehaviourType synchronousTaskBehaviourType = TaskBehaviourType.SYNCHRONOUS;
	private TaskType synchronousTaskType = TaskType.SYNCHRONOUS_TASK;
	/**
	 * The fully qualified class name serves as the default task ID when Task is built without one.
	 */
	private String synchronousTaskID = GetCursorTransactionsTask.class
			.getName();

	public class Parameters extends BaseTask.Params {
		// PARAMS
		private String mUserId;

		public Parameters(String userId, Context context) {
			super(context);
			mUserId = userId;
		}

		public String getUserId() {
			return mUserId;
		}

		@Override
		public String toString() {
			// Only the user ID is shown, in brackets: user ID "u42" gives "[u42]", and a null ID
			// gives "[null]".
			return "[" + mUserId + "]";
		}

	}

	public class Task extends BaseTask.Task {
		public Task() {
			super(synchronousTaskType, Constants.ServiceCallType.GET_TRANSACTIONS,
					synchronousTaskBehaviourType, synchronousTaskID);
		}

		public Task(String taskID) {
			super(synchronousTaskType, Constants.ServiceCallType.GET_TRANSACTIONS,
					synchronousTaskBehaviourType, taskID);
		}

		@Override
		public ITaskResultSummary taskExecute(Params params)
				throws EngineException, GatewayException,
				HttpResponseException, ClientProtocolException, IOException,
				SAXException, ResponseValidatorException {
			// Throws ClassCastException if the params were built for a different task.
			Parameters castParams = (Parameters) params;

			ITaskResultSummary taskResultSummary = new TaskResultSummary();
			taskResultSummary.setTaskResult(Constants.TaskResult.GENERAL_ERROR);

			IPaymentProvider paymentProvider = (IPaymentProvider) ProviderManager
					.getInstance().getProvider(ProviderType.PAYMENT);

			// Any exception the provider raises propagates unchanged, which is why the throws
			// clause lists HTTP, XML parsing and response-validation failures.
			return paymentProvider.getCursorTransactions(castParams.getUserId(),
					castParams.getContext(), mTaskCallback);
		}
	}

}
