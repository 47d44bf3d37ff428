/*
 * Mutable holder for the outcome of a service call: result code, message, call type, a context
 * string, arbitrary content and an extras bundle. Setters overwrite without checks, and every
 * getter but getExtras returns null until its setter has run.
 */
package com.dalbevio.engine;

import android.os.Bundle;

import com.dalbevio.engine.utils.Constants;
import com.dalbevio.engine.utils.ITaskResultSummary;

public class TaskResultSummary implements ITaskResultSummary {
	
	private	Constants.TaskResult	taskResult;
	private	String					messageText;
	private	Constants.ServiceCallType	serviceCallType;
	private String					context;
	private Object					content;
	/**
	 * Created once per instance and handed out by reference, so callers add extras directly to it;
	 * there is no setter to replace it.
	 */
	private Bundle mExtras = new Bundle();
	
	@Override
	public void setServiceCallType(Constants.ServiceCallType serviceCallType) {
		this.serviceCallType =serviceCallType;
	}

	@Override
	public Constants.ServiceCallType getServiceCallType() {
		return serviceCallType;
	}

	@Override
	public void setTaskResult(Constants.TaskResult result) {
		this.taskResult =result;
		
	}

	@Override
	public Constants.TaskResult getTaskResult() {
		return taskResult;
	}

	@Override
	public void setMessageText(String message) {
		this.messageText=message;	
	}

	@Override
	public String getMessageText() {		
		return messageText;
	}

	/**
	 * A plain string, not an Android Context.
	 */
	@Override
	public String getContextString() {
		return this.context;
	}

	@Override
	public void setContextString(String value) {
			this.context = value;
	}

	@Override
	public Object getContent() {		
		return this.content;
	}

	@Override
	public void setContent(Object value) {
		this.content =value;
	}

	@Override
	public Bundle getExtras() {
		return mExtras;
	}

}
