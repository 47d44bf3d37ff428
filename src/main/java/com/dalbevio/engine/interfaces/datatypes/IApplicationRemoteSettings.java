/*
 * Remote application settings: a list of territories, a last-update timestamp and hash and version
 * strings for the territory data.
 */
package com.dalbevio.engine.interfaces.datatypes;

import java.util.List;

public interface IApplicationRemoteSettings extends IBaseType {
	
	public List<IApplicationRemoteSettingsTerritory> getTerritoryList();	
	public long getLastUpdateTime();
	/**
	 * This is the only setter here, so the timestamp is the one value callers can change through
	 * this view.
	 */
	public void setLastUpdateTime( long lastUpdateTime );
	public String getTerritoriesHash();
	public String getTerritoriesVersionString();
	
}
