/*
 * Cacheable image record: item, group and device ids, URL, type and geometry.
 */
package com.dalbevio.engine.interfaces.datatypes;

import com.dalbevio.engine.interfaces.cache.ICacheableObject;

public interface IImage extends ICacheableObject {
	
	int getItemId();
	
	int getGroupId();
	
	int getDeviceId();
	
	String getImageUrl();
	
	String getImageType();
	
	String getGeometry();
	

}
