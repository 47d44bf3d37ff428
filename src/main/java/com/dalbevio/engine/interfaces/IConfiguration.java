/*
 * Fixes the names of configuration entries as string constants, along with a memory threshold,
 * numeric and string constants, and a shared salt array. It also declares accessors for the server
 * data format, the MSISDN, the phone ID and nonce-based string encoding. Implementations supply
 * the behaviour and the values. The interface only pins down the names and constants that every
 * implementer shares. Fields declared in an interface are implicitly public, static and final, so
 * the mixed modifiers on these constants all mean the same thing.
 */
package com.dalbevio.engine.interfaces;

import com.dalbevio.sdjcore.interfaces.IConfig;

public interface IConfiguration extends IConfig {
    static final String KEY_AUTHENTICATOIN_TYPE = "KEY_AUTHENTICATION_TYPE";
    static final String KEY_AUTHENTICATOR_SERVICE_NAME = "AUTHENTICATOR_SERVICE_NAME";
    static final String KEY_AUTHENTICATOR_BASE_URL = "AUTHENTICATOR_BASE_URL";
    static final String KEY_CONTENT_PARTNER_SERVER_URL = "CONTENT_PARTNER_SERVER_URL";
    static final String KEY_CONTENT_PARTNER_COUNTRY_CODE = "CONTENT_PARTNER_COUNTRY_CODE";
    static final String KEY_CONTENT_PARTNER_EXPIRE_TIME = "CONTENT_PARTNER_EXPIRE_TIME";
    static final String KEY_SERVER_URL = "SERVER_URL";
    static final String KEY_APP_ROOT_FOLDER = "APP_ROOT_FOLDER";
    static final String KEY_APPLICATION_IDENTIFIER = "APPLICATION_IDENTIFIER";
    static final String KEY_DEVICE_CID = "DEVICE_CID";
    static final String KEY_DEVICE_MNC = "DEVICE_MNC";
    static final String KEY_FAKE_DEVICE_ID = "FAKE_DEVICEID";
    static final String KEY_CATALOG_EXPIRE_TIME = "CATALOG_EXPIRE_TIME";
    static final String KEY_CATALOG_SECTIONS_ARRAY = "CATALOG_SECTIONS_ARRAY";
    static final String KEY_CREDENTIAL_EXPIRE_TIME = "CREDENTIAL_EXPIRE_TIME";
    static final String KEY_LOGIN_EXPIRE_TIME = "LOGIN_EXPIRE_TIME";
    static final String KEY_CACHE_PATH = "CACHE_PATH";
    static final String KEY_USER_LICENSES_CACHE_PATH = "USER_LICENSES_CACHE_PATH";
    public static final String KEY_USER_LICENSES_URL = "USER_LICENSES_URL";
    final static String KEY_LICENSE_ATTRIBUTES_SUPPORT = "LICENSE_ATTRIBUTES_SUPPORT";
    /**
     * The string stored under this key does not repeat the constant's name, unlike most keys here.
     * Code should therefore refer to the constant rather than to a literal.
     */
    final static String KEY_PHONE_ID = "LongRandomIDasdghj234obvpa8234bgl";

    static final String KEY_FORCE_SETTINGS_FILE = "FORCE_SETTINGS_FILE";

    static final String KEY_HACK_RESET_ALL_DATA_OPTION = "HACK_RESET_ALL_DATA_OPTION";
    static final String KEY_HACK_CARRIER_BILLING_MSISDN = "HACK_CARRIER_BILLING_MSISDN";
    static final String KEY_HACK_PARENTAL_CONTROLS_CERTIFICATE_GROUP_ID = "PARENTAL_CONTROLS_CERTIFICATE_GROUP_ID";

    static final String KEY_X_REMOTE_ADDRESS = "HTTP_X_REMOTE_ADDRESS";

    static final String KEY_EXTERNAL_SOURCE = "KEY_EXTERNAL_SOURCE";
    static final String KEY_DOWNLOAD_FILES_DIR = "KEY_DOWNLOAD_FILES_DIR";

    static final String KEY_ALLOWED_TERRITORIES = "ALLOWED_TERRITORIES";

    static final String KEY_PRELOADED_MOVIES_DIR = "KEY_PRELOADED_MOVIES_DIR";
    static final String KEY_PRELOADED_TRAILERS_DIR = "KEY_PRELOADED_TRAILERS_DIR";
    static final String KEY_DATABASES_DIR = "DATABASES_DIR";

    static final String KEY_GRACENOTE_CLIENTID = "KEY_GRACENOTE_CLIENTID";

    /**
     * These header keys are lowercase words rather than upper-case copies of their constant names.
     */
    static final String KEY_MOVIE_CATEGORY_HEADER = "movie_header";
    static final String KEY_TV_CATEGORY_HEADER = "tv_header";
    static final String KEY_PURCHASE_LICENCE_HEADER = "purchase_header";
    static final String KEY_RENT_LICENCE_HEADER = "rent_header";
    static final String KEY_SORT_HEADER = "sort_header";

    /**
     * These are a pair: one names an HTTP territory parameter and the other names its value.
     */
    static final String KEY_TERRITORY_KEY = "HTTP_TERRITORY_PARAM";
    static final String KEY_TERRITORY_VALUE = "HTTP_TERRITORY_VALUE";

    public static final String KEY_DONT_DELETE_FILES_ARRAY = "DONT_DELETE_FILES_ARRAY";

    /**
     * These expiry-time entries have no KEY_ prefix, but each value equals its constant's name.
     */
    static final String DEVICES_EXPIRE_TIME = "DEVICES_EXPIRE_TIME";
    static final String PAYMENTMETHODS_EXPIRE_TIME = "PAYMENTMETHODS_EXPIRE_TIME";
    static final String TRANSACTION_EXPIRE_TIME= "TRANSACTION_EXPIRE_TIME";
    static final String USERLICENSE_EXPIRE_TIME = "USERLICENSE_EXPIRE_TIME";

    /**
     * The L suffixes keep the arithmetic in long: 30 × 1024 × 1024 = 31,457,280 bytes, which is 30
     * MiB.
     */
    static final long MINIMUN_AMOUNT_OF_INTERNAL_MEM = 30L * 1024L * 1024L;

    final static String HTVIDST_PUB = "738443572801929225875077937699642148993972555163554654106737857932108074176437797845350580410767338199017890226074146290796286374867352159";
    final static String HTVIDST_PUB_EXP = "65537";
    final static String prefix = "167607006066213596787333855110";
    final static String postFix = "50285928226720350608154235302399706481523610232353387556056610888969";
    final static String sub = "47793940059688806354794";

    final static long seed = 4298401532399659642L;
    final static long misc = 130626989528457L;
    final static long morf = 4783837907917472L;

    /**
     * This is set once, when the interface is initialised, from createSalt(), so every implementer
     * sees the same array instance. Only the reference is final, so the array's elements can still
     * be written.
     */
    final static byte[] salt = createSalt();

    ServerDataType getServerDataType();

    /**
     * There are three values, and unknown is available when neither xml nor json applies.
     */
    public enum ServerDataType {
        xml,
        json,
        unknown
    }

    String getMSISDN();

    String getPhoneID();

    String encodeStringWithNonce(String s, String nonce);

    /**
     * Static interface methods are implicitly public. Each call allocates a fresh 8-byte array, so
     * salt always has length 8.
     */
    static byte[] createSalt() {
        // Replace with the deployment's 8 salt bytes.
        byte[] bytes = new byte[8];
        return bytes;
    }
}
