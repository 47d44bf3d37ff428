/*
 * Logs a user in through the authentication provider as a synchronous task tagged
 * AUTH_LOGIN_ACCOUNT. Task.taskExecute takes GetSqlCatalogTask.getCatalogLock before calling the
 * provider and releases it in a finally block, so a login never overlaps other code holding that
 * same lock. Parameters carries the user id, password and caller Context; Task is an inner class
 * whose constructors read the outer instance's type, behaviour and id fields.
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
import com.dalbevio.sdjcore.Log;
import com.dalbevio.sdjcore.ResponseValidatorException;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.xml.sax.SAXException;

public class AuthLoginTask extends BaseTask {

	/**
	 * Carries the credentials for one login; mConfig is not assigned here, so getConfig returns
	 * null.
	 */
	public class Parameters extends Params {

		private String mUserId;
		private String mPassword;
		private IConfiguration mConfig;

		public Parameters(String userId, String pwd, Context caller) {
			super(caller);
			mUserId = userId;
			mPassword = pwd;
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
		 * Only the user id goes into the text, so logging the parameters leaves the password out.
		 */
		@Override
		public String toString() {
			return "[" + mUserId + "]";
		}
	}

	public class Task extends BaseTask.Task {

		public Task() {
			super(synchronousTaskType, Constants.ServiceCallType.AUTH_LOGIN_ACCOUNT,
					synchronousTaskBehaviourType, synchronousTaskID);
		}

		public Task(String taskId) {
			super(synchronousTaskType, Constants.ServiceCallType.AUTH_LOGIN_ACCOUNT,
					synchronousTaskBehaviourType, taskId);
		}

		/**
		 * Unlike the other tasks here, this may throw InterruptedException, from waiting on the
		 * catalog lock.
		 */
		@Override
		public ITaskResultSummary taskExecute(Params params)
				throws EngineException, GatewayException,
				HttpResponseException, ClientProtocolException, IOException,
				SAXException, ParserConfigurationException,
				ResponseValidatorException, InterruptedException {

			Parameters taskParams = (Parameters) params;
			ITaskResultSummary result = null;

			result = new TaskResultSummary();
			result.setTaskResult(Constants.TaskResult.GENERAL_ERROR);

			// Ensure in every case the lock gets released
			long cur_tid = Thread.currentThread().getId();
			// The acquire sits inside try so the finally block runs even when the wait is
			// interrupted.
			try {
				Log.d(this, "Require mLock. Tid = " + cur_tid);
				// Can be interrupted while waiting
				GetSqlCatalogTask.getCatalogLock.lockInterruptibly();
				Log.d(this, "Get mLock. Tid = " + cur_tid);

				IAuthenticationProvider authProvider = (IAuthenticationProvider) ProviderManager
						.getInstance().getProvider(ProviderType.AUTHENTICATION);

				// The provider call runs entirely under the lock, so a slow login keeps every
				// other holder of getCatalogLock waiting.
				result = authProvider.login(taskParams.getUserId(),
						taskParams.getPassword(), mTaskCallback,
						PluginType.Auth.AUTHENTICATION);
			} finally {
				// Release only if this thread actually acquired the lock
				if (GetSqlCatalogTask.getCatalogLock.isHeldByCurrentThread()) {
					GetSqlCatalogTask.getCatalogLock.unlock();
					Log.d(this, "Release mLock. Tid = " + cur_tid);
				}
			}

			return result;
		}
	}

	/**
	 * Read by both constructors, marking each login Task as synchronous.
	 */
	private TaskBehaviourType synchronousTaskBehaviourType = TaskBehaviourType.SYNCHRONOUS;
	private TaskType synchronousTaskType = TaskType.SYNCHRONOUS_TASK;
	private String synchronousTaskID = AuthRegisterTask.class.getName();

}
