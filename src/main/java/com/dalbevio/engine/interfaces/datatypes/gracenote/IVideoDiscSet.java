/*
 * Video disc set with id, edition, title, aspect ratio and aspect ratio type, plus an image lookup
 * by a geometry string. The enum gives its XML tag names.
 */
package com.dalbevio.engine.interfaces.datatypes.gracenote;

import com.dalbevio.engine.interfaces.datatypes.IBaseType;

public interface IVideoDiscSet extends IBaseType{

    String getId();
    String getEdition();
    String getTitle();
    String getAspectRatio();
    String getImageUriByGeometry(String widthXheight);
    String getAspectRatioType();
    
    enum XmlElementName {
        GN_ID, TITLE, EDITION, ASPECT_RATIO, URL;
    }
    
}
