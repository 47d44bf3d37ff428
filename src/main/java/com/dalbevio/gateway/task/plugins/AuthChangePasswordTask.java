/*
 * Defines the parameters and the task for changing a user's password. Parameters holds the user id
 * with the old and new passwords, and Task hands them to the authentication provider from
 * ProviderManager, returning its result summary. The task runs as a synchronous task type with
 * synchronous behaviour. Parameters and Task are inner classes and need an enclosing
 * AuthChangePasswordTask instance to be created.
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

public class AuthChangePasswordTask extends BaseTask {
	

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
		private String mOldPassword;
		private String mNewPassword;
		
		/**
		 * Stores the values as given, with no null check and no comparison of old against new
		 * password. The context is passed to BaseTask.Params.
		 */
		public Parameters(final String userId, final String oldPassword, final String newPassword, Context context) {
			super(context);
			
			mUserId = userId;
			mOldPassword = oldPassword;
			mNewPassword = newPassword;
		}

		public IConfiguration getConfig() {
			return mConfig;
		}
		public String getUserId() {
			return mUserId;
		}
		public String getOldPassword() {
			return mOldPassword;
		}
		public String getNewPassword() {
			return mNewPassword;
		}
		
		/**
		 * Only the user id is printed, so neither password appears in the string.
		 */
		@Override
		public String toString() {
			return "[" + mUserId + "]";
		}
	}

	/**
	 * <p>
	 * Task class for changing a user's password through the authentication provider.
	 * </p>
	 * 
	 */
	public class Task extends BaseTask.Task {

		public Task() {
			super(synchronousTaskType, Constants.ServiceCallType.AUTH_PASSWORD_CHANGE,
					synchronousTaskBehaviourType, synchronousTaskID);
		}
		
		/**
		 * The parameter shadows the outer field, so the caller's id replaces the default one.
		 */
		public Task(String synchronousTaskID) {
			super(synchronousTaskType, Constants.ServiceCallType.AUTH_PASSWORD_CHANGE,
					synchronousTaskBehaviourType, synchronousTaskID);
		}

		@Override
		public ITaskResultSummary taskExecute(Params taskParams)
				throws EngineException, GatewayException, HttpResponseException, ClientProtocolException,
				IOException, SAXException, ParserConfigurationException, ResponseValidatorException {
			// Throws ClassCastException when given Params of another task type.
			Parameters params = (Parameters) taskParams;
			ITaskResultSummary result = new TaskResultSummary();
			result.setTaskResult(Constants.TaskResult.GENERAL_ERROR);

			// The provider receives the task's callback mTaskCallback and the AUTHENTICATION
			// plugin kind. The summary it returns becomes the task result, and any exception it
			// throws propagates to the caller.
			result = ((IAuthenticationProvider)ProviderManager.getInstance().getProvider(ProviderType.AUTHENTICATION)).changePassword(params.getUserId(), params.getOldPassword(), params.getNewPassword(), mTaskCallback, PluginType.Auth.AUTHENTICATION );

			return result;
		}
	}
}
