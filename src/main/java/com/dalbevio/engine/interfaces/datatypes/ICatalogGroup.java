/*
 * A catalog group: an id, name, order, type string and reserved field, child groups, ids of groups
 * and items held as int arrays, and image URLs. The image URI getters take an IItemProvider and
 * can throw provider or data exceptions. The constants give the group type strings and the keys
 * for passing group data as extras.
 */
package com.dalbevio.engine.interfaces.datatypes;

import com.dalbevio.engine.exceptions.CorruptedDataException;
import com.dalbevio.engine.exceptions.ProviderNotInitializedException;
import com.dalbevio.engine.interfaces.providers.IItemProvider;

import java.util.HashMap;
import java.util.List;

public interface ICatalogGroup extends IBaseType {
		
	/**
	 * Group type values for getType and setType; they are matched as plain strings.
	 */
	static final String GROUPT_TYPE_MAIN = "MAIN";
	static final String GROUPT_TYPE_TOP = "TOP";
	static final String GROUPT_TYPE_GENRE = "GENRE";
	static final String GROUPT_TYPE_PROMOTION = "PROMOTION";
	/**
	 * The stored value is the literal HIDEN, so compare against this constant rather than retyping
	 * the word.
	 */
	static final String GROUPT_TYPE_HIDDEN = "HIDEN";
	static final String GROUPT_TYPE_ROOT = "ROOT";
	
	public static final String GROUPT_TYPE_GLANCE_LITE = "LITE_GLANCE_LAYER";	
	public static final String GROUPT_TYPE_MAIN_PROMOTION = "MAIN_PROMOTION";
	public static final String GROUPT_TYPE_VOUCHER = "VOUCHER";
	public static final String GROUPT_TYPE_FREE_MOVIE_PROMOTION = "FREE_MOVIE_PROMOTION";
	public static final String GROUPT_TYPE_FEATURE = "FEATURE_GROUP";
	public static final String GROUPT_TYPE_LANDING_GROUP = "LANDING_GROUP";	
	public static final String GROUPT_TYPE_MUSIC_GROUP = "MUSIC_GROUP";
	public static final String GROUPT_TYPE_TV_GROUP = "TV_GROUP";
	public static final String GROUPT_TYPE_MOVIE_GROUP = "MOVIE_GROUP";	
	public static final String GROUPT_TYPE_GAMES_GROUP = "GAMES_GROUP";	

	/**
	 * Fully qualified keys for passing a group's id, title, item ids or group ids as extras.
	 */
	public static final String EXTRA_GROUP_ID = "com.dalbevio.engine.interfaces.datatypes.EXTRA_GROUP_ID";
	public static final String EXTRA_GROUP_TITLE = "com.dalbevio.engine.interfaces.datatypes.EXTRA_GROUP_TITLE";
	public static final String EXTRA_GROUP_ITEM_IDS = "com.dalbevio.engine.interfaces.datatypes.EXTRA_GROUP_ITEM_IDS";
	public static final String EXTRA_GROUP_IDS = "com.dalbevio.engine.interfaces.datatypes.EXTRA_GROUP_IDS"; 
	
	static enum XmlElementName {
		group, name, code, image, items
	}
	
	/**
	 * Maps a String key to an image URL.
	 */
	public HashMap<String,String> getImageUrls();
	
	public int[] getGroupsbyId();
	
	/**
	 * This overload takes one String; the int[] overload matches the type that getGroupsbyId
	 * returns.
	 */
	public void setGroupsById( String groupId );
	
	public void setGroupsById( int[] groupId );

	String getName();

	List<ICatalogGroup> getGroups();

	int getId();

	void setName(String name);
	
	/**
	 * Takes a boxed Integer, so null can be passed, while getId returns a primitive int.
	 */
	void setId( Integer id );
	
	int getOrder();

	void setOrder( int order );
	
	String getType();

	void setType(String type);

	int[] getItems();
	
	/**
	 * This overload takes a String; the int[] overload matches the type that getItems returns.
	 */
	void setItems(String items);
	
	void setItems(int[] items);
	
	String getReserved();

	void setReserved( String reserved );

	/**
	 * Needs an IItemProvider and declares ProviderNotInitializedException and
	 * CorruptedDataException, as do the medium and small variants.
	 */
	String getLargeImageUri(IItemProvider itemProvider) throws ProviderNotInitializedException,
			CorruptedDataException;

	String getMediumImageUri(IItemProvider itemProvider)
			throws ProviderNotInitializedException, CorruptedDataException;

	String getSmallImageUri(IItemProvider itemProvider)
			throws ProviderNotInitializedException, CorruptedDataException;
}
