/*
 * Describes a cacheable content partner record that is read from XML. It carries a name, package,
 * URLs, a new flag, an order and an enable switch. An enum maps each field to its XML tag.
 */
package com.dalbevio.engine.interfaces.datatypes.contentpartner;

import com.dalbevio.engine.interfaces.cache.ICacheableObject;
import com.dalbevio.engine.interfaces.datatypes.IBaseType;

public interface IContentPartner extends IBaseType, ICacheableObject {

  String getName();

  String getPackage();

  String getUrl();

  String getIconUrl();

  int getNew();

  int getOrder();

  boolean isEnable();

  void setEnable(boolean enable);

  /**
   * getName gives the tag text. Constants whose tag is a Java keyword (package, new) override it,
   * as does contentPartner, whose tag is "cp".
   */
  enum XmlElementName {

    contentPartner {

      @Override
      public String getName() {
        return "cp";
      }
    },
    name, _package {

      @Override
      public String getName() {
        return "package";
      }
    },
    url, icon_url, _new {

      @Override
      public String getName() {
        return "new";
      }
    },
    order;

    /**
     * By default the tag is the constant's own name, so icon_url yields "icon_url", while _new
     * overrides this and yields "new".
     */
    public String getName() {
      return name();
    }
  }
}
