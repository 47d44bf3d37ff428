/*
 * Genre whose id and name can be set; the setter is setId while the getter is getID.
 */
package com.dalbevio.engine.interfaces.datatypes;

public interface IMutableGenre extends IGenre {

	void setId( int id );

	void setName( String name );

}
