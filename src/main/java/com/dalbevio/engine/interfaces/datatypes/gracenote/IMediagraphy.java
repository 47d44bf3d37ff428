/*
 * A typed group of works in a contributor's mediagraphy. getWorks returns base types because
 * entries can be AV_WORK or SERIES elements.
 */
package com.dalbevio.engine.interfaces.datatypes.gracenote;

import com.dalbevio.engine.interfaces.datatypes.IBaseType;

import java.util.List;

public interface IMediagraphy extends IBaseType{

    String getType();

    List<IBaseType> getWorks();

    enum XmlElementName {
        MEDIAGRAPHY, AV_WORK, SERIES
    }

    enum XmlAttributes {
        TYPE
    }

}
