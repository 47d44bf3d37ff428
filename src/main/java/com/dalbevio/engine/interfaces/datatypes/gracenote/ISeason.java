/*
 * Season of a series with id, title, number, genres, production type, parent series, works, disc
 * sets and external ids. It also lists the XML tags and the ID, ORD and DATASOURCE attributes.
 */
package com.dalbevio.engine.interfaces.datatypes.gracenote;

import com.dalbevio.engine.datatypes.gracenote.Series;
import com.dalbevio.engine.interfaces.datatypes.IBaseType;

import java.util.List;

public interface ISeason extends IBaseType {

  String getGnId();

  String getTitle();

  int getSeasonNumber();

  int getSeasonNum();

  List<IGenre> getGenreObjects();

  int getProductionTypeId();

  String getProductionType();

  Series getSeries();

  List<IAvWork> getAvWorks();

  List<IVideoDiscSet> getVideoDiscSet();

  List<IXID> getXIDLIST();

  enum XmlAttributes {

    ID, ORD, DATASOURCE;
  }

  enum XmlElementName {

    SEASON, GN_ID, TITLE, SEASON_NUM, PRODUCTION_TYPE,
    GENRE, SERIES, AV_WORK, XID;
  }
}
