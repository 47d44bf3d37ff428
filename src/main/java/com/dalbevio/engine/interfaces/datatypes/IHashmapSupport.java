/*
 * Exposes an object's data as a String-to-String map and reads a single attribute by name.
 */
package com.dalbevio.engine.interfaces.datatypes;

import java.security.InvalidParameterException;
import java.util.HashMap;

public interface IHashmapSupport {

	public HashMap<String, String> getDataHash();

	/**
	 * InvalidParameterException is unchecked, so callers are not forced to catch it.
	 */
	String getAttributeByName(String attrName)  throws InvalidParameterException;

}
