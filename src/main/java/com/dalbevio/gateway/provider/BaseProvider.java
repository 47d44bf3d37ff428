/*
 * Holds the state shared by all providers: a fixed provider type, a default plugin type, and the
 * application context and engine that intialise sets. Subclasses choose a plugin through
 * getPluginType and reach it through getEngine, so intialise must run before either is used.
 */
package com.dalbevio.gateway.provider;

import android.content.Context;

import com.dalbevio.engine.Engine;
import com.dalbevio.engine.enums.PluginType;
import com.dalbevio.engine.exceptions.EngineAlreadyInitialisedException;
import com.dalbevio.engine.exceptions.NetworkNotConnectedException;
import com.dalbevio.engine.exceptions.VariableNotAssignedException;
import com.dalbevio.engine.interfaces.IEngine;
import com.dalbevio.engine.interfaces.IProvider;
import com.dalbevio.gateway.enums.ProviderType;
import com.dalbevio.sdjcore.observer.NetworkAgent;

public abstract class BaseProvider implements IProvider {
    private final ProviderType mProviderType;
    private PluginType mPluginType;
    private Engine mEngine;
    protected Context mContext;

    protected BaseProvider(ProviderType providerType, PluginType pluginType) {
        mProviderType = providerType;
        mPluginType = pluginType;
    }

    @Override
    public final void intialise(Context context, Engine engine) throws EngineAlreadyInitialisedException,
            VariableNotAssignedException {
        // Stores the application context rather than the caller's, so a provider does not keep a
        // short-lived context such as an activity alive.
        mContext = context.getApplicationContext();
        mEngine = engine;

        if (!mEngine.isInitialised()) {
            mEngine.initialise(context);
        }
    }

    @Override
    final public ProviderType getProviderType() {
        return mProviderType;
    }

    final public IEngine getEngine() {
        return mEngine;
    }

    /**
     * Returns the first override when one is given, otherwise the default. For example, (A, B)
     * yields A, and an empty or null array yields the constructor's type.
     */
    final public PluginType getPluginType(PluginType... overridePluginType) {
        if (overridePluginType != null && overridePluginType.length > 0) {
            return overridePluginType[0];
        }

        return mPluginType;
    }

    /**
     * Example: cacheDate 1000 and refreshInterval 500 give false at time 1500 and true from 1501
     * on.
     */
    protected boolean cacheUpdateRequired(long cacheDate, long refreshInterval) {
        return System.currentTimeMillis() > (cacheDate + refreshInterval);
    }

    /**
     * Checks if there is a data connection at the moment of checking.
     * 
     * @param context
     *            An application context.
     * @return True if a data connection is available, false otherwise.
     * @throws NetworkNotConnectedException
     *             Throws this in case an Exception occurred with the OS.
     */
    protected boolean checkDataNetwork(Context context)
            throws NetworkNotConnectedException {
        return NetworkAgent.getAgent(context).isConnected();
    }
}
