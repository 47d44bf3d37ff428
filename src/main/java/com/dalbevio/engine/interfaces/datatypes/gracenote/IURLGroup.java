/*
 * Group of URL elements with TYPE and SIZE attributes, exposed as one string-to-string map.
 */
package com.dalbevio.engine.interfaces.datatypes.gracenote;

import com.dalbevio.engine.interfaces.datatypes.IBaseType;

import java.util.HashMap;

public interface IURLGroup extends IBaseType{

    enum XmlElementName{
        URL
    }
    
    enum XmlAttributes{
        TYPE, SIZE
    } 

    HashMap<String, String> getURLMap();
    
}
