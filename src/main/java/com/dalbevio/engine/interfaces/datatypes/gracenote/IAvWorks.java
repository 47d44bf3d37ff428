/*
 * A list of works that is also a base type; it adds no methods of its own.
 */
package com.dalbevio.engine.interfaces.datatypes.gracenote;

import com.dalbevio.engine.interfaces.datatypes.IBaseType;

import java.util.List;

public interface IAvWorks extends IBaseType, List<IAvWork> {
    // no additional methods
}
