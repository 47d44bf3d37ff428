/*
 * A channel with an int id, a language and a name.
 */
package com.dalbevio.engine.interfaces.datatypes;

public interface IChannels {
	
	static enum XmlElementName {
		channel
	}
	int getId();
	String getLanguage();
	String getName();
	
}
