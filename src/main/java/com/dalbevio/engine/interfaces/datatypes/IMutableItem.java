/*
 * Writable item: setters for its basic fields, preload names, persistence flag, size and provider,
 * plus access to its image URI map and person list.
 */
package com.dalbevio.engine.interfaces.datatypes;

import java.util.HashMap;
import java.util.List;

public interface IMutableItem extends IItem {

	public HashMap<String, String> getImageUris();

	void setId(int itemId);

	void setTitle(String title);

	void setYear(String year);

	void setSynopsis(String synopsis);

	void setMobileSynopsis(String mobileSynopsis);

	/**
	 * The int[] overload matches getChildItemsIds; the String overload takes a String instead.
	 */
	public void setChildItemIds(int[] childItemIds);

	void setChildItemIds(String childItemIds);

	void setType(String type);

	void setUriTrailer(String uri);

	void setRunningTime(String duration);

	/**
	 * Directors and cast are set as strings, while reads go through getPersons and
	 * getPersonsByType as IPerson lists.
	 */
	void setDirectors(String directors);

	void setCast(String cast);

	public void setCertificate(String certificate);

	public void setCategory(String category);

	public void setPopularity(int popularity);

	public void setPreloadFile(String preloadFile);

	public void setPreloadCover(String preloadCover);

	public void setPreloadThumbnail(String preloadThumbnail);

	public void setPreloadPromo(String preloadPromo);

	/**
	 * Takes a boxed Boolean, matching getPersistent, so null can be stored.
	 */
	public void setPersistent(Boolean persistent);	

	public void setFileSize(long file_size);

	public List<IPerson> getPersons();	

	void setProvider(String provider);
}
