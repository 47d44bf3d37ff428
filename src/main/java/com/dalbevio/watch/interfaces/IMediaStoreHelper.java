package com.dalbevio.watch.interfaces;

import com.dalbevio.engine.exceptions.EngineAlreadyInitialisedException;
import com.dalbevio.engine.exceptions.EngineNotInitializedException;
import com.dalbevio.engine.exceptions.VariableNotAssignedException;
import com.dalbevio.gateway.interfaces.IGateway;

/**
 * This give access to Gateway Interface.
 * 
 */
public interface IMediaStoreHelper {
	
	/**
	 * Retrieves the reference to the 'gateway Proxy';.
	 */
	public IGateway getGatewayProxy() throws EngineNotInitializedException, EngineAlreadyInitialisedException, VariableNotAssignedException;;
}
