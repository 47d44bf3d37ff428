/*
 * Central configuration singleton for the gateway. It loads settings from the bundled
 * engine_config.txt asset and an optional override file, then builds every server endpoint URL
 * from one base host. It also derives an RSA-encrypted device identifier and seeds the
 * allowed-territory list from stored remote settings. All accessors share Config.self, which
 * getInstance creates and initializes once under a lock on Config.class. The static URL fields and
 * phone-ID statics are null until initialize (or setServerUrl) has run. encode/decode and
 * encodeStringWithNonce provide symmetric and nonce-based RSA encryption.
 */
package com.dalbevio.gateway.configuration;

import android.content.Context;
import android.content.res.AssetManager;
import android.telephony.TelephonyManager;

import com.dalbevio.engine.interfaces.IConfiguration;
import com.dalbevio.engine.interfaces.datatypes.IApplicationRemoteSettings;
import com.dalbevio.engine.interfaces.datatypes.IApplicationRemoteSettingsTerritory;
import com.dalbevio.sdjcore.Config;
import com.dalbevio.sdjcore.Log;
import com.dalbevio.sdjcore.MiscUtils;
import com.dalbevio.sdjcore.interfaces.IConfig;
import com.dalbevio.sdjcore.utils.Crypto;
import com.dalbevio.sdjcore.utils.RSA;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Common Configuration 
 *
 */
public class Configuration extends Config implements IConfiguration {
	
	/**
	 * Set to true only as the last steps of initialize; isInitialized reports it. It is kept
	 * separately from the inherited mInitialised, which is set at the same point.
	 */
	private boolean init = false;
	private static String SERVER_URL;
	private static String SECURE_SERVER_URL;
	private static String CDN_SERVER_URL;
	public final static String DATA_TYPE_FROM_SERVER  = "xml";
	/**
	 * Always xml; getServerDataType returns this and matches DATA_TYPE_FROM_SERVER.
	 */
	private final ServerDataType mServerDataType = ServerDataType.xml;
	
	/*========= URL Server =====================================*/
	public static String 
		URL_USER_GET_EULA, URL_CATALOG_GET, URL_GET_APPLICATION_SETTINGS, 
		URL_USER_GET_ACC_TERRITORY, URL_USER_CREATE_ACCOUNT , URL_USER_GET_DETAILS ,URL_USER_EDIT_DETAILS 
		;
	
	/**
	 * These statics, like the group above, stay null until setServerUrl assigns them. They are
	 * shared by every caller regardless of instance.
	 */
	public static String 
		URL_USER_GET_DEVICES,URL_USER_EDIT_DEVICES,
		URL_USER_GET_LICENSES, URL_USER_GET_LICENSES_ADDITIONAL_ITEMS, 
		URL_USER_ADD_CARD, URL_USER_EDIT_CARD, URL_USER_DELETE_CARD, 
		URL_USER_MANAGE_USER_LICENSES, URL_USER_GET_PAYMENT_METHODS,
		URL_USER_PARSE_HEADERS_CARRIER_BILLING, URL_USER_REDEEM_VOUCHER, URL_USER_GET_TRANSACTIONS, URL_USER_GET_FILE,
		URL_USER_GRANT_LICENSE, URL_USER_DELETE_USER, URL_USER_RESET_PASSWORD
		, URL_USER_NOTIFY_MIGRATION, URL_USER_PARENTAL_CONTROL_LEVEL
		;
	
	/*======== In App Config Key ================================*/
	private static final String KEY_PHONE_ID = "CRYPTO_PASSPHRASE_PLACEHOLDER";
	/**
	 * KEY_SERVER_URL is the setting that initialize reads to build all endpoint URLs.
	 */
	public static final String 
		KEY_SERVER_URL = "SERVER_URL", 
		KEY_APPLICATION_IDENTIFIER = "APPLICATION_IDENTIFIER";
	
	/**
	 * Encrypted device ID computed during initialize and returned by the instance getPhoneID().
	 */
	private static String phoneID;
	/**
	 * MD5 of the unencrypted ID (detected or fake); it is only assigned when an ID is found.
	 */
	private static String phoneImeiHash;
	/**
	 * Read from the FAKE_DEVICEID setting. When non-null it replaces the detected device ID inside
	 * initializePhoneID.
	 */
	private static String mFakephoneID;
	/**
	 * access token expiry time 20 mins
	 */
	public final static int TOKEN_EXPIRY = 20*60*1000;
	
