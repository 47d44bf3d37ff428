/*
 * Keeps the app's persisted state in one private SharedPreferences file through static get/set
 * pairs, each opening the file by name. Remote settings and the chosen territory are stored as
 * Java-serialized objects in Base64 text. getApplicableStoreFront reads both and picks a
 * storefront, caching the pick in a static field that setTerritory and setRemoteSettings reset.
 * setRemoteSettings first compares the new territories hash with the stored one and clears the
 * territory when it changed, so the order "check, then overwrite" matters. The device id is
 * encrypted with Crypto, and delay-delete catalog paths are kept as a string set that is copied on
 * read and on write.
 */
package com.dalbevio.gateway.configuration;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.dalbevio.engine.interfaces.IConfiguration;
import com.dalbevio.engine.interfaces.datatypes.IApplicationRemoteSettings;
import com.dalbevio.engine.interfaces.datatypes.IApplicationRemoteSettingsStoreFront;
import com.dalbevio.engine.interfaces.datatypes.IApplicationRemoteSettingsTerritory;
import com.dalbevio.engine.interfaces.datatypes.ITerritory;
import com.dalbevio.sdjcore.Log;
import com.dalbevio.sdjcore.MiscUtils;
import android.util.Base64;
import com.dalbevio.sdjcore.utils.Crypto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;

/**
 * Every member is static and every get/set accessor opens the file named PREFERENCES_NAME, so all
 * keys below share one namespace and must stay distinct. The key strings themselves, odd spellings
 * included, are what locate values already saved on a device.
 */
public class PreferenceUtils {
	 /**
	  * Together with phrase, these are the arguments that both setPyDeviceId and getPyDeviceId
	  * pass to Crypto, so a value written by one is read back by the other with a cipher built
	  * from identical inputs.
	  */
	 private static final byte[ ] salt = { 0, 0, 0, 0, 0, 0, 0, 0 };
	    private static final String phrase = "REPLACE_WITH_PASSPHRASE";
	    
	    /**
	     * Holds Base64 text of a serialized IApplicationRemoteSettings; getRemoteSettings removes
	     * it when it no longer deserializes to that type.
	     */
	    private static final String KEY_APP_REMOTE_SETTINGS = "app_remote_settings";
	    private static final String KEY_APP_SETTINGS_ETAG = "app_settings_etag";
	    private static final String KEY_APP_TERITORY = "app_teritory";
	    /**
	     * While true, getRemoteSettings returns null without deleting the stored settings and
	     * clears the app-settings ETag; a setRemoteSettings call made meanwhile therefore also
	     * resets the territory.
	     */
	    private static final String KEY_APP_TERITORY_FORCE_RECHECK = "app_teritory_force_recheck";
		private static final String KEY_CURRENT_CATALOG_DB_FILE = "catalog_file_name";
		private static final String KEY_CATALOG_DATE = "catalog_date";
		private static final String KEY_USERNAME = "username";
		private static final String KEY_LAST_CONTENT_PARTNER_UPDATE_TIME = "last_content_partner_update-time";
		private static final String KEY_CONTENT_PARTNER_TERRITORY = "content_partner_teritory";
		/**
		 * Holds a string set rather than a string; setDelayDeleteCatalog replaces it as a whole.
		 */
		private static final String KEY_DELAY_DELETE_CATALOG = "DELAY_DELETE_CATALOG";
		/**
		 * Public, unlike the other keys; within this class it is only read, in the log line of
		 * getForceRecheckTerritory, with a default of true.
		 */
		public static final String KEY_REFRESH_WIDGET_ON_OPEN = "refresh_widget_on_open";

		//Invoice Strings
		private static final String KEY_INVOICE_IS_FILLED_FIRST_TIME = "invoice_is_first_time_filled";
	    private static final String KEY_INVOICE_USERNAME = "invoice_username";
	    private static final String KEY_INVOICE_EMAIL_ADDR = "invoice_email_addr";
	    private static final String KEY_INVOICE_ADDR = "invoice_addr";
	    private static final String KEY_INVOICE_CITY= "invoice_city";
	    private static final String KEY_INVOICE_STATE= "invoice_state";
	    private static final String KEY_INVOICE_ZIP= "invoice_zip";
	    private static final String KEY_INVOICE_UNIFIED_BUSINESS_NUM= "invoice_unified_business_num";
	    private static final String KEY_INVOICE_COMPANY_NAME= "invoice_company_name";
	    private static final String KEY_INVOICE_LAST_SELECTED_OPTION= "invoice_last_selected_option";
	    
	    //Payment Methods strings
	    private static final String KEY_PAYMENT_METHODS_PRICE_STRING= "PAYMENT_METHODS_PRICE_STRING";
	    private static final String KEY_PAYMENT_METHODS_TITLE= "PAYMENT_METHODS_TITLE";

	    //PY Device Id
	    private static final String KEY_PY_DEVICE_ID= "PY_DEVICE_ID";
	    
	    //Parental Controls
	    private static final String KEY_PC_CERTIFICATE_GROUP_ID = "PC_LEVEL";
	    private static final String KEY_PC_SYSTEM_ID = "PC_SYSTEM";
	    private static final String KEY_PC_USER_EXPLAINATION = "PC_USER_EXPLAINATION";
	    private static final String KEY_PC_LAST_TIME_CHECK = "PC_LAST_TIME_CHECK";
		
		
	private static final String TAG = PreferenceUtils.class.getSimpleName();
	private static final String KEY_SERVER_TIME = "server_time";
	private static final String KEY_LAST_SIM_SERIAL_NO = "last_sim_serial_no";
	private static final String KEY_LAST_UPDATE_TIME = "last_update-time";
	private static final String KEY_LAST_TRANSACTION_TIME = "last_update-transactions";
	private static final String KEY_LAST_PAYMENTMETHODS_TIME = "last_update-paymentmethods";
	private static final String KEY_LAST_DEVICES_TIME = "last_update-devices";
	private static final String KEY_LAST_LICENSE_HASH = "last_license_hash";
	/**
	 * Name of the single preferences file; deleteAllPreferencesFile also uses it as the stem of
	 * the XML file it deletes.
	 */
	private static final String PREFERENCES_NAME = "prefs";
	private static final String KEY_PASSWORD_HASH = "password_hash";
	private static final String KEY_PREFERENCE_GRACENOTE_USERID = "gracenote_userid";

