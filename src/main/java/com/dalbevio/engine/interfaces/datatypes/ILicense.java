/*
 * A rent or own license: id, price, name, description, play time, currency, channels, attributes,
 * files and a sell window. It is both a parsed data type and a cache object.
 */
package com.dalbevio.engine.interfaces.datatypes;

import com.dalbevio.engine.interfaces.cache.ICacheableObject;

import java.util.List;

public interface ILicense extends IBaseType, ICacheableObject {

	static enum XmlElementName {
		license, id, name, description, price_amount, play_time, sell_from, sell_by, currency_symbol, channels, channel, attributes, attribute, files, file
	}

	/**
	 * License kinds; unknown covers any case that is neither rent nor own.
	 */
	static enum type {
		rent, own, unknown
	}

	int getId();

	/**
	 * Returns a boxed Double, so the price can be null.
	 */
	Double getPrice();

	String getName();

	String getDescription();

	String getPlayTime();

	String getCurrency();

	List<IChannels> getChannels();

	List<ILicenseAttribute> getAttributes();

	List<IItemFile> getFiles();

	List<ILicenseChannel> getLicenseChannels();

	boolean isPersistent();

	/**
	 * Sell window bounds are long values; isInWindow reports whether the license falls inside
	 * them.
	 */
	long getSellFrom();

	long getSellBy();

	boolean isInWindow();

	String getReserved();	
	
	/**
	 * Reports the XML tag most recently entered while parsing.
	 */
	XmlElementName getCurrentTag();

}
