/*
 * Contract for the central engine. It is initialised once with an Android Context, exposes the
 * configuration, holds the current token, and keeps plugins that are added, removed and looked up
 * by PluginType. getPlugin declares EngineNotInitializedException, so callers should check
 * isInitialised first.
 */
package com.dalbevio.engine.interfaces;

import android.content.Context;

import com.dalbevio.engine.enums.PluginType;
import com.dalbevio.engine.exceptions.EngineAlreadyInitialisedException;
import com.dalbevio.engine.exceptions.EngineNotInitializedException;
import com.dalbevio.engine.exceptions.VariableNotAssignedException;

public interface IEngine
{
	public abstract IConfiguration getConfig();

	public abstract IToken getToken();
	
	public abstract void addPlugin(IPlugin plugin) throws VariableNotAssignedException;
	public abstract void removePlugin(IPlugin plugin) throws VariableNotAssignedException;
	public abstract IPlugin getPlugin(PluginType pluginType) throws EngineNotInitializedException, VariableNotAssignedException;
	public abstract PluginType.Auth getAuthPluginType();
	
	public abstract boolean isInitialised();

	public abstract void initialise(Context context) throws EngineAlreadyInitialisedException, VariableNotAssignedException;

	public abstract void setToken(IToken useableToken);
}
