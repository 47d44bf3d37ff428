/*
 * Read-only view of an audiovisual work: ids, rank, dates, duration, contributors, disc sets,
 * ratings, scenes, season and series links, genres and gallery images. The enums list the XML tags
 * and attributes it is parsed from. Works are Comparable, so lists of them can be sorted.
 */
package com.dalbevio.engine.interfaces.datatypes.gracenote;

import com.dalbevio.engine.datatypes.gracenote.Contribution;
import com.dalbevio.engine.interfaces.datatypes.IItem;

import java.util.HashMap;
import java.util.List;

public interface IAvWork extends IItem, Comparable<IAvWork> {

  /**
   * The rank is a boxed Short, so a work without a rank can report null.
   */
  Short getRank();

  String getGnId();

  String getDate();

  String getDateType();

  /**
   * The duration number is paired with getDurationUnits; the int alone does not give its unit.
   */
  int getDuration();

  String getDurationUnits();

  List<IContributor> getContributors();

  List<IVideoDiscSet> getVideoDiscSet();

  int getProductionTypeId();

  String getProductionType();

  List<IRating> getRatings();

  List<IScene> getScenes();

  List<IXID> getXIDLIST();

  ISeason getSeason();

  ISeries getSeries();

  /**
   * Returns the concrete Contribution class, not the IContribution interface.
   */
  Contribution getContribution();

  String getSceneDataURL();

  String getSynopsisLanguage();

  List<IGenre> getGenreObjects();

  List<HashMap<String, String>> getGalleryImageURLList();

  int getEpisodeNumber();

  enum XmlAttributes {

    TYPE, UNITS, ID, RANK, DATASOURCE, SIZE, LANG
  }

  enum XmlElementName {

    // tags
    AV_WORK, GN_ID, TITLE, DATE, DURATION, RATING, PRODUCTION_TYPE,
    GENRE, SYNOPSIS, CONTRIBUTOR, CONTRIBUTION, XID, URL, VIDEODISCSET, EPISODE_NUM, SERIES,
    SEASON, SCENE, URLGROUP;
  }
}
