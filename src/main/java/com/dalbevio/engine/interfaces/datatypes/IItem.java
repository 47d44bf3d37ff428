package com.dalbevio.engine.interfaces.datatypes;

import android.content.Context;

import com.dalbevio.engine.interfaces.cache.IExtCacheableObject;

import java.util.List;

/**
 * A catalog item with its metadata, licenses, files and preload assets, stored in the extended
 * cache.
 */
public interface IItem extends IBaseType, IExtCacheableObject
{

	/**
	 * Intent extra keys are fully qualified to avoid clashing with other extras.
	 */
	static public final String	EXTRA_ITEMID			= "com.dalbevio.engine.interfaces.datatypes.ItemId";
	static public final String	EXTRA_COMPOUNDID		= "com.dalbevio.engine.interfaces.datatypes.CompoundId";
	static public final String	EXTRA_LICENSEID			= "com.dalbevio.engine.interfaces.datatypes.LicenseId";
	static public final String	EXTRA_TITLE				= "com.dalbevio.engine.interfaces.datatypes.Title";
	static public final String	EXTRA_DRM_LICENSE		= "com.dalbevio.engine.interfaces.datatypes.DrmLicense";
	static public final String	EXTRA_STREAMURL			= "com.dalbevio.engine.interfaces.datatypes.StreamingURL";

	static public enum XIDSourceID { GRACENOTE	}
	/**
	 * toString returns the tag names such as "WorkTUI", so name() and toString() differ for these
	 * constants.
	 */
	static public enum XIDSourceTYPE { 
		ITEM { public String toString() { return "WorkTUI"; } },
		SERIES { public String toString() { return "SeriesTUI"; } },
		SEASON { public String toString() { return "SeasonTUI"; } };
		
		abstract public String toString();
	}
	
	// Elements which could occur in catalog or item details
	static enum XmlElementName {
		item, id, code, title, year, cast, type, certificate, trailer_url, director, running_time, synopsis, mobile_synopsis, video_language, isrc, 
		category, genres, img, geometry, url, filesize, licenses, license, items, files, file, attributes, attribute
	}

	static enum videoType {
		tv, movie
	}

	static enum personType {
		actor, director
	}

	int getId();

	String getTitle();

	String getYear();	
	
	String getSynopsis();

	String getMobileSynopsis();
		
	String getType();	
	
	videoType getVideoType();
	
	String getRunningTime();
	
	String getUriTrailer();

	List<ILicense> getOwnLicences();

	List<ILicense> getRentLicences();
	
	String getCertificate();

	String getCategory();

	int getPopularity();
	

	/**
	 * Returns the list of genres
	 * 
	 * @return The list of genre names
	 */
	List<String> getGenresList();

	/**
	 * Returns the a list of persons objects by type 
	 * 
	 * @param type The type of person [actors/directors]
	 * @return List of persons objects
	 */
	List<IPerson> getPersonsByType(String type);

	/**
	 * Return the licence object by id
	 * 
	 * @param licenseId
	 * @return licence object
	 */
	ILicense getLicenseById(int licenseId);

	/**
	 * Retrieves preload file name
	 * 
	 * @return file name
	 */
	String getPreloadFile();

	/**
	 * Retrieves preload cover name
	 * 
	 * @return cover name
	 */
	String getPreloadCover();

	/**
	 * Retrieves preload thumbnail name
	 * 
	 * @return thumbnail name
	 */
	String getPreloadThumbnail();

	/**
	 * Retrieves preload promo name
	 * 
	 * @return promo name
	 */
	String getPreloadPromo();

	/**
	 * Returns the associated external IDs to this items.
	 * 
	 * @return The list of external IDs.
	 */
	List<IItemXID> getExternalIds();

	/**
	 * Looks up the image URI for the given geometry key.
	 */
	String getImageUriByGeometry(String geometry);
	
	List<IItemFile> getFilesForThisItemLicense(Context context, ILicense license);
	
	int[] getChildItemsIds();	
	
	/**
	 * Narrows the files of a license to those compatible with the given device id.
	 */
	List<IItemFile> getDeviceCompatibileFilesForThisItemLicense(Context context, ILicense license, int deviceId);	
	
	List<IItemFile> getDeviceCompatibleFiles(Context context, int deviceId);

	long getFileSize();

	/**
	 * Boxed Boolean, so the value may be null when it has not been set.
	 */
	Boolean getPersistent();	
	
	String getProvider();

}
