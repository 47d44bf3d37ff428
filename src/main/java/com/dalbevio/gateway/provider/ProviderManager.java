/*
 * Holds one registry per process that maps each ProviderType to a single provider and gives every
 * registered provider the same Engine instance. Callers get the registry through getInstance(),
 * call initialise with a list such as getDefaultProviders(), and then look providers up by type.
 * The registry is filled only by initialise and addProvider. A type can hold one provider at a
 * time, and removeProvider frees the slot for another registration.
 */
package com.dalbevio.gateway.provider;

import android.content.Context;

import com.dalbevio.engine.Engine;
import com.dalbevio.engine.exceptions.EngineAlreadyInitialisedException;
import com.dalbevio.engine.exceptions.EngineNotInitializedException;
import com.dalbevio.engine.exceptions.VariableNotAssignedException;
import com.dalbevio.engine.interfaces.IProvider;
import com.dalbevio.gateway.enums.ProviderType;
import com.dalbevio.gateway.exceptions.ProviderAlreadyDefinedRuntimeException;
import com.dalbevio.gateway.exceptions.ProviderNotFoundException;
import com.dalbevio.gateway.provider.downloadmanager.DownloadProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProviderManager {

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static ProviderManager mProvider;

    /**
     * Keyed by the type each provider reports, which is why a second provider of the same type is
     * rejected.
     */
    private Map<ProviderType, IProvider> mProviderCache = new HashMap<ProviderType, IProvider>();
    private boolean mIsInitialized = false;
    /**
     * Created with the manager and passed to every provider in addProvider, so all providers share
     * its plugins and config.
     */
    private Engine mEngine = new Engine();    

    /**
     * Constructor.
     */
    private ProviderManager() {
    }

    /**
     * @return The provider instance.
     */
    public static synchronized ProviderManager getInstance() {
        // The method is synchronized, so two threads calling it at the same time cannot create two
        // managers.
        if (mProvider == null) {
            mProvider = new ProviderManager();
        }
        return mProvider;
    }

    /**
     * Registers the given providers once; later calls do nothing.
     *
     * @param context
     * @param providerList
     * @throws VariableNotAssignedException
     * @throws EngineAlreadyInitialisedException
     */
    public final void initialise(Context context,List<IProvider> providerList)
            throws VariableNotAssignedException, EngineAlreadyInitialisedException
            {

        // The flag is set only after the whole list has been added. If addProvider throws part
        // way, the flag stays false, and a retry with the same list meets the providers already
        // registered and throws ProviderAlreadyDefinedRuntimeException.
        if (!mIsInitialized) {
        	for (IProvider iProvider : providerList) {
        		addProvider(iProvider, context);
			}

            mIsInitialized = true;
        }
    }

    public final void initialise() {
    }

    /**
     * @param providerType
     * @return
     * @throws EngineNotInitializedException
     * @throws ProviderNotFoundException
     */
    public IProvider getProvider(ProviderType providerType) throws EngineNotInitializedException, ProviderNotFoundException {
        // An unregistered type throws ProviderNotFoundException with the type's name in the
        // message instead of returning null.
        if (!mProviderCache.containsKey(providerType)) {
            throw new ProviderNotFoundException("Provider list not defined!! - (" + providerType.toString() + ")");
        }
        return mProviderCache.get(providerType);
    }

    /**
     * @param provider
     * @throws VariableNotAssignedException
     * @throws EngineAlreadyInitialisedException 
     */
    public void addProvider(IProvider provider,Context context) throws VariableNotAssignedException, EngineAlreadyInitialisedException {
        if (mProviderCache == null) {
            throw new VariableNotAssignedException("Provider list not defined!! - (addProvider)");
        } else {
            ProviderType providerType = provider.getProviderType();
            // A duplicate type throws an unchecked exception and keeps the provider registered
            // first.
            if (mProviderCache.containsKey(providerType)) {
                throw new ProviderAlreadyDefinedRuntimeException("Provider already defined!! - (addProvider)");
            } else {
                // The provider is stored before intialise runs, so if intialise throws, the
                // provider stays registered without having been initialised.
                mProviderCache.put(providerType, provider);
                provider.intialise(context, mEngine);
            }
        }
    }

    /**
     * @param provider
     * @throws VariableNotAssignedException
     */
    public void removeProvider(IProvider provider) throws VariableNotAssignedException {
        if (mProviderCache == null) {
            throw new VariableNotAssignedException("Provider list not defined!! - (removeProvider)");
        } else {
            // Removal goes by type, so it drops whichever provider holds that type, even if it is
            // a different instance from the one passed in.
            if (mProviderCache.containsKey(provider.getProviderType())) {
                mProviderCache.remove(provider.getProviderType());
            }
        }
    }
    
    /**
     * Builds fresh instances on each call. List order is the order in which initialise registers
     * and initialises them.
     */
    public static List<IProvider> getDefaultProviders() {
    	List<IProvider> resultList = new ArrayList<IProvider>();
		
		resultList.add(new AuthenticationProvider());
		resultList.add(new ContentStoreProvider());
		resultList.add(new DeviceProvider());
		resultList.add(new PaymentProvider());		
		resultList.add(new FileDownloadProvider());
		resultList.add(new RemoteApplicationSettingsProvider());
		resultList.add(new GraceNoteProvider());
		resultList.add(new UserDataprovider());
		resultList.add(new HelpTextProvider());
		resultList.add(new DownloadProvider());
		
    	return resultList;
    }
}
