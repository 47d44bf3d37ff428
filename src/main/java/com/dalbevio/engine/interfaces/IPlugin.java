/*
 * Contract for engine plugins. Each plugin reports its PluginType and is initialised with a
 * Context, the configuration and the system info, optionally with the owning engine. It inspects
 * server replies through handleErrorCode. The PARAM_ constants name request parameters that every
 * plugin shares.
 */
package com.dalbevio.engine.interfaces;

import android.content.Context;

import com.dalbevio.engine.datatypes.XmlResponse;
import com.dalbevio.engine.enums.PluginType;
import com.dalbevio.engine.exceptions.InvalidTokenException;
import com.dalbevio.engine.exceptions.VariableNotAssignedException;
import com.dalbevio.engine.utils.ITaskResultSummary;

public interface IPlugin
{
	public static final String PARAM_SERVICE = "service";
	public static final String PARAM_ACTION = "action";
	public static final String PARAM_CAPTIONS = "captions";
	public static final String PARAM_TOKEN = "authToken";
	public static final String PARAM_TOKENTYPE = "authTokenType";
	public static final String PARAM_DEVICEID = "deviceId";
	public static final String PARAM_ID = "id";
	
	/**
	 * One overload receives the owning engine and one does not; both take the same remaining
	 * arguments.
	 */
	public abstract void intialise(IEngine engine, Context context,	IConfiguration engineConfig, ISystemInfo systemInfo) throws VariableNotAssignedException;
	
	public abstract void intialise(Context context,	IConfiguration engineConfig, ISystemInfo systemInfo) throws VariableNotAssignedException;
	
	/**
	 * The result is a boxed Boolean, so a caller that unboxes it must allow for null. An invalid
	 * token surfaces as InvalidTokenException rather than as a result.
	 */
	public abstract Boolean handleErrorCode(XmlResponse reply,ITaskResultSummary taskResultSummary) throws InvalidTokenException;
	
	public abstract PluginType getPluginType();

}
