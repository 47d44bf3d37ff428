/*
 * Cacheable link between one file id and one license id.
 */
package com.dalbevio.engine.interfaces.datatypes;

import com.dalbevio.engine.interfaces.cache.ICacheableObject;

public interface ILicenseFile extends ICacheableObject
{

	static enum XmlElementName {
		files, file
	}

	int getFileId();

	int getLicenseId();
}