	/**
	 * Cache for getApplicableStoreFront. setTerritory and setRemoteSettings set it back to null so
	 * the next call recomputes, and a null value, including a computed "no storefront" result,
	 * always triggers a new lookup. removeAllPreferences and deleteAllPreferencesFile do not touch
	 * it.
	 */
	private static IApplicationRemoteSettingsStoreFront mApplicableStoreFront = null;
	private static final String KEY_LAST_LOGIN_TIME = "last_login-time";
	private static final String KEY_PREFERENCE_EULA_ACCEPTED = "eula.accepted";
	private static final String KEY_LAST_SOUND_EFFECT_STYLE = "last_sound_effect_style";
	private static final String KEY_LAST_APP_SETTINGS_CHECK_TIME = "LAST_APP_SETTINGS_CHECK_TIME";
	private static final String KEY_LAST_MODE_CHANGE_CHECK_TIME = "LAST_MODE_CHANGE_CHECK_TIME";
	private static final String KEY_LAST_PARENTAL_CONTROL_LEVEL_CHECK_TIME = "LAST_PARENTAL_CONTROL_CHECK_TIME";
	

	private static final String PREFERENCE_KEY_LLTOKEN = "longLivedToken";
	private static final String PREFERENCE_KEY_LLTOKENEXPIRES = "longLivedTokenExpires";
	private static final String KEY_LAST_REMOVE_DEVICE_TIME = "last_remove_device_time";
	
    private static final String KEY_PARENTAL_CONTROL_LEVEL_ETAG = "PARENTAL_CONTROL_ETAG";
	
    /**
     * Names of preference files handled by removeAllPreferences, which clears them through an
     * editor, and deleteAllPreferencesFile, which deletes "<name>.xml" under shared_prefs; it
     * lists only the main file.
     */
    private static String[] sDeletePrefs= {PREFERENCES_NAME};

    
	/**
	 * Returns the stored settings after Base64 decoding and Java deserialization. It returns null
	 * when nothing is stored, when the force-recheck flag is set, or when the stored text does not
	 * yield an IApplicationRemoteSettings. In the first two cases it also clears the app-settings
	 * ETag; in the third it removes the unreadable entry. Because
	 * checkIfRemoteSettingsHashHasChanged calls this, these side effects also happen during
	 * setRemoteSettings.
	 */
	public static IApplicationRemoteSettings getRemoteSettings(Context context) {

		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		String sett = prefs.getString(KEY_APP_REMOTE_SETTINGS, null);
		boolean forceTerritoryRecheck = prefs.getBoolean(KEY_APP_TERITORY_FORCE_RECHECK, false);
		if (sett != null && !forceTerritoryRecheck) {
			Object o = null;
			ByteArrayInputStream bais;
			try {
				bais = new ByteArrayInputStream(Base64.decode(sett, Base64.DEFAULT));
				ObjectInputStream ois = new ObjectInputStream(bais);
				o = ois.readObject();
				ois.close();
				bais.close();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			// instanceof is already false for null, so an object of another type is dropped the
			// same way as a failed read.
			if (o == null || !(o instanceof IApplicationRemoteSettings)) {
				// stored data is not valid, drop it
				Log.e(TAG, "Invalid data stored as remote settings");
				Editor editor = prefs.edit();
				editor.remove(KEY_APP_REMOTE_SETTINGS);
				// apply updates the in-memory preferences at once and writes to disk in the
				// background, so a following read in this process already sees the removal.
				editor.apply();
				
			} else {
				return (IApplicationRemoteSettings) o;
			}
		} else {
			//in case there was no settings also no ETAG and if user requested to force territory discovery reset that as well
			setAppUpdateEtag(context, null);
		}
		// Reached both after dropping invalid data and in the no-settings or forced-recheck
		// branch.
		return null;
	}

	public static final void setUsername(Context context, String username) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putString(KEY_USERNAME, username);
		editor.apply();
	}
	
	public static String getUsername(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		// The value is read twice, once for the log line after passing through
		// MiscUtils.debugFlagMsgFilter and once for the return; both reads see the same stored
		// string.
		Log.d(TAG, MiscUtils.debugFlagMsgFilter(" USERNAME IS = "+prefs.getString(KEY_USERNAME, null)));
		return prefs.getString(KEY_USERNAME, null);
	}

