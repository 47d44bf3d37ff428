/*
 * Contributor (person) record with rank, id, birth and death dates and places, biography, types,
 * contributions, external ids and gallery images. It is cacheable through the extended cache
 * interface. The enums name the XML tags and attributes it maps to.
 */
package com.dalbevio.engine.interfaces.datatypes.gracenote;

import com.dalbevio.engine.datatypes.gracenote.Mediagraphy;
import com.dalbevio.engine.interfaces.cache.IExtCacheableObject;
import com.dalbevio.engine.interfaces.datatypes.IBaseType;
import com.dalbevio.engine.interfaces.datatypes.IPerson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface IContributor extends IBaseType, IExtCacheableObject, IPerson {

    int getRank();

    String getGnId();

    /**
     * Keyed by event type, so the map holds at most one BIRTH and one DEATH date; getPlaces
     * follows the same rule.
     */
    Map<IContributorType.ContributorEventType, String> getDates();

    Map<IContributorType.ContributorEventType, String> getPlaces();

    String getBiography();

    List<IContributorType> getContributorTypes();

    List<IContribution> getContributions();

    List<IXID> getXIDLIST();

    List<HashMap<String, String>> getGalleryImageURLList();

    String getImageUriByGeometry(String widthXheight);

    /**
     * Returns concrete Mediagraphy objects rather than the IMediagraphy interface.
     */
    List<Mediagraphy> getMediagraphies();

    enum XmlAttributes {
        RANK, TYPE, ID, SIZE, DATASOURCE
    }

    enum XmlElementName {
        CONTRIBUTOR, GN_ID, NAME, DATE, CONTRIBUTION, PLACE, BIOGRAPHY,
        CONTRIBUTOR_TYPE, MEDIAGRAPHY, URL, XID;
    }

}
