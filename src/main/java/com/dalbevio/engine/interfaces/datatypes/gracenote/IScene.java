/*
 * One scene of a work: number, offset, duration, title, synopsis, setting, location and
 * contributors, with their tag names. Its attributes enum is empty.
 */
package com.dalbevio.engine.interfaces.datatypes.gracenote;

import com.dalbevio.engine.interfaces.datatypes.IBaseType;

import java.util.List;

public interface IScene extends IBaseType {

  int getSceneNum();

  int getOffset();

  int getDuration();

  String getTitle();

  String getSynopsis();

  String getSetting();

  String getLocation();

  List<IContributor> getContributors();

  enum XmlElementName {

    SCENE, SCENE_NUM, OFFSET, DURATION, TITLE,
    SYNOPSIS, SETTING, LOCATION, CONTRIBUTOR;
  }

  enum XmlAttributes {

  }

}
