/*
 * Cacheable pairing of a content partner name with an on/off flag; both can be set.
 */
package com.dalbevio.engine.interfaces.datatypes.contentpartner;

import com.dalbevio.engine.interfaces.cache.ICacheableObject;

public interface IContentPartnerEnable extends ICacheableObject {

  String getName();

  void setName(String name);

  boolean isEnable();

  void setEnable(boolean enable);
}
