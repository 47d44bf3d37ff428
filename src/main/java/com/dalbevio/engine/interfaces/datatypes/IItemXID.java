package com.dalbevio.engine.interfaces.datatypes;

/**
 * External id for an item, with a source, a name and a value.
 */
public interface IItemXID extends IBaseType {

	// Elements which could occur in catalog or item details
	static enum XmlElementName {

	}

	int getId();
	String getSourceID();
	String getName();
	String getValue();
}
