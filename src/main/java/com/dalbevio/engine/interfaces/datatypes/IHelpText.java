/*
 * Cacheable help text: an int id, a code, the text and an Android Uri.
 */
package com.dalbevio.engine.interfaces.datatypes;

import android.net.Uri;

import com.dalbevio.engine.interfaces.cache.ICacheableObject;

public interface IHelpText extends ICacheableObject {

	static enum XmlElementName {
		stringId, code, text, url
 	}
	
	int getId();

	String getCode();

	String getText();

	Uri getUrl();

}
