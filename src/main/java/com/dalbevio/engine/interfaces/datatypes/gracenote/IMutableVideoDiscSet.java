/*
 * Writable disc set that adds setters for id, edition, name, aspect ratio and aspect type.
 */
package com.dalbevio.engine.interfaces.datatypes.gracenote;

public interface IMutableVideoDiscSet extends IVideoDiscSet{
    
    void setId(String id);
    void setEdition(String edition);
    void setName(String name);
    void setAspectRatio(String aspectRatio);
    void setAspectType(String aspectType);
    
    
}
