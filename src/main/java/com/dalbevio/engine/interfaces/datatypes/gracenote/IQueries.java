/*
 * Builds a query request through setters: language, auth token, client, mode, ids, command, text
 * and text type, and named options. The enums name the XML elements, plus the CMD and TYPE
 * attributes they map to.
 */
package com.dalbevio.engine.interfaces.datatypes.gracenote;

import com.dalbevio.engine.interfaces.IGraceNoteToken;
import com.dalbevio.engine.interfaces.datatypes.IBaseType;
import com.dalbevio.gateway.enums.GraceNoteURLGetMode;

import java.util.List;

public interface IQueries extends IBaseType {

  void setLang(String lang);

  void setGraceNoteToken(IGraceNoteToken token);

  void setQueryClient(String queryClient);

  void setQueryMode(GraceNoteURLGetMode mode);

  void setGnIds(List<String> ids);

  void setQueryCommand(String queryCommand);

  void setQueryText(String text);

  void setQueryTextType(String type);

  /**
   * Takes an option as a name and value pair, matching the OPTION, PARAMETER and VALUE tags.
   */
  void setQueryParameter(String optionName, String optionValue);

  enum XmlElementName {

    QUERIES, AUTH, CLIENT, USER, LANG,
    QUERY, MODE, TEXT, OPTION, PARAMETER, VALUE, GN_ID;
  }

  enum XmlAttributes {

    CMD, TYPE;
  }
}
