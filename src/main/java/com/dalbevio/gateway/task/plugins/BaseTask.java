/*
 * Runs a service call as a task and turns its checked failures into a result code instead of an
 * exception. Subclasses supply a Params subclass holding the call's inputs and a Task subclass
 * whose taskExecute does the work. Callers invoke the final execute, which prepares a Looper once,
 * checks for cancellation through the TaskCallback, calls taskExecute, retries once on an invalid
 * token and maps each caught exception to a TaskResult in an ITaskResultSummary. Params and Task
 * are inner classes, so each instance needs an enclosing BaseTask object, through which a
 * subclass's Task can read that subclass's fields.
 */
package com.dalbevio.gateway.task.plugins;

import android.content.Context;
import android.os.Looper;

import com.dalbevio.database.interfaces.IDataPager;
import com.dalbevio.engine.TaskResultSummary;
import com.dalbevio.engine.exceptions.EngineException;
import com.dalbevio.engine.exceptions.InvalidPasswordException;
import com.dalbevio.engine.exceptions.InvalidTokenException;
import com.dalbevio.engine.exceptions.NetworkNotConnectedException;
import com.dalbevio.engine.utils.Constants.ServiceCallType;
import com.dalbevio.engine.utils.Constants.TaskResult;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.gateway.enums.TaskBehaviourType;
import com.dalbevio.gateway.exceptions.GatewayException;
import com.dalbevio.gateway.task.TaskThread.TaskCallback;
import com.dalbevio.sdjcore.Log;
import com.dalbevio.sdjcore.MiscUtils;
import com.dalbevio.sdjcore.ResponseValidatorException;
import com.dalbevio.sdjcore.SocketTimeoutException;

import java.io.IOException;
import java.net.SocketException;
import java.security.InvalidParameterException;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.xml.sax.SAXException;

public abstract class BaseTask {
	/**
	 * Static, so it is shared by every task in the process: Looper.prepare runs only on the first
	 * execute call, on whichever thread makes that call, and later calls on any thread skip it.
	 */
	private static volatile boolean mIslooperInitiated = false;
	/**
	 * Category stored on each Task and exposed by getTaskType; the subclasses shown here all use
	 * SYNCHRONOUS_TASK.
	 */
	public static enum TaskType{
		ADD_TASK,
		BLOCK_TASK,
		QUEUE_TASK,
		SYNCHRONOUS_TASK,
		MULTI_PROVIDER_TASK,
		GRACE_NOTE_RETRIEVE_TASK
	};
	
	/**
	 * Base for the inputs handed to Task.execute; each Task subclass casts it back to its own
	 * Parameters type.
	 */
	public abstract class Params {
		
		private Context mContext;
		/**
		 * Params itself never assigns this, so getDataPager returns null unless a subclass sets
		 * it.
		 */
		protected IDataPager mDataPager;
		public Context getContext() {
			return mContext;
		}
		
		public IDataPager getDataPager() {
			return mDataPager;
		}
		
