/*
 * Image record whose ids, URL, type and geometry can be set.
 */
package com.dalbevio.engine.interfaces.datatypes;

public interface IMutableImage extends IImage {
	
	void setItemId(int itemId);
	
	void setGroupId(int groupId);
	
	void setDeviceId(int deviceId);
	
	void setImageUrl(String imageUrl);
	
	void setImageType(String imageType);
	
	void setGeometry(String geometry);

}
