/*
 * Parses the application-settings XML response with SAX callbacks into a tree. The tree holds
 * territories, each territory holds store fronts, and each store front holds app version entries,
 * EULA URLs by language, network rules, an app mode and parental-control values. startElement
 * records the current element, creates a Territory or StoreFront on their opening tags and resets
 * the scratch fields for each entry. characters buffers text, and endElement hands that text to
 * handleText, which writes it into the last territory and its last store front. Order in the
 * document matters: a storeFront needs an earlier territory, and store-front fields need an
 * earlier storeFront, or the lookups of the last item fail with an index error.
 */
package com.dalbevio.engine.datatypes;

import android.content.Context;

import com.dalbevio.engine.interfaces.IConfiguration;
import com.dalbevio.engine.interfaces.datatypes.IApplicationRemoteSettings;
import com.dalbevio.engine.interfaces.datatypes.IApplicationRemoteSettingsStoreFront;
import com.dalbevio.engine.interfaces.datatypes.IApplicationRemoteSettingsTerritory;
import com.dalbevio.gateway.configuration.PreferenceUtils;
import com.dalbevio.sdjcore.Log;
import com.dalbevio.sdjcore.observer.NetworkAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * A XML parser to parse application settings response.
 * 
 */
public class ApplicationRemoteSettings extends BaseType<ApplicationRemoteSettings.XmlElementName> implements
		IApplicationRemoteSettings {
	
	/** Serial Version UID for SerDer. */
	private static final long serialVersionUID = -2798012426231404014L;
	
	/** The supported remote settings XML Version. */
	private static final String SupportedXMLVersion = "3";
	

	
	/**
	 * A enumeration set of XML elements of the application settings response.<BR>
	 * Please make sure to add new elements to this enum.
	 * 
	 */
	enum XmlElementName {

		/**
		 * Constant names double as element tag names: toXmlString writes them straight into tags,
		 * and startElement and endElement turn each element's local name into one of these through
		 * getTag, so an element with no constant here gets no handling.
		 */
		getApplicationSetting,
		getApplicationSettingVersion,
		supportedTerritoriesVersion,
		supportedTerritoriesVersionHash,
		supportedTerritories,
		territory,
		territoryCode,
		territoryISO,

		/**
		 * storeFront opens a new StoreFront in the last territory, and the sf-prefixed elements
		 * after it fill that store front.
		 */
		storeFronts,
		storeFront,
		sfCode,
		sfCid,

		/**
		 * One sfAppVersion brackets a clientCode, clientAppVersion and clientAppMandatoryVersion
		 * triple, which handleText joins into one app version entry keyed by clientCode.
		 */
		sfAppVersions,
		sfAppVersion,
		
		sfNetworkForStreaming,
		sfNetworkForDownload,
		clientCode,
		clientAppVersion,
		clientAppMandatoryVersion,	
		
		/**
		 * sfMode text must be the name of an applicationMode constant; anything else leaves lite.
		 */
		sfMode,
		
		/**
		 * Each sfEulaUrl holds a lang and url pair that becomes one entry of the store front's
		 * EULA map.
		 */
		sfEulaUrls,
		sfEulaUrl,
		
		lang,
		url,
		
		/**
		 * parentalControls switches parental control on for the current store front, and the three
		 * elements after it are stored only while that switch is on.
		 */
		parentalControls,
		defaultRatingSystemID,
		checkInterval,
		defaultCertificateGroupID
	}


	/** Tag for debugging purpose. */
	String TAG = "ApplicationRemoteSettings";

	/** The list of all available territories. */
	public List<IApplicationRemoteSettingsTerritory> mTerritoryList = new ArrayList<IApplicationRemoteSettingsTerritory>();

	
	/** Current XML Element name to process. see {@link XmlElementName}. */
	XmlElementName mCurrentTag;
	/** Text collected for the current element until it ends. */
	transient StringBuilder mText = new StringBuilder();
	String mCurrentNameAtt = null;
	
	/**
	 * Scratch values for the EULA entry and app version entry being read; they live across
	 * elements because the parts of one entry arrive as separate elements, in either order.
	 */
	String tempLang = null;
	String tempEulaUrl = null;
	String tempPackage = null;
	Integer tempVersion = null;
	Integer tempMandatoryVersion = null;
	

	/**
	 * Set from the text of supportedTerritoriesVersionHash and kept as received, untrimmed.
	 */
	String territoriesHash = null;
	
	/** Last update time of this structure. */
	public long mLastUpdateTime;
	private long mCacheId;

	/** The version string of the returned set of territories of the last getApplicationSettings call. */
	String territoriesVersionString = null;
	
	/** Constructor. */
	protected ApplicationRemoteSettings() {
		// Hands every XmlElementName constant to BaseType for the tag lookups used by startElement
		// and endElement.
		super (XmlElementName.values());
	}


	/** Constructor. */
	protected ApplicationRemoteSettings(final XmlElementName[] elementNameArray) {
		// Lets a subclass supply its own element array to BaseType.
		super (elementNameArray);
		
	}

	@Override
	public String getTerritoriesHash() {
		return territoriesHash;
	}
	@Override
	public String getTerritoriesVersionString() {
		return territoriesVersionString;
	}


	@Override
	public String toXmlString() {
		// Writes only the outer and supportedTerritories tags with nothing inside, giving
		// "<getApplicationSetting><supportedTerritories></supportedTerritories></getApplicationSetting>"
		// whatever was parsed.
		StringBuilder elementXml = new StringBuilder(128);
		elementXml.append("<" + XmlElementName.getApplicationSetting + ">");

		elementXml.append("<" + XmlElementName.supportedTerritories + ">");
		elementXml.append("</" + XmlElementName.supportedTerritories+ ">");

		elementXml.append("</" + XmlElementName.getApplicationSetting + ">");
		return elementXml.toString();
	}



	@Override
	public String toJsonString() {
		// No JSON form is built; callers always get null.
		return null;
	}



	@Override
	public void characters(final char[] ch, final int start, final int length) throws SAXException {

		// SAX may split one text node across several calls, so the fragments are collected
		// here and handled together once the element ends.
		mText.append(ch, start, length);
	}

	/** Handles the whole text of the element that has just ended. */
	private void handleText(final String value) {

		// Text that arrives while no known element is current, or an element with no text, is
		// dropped.
		if (mCurrentTag == null || value.length() == 0) {
			return;
		}
		
		switch (mCurrentTag) {		

			case getApplicationSettingVersion:
				// The value is trimmed only for this comparison; a version other than the
				// supported one is just logged, and parsing goes on with the same rules.
				if (!value.trim().equals(SupportedXMLVersion)) {
					Log.e(this, "This xml of getApplicationSetting is not supported (" + value + "). App can recognize only V=" + SupportedXMLVersion);
				}
				break;
			case supportedTerritoriesVersion:
				territoriesVersionString = value;
				break;
			case supportedTerritoriesVersionHash:
				territoriesHash = value;
				break;
			case territoryCode:
				// Every case from here on writes into the last territory, the one opened by the
				// latest territory start tag; with no territory yet, get(-1) throws
				// IndexOutOfBoundsException.
				getTerritoryList().get(mTerritoryList.size()-1).setCode(value);
				break;
			case territoryISO:
				mTerritoryList.get(mTerritoryList.size()-1).setISO(value);
				break;
				
			case sfCode:{
				// sfl.size()-1 picks the store front opened by the latest storeFront tag within
				// that territory.
				List<IApplicationRemoteSettingsStoreFront> sfl = mTerritoryList.get(mTerritoryList.size()-1).getStoreFronts();
				sfl.get(sfl.size()-1).setCode(value);
				break;
			}
			case sfCid:{
				List<IApplicationRemoteSettingsStoreFront> sfl = mTerritoryList.get(mTerritoryList.size()-1).getStoreFronts(); 
				sfl.get(sfl.size()-1).setCid(value);
				break;
			}
			case sfNetworkForStreaming:{
				List<IApplicationRemoteSettingsStoreFront> sfl = mTerritoryList.get(mTerritoryList.size()-1).getStoreFronts();
				sfl.get(sfl.size()-1).setAllowedNetworkForStreaming(value);
				break;
			}
			case sfNetworkForDownload:{
				List<IApplicationRemoteSettingsStoreFront> sfl = mTerritoryList.get(mTerritoryList.size()-1).getStoreFronts();
				sfl.get(sfl.size()-1).setAllowedNetworkForDownload(value);
				break;
			}

			case clientCode:
				// Whichever of the three parts arrives last completes the entry. For example,
				// clientCode "a", then version 5, then mandatory version 3 creates entry a -> (5,
				// 3) in the clientAppMandatoryVersion case and clears all three.
				tempPackage = value;

				if (tempPackage != null && tempVersion != null && tempMandatoryVersion != null) {
					List<IApplicationRemoteSettingsStoreFront> sfl = mTerritoryList.get(mTerritoryList.size()-1).getStoreFronts();
					IApplicationRemoteSettingsStoreFront.IAppVersions appVersion = (new StoreFront.AppVersions(tempVersion, tempMandatoryVersion));
					// The map is keyed by clientCode, so a repeated clientCode in the same store
					// front replaces the earlier entry.
					sfl.get(sfl.size()-1).getAppVersions().put(tempPackage, appVersion);
					tempPackage = null;
					tempVersion = null;
					tempMandatoryVersion = null;
				}
				break;
				
			case clientAppVersion:

                try {
                    // Non-numeric text leaves tempVersion as it was, which is null after the
                    // sfAppVersion reset, so no entry is created from this triple.
                    tempVersion = Integer.valueOf(value.trim());
                }catch (Exception e) {
                    e.printStackTrace();
                }

				if (tempPackage != null && tempVersion != null && tempMandatoryVersion != null) {
					List<IApplicationRemoteSettingsStoreFront> sfl = mTerritoryList.get(mTerritoryList.size()-1).getStoreFronts();
					IApplicationRemoteSettingsStoreFront.IAppVersions appVersion = (new StoreFront.AppVersions(tempVersion, tempMandatoryVersion));
					sfl.get(sfl.size()-1).getAppVersions().put(tempPackage, appVersion);
					tempPackage = null;
					tempVersion = null;
					tempMandatoryVersion = null;
				}
				
				
				break;

			case clientAppMandatoryVersion:
			
                try {
                    // As with clientAppVersion, text that is not a number leaves
                    // tempMandatoryVersion unchanged and blocks the entry.
                    tempMandatoryVersion = Integer.valueOf(value.trim());
                }catch (Exception e) {
                    e.printStackTrace();
                }

				if (tempPackage != null && tempVersion != null && tempMandatoryVersion != null) {
					List<IApplicationRemoteSettingsStoreFront> sfl = mTerritoryList.get(mTerritoryList.size()-1).getStoreFronts();
					IApplicationRemoteSettingsStoreFront.IAppVersions appVersion = (new StoreFront.AppVersions(tempVersion, tempMandatoryVersion));
					sfl.get(sfl.size()-1).getAppVersions().put(tempPackage, appVersion);
					tempPackage = null;
					tempVersion = null;
					tempMandatoryVersion = null;
				}
				
				break;
				
				
			case sfMode:{
				List<IApplicationRemoteSettingsStoreFront> sfl = mTerritoryList.get(mTerritoryList.size()-1).getStoreFronts();
				// Starts from lite, so text that names no applicationMode constant still sets lite
				// after the failed valueOf.
				IApplicationRemoteSettingsStoreFront.applicationMode appMode = IApplicationRemoteSettingsStoreFront.applicationMode.lite;

                try {
                    appMode = IApplicationRemoteSettingsStoreFront.applicationMode.valueOf(value.trim());
                }catch (Exception e) {
                    e.printStackTrace();
                }

				sfl.get(sfl.size()-1).setAppMode(appMode);
				break;			
			}	
			
			case lang:
	    		// lang and url complete a pair in either order, and whichever comes second puts
	    		// lang -> url into the EULA map; a repeated language replaces the earlier URL.
	    		tempLang = value;
	    		if (tempEulaUrl != null) {
					List<IApplicationRemoteSettingsStoreFront> sfl = mTerritoryList.get(mTerritoryList.size()-1).getStoreFronts();
					sfl.get(sfl.size()-1).getEulaUrl().put(tempLang, tempEulaUrl);
	    		}
				break;
				
			case url:
				tempEulaUrl = value;
				if (tempLang != null) {
					List<IApplicationRemoteSettingsStoreFront> sfl = mTerritoryList.get(mTerritoryList.size()-1).getStoreFronts();
					sfl.get(sfl.size()-1).getEulaUrl().put(tempLang, tempEulaUrl);

	    		}
				break;
				
			case defaultRatingSystemID: {
				List<IApplicationRemoteSettingsStoreFront> sfl = mTerritoryList.get(mTerritoryList.size()-1).getStoreFronts();
				// These three values are kept only after a parentalControls start tag has switched
				// the current store front on; otherwise their text is ignored.
				if (sfl!=null && sfl.get(sfl.size()-1).isParentalControlActive()) {
						sfl.get(sfl.size()-1).setParentalControlDefaultRatingSystemId(value);	    		
				}				
				break;
			}
			case checkInterval: {
				List<IApplicationRemoteSettingsStoreFront> sfl = mTerritoryList.get(mTerritoryList.size()-1).getStoreFronts();
				if (sfl!=null && sfl.get(sfl.size()-1).isParentalControlActive()) {
						try{
							// If the trimmed text is not a valid long, the interval keeps its
							// earlier value, 0 unless set before, and a warning is logged.
							sfl.get(sfl.size()-1).setParentControlInterval(Long.valueOf(value.trim()));	    		
						} catch (Exception e) {
							Log.w(this, "Assiging mParentalControlInterval failed xml value = '"+value+"' fallback to default");
						}
				}				
				break;
			}
				
			case defaultCertificateGroupID: {
				List<IApplicationRemoteSettingsStoreFront> sfl = mTerritoryList.get(mTerritoryList.size()-1).getStoreFronts();
				if (sfl!=null && sfl.get(sfl.size()-1).isParentalControlActive()) {
						sfl.get(sfl.size()-1).setParentalControlDefaultCertificateGroupId(value);	    		
				}				
				break;
			}
				
			
			default:
				break;
		}
	}


	/** Receive notification of the end of an XML element.
	 */
	@Override	
	public void endElement(final String namespaceUri, final String localName, final String qname) throws SAXException {

		// A failed lookup is logged and leaves currentEndingTag null, so the check below fails and
		// the buffered text is discarded.
		XmlElementName currentEndingTag = null;
        try {
            currentEndingTag = getTag(localName);
        }catch (Exception e) {
            Log.w(this, "endElement valueOf failed", e);
        }
		
		// Clears the EULA pair when the tracked element is still sfEulaUrl, which holds only if no
		// child element started inside it; startElement also clears the pair at every sfEulaUrl
		// start.
		if (XmlElementName.sfEulaUrl.equals(mCurrentTag)) {
			tempEulaUrl = null;
			tempLang = null;
		}
		
		// Text is handled only when the closing tag matches the element last started. For a parent
		// such as storeFront, mCurrentTag was already replaced by its children and then set to
		// null, so its closing tag handles nothing, and whitespace between child elements is never
		// dispatched.
		if (mCurrentTag != null && mCurrentTag.equals(currentEndingTag)) {
			handleText(mText.toString());
			mText.setLength(0);
			mCurrentTag = null;
		}

	}


	/** Receive notification of the start of an XML element.
	 *
	 * @see org.xml.sax.helpers.DefaultHandler#startElement(String, String, String, Attributes)
	 * @param qname The corresponding qualified name if namespace is enable else an empty string
	 * @param localName The corresponding local name if namespace is enable else a normal name 
	 */
	@Override	
	public void startElement(String namespaceUri, String localName, String qname, Attributes atts) throws SAXException {

        // An unknown element sets mCurrentTag to null, so its text is skipped in handleText().
        mText = new StringBuilder();
        try {
            // On failure mCurrentTag is set to null, so the element started before cannot receive
            // this element's text.
            mCurrentTag = getTag(localName);
        }catch (Exception e) {
            Log.w(this, "startElement valueOf failed", e);
            mCurrentTag = null;
        }
		
		if (XmlElementName.territory.equals(mCurrentTag)){		
            // Territory and store-front elements that follow write into this new territory until
            // the next territory starts.
            mTerritoryList.add(new Territory());
		} else if (XmlElementName.storeFront.equals(mCurrentTag)) {
			// Needs an earlier territory element; a storeFront before any territory throws
			// IndexOutOfBoundsException.
			mTerritoryList.get(mTerritoryList.size()-1).getStoreFronts().add(new StoreFront());
		} else if (XmlElementName.sfEulaUrl.equals(mCurrentTag)) {
			tempEulaUrl = null;
			tempLang = null;		
		} else if (XmlElementName.sfAppVersion.equals(mCurrentTag)) {
			// Resetting at each sfAppVersion keeps parts left from an incomplete earlier entry
			// from joining the new one.
			tempPackage = null;
			tempVersion = null;
			tempMandatoryVersion = null;
		} else if (XmlElementName.parentalControls.equals(mCurrentTag)) {
			List<IApplicationRemoteSettingsStoreFront> sfl = getTerritoryList().get(mTerritoryList.size()-1).getStoreFronts();
			if (sfl!=null) {
				// The switch stays on for this store front, so later defaultRatingSystemID,
				// checkInterval and defaultCertificateGroupID values are accepted for it.
				sfl.get(sfl.size()-1).setParentalControlActive(true);
			}
		}
	}


	/**
	 * Acquire the list of territories of the application remote settings.
	 * 
	 * @return The territory list.
	 */
	@Override	
	public List<IApplicationRemoteSettingsTerritory> getTerritoryList() {
		// Returns the same list the parser fills, not a copy.
		return mTerritoryList;
	}

	/**
	 * Acquire the mLastUpdateTime information of the application remote settings.
	 * 
	 * @return The mLastUpdateTime.
	 */
	@Override	
	public long getLastUpdateTime() {
		// No parsing step in this class writes this value; it stays 0 until setLastUpdateTime is
		// called.
		return mLastUpdateTime;
	}

	/**
	 * Modify the mLastUpdateTime information of this application remote settings.
	 * 
	 * @param lastUpdateTime
	 *            The mLastUpdateTime to set.
	 */
	@Override	
	public void setLastUpdateTime(final long lastUpdateTime) {
		this.mLastUpdateTime = lastUpdateTime;
	}
	
	
	/**
	 * As an inner, non-static class, each Territory keeps a reference to the
	 * ApplicationRemoteSettings that created it, and Java serialization of a Territory also writes
	 * that outer object.
	 */
	public class Territory implements IApplicationRemoteSettingsTerritory, Serializable {
		
		private static final long serialVersionUID = -4354225049762381983L;
		
		private String mCode; 
		private String mIso;
		
		/**
		 * Filled in document order; the parser always writes into the last store front of this
		 * list.
		 */
		private List<IApplicationRemoteSettingsStoreFront> mStoreFronts = new ArrayList<IApplicationRemoteSettingsStoreFront>();
		
		
		@Override	
		public String getCode() {
			return mCode;
		}
		@Override	
		public void setCode(String codeString) {
			mCode = codeString;
		}
	
		@Override	
		public String getISO() {
			return mIso;
		}
		
		@Override	
		public void setISO(String isoString) {
			mIso = isoString;
		}
	
		@Override	
		public List<IApplicationRemoteSettingsStoreFront> getStoreFronts() {
			return mStoreFronts;
		}
	}
	
	
	/**
	 * Fields start as null, lite mode, empty maps and parental control off, and keep those values
	 * when the matching element is absent or its text cannot be parsed.
	 */
	public static class StoreFront implements IApplicationRemoteSettingsStoreFront, Serializable {
		
		private static final long serialVersionUID = -7663292011937545416L;
		
		private String mCode;
		private String mCid;
		private String mAllowedNetworkForStreaming = null;
		private String mAllowedNetworkForDownload = null;
		private applicationMode mAppMode = applicationMode.lite;
		
		private HashMap<String, IAppVersions> mAppVersions = new HashMap<String, IAppVersions>();
		private HashMap<String, String> mEulaUrl = new HashMap<String, String>();
		
		boolean mIsParentalControlsEnabled = false;
		long mParentalControlInterval = 0;
		String mParentalControlDefaultRatingSystemId = null;
		String mParentalControlDefaultCertificateGroupId = null;

		
		@Override
		public String getCode() {
			return mCode;
		}
		@Override
		public void setCode(String codeString) {
			mCode = codeString;
		}
		
		@Override
		public String getCid() {
			return mCid;
		}

		@Override
		public void setCid(String cid) {
			mCid = cid;
		}
		
		@Override
		public String getAllowedNetworkForStreaming() {
			return mAllowedNetworkForStreaming;
		}

		@Override
		public void setAllowedNetworkForStreaming(String allowedNetworkForStreaming) {
			mAllowedNetworkForStreaming = allowedNetworkForStreaming;
		}
		
		@Override
		public String getAllowedNetworkForDownload() {
			return mAllowedNetworkForDownload;
		}

		@Override
		public void setAllowedNetworkForDownload(String allowedNetworkForDownload) {
			mAllowedNetworkForDownload = allowedNetworkForDownload;
		}
	
		@Override
		public HashMap<String, IAppVersions> getAppVersions() {
			return mAppVersions;
		}
		
		@Override
		public HashMap<String, String> getEulaUrl() {
			return mEulaUrl;
		}
		
		@Override
		public NetworkAgent.NetworkType getNetworksForStreaming() {
			// A missing or unknown network string comes back from convertStringToNT as Wi-Fi, so
			// streaming falls back to Wi-Fi.
			NetworkAgent.NetworkType nt = convertStringToNT(mAllowedNetworkForStreaming);
			
			if (nt == null) {
				nt = NetworkAgent.NetworkType.NETWORK_TYPE_WIFI;
			}
			
			Log.d (this, "getNetworksForStreaming = " + nt);
			
			return nt;
		}
		
		@Override
		public NetworkAgent.NetworkType getNetworksForDownload() {
			NetworkAgent.NetworkType nt = convertStringToNT(mAllowedNetworkForDownload);
			if (nt == null) {
				nt = NetworkAgent.NetworkType.NETWORK_TYPE_WIFI;
			}
			Log.d(this, "getNetworksForDownload = " + nt);
			
			return nt;
		}
		
		@Override
		public int getAppVersion(IConfiguration config, Context context) {
			
			// The configured identifier wins over the package name. For example, with an entry for
			// "default" of (7, 2) and none for the app id the result is 7, and with neither entry
			// it is 0.
			String appId = config.getString("APPLICATION_IDENTIFIER"); 
			
			if (appId == null) {
				appId = context.getPackageName();
			}
			
			Integer v = null;
			
			if (appId != null && mAppVersions.get(appId) != null) {
				v = mAppVersions.get(appId).getVersion(); 
			} 
			
			if (v == null && mAppVersions.get("default") != null) {
				v = mAppVersions.get("default").getVersion();
			}
			if (v == null) {
				return 0;
			} else {
				return v;
			}
		}
		
		@Override
		public int getAppMandatoryVersion(IConfiguration config, Context context) {
			
			// Same lookup order as getAppVersion (identifier, package name, "default", then 0),
			// reading the mandatory version instead.
			String appId = config.getString("APPLICATION_IDENTIFIER"); 
			
			if (appId == null) {
				appId = context.getPackageName();
			}
			
			Integer v = null;
			
			if (appId != null && mAppVersions.get(appId) != null) {
				v = mAppVersions.get(appId).getMandatoryVersion(); 
			} 
			
			if (v == null && mAppVersions.get("default") != null) {
				v = mAppVersions.get("default").getMandatoryVersion();
			}
			if (v == null) {
				return 0;
			} else {
				return v;
			}
		}

		@Override	
		public String getEula(String lang, Context context) {
			
			// An exact language match is tried first.
			String ret = mEulaUrl.get(lang);
			if (ret == null) {
				
				if (!mEulaUrl.isEmpty()) {
					
					// fall back to the first available language
					for (String s : mEulaUrl.keySet()) {
						// HashMap iteration order is not defined, so which language serves as the
						// fallback is not fixed.
						ret = mEulaUrl.get(s);
						break;
					}
				}
				
			}
			
			if (ret == null) {
				// When no URL exists for any language, null is passed to
				// PreferenceUtils.setRemoteSettings before null is returned.
				PreferenceUtils.setRemoteSettings(context, null);
			}
				
			return ret;
		}
		
		@Override	
		public NetworkAgent.NetworkType convertStringToNT (String networkTypeString) {
			
			// Null and unknown strings both map to Wi-Fi, so this method never returns null;
			// matches are exact and case-sensitive, so "network_4G" gives 4G but "NETWORK_4G"
			// gives Wi-Fi.
			if (networkTypeString == null) {
				return NetworkAgent.NetworkType.NETWORK_TYPE_WIFI;
			} else if ("network_3G".equals(networkTypeString)) {
				return NetworkAgent.NetworkType.NETWORK_TYPE_3G;
			} else if ("network_35G".equals(networkTypeString)) {
				return NetworkAgent.NetworkType.NETWORK_TYPE_35G;
			} else if ("network_39G".equals(networkTypeString)) {
				return NetworkAgent.NetworkType.NETWORK_TYPE_39G;
			} else if ("network_4G".equals(networkTypeString)) {
				return NetworkAgent.NetworkType.NETWORK_TYPE_4G;
			} else if ("network_wifi".equals(networkTypeString)) {
				return NetworkAgent.NetworkType.NETWORK_TYPE_WIFI;
			} else if ("network_any".equals(networkTypeString)) {
				return NetworkAgent.NetworkType.NETWORK_TYPE_ANY;
			} else {
				return NetworkAgent.NetworkType.NETWORK_TYPE_WIFI;
			}
		}
		
		@Override	
		public applicationMode getAppMode() {
			return mAppMode;
		}
		
		@Override	
		public void setAppMode(applicationMode appMode) {
			mAppMode = appMode;
		}


		@Override
		public boolean isParentalControlActive() {
			return mIsParentalControlsEnabled;
		}
		
		@Override
		public long getParentalControlInterval() {
			return mParentalControlInterval;
		}
		
		@Override
		public String getParentalControlDefaultRatingSystemId() {
			return mParentalControlDefaultRatingSystemId;
		}
		
		@Override
		public String getParentalControlDefaultCertificateGroupId() {
			return mParentalControlDefaultCertificateGroupId;
		}
		
		@Override	
		public void setParentalControlActive(Boolean enabled) {
			// The Boolean is unboxed here, so passing null throws NullPointerException.
			mIsParentalControlsEnabled = enabled;
		}

		@Override	
		public void setParentControlInterval(long parentalControlLevel) {
			mParentalControlInterval  = parentalControlLevel;
		}

		@Override	
		public void setParentalControlDefaultRatingSystemId(String ratingSytemId) {
			mParentalControlDefaultRatingSystemId = ratingSytemId;
		}
		@Override	
		public void setParentalControlDefaultCertificateGroupId(String defaultCertificateGroupId) {
			mParentalControlDefaultCertificateGroupId = defaultCertificateGroupId;
		}

		
		/**
		 * Holds the version pair for one client code; handleText builds it only after both numbers
		 * have parsed.
		 */
		public static class AppVersions implements IApplicationRemoteSettingsStoreFront.IAppVersions, Serializable {
			
			/** Serial Version UID for SerDer. */
			private static final long serialVersionUID = 5825415857682858567L;
			
			/**
			 * These 0 initial values are always overwritten by the constructor.
			 */
			private Integer mVersion = 0;
			private Integer mMandatoryVersion = 0;
			
			public AppVersions(Integer version, Integer mandatoryVersion) {
				mVersion = version;
				mMandatoryVersion = mandatoryVersion;
			}
	
			@Override	
			public Integer getVersion() {
				return mVersion;
			}
			
			@Override	
			public void setVersion(Integer version) {
				mVersion = version;
			}
			
			@Override	
			public Integer getMandatoryVersion() {
				return mMandatoryVersion;
			}
			
			@Override	
			public void setMandatoryVersion(Integer version) {
				mMandatoryVersion = version;
			}
		}	
	}


}