		protected Params(Context context) {
			if(context == null) throw new IllegalArgumentException("context is null");
			// Stores the application context, not the context passed in, so the kept context is
			// the process-wide one even when an activity is given.
			this.mContext = context.getApplicationContext();
		}
	} public abstract class Task {
		final ServiceCallType mServiceCallType;
		final String mId;
		final TaskType mTaskType;
		/**
		 * May stay null, in which case execute skips the cancellation check; subclasses pass it on
		 * to their provider calls.
		 */
		protected TaskCallback mTaskCallback;
		final TaskBehaviourType mTaskBehaviourType;

		@Override
		protected void finalize() throws Throwable {
			mTaskCallback = null;
			super.finalize();
		}

		protected Task(TaskType returnTaskType, ServiceCallType serviceCallType,
				TaskBehaviourType returnTaskBehaviourType, String taskID) {
			mTaskBehaviourType = returnTaskBehaviourType;
			mId = taskID;
			mTaskType = returnTaskType;
			mServiceCallType = serviceCallType;
		}
		
		public TaskType getTaskType() {
			return mTaskType;
		}

		public ServiceCallType getServiceCallTypeType() {
			return mServiceCallType;
		}

		public TaskBehaviourType getTaskBehaviourType() {
			return mTaskBehaviourType;

		}

		public String getId() {
			return mId;
		}

		/**
		 * Does the actual call; execute catches and maps each listed exception, including the
		 * unchecked InvalidParameterException, while other runtime exceptions pass out of execute
		 * unhandled.
		 */
		public abstract ITaskResultSummary taskExecute(Params params)
				throws EngineException, GatewayException,
				InvalidParameterException, HttpResponseException,
				ClientProtocolException, IOException, SAXException,
				ParserConfigurationException, ResponseValidatorException,
				InterruptedException;

		/**
		 * Returns null when the callback reports cancellation before work starts; otherwise
		 * returns what taskExecute returned, which may itself be null, or a fresh summary whose
		 * TaskResult records the caught failure.
		 */
		public final ITaskResultSummary execute(Params params) {
			
			// startTime stays 0 when debug is off and is read again only inside the matching debug
			// block below.
			long startTime = 0L;
			if(MiscUtils.getAppDebugFlag() == true){
				startTime = System.currentTimeMillis();
				Log.e(this, "################ Task Start #############");
				Log.e(this, ""+mServiceCallType);
				Log.e(this, "#########################################");
			}
			// the looper is prepared only once for all tasks
			if (mIslooperInitiated == false) {
				// Looper.prepare gives the calling thread a message queue and throws if that
				// thread already has one; the flag keeps this path from calling it a second time.
				Looper.prepare();
				mIslooperInitiated = true;
			}
				
			// Cancellation is checked once, before the first attempt, and not again before the
			// retry.
			if (mTaskCallback != null && mTaskCallback.hasBeenCancelled() == true) {
				return null;
			}
			// Pre-filled summary used by every catch block: when taskExecute throws, nothing is
			// assigned here, so the result code goes onto this object, and both attempts share it.
			ITaskResultSummary returnSummary = new TaskResultSummary();
			// times counts attempts; the loop condition caps it at two, so taskExecute runs at
			// most twice.
			int times = 0;
			boolean retry = false;
			// an invalid token gets one more attempt
			do {
				// Reset on each pass so only an InvalidTokenException thrown in this pass can
				// cause another.
				retry = false;
				times++;
				try {
					returnSummary = taskExecute(params);
				} catch (SocketTimeoutException e) {
					returnSummary.setTaskResult(TaskResult.TASK_TIMEOUT);
					Log.e(this, "SocketTimeoutException (TASK_TIMEOUT) - "+ e.getMessage(), e);
				} catch (NetworkNotConnectedException e) {
					returnSummary.setTaskResult(TaskResult.NO_NETWORK_CONNECTION);
					Log.e(this, "NetworkNotConnectedException (NO_NETWORK_CONNECTION) - "+ e.getMessage(), e);
				} catch (InvalidTokenException e) {
					returnSummary.setTaskResult(TaskResult.INVALID_TOKEN);
					Log.e(this, "InvalidTokenException (INVALID_TOKEN) - "+ e.getMessage(), e);
					// Trace: attempt 1 throws, times=1 and retry=true, so the loop repeats; if
					// attempt 2 also throws, times=2 ends the loop with INVALID_TOKEN, and if it
					// succeeds its own summary is returned.
					retry = true;
				} catch (InvalidPasswordException e) {
					returnSummary.setTaskResult(TaskResult.INVALID_PASS);
					Log.e(this, "InvalidPasswordException (INVALID_PASS) - "+ e.getMessage(), e);
				} catch (com.dalbevio.engine.exceptions.CredentialConfirmationException e) {
					// Puts the exception's extra data into the summary content so the caller
					// receives it along with NEED_CONFIRMATION.
					returnSummary.setContent(e.getExtra());
					returnSummary.setTaskResult(TaskResult.NEED_CONFIRMATION);
					Log.e(this, "CredentialConfirmationException (NEED_CONFIRMATION) - "+ e.getMessage(), e);
				} catch (com.dalbevio.engine.exceptions.LoginRequiredException e) {
					returnSummary.setTaskResult(TaskResult.NEED_LOGIN);
					Log.e(this, "LoginRequiredException (NEED_LOGIN) - "+ e.getMessage(), e);
				} catch (com.dalbevio.engine.exceptions.TokenNotPresentException e) {
					returnSummary.setContent(e.getExtra());
					returnSummary.setTaskResult(TaskResult.NEED_ITOKEN);
					Log.e(this, "TokenNotPresentException (NEED_ITOKEN) - "+ e.getMessage(), e);
				} catch (com.dalbevio.engine.exceptions.AccountRegistrationException e) {
					returnSummary.setContent(e);
					returnSummary.setContextString(e.getMessage());
					returnSummary.setTaskResult(TaskResult.SYSTEM_ERROR);
					Log.e(this, "AccountRegistrationException (SYSTEM_ERROR) - "+ e.getMessage(), e);
				} catch (java.security.InvalidParameterException e) {
					// InvalidParameterException is unchecked, so this catch is what keeps it from
					// leaving execute.
					returnSummary.setContent(e);
					returnSummary.setContextString("InvalidParameterException - "+ e.getMessage());
					returnSummary.setTaskResult(TaskResult.SYSTEM_ERROR);
					Log.e(this, "InvalidParameterException (SYSTEM_ERROR) - "+ e.getMessage(), e);
				} catch (org.apache.http.client.HttpResponseException e) {
					// Apache's HttpResponseException extends ClientProtocolException, which
					// extends IOException, and SocketException also extends IOException, so Java
					// requires these catches to stay above the IOException one.
					returnSummary.setContent(e);
					returnSummary.setContextString("HttpResponseException - "+ e.getMessage());
					returnSummary.setTaskResult(TaskResult.SYSTEM_ERROR);
					Log.e(this, "HttpResponseException (SYSTEM_ERROR) - "+ e.getMessage(), e);
				} catch (org.apache.http.client.ClientProtocolException e) {
					returnSummary.setContent(e);
					returnSummary.setContextString("ClientProtocolException - "+ e.getMessage());
					returnSummary.setTaskResult(TaskResult.SYSTEM_ERROR);
					Log.e(this, "ClientProtocolException (SYSTEM_ERROR) - "+ e.getMessage(), e);
				} catch (javax.xml.parsers.ParserConfigurationException e) {
					returnSummary.setContent(e);
					returnSummary.setContextString("ParserConfigurationException - "+ e.getMessage());
					returnSummary.setTaskResult(TaskResult.SYSTEM_ERROR);
					Log.e(this, "ParserConfigurationException (SYSTEM_ERROR) - "+ e.getMessage(), e);
				} catch (SocketException e) {
					returnSummary.setContent(e);
					returnSummary.setContextString("SocketException - "+ e.getMessage());
					returnSummary.setTaskResult(TaskResult.SYSTEM_ERROR);
					Log.e(this, "SocketException (SYSTEM_ERROR) - "+ e.getMessage(), e);
				} catch (IOException e) {
					returnSummary.setContent(e);
					returnSummary.setContextString("IOException - "+ e.getMessage());
					// Only a message containing "timed out", such as "Read timed out", counts as a
					// timeout; a null message or any other text gives SYSTEM_ERROR.
					if(e.getMessage() != null && e.getMessage().indexOf("timed out") != -1){
						returnSummary.setTaskResult(TaskResult.TASK_TIMEOUT);
						Log.e(this, "IOException (TASK_TIMEOUT) - "+ e.getMessage(), e);
					}else{
						returnSummary.setTaskResult(TaskResult.SYSTEM_ERROR);
						Log.e(this, "IOException (SYSTEM_ERROR) - "+ e.getMessage(), e);
						
					}
				} catch (SAXException e) {
					returnSummary.setContent(e);
					returnSummary.setContextString("SAXException - "+ e.getMessage());
					// XML parse failures are reported as CORRUPT_DATA rather than SYSTEM_ERROR.
					returnSummary.setTaskResult(TaskResult.CORRUPT_DATA);
					Log.e(this, "SAXException (CORRUPT_DATA) - "+ e.getMessage(), e);
				} catch (com.dalbevio.engine.exceptions.EngineException e) {
					// Catches any EngineException not matched by an earlier catch; Java rejects a
					// subtype catch placed after its supertype, so new catches for engine subtypes
					// must go above this one.
					returnSummary.setContent(e);
					returnSummary.setContextString("EngineException - "+ e.getMessage());
					returnSummary.setTaskResult(TaskResult.SYSTEM_ERROR);
					Log.e(this, "EngineException (SYSTEM_ERROR) - "+ e.getMessage(), e);
				} catch (GatewayException e) {
					returnSummary.setContent(e);
					returnSummary.setContextString("GatewayException - "+ e.getMessage());
					returnSummary.setTaskResult(TaskResult.SYSTEM_ERROR);
					Log.e(this, "GatewayException (SYSTEM_ERROR) - "+ e.getMessage(), e);
				} catch (ResponseValidatorException e) {
					returnSummary.setContent(e);
					returnSummary.setContextString("ResponseValidatorException - "+ e.getMessage());
					returnSummary.setTaskResult(TaskResult.INVALID_RESPONSE);
					Log.e(this, "ResponseValidatorException (INVALID_RESPONSE) - "+ e.getMessage(), e);
				} catch (InterruptedException e) {
					returnSummary.setContent(e);
					returnSummary.setContextString("InterruptedException - "+ e.getMessage());
					returnSummary.setTaskResult(TaskResult.TASK_CANCELLED);
					Log.e(this, "InterruptedException (TASK_CANCELLED) - "+ e.getMessage(), e);
				}
			} while (retry == true && times < 2);
			
			// Reads the debug flag again; with it on, a 1530 ms run logs, for example,
			// CREATE_ACCOUNT / TASK_TIMEOUT / 1.53 sec.
			if(MiscUtils.getAppDebugFlag() == true){
				Log.e(this, "##################### Task Result ######################");
				String result = "";
				// taskExecute may return null, and the result text then stays empty.
				if(returnSummary != null && returnSummary.getTaskResult() != null){
					result = returnSummary.getTaskResult().toString();
				}
				double time = (System.currentTimeMillis() - startTime)/(double) 1000;
				Log.e(this, mServiceCallType + " / " + result +" / " + time + " sec");
				Log.e(this, "########################################################");
			}
			return returnSummary;
		}

		

		/**
		 * Must be called before execute for cancellation to be checked and for subclasses to hand
		 * a non-null callback to their provider.
		 */
		public void setTaskCallBack(TaskCallback callback) {
			this.mTaskCallback = callback;

		}
	}

}
