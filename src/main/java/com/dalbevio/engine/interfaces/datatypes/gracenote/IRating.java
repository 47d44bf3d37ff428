/*
 * Content rating with its rating system, code and reason, and their XML tag names.
 */
package com.dalbevio.engine.interfaces.datatypes.gracenote;

import com.dalbevio.engine.interfaces.datatypes.IBaseType;

public interface IRating extends IBaseType {

  String getSystem();

  String getCode();

  String getReason();

  enum XmlElementName {

    RATING, SYSTEM, CODE, REASON
  }
}
