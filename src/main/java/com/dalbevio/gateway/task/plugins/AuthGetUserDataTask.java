/*
 * Fetches a user's data through the authentication provider as a synchronous task tagged
 * AUTH_GET_USER_DATA. Parameters carries the user id and caller Context, and Task.taskExecute
 * passes the id, the task callback and the AUTHENTICATION plugin type to getUserData, returning
 * whatever summary the provider builds. Both nested types are inner classes tied to an outer
 * instance, whose fields give the task type, behaviour and default id.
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

public class AuthGetUserDataTask extends BaseTask {

	/**
	 * Holds the user id for one request; mConfig has no assignment here, so getConfig yields null.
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

		/**
		 * Only the user id appears, for example "[alice]".
		 */
		@Override
		public String toString() {
			return "[" + mUserId + "]";
		}
	}

	public class Task extends BaseTask.Task {

		public Task() {
			super(synchronousTaskType, Constants.ServiceCallType.AUTH_GET_USER_DATA,
					synchronousTaskBehaviourType, synchronousTaskID);
		}

		public Task(String taskId) {
			super(synchronousTaskType, Constants.ServiceCallType.AUTH_GET_USER_DATA,
					synchronousTaskBehaviourType, taskId);
		}

		/**
		 * Casting fails with ClassCastException if the engine hands over another Params type. The
		 * provider's summary overwrites the GENERAL_ERROR placeholder; a failing lookup or
		 * provider call throws instead of returning.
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

			result = authProvider.getUserData(taskParams.getUserId(),
					mTaskCallback, PluginType.Auth.AUTHENTICATION);
			return result;
		}
	}

	/**
	 * Shared by both Task constructors through the enclosing instance.
	 */
	private TaskBehaviourType synchronousTaskBehaviourType = TaskBehaviourType.SYNCHRONOUS;
	private TaskType synchronousTaskType = TaskType.SYNCHRONOUS_TASK;
	private String synchronousTaskID = AuthRegisterTask.class.getName();

}
