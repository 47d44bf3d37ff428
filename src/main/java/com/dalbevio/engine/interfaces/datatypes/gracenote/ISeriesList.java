/*
 * List of series that is also a base type; it adds no methods.
 */
package com.dalbevio.engine.interfaces.datatypes.gracenote;

import com.dalbevio.engine.interfaces.datatypes.IBaseType;

import java.util.List;

public interface ISeriesList extends IBaseType, List<ISeries> {
    // no additional methods
}
