/*
 * Writable, cacheable work. It adds setters for rank, id, date, duration and production type, and
 * linkToItem to attach the work to an item.
 */
package com.dalbevio.engine.interfaces.datatypes.gracenote;

import com.dalbevio.engine.interfaces.cache.IExtCacheableObject;
import com.dalbevio.engine.interfaces.datatypes.IItem;
import com.dalbevio.engine.interfaces.datatypes.IMutableItem;

public interface IMutableAvWork
  extends IAvWork, IExtCacheableObject, IMutableItem {

  void setRank(Short rank);

  void setGnId(String gnId);

  void setDate(String date);

  /**
   * The duration is set in minutes, while readers pair it with separate units.
   */
  void setDurationMinutes(int minutes);

  void setProductionType(String productionCode);

  void setProductionTypeId(int productionTypeId);

  void linkToItem(IItem item);
}
