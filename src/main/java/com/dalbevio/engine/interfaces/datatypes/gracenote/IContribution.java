/*
 * One contribution to a work: the character, and the contribution type by name, numeric id and
 * media space. The enums give the XML tag and attribute names.
 */
package com.dalbevio.engine.interfaces.datatypes.gracenote;

import com.dalbevio.engine.interfaces.datatypes.IBaseType;

public interface IContribution extends IBaseType {

  String getCharacter();

  String getContributionType();

  int getContributionTypeId();

  String getContributionTypeMediaSpace();

  enum XmlAttributes {

    MEDIASPACE, ID
  }

  enum XmlElementName {

    CONTRIBUTION, CONTRIBUTION_TYPE, CHARACTER, EPISODE_CNT
  }
}
