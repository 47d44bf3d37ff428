/*
 * Defines the result record of a service task, which holds the call type, task result, message
 * text, context string and content. The extras bundle has a getter but no setter, so how it is
 * filled is left to the implementing class.
 */
package com.dalbevio.engine.utils;

import android.os.Bundle;

public interface ITaskResultSummary {

	void setServiceCallType(Constants.ServiceCallType serviceCallType);
	void setMessageText(String message);
	void setTaskResult(Constants.TaskResult taskResult);
	void setContextString(String context);
	void setContent(Object content);
	
	Constants.ServiceCallType getServiceCallType();
	String getContextString();
	String getMessageText();
	Constants.TaskResult getTaskResult();
	Bundle  getExtras();
	Object  getContent();
	
}
