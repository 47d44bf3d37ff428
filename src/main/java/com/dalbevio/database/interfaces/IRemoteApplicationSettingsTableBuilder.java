/*
 * Column names for the remote application settings table: store fronts and territory code and ISO,
 * added to the shared base columns.
 */
package com.dalbevio.database.interfaces;

/**
 * Java Class Interface IRemoteApplicationSettingsTableBuilder Interface
 *
 */

public interface IRemoteApplicationSettingsTableBuilder extends IBaseColumns
{
	String STOREFRONTS = "storeFronts";
	String TERRITORYCODE = "territoryCode";
	String TERRITORYISO = "territoryISO";
}
