/*
 * Parsed catalog: a version string plus its groups and items, with the XML tag names kept as enum
 * constants.
 */
package com.dalbevio.engine.interfaces.datatypes;

import java.util.ArrayList;

/**
 * XmlElementName names the tags as enum constants, so tag text can be matched through valueOf or
 * name.
 */
public interface ICatalog extends IBaseType {

	static enum XmlElementName {
		getCatalog, getItemDetails, version, group, item
	}

	String getVersion();

	ArrayList<ICatalogGroup> getGroups();

	ArrayList<IItem> getItems();

}
