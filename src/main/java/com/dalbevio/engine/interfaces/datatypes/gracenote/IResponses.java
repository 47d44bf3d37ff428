/*
 * Tag names for the outer responses wrapper; the attributes enum has no constants.
 */
package com.dalbevio.engine.interfaces.datatypes.gracenote;

import com.dalbevio.engine.interfaces.datatypes.IBaseType;

public interface IResponses extends IBaseType {

  public enum XmlAttributes {

  }

  public enum XmlElementName {

    RESPONSES, RESPONSE, MESSAGE;
  }
}
