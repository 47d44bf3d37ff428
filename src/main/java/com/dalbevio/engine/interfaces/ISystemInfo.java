/*
 * Read-only device, network and application facts, including model, CID, MNC, MCC, SIM serial,
 * unique device ID, user agent, and a socket timeout given as an int.
 */
package com.dalbevio.engine.interfaces;

public interface ISystemInfo {

	public String getServiceName();
	public String getApplicationIdentifier();

	public String getApplicationBuildNumber();

	public String getApplicationVersion();
	
	public String getCID();
	
	public String getMNC();

	public String getMCC();
	
	public String getModelId();

	
	public String getSIMSerialNumber();
	
	public String getUniqueDeviceId();
	
	public String getUserAgent();
	
	public int getSocketTimeout();
	public String getModelName();
}
