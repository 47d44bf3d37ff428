/*
 * Adds no methods; only names a provider type extending IProvider.
 */
package com.dalbevio.engine.interfaces.providers;

import com.dalbevio.engine.interfaces.IProvider;

public interface ITransactionProvider extends IProvider {
}
