/*
 * Sets up a per-instance plugin host: initialise stores the application context, loads the
 * configuration and system info, then picks an authentication plugin from the configuration and
 * registers it. Each plugin is initialised with this engine, the context, the configuration and
 * the system info before it is cached under its own reported type, so at most one plugin per type
 * is held. getPlugin refuses to work until initialise has completed, then creates missing plugins
 * on first request. addPlugin and removePlugin do not check initialisation, so a plugin added
 * earlier receives null context, configuration and system info.
 */
package com.dalbevio.engine;

import android.content.Context;

import com.dalbevio.engine.enums.PluginType;
import com.dalbevio.engine.exceptions.EngineAlreadyInitialisedException;
import com.dalbevio.engine.exceptions.EngineNotInitializedException;
import com.dalbevio.engine.exceptions.VariableNotAssignedException;
import com.dalbevio.engine.interfaces.IConfiguration;
import com.dalbevio.engine.interfaces.IEngine;
import com.dalbevio.engine.interfaces.IPlugin;
import com.dalbevio.engine.interfaces.ISystemInfo;
import com.dalbevio.engine.interfaces.IToken;
import com.dalbevio.engine.plugins.SystemInfoEnginePlugin;
import com.dalbevio.gateway.configuration.Configuration;

import java.util.HashMap;
import java.util.Map;

/**
 * This class enables the client to load / initialise / remove all plugins and configuration settings.<br>
 * This is used by all the plugins in the engine to get capabilities such as authentication and configuration.
 */
public class Engine implements IEngine {

	
	private PluginType.Auth mAuthPluginType;

    private IToken token;

    private IConfiguration mConfig = null;

	private ISystemInfo mSystemInfo = null;
    
	private Map<PluginType, IPlugin> mPluginCache = new HashMap<PluginType, IPlugin>();

	private Context mContext;

    private boolean mIsIntialised = false;


	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dalbevio.engine.interfaces.IEngine#initialise(Context)
	 */
	public void initialise(Context context) throws EngineAlreadyInitialisedException, VariableNotAssignedException {
		// A second call throws, so the configuration and the authentication plugin are set up only
		// once per instance.
		if (mIsIntialised) {
			throw new EngineAlreadyInitialisedException("Engine Was already Initialized.");
		}

		mContext = context.getApplicationContext();
		
		mConfig = Configuration.getInstance(context.getApplicationContext());
		mSystemInfo = new SystemInfoEnginePlugin(context.getApplicationContext());
        // Must run after mConfig and mSystemInfo are assigned, because addPlugin hands both to the
        // plugin; the flag is set only afterwards, so a failure here leaves the engine
        // uninitialised.
        addAuthenticationPlugin();
		mIsIntialised = true;
	}

    private void addAuthenticationPlugin() throws VariableNotAssignedException {
        try {
            String authTypeString = mConfig.getString("KEY_AUTHENTICATION_TYPE");
            mAuthPluginType = PluginType.Auth.valueOf(authTypeString);
        } catch (Exception e) {
            // In case type string is null or corrupted, we use "AUTHENTICATION" type as default.
            mAuthPluginType = PluginType.Auth.AUTHENTICATION;
        }

        IPlugin cachePlugin;
        // mAuthPluginType keeps the parsed value even when the default branch picks the
        // AUTHENTICATION plugin, so getAuthPluginType can report a type other than the one
        // registered.
        switch (mAuthPluginType) {
            case SSO_AUTHENTICATION:
                cachePlugin = PluginType.Auth.SSO_AUTHENTICATION.getPlugin();
                break;
            default:
                cachePlugin = PluginType.Auth.AUTHENTICATION.getPlugin(); // will use default auth method in case of unrecognized type.
        }
        // The plugin is cached under its own getPluginType(), not under mAuthPluginType.
        addPlugin(cachePlugin);
    }


    /**
     * On a first request the plugin is built by the enum, initialised and cached, and later calls
     * return that same instance; the final lookup relies on the new plugin reporting p as its
     * type.
     */
    public IPlugin getPlugin(PluginType p) throws EngineNotInitializedException, VariableNotAssignedException {
		checkIsInitalised();
		if (!mPluginCache.containsKey(p)) {
			addPlugin(p.getPlugin());
		}
		return mPluginCache.get(p);
	}
	

	public void addPlugin(IPlugin plugin) throws VariableNotAssignedException {
		if(mPluginCache == null) {
			throw new VariableNotAssignedException("Plugin list not defined!! - (addPlugin)");
		}

		// Initialisation happens before caching, so a plugin whose intialise throws is never
		// stored; an earlier plugin of the same type is replaced.
		plugin.intialise(this, mContext, mConfig, mSystemInfo);
		
		mPluginCache.put(plugin.getPluginType(), plugin);
	}
	

	public void removePlugin(IPlugin plugin)  throws VariableNotAssignedException {
		if(mPluginCache == null) {
			throw new VariableNotAssignedException("Plugin list not defined!! - (removePlugin)");
		}
		
		// Removal is by type, so any cached plugin of that type is dropped, even a different
		// instance from the argument.
		if(mPluginCache.containsKey(plugin.getPluginType())) {
			mPluginCache.remove(plugin.getPluginType());
		}
	}

	public IToken getToken() {
		// Null until setToken is called; the engine never assigns it itself.
		return token;
	}

	public void setToken(IToken token) {
		this.token = token;
	}

	
	private void checkIsInitalised() throws EngineNotInitializedException {
		if(!mIsIntialised) throw new EngineNotInitializedException("Engine is not Initialized!");
	}
	
	@Override
	public boolean isInitialised() {
		return mIsIntialised;
	}


	public IConfiguration getConfig() {
		return mConfig;
	}
	
	public PluginType.Auth getAuthPluginType() {
		return mAuthPluginType;
	}
}
