/*
 * Settings for one store front: its codes, parental-control defaults, EULA links, app versions per
 * key, allowed networks and lite or premium mode. Network rules are held as strings and are also
 * exposed as NetworkAgent.NetworkType values, with convertStringToNT doing the mapping. Version
 * and EULA lookups take an Android Context, and version lookups also take an IConfiguration.
 */
package com.dalbevio.engine.interfaces.datatypes;

import android.content.Context;

import com.dalbevio.engine.interfaces.IConfiguration;
import com.dalbevio.sdjcore.observer.NetworkAgent;

import java.util.HashMap;

public interface IApplicationRemoteSettingsStoreFront {

	/**
	 * The only two modes a store front can report through getAppMode.
	 */
	public enum applicationMode {
		lite, premium
	}
	
	/**
	 * A current version paired with a mandatory version, both boxed Integers, so either can be
	 * null.
	 */
	public interface IAppVersions 
	{
		public Integer getVersion();
		public void setVersion( Integer version );
		
		public Integer getMandatoryVersion();
		public void setMandatoryVersion( Integer mandatoryVersion );
	};
	
	String getCode();
	void setCode(String code);

	String getCid();
	boolean isParentalControlActive();
	/**
	 * Takes a boxed Boolean, so null can be passed, while isParentalControlActive returns a
	 * primitive boolean.
	 */
	void setParentalControlActive(Boolean state);
	long getParentalControlInterval();
	void setParentControlInterval(long parentControlInterval);
	String getParentalControlDefaultRatingSystemId();
	void setParentalControlDefaultRatingSystemId(String parentalControlDefaultRatingSystemId);
	String getParentalControlDefaultCertificateGroupId();
	void setParentalControlDefaultCertificateGroupId(String parentalControlDefaultCertificateGroupId);
	void setCid(String cid);
	HashMap<String, String> getEulaUrl();
	HashMap<String, IAppVersions> getAppVersions();
	String getAllowedNetworkForDownload();
	String getAllowedNetworkForStreaming();
	/**
	 * Typed form of the matching string setting; the string setters change the source value.
	 */
	NetworkAgent.NetworkType getNetworksForDownload();
	NetworkAgent.NetworkType getNetworksForStreaming();
	void setAllowedNetworkForDownload(String allowedNetworkForDownload);
	void setAllowedNetworkForStreaming(String allowedNetworkForStreaming);	
	int getAppVersion(IConfiguration cfg, Context context);
	int getAppMandatoryVersion(IConfiguration cfg, Context context);
	applicationMode getAppMode();
	String getEula( String currentLanguage, Context context );
	void setAppMode(applicationMode appMode);
	/**
	 * Mapping from a network string to the NetworkType used by the typed getters above.
	 */
	NetworkAgent.NetworkType convertStringToNT( String networkType );
	
	
}
