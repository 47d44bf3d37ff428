/*
 * Attribute whose type and value can be set as strings.
 */
package com.dalbevio.engine.interfaces.datatypes;

public interface IMutableAttribute extends IAttribute {
	
	void setTypeAsString(String type);

	void setValueAsString(String value);
}
