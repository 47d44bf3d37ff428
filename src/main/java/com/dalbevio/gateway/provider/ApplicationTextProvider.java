/*
 * Keeps application texts in an in-memory map keyed by text key. putString replaces any earlier
 * text stored under the same key, and getString returns null for a key that was never stored.
 */
package com.dalbevio.gateway.provider;

import com.dalbevio.engine.enums.PluginType;
import com.dalbevio.engine.interfaces.providers.IApplicationTextProvider;
import com.dalbevio.gateway.enums.ProviderType;

import java.util.HashMap;

/**
 * A provider in which texts can be stored and looked up by key.
 * 
 */
public class ApplicationTextProvider extends BaseProvider implements IApplicationTextProvider {
    HashMap<String, String> mTexts = new HashMap<String, String>();

    /**
     * Package-private, so only code in this package can create the provider.
     */
    ApplicationTextProvider(ProviderType providerType, PluginType pluginType) {
        super(providerType, pluginType);
    }

    @Override
    public String getString(String key) {
        return mTexts.get(key);
    }

    @Override
    public void putString(String textKey, String text) {
        mTexts.put(textKey, text);
    }
}
