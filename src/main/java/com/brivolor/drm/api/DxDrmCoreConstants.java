package com.brivolor.drm.api;

/**
 * This file includes all the common constants used by the Drm Agent and other modules. Any change in this file affects either Drm Agent, WMDRM or OmaCore modules
 */
public interface DxDrmCoreConstants {
	
	/** The value for the SUCCESS codes for the DRM Agent.*/
	public final static long DX_SUCCESS = 0;

	/** NULL value (in meaning not set or invalid).*/
	public final static int DX_NULL = 0;
	
	/** Infinite value.*/
	public final static int DX_INFINITE = -1;
	
	/** Infinite value for 64-bit variables.*/
	public final static long DX_INFINITE64 = -1;
	
	/** Invalid integer value.*/
	public final static int DX_INVALID_VALUE = -1;
	
	/** Invalid long value.*/
	public final static long DX_INVALID_VALUE64 = -1;

	/**  The maximum RO size allowed by DRM Agent. */
	public final static int DX_MAX_RO_SIZE = 20 * 1024; // 20K
	
	/**  The maximum time (in seconds) to wait till the rights arrive (after the wakeup). */
	public final static int DX_DEFAULT_SECS_TO_RIGHTS_ARRIVAL = 25;
	
	/** mime type strings */
	public static final String DX_OMA_V2_CONTENT_MIME_TYPE = "application/vnd.oma.drm.dcf";
	/**
	 * OMA v1 and v2 content use different MIME strings; callers can pick the DRM version from the
	 * type alone, so these values must stay distinct.
	 */
	public static final String DX_OMA_V1_CONTENT_MIME_TYPE = "application/vnd.oma.drm.content";
	public static final String DX_OMA_V2_RO_XML_MIME_TYPE = "application/vnd.oma.drm.ro+xml";
	public static final String DX_OMA_V1_RO_XML_MIME_TYPE = "application/vnd.oma.drm.rights+xml";
	public static final String DX_OMA_V1_RO_WBXML_MIME_TYPE = "application/vnd.oma.drm.rights+wbxml";
	/**
	 * A v1 DRM message is a separate container type from v1 content and rights objects, so it has
	 * its own MIME string.
	 */
	public static final String DX_OMA_V1_DRM_MESSAGE_MIME_TYPE = "application/vnd.oma.drm.message";
	public static final String DX_OMA_V2_TRIGGER_MIME_TYPE = "application/vnd.oma.drm.roap-trigger+xml";
	/**
	 * Triggers and v1 rights objects come in both XML and WBXML forms; each encoding needs its own
	 * constant because the string differs only in the suffix.
	 */
	public static final String DX_OMA_V2_TRIGGER_WBXML_MIME_TYPE = "application/vnd.oma.drm.roap-trigger+wbxml";
	public static final String DX_OMA_V2_ROAP_PDU_MIME_TYPE = "application/vnd.oma.drm.roap-pdu+xml";
	public static final String DX_DD_V2_XML_MIME_TYPE = "application/vnd.oma.dd2+xml";
	public static final String DX_DD_XML_MIME_TYPE = "application/vnd.oma.dd+xml";
	public static final String DX_ISMA_MIME_TYPE = "audio/isma";
	/**
	 * "video/ismv" is also bound to DX_PIFF_MIME_TYPE below; keep the two values in step.
	 */
	public static final String DX_ISMV_MIME_TYPE = "video/ismv"; // PIFF support
	/**
	 * Same value as DX_ISMV_MIME_TYPE, so a lookup by MIME string cannot tell PIFF from ISMV
	 * content; changing one without the other splits them.
	 */
	public static final String DX_PIFF_MIME_TYPE = "video/ismv";
	public static final String DX_PIFF_MANIFEST_MIME_TYPE = "video/vnd.ms.smoothstreaming";
	public static final String DX_PLAYREADY_LICENSE_RESPONSE_MIME_TYPE = "application/vnd.ms-playready.lic-resp";
	public static final String DX_PLAYREADY_INITIATOR_MIME_TYPE = "application/vnd.ms-playready.initiator+xml";
	public static final String DX_PLAYREADY_ENVELOPE_MIME_TYPE = "application/vnd.ms-playready.envelope";
	public static final String DX_PLAYREADY_VIDEO_MIME_TYPE = "video/vnd.ms-playready.media.pyv";
	public static final String DX_PLAYREADY_AUDIO_MIME_TYPE = "audio/vnd.ms-playready.media.pya";
	public static final String DX_WMDRM_LICENSE_MIME_TYPE = "application/vnd.ms-wmdrm.lic-resp";
	public static final String DX_WMDRM_METERING_REQ_MIME_TYPE = "application/vnd.ms-wmdrm.meter-chlg-req";
	public static final String DX_WMDRM_WMA_MIME_TYPE = "audio/x-ms-wma";
	public static final String DX_WMDRM_WMV_MIME_TYPE = "video/x-ms-wmv";
	public static final String DX_WMDRM_ASF_MIME_TYPE = "video/x-ms-asf";
	
