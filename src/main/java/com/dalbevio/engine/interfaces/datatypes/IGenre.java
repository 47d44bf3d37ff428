/*
 * A genre with an int id and a name.
 */
package com.dalbevio.engine.interfaces.datatypes;

public interface IGenre {

	int getID();

	String getName();

}
