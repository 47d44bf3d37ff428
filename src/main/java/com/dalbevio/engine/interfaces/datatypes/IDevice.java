package com.dalbevio.engine.interfaces.datatypes;

import com.dalbevio.engine.interfaces.cache.ICacheableObject;

import java.util.List;

/**
 * A registered device with a status, a status date, a label and attributes.
 */
public interface IDevice extends IBaseType, ICacheableObject {
	
	/**
	 * unknown is available for status values that do not match any other constant.
	 */
	static enum DeviceStatus {
		active, blacklisted, removed, unknown
	}
	
	static enum XmlElementName {
		device, id, status, status_date, label, device_id, device_url, device_description
	}
	
	String getId();

	String getDeviceDescription();

	DeviceStatus getStatus();

	String getStatusDate();
	
	/**
	 * This method returns the localized status date
	 * 
	 * @return the localized status date
	 */
	String getLocalizedStatusDate();
	
	/**
	 * This method returns the localized status date
	 * @param pattern the date pattern or null
	 * @return the localized status date
	 */
	String getLocalizedStatusDate(String pattern);

	String getLabel();

	String getDeviceId();
	
	List<IAttribute> getAttributes();
	
	boolean isActive();

}