	/**
	 * Multipart container type, kept apart from the DRM-specific types above.
	 */
	public static final String DX_MULTIPART_RELATED_MIME_TYPE = "multipart/related";
	
	/**
	 * Buffer bound in characters for any MIME type string; all types declared above are far
	 * shorter, so new or longer types must still fit within 514.
	 */
	public static final int DX_MAX_MIME_TYPE_SIZE = 514;	//Covers MimeEntry and WMLC mime types.
	
	/** file extensions including the preceding dot (.) */
	public static final String FILE_EXTENSION_DCF = ".dcf";
	/**
	 * Extensions keep the leading dot, so append them directly to a base name without adding a
	 * separator.
	 */
	public static final String FILE_EXTENSION_ODF = ".odf";
	public static final String FILE_EXTENSION_DRM = ".drm";
	
	/** 
	 * Maximum time in seconds to read bytes from the client before quitting the connection. 
	*/
	public static final int DX_MAX_READ_SECS_TIMEOUT = 10;
	
	/**
	 * The active content value returned from DX_OMA_DrmMessage_GetContentID
	 */
	public static final int DX_ACTIVE_CONTENT = -1;

	/**
	 * Each DRM scheme keeps its own secure clock identifier; reusing one string for two schemes
	 * would make them share a clock entry.
	 */
	public static final String DX_OMA_V1_SECURE_CLOCK_ID = "OmaV1SecureClock";
	/**
	 * Must differ from the OMA v1 and WMDRM identifiers for the same reason.
	 */
	public static final String DX_PLAYREADY_SECURE_CLOCK_ID = "PlayReadySecureClock";
	/**
	 * Third distinct clock identifier; these strings act as keys, so renaming one loses access to
	 * what is stored under the old name.
	 */
	public static final String DX_WMDRM_SECURE_CLOCK_ID = "WMDRMSecureClock";
	
	//*****************************************************************************
    // Data Item Keys (see also OmaCoreDataItemKeys)
    //
    
    /** value is String representation of boolean: true or false */
    public static final String DX_DATA_ITEM_SET_INTENT_IN_PROGRESS = "SetIntentInProgress";
    
    /** value is Integer constant, see OmaCoreDownloadForwardConfig */
    public static final String DX_DATA_ITEM_TRANSPORT_METHOD = "Transport-Method";
    
    /** value is String representation of boolean: true or false */
    public static final String DX_DATA_ITEM_OPEN_FILE_AFTER_DOWNLOAD = "ShouldOpenFile";
    
    /** value is String */
    public static final String DX_DATA_ITEM_OPERATION_FAILURE_TEXT = "OperationFailureText";
    
    /** value is String */
    public static final String DX_DATA_ITEM_SUGGESTED_FILE_NAME = "SuggestedFileName";
    
    /** value is String */
    public static final String DX_DATA_ITEM_IMPORT_SOURCE_FILE_NAME = "SourceFileName";
    
    /** value is String */
    public static final String DX_DATA_ITEM_IMPORT_SOURCE_URL = "SourceUrl";
    
    /** value is String */
    public static final String DX_DATA_ITEM_DEST_FILE_NAME = "DestFileName";
    
    /** value is String - name of operation for UI to inform the user about */
    public static final String DX_DATA_ITEM_OPERATION_NAME = "OperationName";
    
    /** When set to "true" it indicates we have an active internet connection. Value is String representation of boolean: true or false */
    public static final String DX_DATA_ITEM_INTERNET_CONNECTION_OPEN = "InternetConnectionOpen";

    	//********************************************************************************
	// Configuration Data Item Keys
	//
	
	/** Configuration data item key for Renewal Table Xml path */
	public static final String DX_CONFIG_KEY_RENEWAL_TABLE_XML_PATH = "RenewalTableXml";
	
	/** Configuration data item key for code hash */
	public static final String DX_CONFIG_KEY_CODE_HASH = "CodeHash";
	
	/** Configuration data item key for the hex string of the master key */
	public static final String DX_CONFIG_KEY_MASTER_KEY = "MasterKey";
}
