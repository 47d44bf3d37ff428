/*
 * Catalog link data: a version string and a link string.
 */
package com.dalbevio.engine.interfaces.datatypes;

public interface ICatalogLinks extends IBaseType {

	static enum XmlElementName {
		getCatalog, catalog, version
	}
	
	String getVersion();
	
	String getLink();

}
