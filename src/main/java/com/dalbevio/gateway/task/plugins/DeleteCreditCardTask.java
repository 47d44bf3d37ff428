/*
 * Deletes a stored payment card for a user as a synchronous task. The caller wraps the user id,
 * card id and context in Parameters, builds a Task from the same DeleteCreditCardTask instance and
 * calls the inherited execute. taskExecute then hands the ids, the stored context and the task's
 * callback to the payment provider from ProviderManager and returns its summary.
 */
package com.dalbevio.gateway.task.plugins;

import android.content.Context;

import com.dalbevio.engine.TaskResultSummary;
import com.dalbevio.engine.exceptions.EngineException;
import com.dalbevio.engine.interfaces.providers.IPaymentProvider;
import com.dalbevio.engine.utils.Constants.ServiceCallType;
import com.dalbevio.engine.utils.Constants.TaskResult;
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

public class DeleteCreditCardTask extends BaseTask {

	/**
	 * Used as the id by the no-argument Task constructor, read through the enclosing instance, so
	 * all tasks built that way share it.
	 */
	private String synchronousTaskID = DeleteCreditCardTask.class.getName();
	private TaskBehaviourType synchronousTaskBehaviourType = TaskBehaviourType.SYNCHRONOUS;
	private TaskType synchronousTaskType = TaskType.SYNCHRONOUS_TASK;

	public class Parameters extends Params {
		private String mUserId = null;
		private String mCardId = null;

		public Parameters(String userID, String cardId, Context context) {
			super(context);
			mUserId = userID;
			mCardId = cardId;
		}
	

		public String getCardId() {
			return mCardId;
		}
		
		public String getUserId() {
			return mUserId;
		}

		@Override
		public String toString() {
			// Shows the user id only; the card id is left out.
			return "["+ mUserId +"]";
		}

		

		
	}
	

	public class Task extends BaseTask.Task {

		public Task() {
			super(synchronousTaskType,
					ServiceCallType.DELETE_CARD,
					synchronousTaskBehaviourType, synchronousTaskID);
		}

		public Task(String taskID) {
			super(synchronousTaskType,
					ServiceCallType.DELETE_CARD,
					synchronousTaskBehaviourType, taskID);
		}
		
				
		@Override
		public ITaskResultSummary taskExecute(Params params)
				throws EngineException, GatewayException,
				HttpResponseException,
				ClientProtocolException, IOException, SAXException,
				ResponseValidatorException {
			
			// A Params of any other subclass fails this cast with ClassCastException, which
			// execute does not catch.
			Parameters parameters = (Parameters)params;
			ITaskResultSummary returnSummary = new TaskResultSummary();

			returnSummary.setTaskResult(TaskResult.GENERAL_ERROR);
			// The provider registered for PAYMENT must implement IPaymentProvider, or this cast
			// throws ClassCastException out of execute.
			IPaymentProvider paymentProvider = (IPaymentProvider) ProviderManager
					.getInstance().getProvider(ProviderType.PAYMENT);
			// getContext returns the application context stored by Params, not the context the
			// caller passed in.
			return paymentProvider.deleteCeditCard(parameters.getUserId(), parameters.getCardId(), parameters.getContext(), mTaskCallback);
		}

	}


}
