/*
 * Cacheable, comparable genre with an id, a name and a short display order. Being comparable lets
 * genre lists be sorted, and GENRE names its XML tag.
 */
package com.dalbevio.engine.interfaces.datatypes.gracenote;

import com.dalbevio.engine.interfaces.cache.ICacheableObject;
import com.dalbevio.engine.interfaces.datatypes.IBaseType;

public interface IGenre extends IBaseType, ICacheableObject, Comparable<IGenre> {

  int getId();

  String getGenre();

  short getOrder();

  enum XmlElementName {

    GENRE
  }
}
