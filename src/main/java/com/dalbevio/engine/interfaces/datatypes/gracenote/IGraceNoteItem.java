/*
 * Item view over a parsed metadata record: ids, dates, duration, ratings, contributors, works,
 * synopsis, seasons and production type. Genres are offered both as one string from getGenres and
 * as objects from getGenreObjects.
 */
package com.dalbevio.engine.interfaces.datatypes.gracenote;

import com.dalbevio.engine.interfaces.datatypes.IItem;

import java.util.HashMap;
import java.util.List;

public interface IGraceNoteItem extends IItem {

  HashMap<String, String> getXIDDataSource();

  String getGnId();

  String getDate();

  String getDateType();

  int getDuration();

  String getDurationUnits();

  List<IRating> getRatings();

  List<IContributor> getContributors();

  List<IAvWork> getAvWorks();

  String getSynopsis();

  String getGenres();

  List<IGenre> getGenreObjects();

  List<ISeason> getSeasons();

  int getProductionTypeId();

  String getProductionType();

  String getTitle();
}
