/*
 * Series record: id, title, date, production type, genres, synopsis, works, contributors, seasons,
 * external ids, gallery images and a contribution. The enums name the XML tags and attributes
 * parsed for it.
 */
package com.dalbevio.engine.interfaces.datatypes.gracenote;

import com.dalbevio.engine.datatypes.gracenote.Contribution;
import com.dalbevio.engine.interfaces.datatypes.IBaseType;

import java.util.HashMap;
import java.util.List;

public interface ISeries extends IBaseType {

	String getGnId();

	String getTitle();

	String getDate();

	String getDateType();

	int getProductionTypeId();

	String getProductionType();

	List<IGenre> getGenreObjects();

	String getSynopsis();

	List<IAvWork> getAvWorks();

	List<IContributor> getContributors();

	List<ISeason> getSeasons();

	List<IXID> getXIDLIST();

	List<HashMap<String, String>> getGalleryImageURLList();

	String getImageUriByGeometry(String widthXheight);

	/**
	 * Returns the concrete Contribution class, not the IContribution interface.
	 */
	Contribution getContribution();

	enum XmlAttributes {
		TYPE, ID, ORD, DATASOURCE, UNITS, SIZE
	}

	enum XmlElementName {
		SERIES, GN_ID, TITLE, DATE, PRODUCTION_TYPE,
		GENRE, SYNOPSIS, AV_WORK, CONTRIBUTOR, SEASON, URL, CONTRIBUTION, XID;
	}

}
