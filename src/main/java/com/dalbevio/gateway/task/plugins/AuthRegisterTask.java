/*
 * Creates an account through the authentication provider as a synchronous task tagged
 * AUTH_CREATE_ACCOUNT. Parameters carries the user id, password and caller Context;
 * Task.taskExecute looks up the provider from the ProviderManager singleton and returns the
 * summary that register produces, passing along the task callback and the AUTHENTICATION plugin
 * type. Task and Parameters are inner classes, created through an outer instance whose fields
 * supply type, behaviour and default id.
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

/**
 * Task for registering users.
 */
public class AuthRegisterTask extends BaseTask {

	/**
	 * Credentials for one registration; mConfig is never set in this class, so getConfig returns
	 * null.
	 */
	public class Parameters extends Params {

		private String mUserId;
		private String mPwd;
		private IConfiguration mConfig;

		public Parameters(String userId, String pwd, Context caller) {
			super(caller);
			mUserId = userId;
			mPwd = pwd;
		}

		public IConfiguration getConfig() {
			return mConfig;
		}

		public String getUserId() {
			return mUserId;
		}

		public String getPassword() {
			return mPwd;
		}

		/**
		 * Prints only the user id, keeping the password out of any log line built from these
		 * parameters.
		 */
		@Override
		public String toString() {
			return "[" + mUserId + "]";
		}
	}

	public class Task extends BaseTask.Task {

		/**
		 * The default id is the fully qualified name of this class, taken from the outer
		 * instance's field.
		 */
		public Task() {
			super(synchronousTaskType, Constants.ServiceCallType.AUTH_CREATE_ACCOUNT,
					synchronousTaskBehaviourType, synchronousTaskID);
		}

		public Task(String taskId) {
			super(synchronousTaskType, Constants.ServiceCallType.AUTH_CREATE_ACCOUNT,
					synchronousTaskBehaviourType, taskId);
		}

		/**
		 * A non-Parameters argument makes the cast throw ClassCastException. The GENERAL_ERROR
		 * summary is replaced by register's result, and any exception from the lookup or the
		 * provider propagates to the caller.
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

			result = authProvider.register(taskParams.getUserId(),
					taskParams.getPassword(), mTaskCallback,
					PluginType.Auth.AUTHENTICATION);
			return result;
		}
	}

	/**
	 * Outer-instance fields read by both Task constructors; they are initialized before an inner
	 * Task can exist.
	 */
	private TaskBehaviourType synchronousTaskBehaviourType = TaskBehaviourType.SYNCHRONOUS;
	private TaskType synchronousTaskType = TaskType.SYNCHRONOUS_TASK;
	private String synchronousTaskID = AuthRegisterTask.class.getName();
}
