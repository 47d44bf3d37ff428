/*
 * A media file: id, size, MD5 and device compatibility, with attribute and language lookups that
 * take an Android Context.
 */
package com.dalbevio.engine.interfaces.datatypes;

import android.content.Context;

import java.util.List;

public interface IItemFile extends IBaseType {

	// Elements which could occur in catalog or item details
	static enum XmlElementName {
		file, attributes, attribute
	}

	int getId();

	long getFileSize();

	String getMD5();	

	List<IAttribute> getAttributes(Context context);

	/**
	 * Filters the file's attributes to one AttributeType and returns their values as strings.
	 */
	List<String> getAttributeValuesOfTypeAsString(Context context, IAttribute.AttributeType type);	

	/**
	 * Subtitle and spoken language lists come from the same attribute data.
	 */
	List<String> getSubtitleLanguages(Context context);	
	
	List<String> getSpokenLanguages(Context context);	

	int getDeviceId();
	
	/**
	 * Takes a device id to check against; getDeviceId gives a single device.
	 */
	boolean isCompatibleWithDevice( int deviceId );

}
