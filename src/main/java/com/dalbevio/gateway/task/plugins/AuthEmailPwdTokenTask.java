/*
 * Runs one emailPwdToken request against the authentication provider as a synchronous task tagged
 * AUTH_RESET_PASSWORD. A caller builds a Parameters holding a user id and Context, and
 * Task.taskExecute receives it, looks up the provider through the ProviderManager singleton and
 * returns the provider's summary. Task and Parameters are inner classes, so both are created
 * through an instance of the outer class, whose fields supply the task type, behaviour and default
 * id.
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

public class AuthEmailPwdTokenTask extends BaseTask {

	/**
	 * Inputs for one run; the constructor sets only the user id, and mConfig is never assigned in
	 * this class, so getConfig returns null.
	 */
	public class Parameters extends Params {

		private String mUserId;
		private IConfiguration mConfig;

		public Parameters(String userId, Context caller) {
			super(caller);
			mUserId = userId;
		}

		public IConfiguration getConfig() {
			return mConfig;
		}

		public String getUserId() {
			return mUserId;
		}

		@Override
		public String toString() {
			return "[" + mUserId + "]";
		}
	}

	public class Task extends BaseTask.Task {

		/**
		 * Reads the outer instance's fields, which are set when the outer object is constructed,
		 * before any inner Task can be created from it.
		 */
		public Task() {
			super(synchronousTaskType, Constants.ServiceCallType.AUTH_RESET_PASSWORD,
					synchronousTaskBehaviourType, synchronousTaskID);
		}

		public Task(String taskId) {
			super(synchronousTaskType, Constants.ServiceCallType.AUTH_RESET_PASSWORD,
					synchronousTaskBehaviourType, taskId);
		}

		/**
		 * The cast throws ClassCastException for any Params that is not this class's Parameters.
		 * The GENERAL_ERROR summary is replaced by emailPwdToken's result, and exceptions from the
		 * lookup or the call propagate unchanged.
		 */
		@Override
		public ITaskResultSummary taskExecute(Params params)
				throws EngineException, GatewayException,
				HttpResponseException, ClientProtocolException, IOException,
				SAXException, ParserConfigurationException,
				ResponseValidatorException {

			ITaskResultSummary result = null;

			Parameters taskParams = (Parameters) params;

			result = new TaskResultSummary();
			result.setTaskResult(Constants.TaskResult.GENERAL_ERROR);
			IAuthenticationProvider authProvider = (IAuthenticationProvider) ProviderManager
					.getInstance().getProvider(
							ProviderType.AUTHENTICATION);

			result = authProvider.emailPwdToken(taskParams.getUserId(),
					mTaskCallback, PluginType.Auth.AUTHENTICATION);
			return result;
		}
	}

	/**
	 * Used by both constructors, so every Task of this class is synchronous.
	 */
	private TaskBehaviourType synchronousTaskBehaviourType = TaskBehaviourType.SYNCHRONOUS;
	private TaskType synchronousTaskType = TaskType.SYNCHRONOUS_TASK;
	private String synchronousTaskID = AuthRegisterTask.class.getName();

}
