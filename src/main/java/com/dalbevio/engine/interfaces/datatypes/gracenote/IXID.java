/*
 * External identifier: a value paired with the data source it comes from.
 */
package com.dalbevio.engine.interfaces.datatypes.gracenote;

import com.dalbevio.engine.interfaces.datatypes.IBaseType;

public interface IXID extends IBaseType {

  String getDataSource();

  String getValue();

  enum XmlElementName {

    XID;
  }
}
