/*
 * Defines the parameters and the task for confirming an account. Parameters holds a user id and
 * password, and Task passes them to the confirm call of the authentication provider from
 * ProviderManager, returning the provider's summary. It runs as a synchronous task type with
 * synchronous behaviour. Both nested classes are inner classes and are built from an
 * AuthConfirmTask instance.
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

public class AuthConfirmTask extends BaseTask {
	

	private TaskBehaviourType synchronousTaskBehaviourType = TaskBehaviourType.SYNCHRONOUS;
	private TaskType synchronousTaskType = TaskType.SYNCHRONOUS_TASK;
	private String synchronousTaskID = AuthRegisterTask.class.getName();	
	
	
	/**
	 * <p>
	 * Task parameters. These must be specified when creating a task.
	 * </p>
	 * 
	 */
	public class Parameters extends BaseTask.Params {

		private IConfiguration mConfig;
		private String mUserId;
		private String mPassword;
		
		/**
		 * Values are stored unchecked, and the context goes to BaseTask.Params.
		 */
		public Parameters(final String userId, final String password, Context context) {
			super(context);
			
			mUserId = userId;
			mPassword = password;
		}

		public IConfiguration getConfig() {
			return mConfig;
		}
		public String getUserId() {
			return mUserId;
		}
		public String getPassword() {
			return mPassword;
		}
		
		/**
		 * Renders only the user id, which keeps the password out of the string.
		 */
		@Override
		public String toString() {
			return "[" + mUserId + "]";
		}
	}

	/**
	 * <p>
	 * Task class for confirming an account through the authentication provider.
	 * </p>
	 * 
	 */
	public class Task extends BaseTask.Task {

		public Task() {
			super(synchronousTaskType, Constants.ServiceCallType.AUTH_CONFIRM_ACCOUNT,
					synchronousTaskBehaviourType, synchronousTaskID);
		}
		
		/**
		 * The given id shadows the outer field and replaces the default one.
		 */
		public Task(String synchronousTaskID) {
			super(synchronousTaskType, Constants.ServiceCallType.AUTH_CONFIRM_ACCOUNT,
					synchronousTaskBehaviourType, synchronousTaskID);
		}

		@Override
		public ITaskResultSummary taskExecute(Params taskParams)
				throws EngineException, GatewayException, HttpResponseException, ClientProtocolException,
				IOException, SAXException, ParserConfigurationException, ResponseValidatorException {
			// Any Params other than this class's Parameters fails the cast.
			Parameters params = (Parameters) taskParams;
			ITaskResultSummary result = new TaskResultSummary();
			result.setTaskResult(Constants.TaskResult.GENERAL_ERROR);

			// confirm receives the user id, the password, the task's callback mTaskCallback and
			// the AUTHENTICATION plugin kind. The summary it returns is the task result, and any
			// exception it throws propagates to the caller.
			result = ((IAuthenticationProvider)ProviderManager.getInstance().getProvider(ProviderType.AUTHENTICATION)).confirm(params.getUserId(), params.getPassword(), mTaskCallback, PluginType.Auth.AUTHENTICATION );

			return result;
		}
	}
}
