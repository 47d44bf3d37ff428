package com.dalbevio.engine.interfaces.providers;

import com.dalbevio.engine.interfaces.IProvider;
import com.dalbevio.engine.utils.ITaskResultSummary;

/**
 * Provider that looks up help text by a string id. Its lookup takes no Context, unlike the catalog
 * providers, so it can be called without one.
 */
public interface IHelpTextProvider extends IProvider {

    /**
     * Gets a help text string by helpTextId
     * 
     * @param helpTextId
     * @return
     */
    public ITaskResultSummary getHelpText(String helpTextId);

}
