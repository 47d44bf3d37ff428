/*
 * Plugs single sign-on authentication into the engine. On initialisation it first runs the base
 * plugin setup. It then creates an SSOAuthenticator from the context and the system socket timeout
 * and installs it as the engine's token. The plugin keeps that same instance in a field.
 */
package com.dalbevio.engine.plugins;

import android.content.Context;

import com.dalbevio.engine.authenticator.SSOAuthenticator;
import com.dalbevio.engine.enums.PluginType;
import com.dalbevio.engine.exceptions.VariableNotAssignedException;
import com.dalbevio.engine.interfaces.IConfiguration;
import com.dalbevio.engine.interfaces.IEngine;
import com.dalbevio.engine.interfaces.ISystemInfo;

/**
 * This plugin provides the implementation of the SSO Based authentication plugin.
 * 
 */
public class SSOAuthenticationEnginePlugin extends BasePlugin
{
	private SSOAuthenticator mSSOAuthenticator;

	/**
	 * Constructor
	 * @param pluginType
	 */
	public SSOAuthenticationEnginePlugin(PluginType pluginType)
	{
		super(pluginType);
	}

	/**
	 * Constructor
	 */
	public SSOAuthenticationEnginePlugin()
	{
		super(PluginType.Auth.SSO_AUTHENTICATION);
	}

	@Override
	public void intialise(IEngine engine, Context context, IConfiguration configuration, ISystemInfo systemInfo)
			throws VariableNotAssignedException
	{
		/*
		 * Ensure the base plugin has been initialised
		 */
		intialise(context, configuration, systemInfo);

		mSSOAuthenticator = new SSOAuthenticator(context, systemInfo.getSocketTimeout());
		// From here on, getEngine().getToken() in the other plugins returns this authenticator.
		engine.setToken(mSSOAuthenticator);
	}
}
