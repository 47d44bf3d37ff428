/*
 * Fetches a user's transactions from the payment provider as a synchronous gateway task. A caller
 * creates Parameters with the user ID and context and runs the inner Task. Its taskExecute casts
 * the params, looks up the PAYMENT provider through the ProviderManager singleton and returns the
 * provider's getTransactions result, passing the inherited task callback. Both inner classes need
 * an enclosing GetTransactionsTask instance, whose fields supply the task type, behaviour and
 * default ID.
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

public class GetTransactionsTask extends BaseTask {
	private TaskBehaviourType synchronousTaskBehaviourType = TaskBehaviourType.SYNCHRONOUS;
	private TaskType synchronousTaskType = TaskType.SYNCHRONOUS_TASK;
	/**
	 * The no-argument Task constructor uses this class-name ID; the String constructor replaces
	 * it.
	 */
	private String synchronousTaskID = GetTransactionsTask.class.getName();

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
			// A user ID of "u42" prints as "[u42]".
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
			// Only this class's Parameters work here; any other Params subtype throws
			// ClassCastException.
			Parameters castParams = (Parameters) params;

			ITaskResultSummary taskResultSummary = new TaskResultSummary();
			taskResultSummary.setTaskResult(Constants.TaskResult.GENERAL_ERROR);

			// The cast requires the PAYMENT slot to hold an IPaymentProvider.
			IPaymentProvider paymentProvider = (IPaymentProvider) ProviderManager
					.getInstance().getProvider(ProviderType.PAYMENT);

			return paymentProvider.getTransactions(castParams.getUserId(),
					castParams.getContext(), mTaskCallback);
		}
	}

}