	/*======== Categorized Key ================================*/
	public static final String
		KEY_ALLOWED_TERRITORIES = "ALLOWED_TERRITORIES",
	
		KEY_TERRITORY_KEY = "HTTP_TERRITORY_PARAM", 
		KEY_TERRITORY_VALUE = "HTTP_TERRITORY_VALUE",
		KEY_X_REMOTE_ADDRESS = "HTTP_X_REMOTE_ADDRESS",
	
		KEY_SORT_HEADER = "sort_header",
		KEY_PURCHASE_LICENCE_HEADER = "purchase_header",
		KEY_RENT_LICENCE_HEADER = "rent_header",
		KEY_TV_CATEGORY_HEADER = "tv_header",
		KEY_MOVIE_CATEGORY_HEADER = "movie_header",
		KEY_PRELOADED_MOVIES_DIR = "KEY_PRELOADED_MOVIES_DIR",
		KEY_PRELOADED_TRAILERS_DIR = "KEY_PRELOADED_TRAILERS_DIR",
		KEY_DOWNLOAD_FILES_DIR = "KEY_DOWNLOAD_FILES_DIR",	
		KEY_CATALOG_SECTIONS_ARRAY = "CATALOG_SECTIONS_ARRAY",
		KEY_DONT_DELETE_FILES_ARRAY = "DONT_DELETE_FILES_ARRAY",
		KEY_AUTHENTICATOR_BASE_URL= "AUTHENTICATOR_BASE_URL",
		KEY_USER_LICENSES_URL= "USER_LICENSES_URL",
		KEY_AUTHENTICATOR_SERVICE_NAME= "AUTHENTICATOR_SERVICE_NAME",
		KEY_LICENSE_ATTRIBUTES_SUPPORT= "LICENSE_ATTRIBUTES_SUPPORT",

		KEY_APP_ROOT_FOLDER = "APP_ROOT_FOLDER",
		KEY_USER_LICENSES_CACHE_PATH = "USER_LICENSES_CACHE_PATH",
		KEY_CACHE_PATH = "CACHE_PATH",
		KEY_IMAGE_GEOMETRY_LARGE = "KEY_IMAGE_GEOMETRY_LARGE",
		KEY_IMAGE_GEOMETRY_MEDIUM = "KEY_IMAGE_GEOMETRY_MEDIUM",
		KEY_IMAGE_GEOMETRY_SMALL = "KEY_IMAGE_GEOMETRY_SMALL",
		
		KEY_LOGIN_EXPIRE_TIME = "LOGIN_EXPIRE_TIME",
		KEY_CATALOG_EXPIRE_TIME = "CATALOG_EXPIRE_TIME",
		KEY_FORCE_SETTINGS_FILE = "FORCE_SETTINGS_FILE",
		KEY_MIN_FILE_SIZE_FOR_PLAYBACK = "MIN_FILE_SIZE_FOR_PLAYBACK",
		KEY_DEVICE_CID = "DEVICE_CID",
		KEY_HACK_CARRIER_BILLING_MSISDN = "HACK_CARRIER_BILLING_MSISDN",
		KEY_HACK_RESET_ALL_DATA_OPTION = "HACK_RESET_ALL_DATA_OPTION";
	
	/** 
	 * Minimum amount of internal memory to be 
	 * available at startup in byte (30MB).
	 */
	public static final long MINIMUN_AMOUNT_OF_INTERNAL_MEM = 1024*1024*30;
	