	/**
	 * Stores the territory in the same Base64 serialized form that getTerritory reads. A null
	 * territory is written with putString(null), which SharedPreferences treats as removing the
	 * key. If serialization throws, the error is printed and the previously stored territory
	 * stays.
	 */
	public static final void setTerritory(Context context, ITerritory teritory) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);

		Editor editor = prefs.edit();
		// Cleared before either branch, so getApplicableStoreFront recomputes on its next call
		// even if the write below fails.
		mApplicableStoreFront = null;
		if (teritory == null) {
			editor.putString(KEY_APP_TERITORY, null);
			editor.apply();
			Log.w(TAG, "setTeritory to NULL");
		} else {
			try {
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				ObjectOutputStream oos = new ObjectOutputStream(os);
				oos.writeObject(teritory);
				oos.flush();
				oos.close();
				// Base64.DEFAULT may insert line breaks; getTerritory decodes with the same flag,
				// which accepts them.
				String sett = new String(Base64.encode(os.toByteArray(), Base64.DEFAULT));
				os.close();
				editor.putString(KEY_APP_TERITORY, sett);
				editor.apply();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
	}

	/**
	 * Runs before setRemoteSettings overwrites anything, so getRemoteSettings here still returns
	 * the previous settings. The territory is cleared when there is no usable old value (absent,
	 * unreadable, force-recheck set, or a null territories hash) or when both hashes are non-null
	 * and differ, e.g. old "a" and new "b". It is kept when the hashes are equal, or when the new
	 * settings or their hash are null while the old hash exists.
	 */
	private static void checkIfRemoteSettingsHashHasChanged(Context context, IApplicationRemoteSettings newSettings) {
		IApplicationRemoteSettings oldRemoteSettings = getRemoteSettings(context);
		if (oldRemoteSettings == null || oldRemoteSettings.getTerritoriesHash() == null) {
			//no usable old settings stored - reset the territory
			setTerritory(context, null);
		} else {
			//the list of available territories has changed - reset the territory so the user selects again
			if (newSettings != null && oldRemoteSettings.getTerritoriesHash() != null 
					&& newSettings != null && newSettings.getTerritoriesHash() != null) {
				// Both hashes were checked non-null just above, so this comparison cannot fail on
				// a null hash.
				if (!oldRemoteSettings.getTerritoriesHash().equals(newSettings.getTerritoriesHash()) ){
						Log.d(TAG, "ApplicationRemoteSettings changed territories set:");
						Log.d(TAG, "ApplicationRemoteSettings old = "+oldRemoteSettings.getTerritoriesVersionString());
						Log.d(TAG, "ApplicationRemoteSettings new = "+newSettings.getTerritoriesVersionString());
						
						setTerritory(context, null);
						
					
				}
			}
		}
	}
	
	/**
	 * Replaces the stored remote settings. The hash check must come first because it reads the
	 * value about to be overwritten. A null argument removes both the settings and the
	 * app-settings ETag. Otherwise the object's last-update time is stamped and it is serialized
	 * like the territory; on an IOException the old settings stay, although the territory may
	 * already have been reset by the check.
	 */
	public static final void setRemoteSettings(Context context, IApplicationRemoteSettings settings) {
		
		checkIfRemoteSettingsHashHasChanged(context, settings);
		
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);

		Editor editor = prefs.edit();
		// Reset here as well, since a new territory list can change which storefront applies.
		mApplicableStoreFront = null;
		if (settings == null) {
			editor.putString(KEY_APP_REMOTE_SETTINGS, null);
			editor.apply();
			setAppUpdateEtag(context, null);
			Log.w(TAG, "setRemoteSettings to NULL");
		} else {
			Log.w(TAG, "setRemoteSettings to "+settings);
			try {
				// This mutates the caller's object before it is written, so the stored copy and
				// the caller's instance carry the same millisecond timestamp.
				settings.setLastUpdateTime(System.currentTimeMillis());
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				ObjectOutputStream oos = new ObjectOutputStream(os);
				oos.writeObject(settings);
				oos.flush();
				oos.close();
				String sett = new String(Base64.encode(os.toByteArray(), Base64.DEFAULT));
				os.close();
				editor.putString(KEY_APP_REMOTE_SETTINGS, sett);
				editor.apply();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
	}
	


	/**
	 * A null tag removes the key, which is how getRemoteSettings, getTerritory and
	 * setRemoteSettings clear it.
	 */
	public static final void setAppUpdateEtag(Context context, String eTag) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putString(KEY_APP_SETTINGS_ETAG, eTag);
		editor.apply();
	}
	
	public static final void setLastUpdateCheckTime(Context context, long time) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putLong(KEY_LAST_APP_SETTINGS_CHECK_TIME, time);
		editor.apply();
	}
	
	/**
	 * Returns -1 when no check time was ever stored; the other last-update getters below use the
	 * same -1 default, except getParentalControlsLastTimeCheck.
	 */
	public static long getLastUpdateCheckTime(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		return prefs.getLong(KEY_LAST_APP_SETTINGS_CHECK_TIME, -1);
	}
	
	
	/**
	 * Writes KEY_PAYMENT_METHODS_TITLE, while setPaymentMethodAmountString writes
	 * KEY_PAYMENT_METHODS_PRICE_STRING; each getter reads the key its own setter writes.
	 */
	public static final void setPaymentMethodPriceTitle(Context context, String string) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		Log.d(TAG, "Storing setPaymentMethodPriceTitle = "+string);
		editor.putString(KEY_PAYMENT_METHODS_TITLE, string);
		editor.apply();
	}
	
	/**
	 * Returns null when nothing was stored.
	 */
	public static String getPaymentMethodPriceTitle(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Log.d(TAG, " setPaymentMethodPriceTitle IS = "+prefs.getString(KEY_PAYMENT_METHODS_TITLE, null));
		return prefs.getString(KEY_PAYMENT_METHODS_TITLE, null);
	}
	
	public static final void setPaymentMethodAmountString(Context context, String string) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		Log.d(TAG, "Storing setPaymentMethodAmountString = "+string);
		editor.putString(KEY_PAYMENT_METHODS_PRICE_STRING, string);
		editor.apply();
	}

	public static String getPaymentMethodAmountString(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Log.d(TAG, " setPaymentMethodAmountString IS = "+prefs.getString(KEY_PAYMENT_METHODS_PRICE_STRING, null));
		return prefs.getString(KEY_PAYMENT_METHODS_PRICE_STRING, null);
	}

	/**
	 * Mirrors getRemoteSettings for the territory: decode, deserialize, and drop the entry when it
	 * is not an ITerritory. It does not consult the force-recheck flag. When no territory is
	 * stored it clears the app-settings ETag, so a getTerritory call after setTerritory(null) also
	 * removes that tag.
	 */
	public static ITerritory getTerritory(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		String sett = prefs.getString(KEY_APP_TERITORY, null);
		if (sett != null) {
			Object o = null;
			ByteArrayInputStream bais;
			try {
				bais = new ByteArrayInputStream(Base64.decode(sett, Base64.DEFAULT));
				ObjectInputStream ois = new ObjectInputStream(bais);
				o = ois.readObject();
				ois.close();
				bais.close();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			// Removing the bad entry means the next call finds no entry and takes the branch that
			// clears the ETag.
			if (o == null || !(o instanceof ITerritory)) {
				// might have been invalid data 
				Log.e(TAG, "Invalid data stored as territory");
				Editor editor = prefs.edit();
				editor.remove(KEY_APP_TERITORY);
				editor.apply();
				
			} else {
				return (ITerritory) o;
			}
		} else {
			//in case there was no territory also no ETAG
			setAppUpdateEtag(context, null);
		}
		return null;
	}
	

	/**
	 * Picks the storefront for the stored territory from the stored remote settings. In the
	 * territory whose code equals the stored code, the first storefront whose code equals the
	 * stored sf code is cached and returned at once. While scanning, a "default" storefront in
	 * that territory becomes the fallback, replacing any earlier one, and a territory coded
	 * "default" supplies its "default" storefront only if no fallback is set yet. Example:
	 * territories [default{default}, DE{default, premium}] with stored DE/basic yields DE's
	 * default storefront; with DE/premium it yields premium.
	 */
	public static final IApplicationRemoteSettingsStoreFront getApplicableStoreFront(Context context) {
		// The elapsed time is used only in the two log lines.
		long time = System.currentTimeMillis();
		if (mApplicableStoreFront != null) {
			Log.v(TAG, "getAplicableStoreFront0 returning cached value");
			return mApplicableStoreFront;
		}
		IApplicationRemoteSettings ars = PreferenceUtils.getRemoteSettings(context);
		ITerritory territory = PreferenceUtils.getTerritory(context);
		IApplicationRemoteSettingsStoreFront defaultSf = null;
		// Without both settings and a territory the result is null; it is cached as null, so the
		// next call repeats the lookup.
		if (ars != null && territory != null) {
			for (IApplicationRemoteSettingsTerritory t: ars.getTerritoryList()) {
				if (t.getCode().equals(territory.getCode())) {
					for (IApplicationRemoteSettingsStoreFront sf: t.getStoreFronts()) {
						if (sf.getCode().equals(territory.getSfCode())) {
							mApplicableStoreFront = sf;
							long diff = System.currentTimeMillis() - time;
							String stfr = "";
							if (mApplicableStoreFront != null) {
								stfr = mApplicableStoreFront.getCode();
							}
							Log.v(TAG, "getAplicableStoreFront1 time = "+diff+" selected sf = "+stfr);
							return mApplicableStoreFront;
						} else if (sf.getCode().equals("default")) {
							// Kept while the scan continues, since a later storefront in the same
							// territory may still match the sf code exactly.
							defaultSf = sf;
						}
					}
				} else if (defaultSf == null && t.getCode().equals("default")) {
					// Reached only for a territory coded "default" while no fallback exists; if it
					// lists several "default" storefronts, the last one wins.
					for (IApplicationRemoteSettingsStoreFront sf: t.getStoreFronts()) {
						if (sf.getCode().equals("default")) {
							defaultSf = sf;
						}
					}
				}
			}
		}
		long diff = System.currentTimeMillis() - time;
		String stfr = null;
		if (defaultSf != null) {
			stfr = defaultSf.getCode();
		}
		Log.v(TAG, "getAplicableStoreFront2 time = "+diff+" selected sf = "+stfr);
		// The fallback, possibly null, becomes the cached value; a null here means the next call
		// scans again.
		mApplicableStoreFront = defaultSf;
		return mApplicableStoreFront;
	}

	/**
	 * Copies the storefront's streaming and download network type strings into conf under two
	 * configuration names, unchanged. sf and both network objects are dereferenced directly;
	 * setNetworkTypeToConfig only calls this with a non-null storefront.
	 */
	public static void setAllowedNetworks(Context context, IApplicationRemoteSettingsStoreFront sf, IConfiguration conf) {
		String stream = sf.getNetworksForStreaming().getType();
		String download = sf.getNetworksForDownload().getType();
		Log.i(TAG, "setAllowedNetworks stream "+stream);
		conf.setValue("NA_ALLOWED_NETWORK_TYPES", stream);
		Log.i(TAG, "setAllowedNetworks download "+download);
		conf.setValue("DM_ALLOWED_NETWORK_TYPES", download);
	}
	
	/**
	 * Returns null when never set or after one of the clearing calls.
	 */
	public static String getAppUpdateEtag(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		return prefs.getString(KEY_APP_SETTINGS_ETAG, null);
	}
	
	/**
	 * While stored as true, getRemoteSettings acts as if no settings exist; it stays set until
	 * this is called with false or the preferences are cleared.
	 */
	public static final void setForceRecheckTerritory(Context context, Boolean value) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putBoolean(KEY_APP_TERITORY_FORCE_RECHECK, value);
		editor.apply();
	}
	
	/**
	 * Returns false when never set; the log line reports the refresh-widget key, not the flag that
	 * is returned.
	 */
	public static boolean getForceRecheckTerritory(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Log.d(TAG, " Refresh Widget on Open IS = "+prefs.getBoolean(KEY_REFRESH_WIDGET_ON_OPEN, true));
		return prefs.getBoolean(KEY_APP_TERITORY_FORCE_RECHECK, false);
	}
	
	
	/**
	 * A null name removes the key, so getCatalogDbFile falls back to its default name.
	 */
	public static final void setCatalogDbFile(Context context, String dbFileName) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		Log.d(TAG, "Storing CatalogDbFile = "+dbFileName);
		editor.putString(KEY_CURRENT_CATALOG_DB_FILE, dbFileName);
		editor.apply();
	}

	/*
	 * Returns the default catalog file name when no file name has been stored
	 */
	public static String getCatalogDbFile(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Log.d(TAG, " CatalogDbFile IS = "+prefs.getString(KEY_CURRENT_CATALOG_DB_FILE, "database.db"));
		return prefs.getString(KEY_CURRENT_CATALOG_DB_FILE, "database.db");
	}
	
	/**
	 * The catalog date is stored as a long; getCatalogDate returns -1 when none was stored.
	 */
	public static final void setCatalogDate(Context context, long date) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putLong(KEY_CATALOG_DATE, date);
		editor.apply();
	}

	public static long getCatalogDate(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		return prefs.getLong(KEY_CATALOG_DATE, -1);
	}
	
	/**
	 * A null value removes the key, so getSIMSerialNo then returns null.
	 */
	public static final void setSimSerialNo(Context context, String SIMNumber){
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		
		editor.putString(KEY_LAST_SIM_SERIAL_NO, SIMNumber);
		editor.apply();
		
	}
	
	/**
	 * This returns the last stored SIM serial number
	 */
	public static String getSIMSerialNo(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		return prefs.getString(KEY_LAST_SIM_SERIAL_NO, null);
	}
	
	/**
	 * Uses KEY_LAST_UPDATE_TIME, whose string does not mention licences; getLastLicenseUpdateTime
	 * reads the same key.
	 */
	public static final void setLastLicenseUpdateTime(Context context, long time) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putLong(KEY_LAST_UPDATE_TIME, time);
		editor.apply();
	}

	public static long getLastLicenseUpdateTime(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		return prefs.getLong(KEY_LAST_UPDATE_TIME, -1);
	}
	
	public static final void setLastContentPartnerUpdateTime(Context context, long time) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putLong(KEY_LAST_CONTENT_PARTNER_UPDATE_TIME, time);
		editor.apply();
	}


	public static long getLastContentPartnerUpdateTime(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		return prefs.getLong(KEY_LAST_CONTENT_PARTNER_UPDATE_TIME, -1);
	}
	
	/**
	 * Only getName() of the territory is kept, so the getter returns a plain string rather than an
	 * ITerritory, and the territory passed in must be non-null.
	 */
	public static final void setContentPartnerTerritory(Context context, ITerritory teritory) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putString(KEY_CONTENT_PARTNER_TERRITORY, teritory.getName());
		editor.apply();
	}


	/**
	 * Defaults to an empty string rather than null, so the result can be compared without a null
	 * check.
	 */
	public static String getContentPartnerTerritory(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		return prefs.getString(KEY_CONTENT_PARTNER_TERRITORY, "");
	}
	
	public static final void setLastPaymentMethodsUpdateTime(Context context, long time) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putLong(KEY_LAST_PAYMENTMETHODS_TIME, time);
		editor.apply();
	}

	public static long getLastPaymentMethodUpdateTime(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		return prefs.getLong(KEY_LAST_PAYMENTMETHODS_TIME, -1);
	}

	public static final void setLastTransactionsUpdateTime(Context context, long time) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putLong(KEY_LAST_TRANSACTION_TIME, time);
		editor.apply();
	}
	
	public static long getLastTransactionUpdateTime(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		return prefs.getLong(KEY_LAST_TRANSACTION_TIME, -1);
	}

	public static final void setLastDevicesUpdateTime(Context context, long time) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putLong(KEY_LAST_DEVICES_TIME, time);
		editor.apply();
	}
	
	public static long getLastDevicesUpdateTime(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		return prefs.getLong(KEY_LAST_DEVICES_TIME, -1);
	}

	/**
	 * getUserLicensesHash returns "" when unset, so any non-empty hash compares as different from
	 * a never-stored one.
	 */
	public static final void setUserLicensesHash(Context context, String hash) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putString(KEY_LAST_LICENSE_HASH, hash);
		editor.apply();
	}
	
	public static String getUserLicensesHash(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		return prefs.getString(KEY_LAST_LICENSE_HASH, "");
	}
	
	/**
	 * Saves currently accepted version of EULA
	 * @param context
	 * @param version
	 */
	public static final void setEula(Context context, String version) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		// The stored string is what getEula compares with the storefront's EULA value, and its
		// presence alone is what previousEulaVersionAccepted checks.
		prefs.edit().putString(KEY_PREFERENCE_EULA_ACCEPTED, version).apply();
	}

	/**
	 * checks if any version of EULA was accepted
	 */
	public static boolean previousEulaVersionAccepted(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		String acceptedEula = prefs.getString(KEY_PREFERENCE_EULA_ACCEPTED, null);
		// Any stored string counts, including "noNetwork".
		return (acceptedEula != null);
	}

	/**
	 * Checks if the locally stored EULA is of newest version
	 * @param context
	 * @return true if eula has been accepted, false otherwise
	 */
	public static boolean getEula(Context context) {
		// The storefront's EULA value is fetched for the default locale's three-letter ISO
		// language code. The result is true when that value is null, equals the accepted string,
		// or begins with "http". Examples: accepted "noNetwork" with no storefront gives a null
		// value and true; accepted "v2" with storefront value "v3" gives false; no accepted value
		// always gives false.
		boolean result = false;
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		String acceptedEula = prefs.getString(KEY_PREFERENCE_EULA_ACCEPTED, null);
		IApplicationRemoteSettingsStoreFront sf = getApplicableStoreFront(context);
		// Because && binds tighter than ||, this reads (accepted non-null and equal to
		// "noNetwork") or (a storefront exists and accepted non-null); either way a stored value
		// is required.
		if (acceptedEula != null && acceptedEula.equals("noNetwork") || sf != null && acceptedEula != null) {
			String url = null;
			if (sf != null) {
				// With no storefront url stays null, which counts as accepted below.
				url = sf.getEula(Locale.getDefault().getISO3Language(), context);
			}
			// acceptedEula is non-null here, since both alternatives of the test above required
			// it.
			if (url == null || acceptedEula.equals(url) || url.startsWith("http")) {
				//if there is no EULA on server or if accepted eula is the same as one on server
				result = true;
			}
		}
		return result;
	}
	
	
	/**
	 * Returns null until setGraceUserID stores a value under the same key.
	 */
	public static String getGraceNoteUserId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		return prefs.getString(KEY_PREFERENCE_GRACENOTE_USERID, null);
	}
	

	/**
	 * Stores the Gracenote user id
	 * @param context
	 * @param graceNoteUserId
	 * @throws IOException
	 */
	public static void setGraceUserID(Context context, String graceNoteUserId) throws IOException{
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);	
		prefs.edit().putString(KEY_PREFERENCE_GRACENOTE_USERID, graceNoteUserId).apply();

	}
	
	/**
	 * Deletes the preference XML files directly from the app's data directory, bypassing
	 * SharedPreferences. File.delete's result is ignored and exceptions are only logged, so a
	 * missing file passes silently. A SharedPreferences instance already loaded in this process is
	 * not cleared by this; removeAllPreferences clears through the editor instead.
	 */
	public static void deleteAllPreferencesFile(Context aContext) {

		final String TAG = PreferenceUtils.class.getSimpleName();

		// Builds <dataDir>/shared_prefs, the directory where Android keeps SharedPreferences
		// files.
		File sharedPath = new File(aContext.getApplicationInfo().dataDir, "shared_prefs");
		android.util.Log.d(TAG, "deleteAllPreferencesFile path:" + sharedPath.getAbsolutePath());

		for (String pref : sDeletePrefs) {
	
			try {
				File deleteFile = new File(sharedPath, pref + ".xml");
				android.util.Log.d(TAG, "delete" + deleteFile.getAbsolutePath());
				deleteFile.delete();
			} catch (Exception e) {
				android.util.Log.d(TAG, "failed to delete:" + pref, e);
			}

		}
	}
	
	/**
	 * Clears each file in sDeletePrefs through its editor and uses commit, which writes
	 * synchronously, so the clear is on disk when the method returns, unlike the apply calls
	 * elsewhere.
	 */
	public static void removeAllPreferences(Context aContext) {
		for (String pref : sDeletePrefs) {
			SharedPreferences prefs = aContext.getSharedPreferences(pref, Context.MODE_PRIVATE);
			Editor editor = prefs.edit();
			editor.clear();
			editor.commit();
		}
	}
	
	public static final void setIsInvoiceFilledFirstTime(Context context, Boolean isFirstTime) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putBoolean(KEY_INVOICE_IS_FILLED_FIRST_TIME, isFirstTime);
		editor.apply();
	}
	
	/**
	 * Returns false when never set; the primitive result is autoboxed to Boolean.
	 */
	public static Boolean getIsInvoiceFilledFirstTime(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Log.d(TAG, " INVOICE_IS_FILLED_FIRST_TIME IS = "+prefs.getBoolean(KEY_INVOICE_IS_FILLED_FIRST_TIME, false));
		return prefs.getBoolean(KEY_INVOICE_IS_FILLED_FIRST_TIME, false);
	}
	
	public static final void setInvoiceUserName(Context context, String invoiceUsername) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putString(KEY_INVOICE_USERNAME, invoiceUsername);
		editor.apply();
	}
	
	/**
	 * Unlike the other invoice getters, the logged value passes through
	 * MiscUtils.debugFlagMsgFilter first.
	 */
	public static String getInvoiceUserName(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Log.d(TAG, MiscUtils.debugFlagMsgFilter(" INVOICE_USERNAME IS = "+prefs.getString(KEY_INVOICE_USERNAME, null)));
		return prefs.getString(KEY_INVOICE_USERNAME, null);
	}
	
	public static final void setInvoiceEmailAddr(Context context, String invoiceEmailAddr) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putString(KEY_INVOICE_EMAIL_ADDR, invoiceEmailAddr);
		editor.apply();
	}
	
	public static String getInvoiceEmailAddr(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Log.d(TAG, " INVOICE_EMAIL_ADDR IS = "+prefs.getString(KEY_INVOICE_EMAIL_ADDR, null));
		return prefs.getString(KEY_INVOICE_EMAIL_ADDR, null);
	}
	
	public static final void setInvoiceAddr(Context context, String invoiceAddr) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putString(KEY_INVOICE_ADDR, invoiceAddr);
		editor.apply();
	}
	
	public static String getInvoiceAddr(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Log.d(TAG, " INVOICE_ADDR IS = "+prefs.getString(KEY_INVOICE_ADDR, null));
		return prefs.getString(KEY_INVOICE_ADDR, null);
	}

	public static final void setInvoiceCity(Context context, String invoiceCity) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putString(KEY_INVOICE_CITY, invoiceCity);
		editor.apply();
	}
	
	public static String getInvoiceCity(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Log.d(TAG, " INVOICE_CITY IS = "+prefs.getString(KEY_INVOICE_CITY, null));
		return prefs.getString(KEY_INVOICE_CITY, null);
	}
	
	public static final void setInvoiceState(Context context, String invoiceState) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putString(KEY_INVOICE_STATE, invoiceState);
		editor.apply();
	}
	
	public static String getInvoiceState(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Log.d(TAG, " INVOICE_STATE IS = "+prefs.getString(KEY_INVOICE_STATE, null));
		return prefs.getString(KEY_INVOICE_STATE, null);
	}
	
	public static final void setInvoiceZip(Context context, String invoiceZip) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putString(KEY_INVOICE_ZIP, invoiceZip);
		editor.apply();
	}
	
	public static String getInvoiceZip(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Log.d(TAG, " INVOICE_ZIP IS = "+prefs.getString(KEY_INVOICE_ZIP, null));
		return prefs.getString(KEY_INVOICE_ZIP, null);
	}
	
	public static final void setInvoiceUnifiedBusinessNum(Context context, String invoiceUnifiedBusinessNum) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putString(KEY_INVOICE_UNIFIED_BUSINESS_NUM, invoiceUnifiedBusinessNum);
		editor.apply();
	}
	
	public static String getInvoiceUnifiedBusinessNum(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Log.d(TAG, " INVOICE_UNIFIED_BUSINESS_NUM IS = "+prefs.getString(KEY_INVOICE_UNIFIED_BUSINESS_NUM, null));
		return prefs.getString(KEY_INVOICE_UNIFIED_BUSINESS_NUM, null);
	}
	
	public static final void setInvoiceCompanyName(Context context, String invoiceCompanyName) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putString(KEY_INVOICE_COMPANY_NAME, invoiceCompanyName);
		editor.apply();
	}

	public static String getInvoiceCompanyName(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Log.d(TAG, " INVOICE_COMPANY_NAME IS = "+prefs.getString(KEY_INVOICE_COMPANY_NAME, null));
		return prefs.getString(KEY_INVOICE_COMPANY_NAME, null);
	}
	
	public static final void setInvoiceLastSelectedOption(Context context, int invoiceLastSelectedOption) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putInt(KEY_INVOICE_LAST_SELECTED_OPTION, invoiceLastSelectedOption);
		editor.apply();
	}
	
	/**
	 * Returns 0 when no option was ever stored.
	 */
	public static int getInvoiceLastSelectedOption(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Log.d(TAG, " INVOICE_LAST_SELECTED_OPTION IS = "+prefs.getInt(KEY_INVOICE_LAST_SELECTED_OPTION, 0));
		return prefs.getInt(KEY_INVOICE_LAST_SELECTED_OPTION, 0);
	}
	

	/**
	 * A null id removes the key. Otherwise the id is encrypted with a Crypto built from phrase,
	 * salt, 11 and "UTF-8" and the result is stored; if encryption throws, nothing is written and
	 * any earlier stored value remains.
	 */
	public static final void setPyDeviceId(Context context, String deviceId){
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		if (deviceId == null) {
			editor.remove(KEY_PY_DEVICE_ID);
			editor.apply();
			Log.w(PreferenceUtils.class.getSimpleName(), "PY_DEVICE_IDhas been cleared");
		} else {
			
				try {
					Crypto cipher = new Crypto(phrase, salt, 11, "UTF-8");
					String toStore = cipher.encrypt(deviceId);
					editor.putString(KEY_PY_DEVICE_ID, toStore);
					editor.apply();
					Log.i(PreferenceUtils.class.getSimpleName(), "PY_DEVICE_IDhas been sored sucessfully");
				} catch (Crypto.EncryptionException e) {
					Log.e(PreferenceUtils.class.getSimpleName(), "Failed to store deviceId", e);
				}
			
		}	
	}
	
	/**
	 * Decrypts with a Crypto built from the same arguments as setPyDeviceId. Returns null when
	 * nothing is stored or decryption fails; a value that fails to decrypt is left in place rather
	 * than removed.
	 */
	public static String getPyDeviceId(Context context){
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		String EncDeviceId = prefs.getString(KEY_PY_DEVICE_ID, null);
		String s = null;
		if (EncDeviceId != null){
				try {
					Crypto cipher = new Crypto(phrase, salt, 11, "UTF-8");
    				s = cipher.decrypt(EncDeviceId);
				} catch (Crypto.EncryptionException e) {
					Log.e(PreferenceUtils.class.getSimpleName(), "Failed to retrieve deviceId", e);
				}
		}
		return s;
	}
	
	public static final void setParentalControlsCertificateGroupId(Context context, String pcCertificateGroupId) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putString(KEY_PC_CERTIFICATE_GROUP_ID, pcCertificateGroupId);
		editor.apply();
	}
	
	/**
	 * The log line is written only when a value exists; otherwise the method returns null.
	 */
	public static String getParentalControlsCertificateGroupId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if(prefs.getString(KEY_PC_CERTIFICATE_GROUP_ID, null)!=null){
			Log.d(TAG, " getParentalConrolsCertificateGroupId = "+prefs.getString(KEY_PC_CERTIFICATE_GROUP_ID, null));
		}
		return prefs.getString(KEY_PC_CERTIFICATE_GROUP_ID, null);
	}
	
	public static final void setParentalControlsSystemId(Context context, String system) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putString(KEY_PC_SYSTEM_ID, system);
		editor.apply();
	}
	
	public static String getParentalControlsSystemId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		return prefs.getString(KEY_PC_SYSTEM_ID, null);
	}
	
	public static final void setParentalControlsUserExplanation(Context context, String explanation) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putString(KEY_PC_USER_EXPLAINATION, explanation);
		editor.apply();
	}
	
	public static String getParentalControlsUserExplanation(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		return prefs.getString(KEY_PC_USER_EXPLAINATION, null);
	}
	
	/**
	 * Takes no time argument and stores the current System.currentTimeMillis value itself.
	 */
	public static final void setParentalControlsLastTimeCheck(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putLong(KEY_PC_LAST_TIME_CHECK, System.currentTimeMillis());
		editor.apply();
	}

	/**
	 * Defaults to 0 rather than the -1 used by the other time getters, so a never-checked state
	 * reads as the epoch and now minus this value equals the whole current time.
	 */
	public static long getParentalControlsLastTimeCheck(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		return prefs.getLong(KEY_PC_LAST_TIME_CHECK, 0);
	}
	
	public static final void setLastParentalControlLevelCheckTime(Context context, long time) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putLong(KEY_LAST_PARENTAL_CONTROL_LEVEL_CHECK_TIME, time);
		editor.apply();
	}
	
	public static long getLastParentalControlLevelCheckTime(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		return prefs.getLong(KEY_LAST_PARENTAL_CONTROL_LEVEL_CHECK_TIME, -1);
	}
	

	
	/**
	 * A null tag removes the key, so getParentalControlLevelETag returns null.
	 */
	public static final void setParentalControlLevelETag(Context context, String eTag) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putString(KEY_PARENTAL_CONTROL_LEVEL_ETAG, eTag);
		editor.apply();
	}

	public static String getParentalControlLevelETag(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		return prefs.getString(KEY_PARENTAL_CONTROL_LEVEL_ETAG, null);
	}
	
	/**
	 * The date is stored as text from Apache DateUtils.formatDate, an HTTP date in GMT with whole
	 * seconds, so a Date carrying 123 ms comes back from getTimeFromServer without them. A null
	 * date removes the key.
	 */
	public static final void setTimeFromServer(Context context, Date httpDate) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		
		if (httpDate != null) {
			editor.putString(KEY_SERVER_TIME, DateUtils.formatDate(httpDate));
			Log.w(PreferenceUtils.class.getSimpleName(), "Date stored "+DateUtils.formatDate(httpDate));
		} else {
			editor.putString(KEY_SERVER_TIME, null);
		}
		editor.apply();
		
	}
	
	/**
	 * This returns the last server date stored with setTimeFromServer()
	 * If setTimeFromServer() was not called this will always return null
	 */
	public static Date getTimeFromServer(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		String stringDate = prefs.getString(KEY_SERVER_TIME, null);
		Date date = null;
		
		// The raw string, possibly null, is logged on every call.
		Log.w(PreferenceUtils.class.getSimpleName(), "Date received "+stringDate);
		if (stringDate != null) {
			try {
				// parseDate accepts the format written by formatDate; a string it cannot parse is
				// logged and null is returned, while the stored text stays.
				date = DateUtils.parseDate(stringDate);
			} catch (DateParseException e) {
				Log.w(PreferenceUtils.class.getSimpleName(), "Parsing date from header failed: "+stringDate, e);
			}
		}
		return date;
	}

	/**
	 * Copies the allowed network types of the applicable storefront into the configuration
	 * returned by Configuration.getInstance. With no storefront the configuration is left
	 * unchanged; any exception from the lookups or the copy is printed and swallowed.
	 */
	public static final void setNetworkTypeToConfig(Context context){
		IConfiguration c = null;
		try {
			c = Configuration.getInstance(context);
			IApplicationRemoteSettingsStoreFront sf = PreferenceUtils.getApplicableStoreFront(context);
			if (sf != null) {
				PreferenceUtils.setAllowedNetworks(context, sf, c);		
			}
		} catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Gets s set of delay delete catalog path.
	 * @param context
	 * @return
	 */
	public static Set<String> getDelayDeleteCatalogSet(Context context) {

		// Both branches return a new HashSet, empty when nothing is stored, because the set handed
		// out by getStringSet must not be modified; callers may change the returned set freely.
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Set<String> set = prefs.getStringSet(KEY_DELAY_DELETE_CATALOG, null);
		if (set == null) {
			set = new HashSet<String>();
		} else {
			set = new HashSet<String>(set);
		}
		return set;
	}

	/**
	 * Add a catalog path to delay delete list.
	 * @param context
	 * @param path catalog path
	 */
	public static void addDelayDeleteCatalog(final Context context, final String path) {

		// Read-modify-write through getDelayDeleteCatalogSet and setDelayDeleteCatalog; adding a
		// path already present leaves the set unchanged but still rewrites it.
		Log.d(TAG, "addDelayDeleteCatalog(): " + path);
		final Set<String> set = getDelayDeleteCatalogSet(context);
		set.add(path);
		setDelayDeleteCatalog(context, set);
	}

	/**
	 * Set a set of delay delete catalog path.
	 * @param context
	 * @param set Set of catalog path, replace the original value.
	 */
	public static void setDelayDeleteCatalog(final Context context, final Set<String> set) {
		// Replaces the stored set in two apply calls: the first removes the key, the second writes
		// a copy of the given set. A null or empty set leaves the key removed, so
		// getDelayDeleteCatalogSet then returns an empty set.
		Log.d(TAG, "setDelayDeleteCatalog(): " + set);
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.remove(KEY_DELAY_DELETE_CATALOG); //We must remove the set, can not overwrite insider it.
		editor.apply();
		if (set != null && set.size() > 0) {
			// The copy keeps later changes to the caller's set from reaching the value handed to
			// the editor.
			editor.putStringSet(KEY_DELAY_DELETE_CATALOG, new HashSet<String>(set));
			editor.apply();
		}
	}
}
