/*
 * List of contributors that is also a base type; it adds no methods.
 */
package com.dalbevio.engine.interfaces.datatypes.gracenote;

import com.dalbevio.engine.interfaces.datatypes.IBaseType;

import java.util.List;

public interface IContributors extends IBaseType, List<IContributor> {
    // no additional methods
}
