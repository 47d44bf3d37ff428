/*
 * Sends a user's device-list and device-edit requests to the server as HTTP GETs and turns the XML
 * replies into task result summaries. Both methods follow the same order. They copy the base
 * request parameters and headers, then add the user id and current auth token, sending an empty
 * string when either is absent. They run the token and data-network checks and call the server
 * with a ResponseValidator. On a 200 reply they parse the body and let handleErrorCode's boolean
 * decide whether the reply counts as success.
 */
package com.dalbevio.engine.plugins;

import com.dalbevio.engine.TaskResultSummary;
import com.dalbevio.engine.datatypes.BaseType;
import com.dalbevio.engine.datatypes.Device;
import com.dalbevio.engine.datatypes.XmlResponse;
import com.dalbevio.engine.enums.PluginType;
import com.dalbevio.engine.exceptions.CredentialConfirmationException;
import com.dalbevio.engine.exceptions.InvalidTokenException;
import com.dalbevio.engine.exceptions.LoginRequiredException;
import com.dalbevio.engine.exceptions.NetworkNotConnectedException;
import com.dalbevio.engine.exceptions.TokenNotPresentException;
import com.dalbevio.engine.interfaces.plugin.IDevicesPlugin;
import com.dalbevio.engine.utils.Constants;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.gateway.configuration.Configuration;
import com.dalbevio.gateway.task.TaskThread;
import com.dalbevio.sdjcore.HttpManager;
import com.dalbevio.sdjcore.Log;
import com.dalbevio.sdjcore.ResponseValidatorException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.xml.sax.SAXException;

public class SDDevicesEnginePlugin extends BasePlugin implements IDevicesPlugin {

    
    public SDDevicesEnginePlugin(PluginType pluginType) {
        super(pluginType);
    }
    
    /**
     * The no-argument constructor registers the plugin under the general DEVICES plugin type.
     */
    public SDDevicesEnginePlugin() {
        super(PluginType.General.DEVICES);
    }
    
	@Override
	public ITaskResultSummary getDevices(String userId, TaskThread.TaskCallback callback) 
			throws 	CredentialConfirmationException, LoginRequiredException, NetworkNotConnectedException, 
					HttpResponseException, ClientProtocolException, IOException, SAXException, ResponseValidatorException, 
					TokenNotPresentException, InvalidTokenException {
		
		// Starts as GENERAL_ERROR, and nothing in this method sets another result, so any other
		// value can only come from handleErrorCode.
		ITaskResultSummary taskResultSum = new TaskResultSummary();
		taskResultSum.setTaskResult(Constants.TaskResult.GENERAL_ERROR);
		

	    HttpManager.Response response = null;
	    
		HashMap<String, String> parameters = this.getParameters();
		HashMap<String, String> headers = this.getHeaders();
    	
		
		// A null user id or a missing token is sent as an empty string rather than left out, so
		// the request always carries both keys.
		parameters.put("id", (userId == null) ? "" : userId);    	
	    parameters.put("authToken", (this.getEngine().getToken() == null) ? "" : this.getEngine().getToken().getTokenValue());

        // The token is read into the parameters before it is checked. Both checks sit just before
        // the request, so it is only sent after both have run.
        this.checkToken(this.getEngine().getToken(), true);
        this.checkDataNetwork(getContext());
        
        response = HttpManager.get(Configuration.URL_USER_GET_DEVICES,
                parameters, headers,
                getSystemInfo().getSocketTimeout(), null,
                new ResponseValidator());
        
        // Only a 200 reply is parsed; any other status code is stored as the message text, e.g. a
        // 404 reply gives "404".
        if (response.getStatusCode() == HttpStatus.SC_OK) {
			XmlResponse xmlResponse = XmlResponse.parse(response.getContent(), this.getContext());
				// The parsed reply's text is kept as context whatever the error outcome turns out
				// to be.
				taskResultSum.setContextString(xmlResponse.toString());
				// handle errors
				if( this.handleErrorCode(xmlResponse, taskResultSum) && xmlResponse.getResponse().size() > 0 ) {					
					List<Device> result = new ArrayList<Device>();
					
	                // Device items are collected in reply order; any other item type is logged and
	                // dropped, so the list can be shorter than the reply or even empty.
	                for (BaseType bt : xmlResponse.getResponse()) {
	                    if (bt instanceof Device) {
	                        result.add((Device) bt);
	                    } else {
	                        Log.e(this, "Unexpected item in getDevices response: \n" + bt.toString());
	                    }
	                }
	                taskResultSum.setContent(result);
	                return taskResultSum;
				}
					
                Log.e(this, "No devices found in response");	
        } else {
			taskResultSum.setMessageText(response.getStatusCode() + "");
			Log.e("[TaskGetDevices] [DoExecute]", "No devices found in response");
		}
	    	    
		return taskResultSum;		
	}

	
	/**
	 * Sends one device action and returns no content. The result is whatever the new summary and
	 * handleErrorCode leave, except NO_PERMITTED when handleErrorCode returns false.
	 */
	@Override
	public ITaskResultSummary editDevice(String userId, String deviceID, DeviceAction action, String label, TaskThread.TaskCallback callback)
			throws 	CredentialConfirmationException, LoginRequiredException, NetworkNotConnectedException, 
					HttpResponseException, ClientProtocolException, IOException, SAXException, ResponseValidatorException, 
					TokenNotPresentException, InvalidTokenException {
		
		TaskResultSummary taskResultSum = new TaskResultSummary();
		HttpManager.Response response = null;
		
		HashMap<String, String> parameters = this.getParameters();
	    HashMap<String, String> headers = this.getHeaders();
	    
        parameters.put("id", (userId == null) ? "" : userId);
        parameters.put("authToken", (this.getEngine().getToken() == null) ? "" : this.getEngine().getToken().getTokenValue());
        // The action is sent in its toString form; a null action or device id becomes an empty
        // string.
        parameters.put("deviceAction", (action == null) ? "" : action.toString());
        parameters.put("userDevice", (deviceID == null) ? "" : deviceID);
        // The label text goes into data only for the label action, so every other action ignores
        // the label argument.
        if(DeviceAction.label.equals(action))
            parameters.put("data", (label == null) ? "" : label);
        

        this.checkToken(this.getEngine().getToken(), true);
        this.checkDataNetwork(getContext());

		
            response = HttpManager.get(Configuration.URL_USER_EDIT_DEVICES,
                    parameters, headers, getSystemInfo().getSocketTimeout(), null,
                    new ResponseValidator());

            // A non-200 status returns the summary as it stands, with no message text set.
            if (response.getStatusCode() == HttpStatus.SC_OK) {
				XmlResponse xmlResponse = XmlResponse.parse(response.getContent(), this.getContext());

				if(!this.handleErrorCode(xmlResponse, taskResultSum)) {					
					taskResultSum.setTaskResult(Constants.TaskResult.NO_PERMITTED);
					return taskResultSum;	
				}

			}
		
		return taskResultSum;
	}

	}
