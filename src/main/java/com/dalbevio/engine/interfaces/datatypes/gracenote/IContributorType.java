/*
 * Cacheable contributor role with an id, a name and a rank. It also defines the BIRTH and DEATH
 * event keys.
 */
package com.dalbevio.engine.interfaces.datatypes.gracenote;

import com.dalbevio.engine.interfaces.cache.IExtCacheableObject;

public interface IContributorType extends IExtCacheableObject {

    int getId();

    String getName();

    int getRank();

    enum ContributorEventType {
        BIRTH, DEATH
    }
}
