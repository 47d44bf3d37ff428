package com.dalbevio.engine.interfaces.datatypes;

import com.dalbevio.engine.interfaces.cache.ICacheableObject;

/**
 * Links a person name and a type to an item id.
 */
public interface IItemPerson extends ICacheableObject {

	// Elements which could occur in catalog or item details
	static enum XmlElementName {

	}

	int getItemId();

	String getType();

	String getName();
}