	/**
	 * Unlike the keys above, these key names are non-final statics.
	 */
	public static String KEY_URL_GRACENOTE_URL = "GRACENOTE_URL";
	public static String KEY_IVA_SERVER_URL = "IVA_SERVER_URL";
	public static String KEY_IVA_CUSTOMERID = "IVA_CUSTOMERID";
	public static String KEY_IVA_SECURITY_TOKEN = "IVA_SECURITY_TOKEN";
	public static String KEY_IVA_DEVELOPID = "IVA_DEVELOPID";
	public static String KEY_IVA_EXPIRE_TIME = "IVA_EXPIRE_TIME";
	/**
	 * initialize concatenates these constants, then HTVIDST_PUB, in a fixed order into the key
	 * string passed to initializePhoneID. Changing any value or the order changes the key handed
	 * to RSA.
	 */
	static final long misc = 130626989528457L;
	static final long seed = 4298401532399659642L;
	static final long morf = 4783837907917472L;
	static final String prefix = "167607006066213596787333855110";
	static final String sub = "47793940059688806354794";
	static final String postFix = "50285928226720350608154235302399706481523610232353387556056610888969";
    private static final String HTVIDST_PUB = "738443572801929225875077937699642148993972555163554654106737857932108074176437797845350580410767338199017890226074146290796286374867352159";
    private static final String HTVIDST_PUB_EXP = "65537";
    private static int appVersion;

	/**
	 * encode and decode must use the same salt, passphrase and iteration count for decode to
	 * reverse encode.
	 */
	private static final byte[] salt = new byte[] {
		0, 0, 0, 0, 0, 0, 0, 0
	};
	
	/** Returns the shared configuration, creating and initializing it on first use. */
	public static IConfig getConfig(Context ctx) {		
		// Same as getConfiguration, which delegates to the synchronized getInstance.
		return getConfiguration(ctx);
	}
	
	/**
	 * Registers the new object as Config.self immediately, before initialize has run.
	 */
	private Configuration() {
		Config.self = this;
	}

	
	/**
	 * Unlike getInstance, this runs initialize on every call and takes no lock, so each call
	 * reloads the settings files.
	 */
	private static IConfiguration getConfigForceInit(Context _ctx){		
		if (Config.self == null ) {
			Config.self = new Configuration();
		}
		
		IConfiguration _this = null;
		if( Config.self instanceof IConfiguration){
			((IConfiguration ) Config.self).initialize(_ctx);
			_this = ((IConfiguration ) Config.self);
		}

		return _this;
	}	
	
	public static void setServerUrl(String url){
		SERVER_URL = url ;
		SECURE_SERVER_URL = "https://" + SERVER_URL;
		CDN_SERVER_URL  =  "http://cdn." + SERVER_URL;
	
		URL_USER_GET_EULA = SECURE_SERVER_URL + "/User/get-eula"; 
		URL_CATALOG_GET = SECURE_SERVER_URL + "/Catalog/get-catalog"; 
		URL_USER_GET_ACC_TERRITORY = SECURE_SERVER_URL + "/User/get-account-territory"; 
		URL_USER_CREATE_ACCOUNT = SECURE_SERVER_URL + "/User/create-account";
		URL_USER_EDIT_DETAILS = SECURE_SERVER_URL + "/User/edit-details";
		URL_USER_GET_DETAILS = SECURE_SERVER_URL + "/User/get-details";
		URL_GET_APPLICATION_SETTINGS = SECURE_SERVER_URL + "/static/get-app-settings.xml"; 
		URL_USER_GET_DEVICES = SECURE_SERVER_URL + "/User/get-my-devices";
		URL_USER_EDIT_DEVICES = SECURE_SERVER_URL + "/User/edit-device";
		URL_USER_GET_LICENSES = SECURE_SERVER_URL + "/User/get-user-licenses"; 
		URL_USER_GET_LICENSES_ADDITIONAL_ITEMS = SECURE_SERVER_URL + "/User/get-items-details"; 
		URL_USER_ADD_CARD = SECURE_SERVER_URL + "/User/add-card"; 
		URL_USER_EDIT_CARD = SECURE_SERVER_URL + "/User/edit-card"; 
		URL_USER_DELETE_CARD = SECURE_SERVER_URL + "/User/delete-card"; 
		URL_USER_MANAGE_USER_LICENSES = SECURE_SERVER_URL + "/User/set-user-license-status"; 
		URL_USER_GET_PAYMENT_METHODS = SECURE_SERVER_URL + "/User/get-payment-methods"; 
		// The only endpoint built with plain http instead of SECURE_SERVER_URL.
		URL_USER_PARSE_HEADERS_CARRIER_BILLING = "http://"+SERVER_URL + "/User/parse-headers"; 
		URL_USER_REDEEM_VOUCHER = SECURE_SERVER_URL + "/User/redeem-voucher";
		URL_USER_GET_TRANSACTIONS = SECURE_SERVER_URL + "/User/get-transactions";
		URL_USER_GET_FILE = SECURE_SERVER_URL + "/User/get-file";
		URL_USER_GRANT_LICENSE = SECURE_SERVER_URL + "/User/grant-license";
		URL_USER_DELETE_USER = SECURE_SERVER_URL + "/User/delete";
		URL_USER_RESET_PASSWORD = SECURE_SERVER_URL + "/User/reset-password";
		URL_USER_NOTIFY_MIGRATION =  SECURE_SERVER_URL + "/User/notify-migration";
		URL_USER_PARENTAL_CONTROL_LEVEL = SECURE_SERVER_URL + "/User/get-parental-control";
	}
	
