/*
 * Content partner response holding the result, country code, carrier, the partner list and its
 * count, and any error. The enum names the XML tag read for each.
 */
package com.dalbevio.engine.interfaces.datatypes.contentpartner;

import com.dalbevio.engine.interfaces.datatypes.IBaseType;

import java.util.List;

public interface IResponse extends IBaseType {

  String getCarrier();

  String getCountryCode();

  String getResult();

  List<IContentPartner> getContentPartnerList();

  int TotalContentPartner();

  IError getError();

  enum XmlElementName {

    response, result, cc, carrier, total_cp, cp, error
  }
}
