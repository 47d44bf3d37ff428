/*
 * Asks the authentication provider to check a user's token, as a synchronous task tagged
 * AUTH_VERIFY_TOKEN. A Parameters holds the user id and caller Context; Task.taskExecute casts it,
 * fetches the provider from the ProviderManager singleton and returns what authToken returns. Both
 * nested types are inner classes, so they are made through an outer instance whose fields give the
 * task type, behaviour and default id.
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

public class AuthTask extends BaseTask {

	/**
	 * Only the user id is set; mConfig has no assignment in this class, so getConfig returns null.
	 */
	public class Parameters extends Params {
		private IConfiguration mConfig;
		private String mUserId;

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

		public Task() {
			super(synchronousTaskType, Constants.ServiceCallType.AUTH_VERIFY_TOKEN,
					synchronousTaskBehaviourType, synchronousTaskID);
		}

		public Task(String taskId) {
			super(synchronousTaskType, Constants.ServiceCallType.AUTH_VERIFY_TOKEN,
					synchronousTaskBehaviourType, taskId);
		}

		/**
		 * Throws ClassCastException if params is another Params subtype. The placeholder
		 * GENERAL_ERROR summary is overwritten by authToken's result; failures in the lookup or
		 * the call surface as exceptions, not as a summary.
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
					.getInstance().getProvider(ProviderType.AUTHENTICATION);

			result = authProvider.authToken(taskParams.getUserId(),
					mTaskCallback, PluginType.Auth.AUTHENTICATION);
			return result;
		}
	}

	/**
	 * Both constructors read these through the enclosing instance, so every Task here is
	 * synchronous.
	 */
	private TaskBehaviourType synchronousTaskBehaviourType = TaskBehaviourType.SYNCHRONOUS;
	private TaskType synchronousTaskType = TaskType.SYNCHRONOUS_TASK;
	private String synchronousTaskID = AuthRegisterTask.class.getName();

}