	public boolean isInitialized() {
		return init;
	}
	
	@Override
	public void initialize(Context ctx) {	
		// The base Config setup runs before any settings are loaded or read through getString.
		super.initialize(ctx);
		
		// Shared preferences must be initialized before removeSharedParameter can act on them.
		MiscUtils.initSharedParameterPref(ctx);// init shared preference
		MiscUtils.removeSharedParameter("APP_DEBUG_FLAG");// remove old debug flag
		/** load configuration setting file and profile */
		AssetManager assetManager = ctx.getAssets();	
		// If the asset is missing, the error is logged and initialization continues with no asset
		// settings. SERVER_URL may then stay unset.
		try {			
			InputStream stream = assetManager.open("engine_config.txt");	
			loadSetting(stream, true, true);
		} catch (IOException ex) {
			ex.printStackTrace();			
			Log.e(this, ex.getMessage(), ex);
		}
		//load override setting Override 
		if(getString(KEY_FORCE_SETTINGS_FILE) != null ){
			loadSetting(getString(KEY_FORCE_SETTINGS_FILE), true);
			observeFileForChanges(getString(KEY_FORCE_SETTINGS_FILE));
		}

		// The URLs are only rebuilt here when the settings supply a server host.
		String url = getString(KEY_SERVER_URL);
		if (url != null)
			setServerUrl(url);
		// This must be read before initializePhoneID, which checks mFakephoneID to decide whether
		// to replace the detected ID.
		mFakephoneID = getSettingValue("FAKE_DEVICEID");
		// Concatenating a long with strings produces decimal digits. The resulting string is used
		// as the custom RSA key.
		phoneID = initializePhoneID(ctx,  misc + "" + sub + prefix + seed + morf + postFix + HTVIDST_PUB);
		
		// This runs after the settings files, so an ALLOWED_TERRITORIES value from them is kept.
		initializeTerritoryFromPreferences(ctx);

		Log.notifySettingsChanged();
		this.init = true;
		mInitialised = true;		
		// Rebuilds the endpoint strings from whatever SERVER_URL is current, including a host
		// assigned through setServerUrl before initialize.
		setServerUrl(SERVER_URL);		
	}

	/** MD5 hash of the detected phone ID. */
	public static String getPhoneImeiHash(){
		return phoneImeiHash;
	}
	
	/**
	 * has to call SystemProperties.get() via the reflection API
	 * 
	 * @return MobileServiceDeviceId from SystemProperties
	 */
	private static String getSerialNOAsIMEI() {
		// The value stays empty whenever the reflective lookup fails.
		String MobileServiceDeviceId = "";
		try {
			try {
				//has to call SystemProperties.get() via the reflection API
				Class<?> extClass = Class.forName("android.os.SystemProperties");
				//has to declare method signature
				Method method = extClass.getMethod("get", new Class[] {String.class, String.class });
				method.setAccessible(true);

				//use parameters when calling method
				Object returnValue = method.invoke(null, "ro.serialno", "000000000000");
				// cast result to expected type
				MobileServiceDeviceId = (String) returnValue;
			} catch (ClassNotFoundException e) {
				Log.v(self,"exception = " + e);
			} catch (SecurityException e) {
				Log.v(self,"exception = " + e);
			} catch (NoSuchMethodException e) {
				Log.v(self,"exception = " + e);
			} catch (IllegalArgumentException e) {
				Log.v(self,"exception = " + e);
			} catch (IllegalAccessException e) {
				Log.v(self,"exception = " + e);
			} catch (InvocationTargetException e) {
				Log.v(self,"exception = " + e);
			}
		} catch (Exception e) {
			Log.e("getSerialNOAsIMEI", "Error in getSerialNOAsIMEI():" + e.getMessage());
			MobileServiceDeviceId = "";
		}
		Log.d("getSerialNOAsIMEI", MiscUtils.debugFlagMsgFilter("Get Serial no:[" + MobileServiceDeviceId + "]"));
		return MobileServiceDeviceId;
	}
	
