/*
 * Authentication engine that also exposes settable service name and server URL properties.
 */
package com.dalbevio.sdjcore.interfaces;

public interface AuthenticatorEngineProvider extends AuthenticationEngine {
	 void setServiceName(String serviceName);
	 void setServerUrl(String serverUrl);
	String getServiceName();
	String getServerUrl();
}
