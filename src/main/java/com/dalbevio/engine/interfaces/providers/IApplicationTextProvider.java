/*
 * Declares a string store keyed by name: putString saves a value and getString reads it back.
 */
package com.dalbevio.engine.interfaces.providers;

import com.dalbevio.engine.interfaces.IProvider;

public interface IApplicationTextProvider extends IProvider
{
    void putString(String key, String value);
    String getString(String key);
}
