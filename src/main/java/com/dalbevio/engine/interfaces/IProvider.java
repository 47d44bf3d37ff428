/*
 * A provider reports its ProviderType and is initialised with a Context and the concrete Engine
 * class rather than IEngine.
 */
package com.dalbevio.engine.interfaces;

import android.content.Context;

import com.dalbevio.engine.Engine;
import com.dalbevio.engine.exceptions.EngineAlreadyInitialisedException;
import com.dalbevio.engine.exceptions.VariableNotAssignedException;
import com.dalbevio.gateway.enums.ProviderType;

public interface IProvider
{
	public abstract void intialise(Context context, Engine engine) throws EngineAlreadyInitialisedException, VariableNotAssignedException;

	public abstract ProviderType getProviderType();

}