    public static String getPhoneID(Context ctx) {
    
     // Result order: the TelephonyManager device ID first, replaced by the serial number whenever
     // that is non-empty. It may be null when neither source is available.
     String _phoneID = null;   
     
     TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);

     if (tm != null) {
    	 _phoneID = tm.getDeviceId();				    
     }
     
	    String serialNo = getSerialNOAsIMEI();
	    Log.i("Config initializePhoneID", "getSerialNOAsIMEI = "+MiscUtils.debugFlagMsgFilter(serialNo));	    
	    
	   // The serial number takes precedence over the telephony device ID. Note that it is fetched
	   // a second time rather than reusing serialNo.
	   if(null != serialNo  && serialNo.length()>0)
		   _phoneID = getSerialNOAsIMEI();	       

	    return _phoneID ;
	  }	
	
	/**
	 * Order of steps: detect the ID, apply the fake override, hash the plain ID, then RSA-encrypt
	 * it with a seconds nonce. It returns null when no ID exists, and also when encryption throws,
	 * because encryptedPhoneID stays null.
	 */
	public static String initializePhoneID(Context ctx,String rsaPubKeyBigInt) {
	  // Now encrypt the phone ID
	  String _phoneID = getPhoneID(ctx);
	  if(mFakephoneID != null){
		  Log.d("FakePhoneID", "mFakephoneID != null, " + mFakephoneID);
		  _phoneID = mFakephoneID;
	  }
	  if (_phoneID != null) { 
		  Log.i("Config initializePhoneID", "Detected phoneID = "+MiscUtils.debugFlagMsgFilter(_phoneID));    
	      // The hash is taken before encryption, so getPhoneImeiHash reflects the raw or fake ID.
	      if(_phoneID != null)phoneImeiHash =  MiscUtils.getMd5Hash(_phoneID);
	      RSA rsa = new RSA();
	      // When the key is null, setCustomKey is skipped and the RSA object is used as
	      // constructed.
	      if(rsaPubKeyBigInt != null){
	          rsa.setCustomKey(rsaPubKeyBigInt);
	      }
	      // Current time in whole seconds; for example, 12345678 ms gives the nonce "12345".
	      String nonce = "" + (System.currentTimeMillis() / 1000);
	      String encryptedPhoneID = null;
	      try {
	        encryptedPhoneID = rsa.encrypt(_phoneID, nonce);	        
	      } catch (InvalidKeyException e) {
	        e.printStackTrace();
	      } catch (NoSuchAlgorithmException e) {
	        e.printStackTrace();
	      } catch (InvalidKeySpecException e) {
	        e.printStackTrace();
	      } catch (NoSuchPaddingException e) {
	        e.printStackTrace();
	      } catch (IllegalBlockSizeException e) {
	        e.printStackTrace();
	      } catch (BadPaddingException e) {
	        e.printStackTrace();
	      } catch (NoSuchProviderException e) {
	    	  e.printStackTrace();
	      }
	      _phoneID = encryptedPhoneID;


	     Log.i("Config initializePhoneID", "encrypt+Base64(URL_SAFE) phoneID = "+_phoneID);		  
	    }
	  
	  return _phoneID;
	  
	}	
	
	/**
	 * Joins the stored territory codes with commas; codes "GB" and "IT" become "GB,IT". It does
	 * nothing when no remote settings are stored.
	 */
	public void initializeTerritoryFromPreferences(Context ctx) {
		IApplicationRemoteSettings ars = PreferenceUtils.getRemoteSettings(ctx);
		
		if (ars != null) {
			String val = null;
			
			// With a null or empty territory list, val stays null.
			if (ars.getTerritoryList() != null && ars.getTerritoryList().size() > 0) {
				val = "";
				for (int i = 0;i < ars.getTerritoryList().size();i++) {
					val += ((IApplicationRemoteSettingsTerritory)ars.getTerritoryList().get(i)).getCode();
					
					if (i < ars.getTerritoryList().size() - 1) {
						val += ",";
					}
				}
			}
			
			// Writes only when no value exists yet, so a value from the settings files wins. A
			// null val is still written in that case.
			if (getStringArray(Configuration.KEY_ALLOWED_TERRITORIES) == null)
				setValue(Configuration.KEY_ALLOWED_TERRITORIES, val);
		}
	}
    public int getApplicationVersion(){
    	return appVersion;
    }

	@Override
	public String getPhoneID() {
		return phoneID;
	}
	
   /**
    * A new Crypto is built on every call with the fixed passphrase, salt, 9 iterations and UTF-8.
    * It returns null when encryption throws.
    */
   public static String encode(String data){
	   try {
        	Crypto dataStringEncryptAgent = new Crypto(KEY_PHONE_ID, salt, 9, "UTF-8");
			return dataStringEncryptAgent.encrypt(data);
		} catch (Crypto.EncryptionException e) {
		    e.printStackTrace();
		}
		return null;
   }
	   
   /**
    * Mirrors encode with identical parameters and returns null when decryption throws.
    */
   public static String decode(String data){
		   try {
        	Crypto dataStringEncryptAgent = new Crypto(KEY_PHONE_ID, salt, 9, "UTF-8");
			return dataStringEncryptAgent.decrypt(data);
		} catch (Crypto.EncryptionException e) {
		    e.printStackTrace();
		}
		return null;
   }
		public static IConfiguration getConfiguration(Context ctx) {							
			return getInstance(ctx);	
		}
		
		/**
		 * Creates and initializes a new instance only when Config.self is null or not an
		 * IConfiguration. An existing IConfiguration is returned as-is, without re-initializing
		 * it.
		 */
		public static IConfiguration getInstance(Context _ctx){		
			synchronized(Config.class){
				IConfiguration _this = null;
				if (Config.self == null || !( Config.self instanceof IConfiguration)) {
					Config.self = new Configuration();
					((IConfiguration ) Config.self).initialize(_ctx);
				}
				
				if( Config.self instanceof IConfiguration){				
					_this = ((IConfiguration ) Config.self);				
				}
						
				return _this;									
			}
		}

		@Override
		public ServerDataType getServerDataType() {
			return this.mServerDataType;
		}
		
		/**
		 * 
		 * @param password
		 * @param rsaPubKeyBigInt
		 * @return Base64(URL_SAFE) encrypt string
		 */
        @Override
        public String encodeStringWithNonce(String password,String rsaPubKeyBigInt){
        	RSA rsa = new RSA();
        	if(rsaPubKeyBigInt != null){
        		rsa.setCustomKey(rsaPubKeyBigInt);
        	}
        	String nonce = "" + (System.currentTimeMillis() / 1000);
        	String encryptedPassword = null;
        	try {
        		encryptedPassword = rsa.encrypt(password, nonce);	        
        	} catch (InvalidKeyException e) {
        		e.printStackTrace();
        	} catch (NoSuchAlgorithmException e) {
	        	e.printStackTrace();
        	} catch (InvalidKeySpecException e) {
        		e.printStackTrace();
        	} catch (NoSuchPaddingException e) {
        		e.printStackTrace();
        	} catch (IllegalBlockSizeException e) {
        		e.printStackTrace();
        	} catch (BadPaddingException e) {
	        	e.printStackTrace();
        	} catch (NoSuchProviderException e) {
        		e.printStackTrace();
        	}

        	
        	return encryptedPassword;
        }

    
      @Override
	public String getMSISDN(){
		String msisdnString = null;
		if(getString(Configuration.KEY_HACK_CARRIER_BILLING_MSISDN) != null){
			msisdnString = getString(Configuration.KEY_HACK_CARRIER_BILLING_MSISDN);
		} else {
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			msisdnString = tm.getLine1Number();
		}
		}
		return msisdnString;
	}	
}
