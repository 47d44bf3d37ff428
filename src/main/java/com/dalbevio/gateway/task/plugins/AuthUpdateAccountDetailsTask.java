/*
 * Sends edited account details to the authentication provider as a synchronous task tagged
 * AUTH_EDIT_ACCOUNT. Parameters gathers the user id, first and last name, gamer tag, date of birth
 * and promotion flag along with the caller Context, and Task.taskExecute passes all six values, in
 * that order, to updateAccountDetails with the task callback and the AUTHENTICATION plugin type.
 * Task and Parameters are inner classes created through an outer instance whose fields set type,
 * behaviour and default id.
 */
package com.dalbevio.gateway.task.plugins;

import android.content.Context;

import com.dalbevio.engine.TaskResultSummary;
import com.dalbevio.engine.enums.PluginType;
import com.dalbevio.engine.exceptions.EngineException;
import com.dalbevio.engine.interfaces.IConfiguration;
import com.dalbevio.engine.interfaces.providers.IAuthenticationProvider;
import com.dalbevio.engine.utils.Constants;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.gateway.enums.ProviderType;
import com.dalbevio.gateway.enums.TaskBehaviourType;
import com.dalbevio.gateway.exceptions.GatewayException;
import com.dalbevio.gateway.provider.ProviderManager;
import com.dalbevio.sdjcore.ResponseValidatorException;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.xml.sax.SAXException;

public class AuthUpdateAccountDetailsTask extends BaseTask {

	/**
	 * Holds one set of account edits; values are stored exactly as given, with no checks or
	 * defaults.
	 */
	public class Parameters extends Params {

		private String mUserId;
		private String mFirstName;
		private String mLastName;
		private String mGamerTag;
		private String mDOB;
		/**
		 * Boxed, so it can be null, and a null is passed through to the provider unchanged.
		 */
		private Boolean mIsSendPromo;
		/**
		 * Never assigned in this class, so getConfig returns null.
		 */
		private IConfiguration mConfig;

		public Parameters(String userId, String firstName, String lastName,
				String gamerTag, String DOB, Boolean isSendPromo, Context caller) {
			super(caller);

			mUserId = userId;
			mFirstName = firstName;
			mLastName = lastName;
			mGamerTag = gamerTag;
			mDOB = DOB;
			mIsSendPromo = isSendPromo;
		}

		public IConfiguration getConfig() {
			return mConfig;
		}

		public String getUserId() {
			return mUserId;
		}

		public String getFirstName() {
			return mFirstName;
		}

		public String getLastName() {
			return mLastName;
		}

		public String getGamerTag() {
			return mGamerTag;
		}

		public String getDOB() {
			return mDOB;
		}

		public Boolean IsSendPromo() {
			return mIsSendPromo;
		}

		/**
		 * Only the user id is printed, so personal fields such as names and date of birth stay out
		 * of this text.
		 */
		@Override
		public String toString() {
			return "[" + mUserId + "]";
		}
	}

	public class Task extends BaseTask.Task {

		public Task() {
			super(synchronousTaskType, Constants.ServiceCallType.AUTH_EDIT_ACCOUNT,
					synchronousTaskBehaviourType, synchronousTaskID);
		}

		public Task(String taskId) {
			super(synchronousTaskType, Constants.ServiceCallType.AUTH_EDIT_ACCOUNT,
					synchronousTaskBehaviourType, taskId);
		}

		/**
		 * The cast throws ClassCastException for any other Params subtype. Argument order must
		 * match updateAccountDetails exactly, since the five strings share a type and a swap would
		 * still compile. The GENERAL_ERROR placeholder is replaced by the provider's summary;
		 * exceptions propagate.
		 */
		@Override
		public ITaskResultSummary taskExecute(Params params)
				throws EngineException, GatewayException,
				HttpResponseException, ClientProtocolException, IOException,
				SAXException, ParserConfigurationException,
				ResponseValidatorException {

			Parameters taskParams = (Parameters) params;

			ITaskResultSummary result = null;

			result = new TaskResultSummary();
			result.setTaskResult(Constants.TaskResult.GENERAL_ERROR);

			IAuthenticationProvider authProvider = (IAuthenticationProvider) ProviderManager
					.getInstance().getProvider(ProviderType.AUTHENTICATION);

			result = authProvider.updateAccountDetails(taskParams.getUserId(),
					taskParams.getFirstName(), taskParams.getLastName(),
					taskParams.getGamerTag(), taskParams.getDOB(),
					taskParams.IsSendPromo(), mTaskCallback,
					PluginType.Auth.AUTHENTICATION);
			return result;
		}
	}

	/**
	 * Read by both constructors through the outer instance, making every Task here synchronous.
	 */
	private TaskBehaviourType synchronousTaskBehaviourType = TaskBehaviourType.SYNCHRONOUS;
	private TaskType synchronousTaskType = TaskType.SYNCHRONOUS_TASK;
	private String synchronousTaskID = AuthRegisterTask.class.getName();

}
