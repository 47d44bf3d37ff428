/*
 * A stored credit card: id, type, holder, number, expiry, billing address parts, nickname title,
 * order and preselection flag. It is also a cache object and Serializable.
 */
package com.dalbevio.engine.interfaces.datatypes;

import com.dalbevio.engine.interfaces.cache.ICacheableObject;

import java.io.Serializable;

public interface ICreditCard extends IBaseType, ICacheableObject, Serializable  {
	
	/**
	 * XML tag names for a card entry, used as enum constants.
	 */
	public enum XmlElementName {
		creditcard, id, cardholder, number, type, expiry_date, city, country, state, postcode, street, card_nick_name, order, preselected
	}
	
    String getId();
    
    String getType();
    
    String getCardHolder();
    
    String getNumber();
    
    String getExpiryDate();
    
    String getCity();
    
    String getCountry();
    
    String getState();
    
    String getPostCode();
    
    String getAddress();
    
    String getTitle();
    
    int getOrder();
    
    String getConfirmationMessage();
    
    boolean isPreselected();
    
    /**
     * Validity flag for the card as a whole, separate from the individual fields.
     */
    boolean isValid();
    
}
