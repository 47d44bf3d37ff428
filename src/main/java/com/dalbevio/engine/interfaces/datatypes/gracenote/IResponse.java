/*
 * Holds only constants: the XML tags a response can contain and its STATUS attribute.
 */
package com.dalbevio.engine.interfaces.datatypes.gracenote;

import com.dalbevio.engine.interfaces.datatypes.IBaseType;

public interface IResponse extends IBaseType {

  public enum XmlElementName {

    RESPONSES, RESPONSE, AV_WORK, SERIES, SEASON, CONTRIBUTOR, USER;
  }

  public enum XmlAttributes {

    STATUS;
  }
}
