package com.dalbevio.engine.interfaces.datatypes;

/**
 * Image whose fields can be set.
 */
public interface IMutableImage extends IImage {
	
	void setItemId(int itemId);
	
	void setGroupId(int itemId);
	
	void setDeviceId(int deviceId);
	
	void setImageUrl(String imageUrl);
	
	/**
	 * The parameter is named imageUrl, but the value is stored as the image type.
	 */
	void setImageType(String imageUrl);
	
	void setGeometry(String geometry);

}
