/*
 * Column names for rows that store a whole resource as JSON text, along with its type and a
 * deleted flag.
 */
package com.dalbevio.database.interfaces;

/**
 * Inteface that defines the bases columns for JSON Based Object Resources 
 *
 */
public interface IBaseJSONColumns {
	String RESOURCEDELETED = "resourceDeleted";
	String RESOURCETYPE = "resourceType";
	String RESOURCEJSON = "resourceJSON";
}
