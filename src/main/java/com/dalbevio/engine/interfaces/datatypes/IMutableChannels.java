/*
 * Channel whose id, language and name can be set.
 */
package com.dalbevio.engine.interfaces.datatypes;

public interface IMutableChannels extends IChannels {
	

	void setId(int id);
	void setLanguage(String language);
	void setName(String name);
}
