/*
 * User record that exposes only a user id; its attributes enum is empty.
 */
package com.dalbevio.engine.interfaces.datatypes.gracenote;

import com.dalbevio.engine.interfaces.datatypes.IBaseType;

public interface IUser extends IBaseType {

  String getUserId();


  enum XmlElementName {

    USER;
  }

  enum XmlAttributes {

  }
}
