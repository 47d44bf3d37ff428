/*
 * A territory: a code, an ISO string and the store fronts listed under it.
 */
package com.dalbevio.engine.interfaces.datatypes;

import java.util.List;

public interface IApplicationRemoteSettingsTerritory {

	List<IApplicationRemoteSettingsStoreFront> getStoreFronts();
	void setCode(String code);
	String getCode();
	void setISO(String iso);
	String getISO();
	
}
