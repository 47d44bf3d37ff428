/*
 * Declares the device management contract: listing active or all devices, editing one device with
 * an IDevicesPlugin.DeviceAction and a device name, and reading a device id through getMyDeviceId.
 * Each call takes an auth_token string and returns an ITaskResultSummary. The list and edit calls
 * also take a Context and a TaskThread.TaskCallback. Those three declare the same credential,
 * login, token, network, HTTP, parsing, validation and override plugin type exceptions.
 */
package com.dalbevio.engine.interfaces.providers;

import android.content.Context;

import com.dalbevio.engine.exceptions.CredentialConfirmationException;
import com.dalbevio.engine.exceptions.EngineNotInitializedException;
import com.dalbevio.engine.exceptions.InvalidTokenException;
import com.dalbevio.engine.exceptions.LoginRequiredException;
import com.dalbevio.engine.exceptions.NetworkNotConnectedException;
import com.dalbevio.engine.exceptions.TokenNotPresentException;
import com.dalbevio.engine.exceptions.VariableNotAssignedException;
import com.dalbevio.engine.interfaces.IProvider;
import com.dalbevio.engine.interfaces.plugin.IDevicesPlugin;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.gateway.exceptions.WrongOverridePluginTypeException;
import com.dalbevio.gateway.task.TaskThread;
import com.dalbevio.sdjcore.ResponseValidatorException;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.xml.sax.SAXException;

public interface IDevicesProvider extends IProvider {
  /**
   * getAllActiveDevices and getAllDevices take identical parameters and declare the same thirteen
   * exceptions in a different order, so only the method name selects between them.
   */
  ITaskResultSummary getAllActiveDevices(String auth_token, Context context, TaskThread.TaskCallback callback) throws HttpResponseException, CredentialConfirmationException, LoginRequiredException, NetworkNotConnectedException, ClientProtocolException, EngineNotInitializedException, VariableNotAssignedException, WrongOverridePluginTypeException, IOException, SAXException, TokenNotPresentException, ResponseValidatorException, InvalidTokenException;

  ITaskResultSummary getAllDevices(String auth_token, Context context, TaskThread.TaskCallback callback) throws HttpResponseException, CredentialConfirmationException, LoginRequiredException, NetworkNotConnectedException, ClientProtocolException, EngineNotInitializedException, VariableNotAssignedException, IOException, SAXException, WrongOverridePluginTypeException, ResponseValidatorException, TokenNotPresentException, InvalidTokenException;

  /**
   * The action type comes from IDevicesPlugin, tying this provider's signature to that plugin
   * interface. deviceName is passed as a separate string next to it.
   */
  ITaskResultSummary editDevice(String auth_token, String deviceId, IDevicesPlugin.DeviceAction action, String deviceName, Context context, TaskThread.TaskCallback callback) throws HttpResponseException, CredentialConfirmationException, LoginRequiredException, NetworkNotConnectedException, ClientProtocolException, EngineNotInitializedException, VariableNotAssignedException, IOException, SAXException, WrongOverridePluginTypeException, ResponseValidatorException, TokenNotPresentException, InvalidTokenException;

  /**
   * Takes only the token, with no Context or callback, and declares no checked exceptions.
   * Failures can only come back through the summary or an unchecked exception.
   */
  ITaskResultSummary getMyDeviceId(String auth_token);
}
