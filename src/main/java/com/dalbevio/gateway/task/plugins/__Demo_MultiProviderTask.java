/*
 * Shows how a task body can call a provider and then honour cancellation. Task.taskExecute fetches
 * the AUTHENTICATION provider and calls register with two fixed strings and the inherited task
 * callback. Any checked exception from that step has its stack trace printed and is not passed on.
 * It then checks the callback: a cancelled task yields null, and otherwise a new TaskResultSummary
 * is returned. The task is set up as a multi-provider task with BLOCK behaviour and a fixed id
 * string.
 */
package com.dalbevio.gateway.task.plugins;

import android.content.Context;

import com.dalbevio.engine.TaskResultSummary;
import com.dalbevio.engine.exceptions.AccountRegistrationException;
import com.dalbevio.engine.exceptions.EngineNotInitializedException;
import com.dalbevio.engine.exceptions.NetworkNotConnectedException;
import com.dalbevio.engine.exceptions.VariableNotAssignedException;
import com.dalbevio.engine.interfaces.providers.IAuthenticationProvider;
import com.dalbevio.engine.utils.Constants;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.gateway.enums.ProviderType;
import com.dalbevio.gateway.enums.TaskBehaviourType;
import com.dalbevio.gateway.exceptions.ProviderNotFoundException;
import com.dalbevio.gateway.exceptions.WrongOverridePluginTypeException;
import com.dalbevio.gateway.provider.ProviderManager;
import com.dalbevio.sdjcore.ResponseValidatorException;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.xml.sax.SAXException;

public class __Demo_MultiProviderTask extends BaseTask {

	// TASK PARAMETERS
	public class Parameters extends Params {
	
		//no vars are needed for this task
	
		public Parameters(Context context) {
			super(context);
		}
	
		@Override
		public String toString(){
		    return null;
		}
	}

	// TASK SETTINGS
	TaskBehaviourType mMultiProviderTaskBehaviourType = TaskBehaviourType.BLOCK;
	TaskType mMultiProviderType = TaskType.MULTI_PROVIDER_TASK;
	/**
	 * A literal id string, whereas the content-store tasks derive their id from their class name.
	 */
	String mMultiProviderID = "MULTI_PROVIDER_TASK";

	// TASK EXECUTION
	public class Task extends BaseTask.Task {
		public Task() {
			// The default constructor uses mMultiProviderID as the task id; the other constructor
			// puts the caller's description in its place.
			super(mMultiProviderType, Constants.ServiceCallType.ADD_CARD, mMultiProviderTaskBehaviourType, mMultiProviderID);
		}

		public Task(String TaskDescription) {
			super(mMultiProviderType, Constants.ServiceCallType.ADD_CARD, mMultiProviderTaskBehaviourType, TaskDescription);
		}

		@Override
		public ITaskResultSummary taskExecute(Params params) {

			// (PROVIDER USAGE)
			try {

				// The provider lookup sits inside the try, so a missing provider or an
				// uninitialised engine is caught and printed the same way as a failed
				// registration, not thrown.
				IAuthenticationProvider authProvider = ((IAuthenticationProvider)ProviderManager.getInstance().getProvider(ProviderType.AUTHENTICATION));
				authProvider.register("something", "something", mTaskCallback);
			
			} catch (EngineNotInitializedException e) {
				e.printStackTrace();
			} catch (ProviderNotFoundException e) {
				e.printStackTrace();
			} catch (AccountRegistrationException e) {
				e.printStackTrace();
			} catch (WrongOverridePluginTypeException e) {
				e.printStackTrace();
			} catch (VariableNotAssignedException e) {
				e.printStackTrace();
			} catch (NetworkNotConnectedException e) {
				e.printStackTrace();
			} catch (HttpResponseException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (ResponseValidatorException e) {
				e.printStackTrace();
			}

			// Reached whether registration succeeded or threw. The null check lets the body finish
			// normally when no callback was set.
			if (mTaskCallback != null && mTaskCallback.hasBeenCancelled()){
				// This return statement indicates to the Engine that this Task has been cancelled. You should return
				// null when Cancelling any Task so that the Engine can handle this correctly.
				return null;
			}

			return new TaskResultSummary();
		}

	}

}
