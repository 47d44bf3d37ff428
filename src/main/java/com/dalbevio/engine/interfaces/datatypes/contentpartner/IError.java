/*
 * Error code and message from a content partner response, along with their XML tag names.
 */
package com.dalbevio.engine.interfaces.datatypes.contentpartner;

import com.dalbevio.engine.interfaces.datatypes.IBaseType;

public interface IError extends IBaseType {

  public int getErrorCode();

  public String getErrorMSG();

  enum XmlElementName {

    error, code, msg
  }
}
