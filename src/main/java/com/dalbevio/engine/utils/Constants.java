/*
 * Shared constants for the engine: request parameter names, HTTP header and property keys, an
 * intent action, fixed image sizes, the kinds of service call, the possible task results, and
 * catalog group type names. The enums are the types that ITaskResultSummary carries, and
 * GraceNoteUtils maps size names onto ImageGeometry.
 */
package com.dalbevio.engine.utils;

public class Constants {

    public static final String PARAM_CALLER_PHONE_ID = "callerPhoneID";
    public static final String PARAM_DEVICEID         = "deviceId";
    public static final String PARAM_STORE_FRONT      = "storefront";
    public static final String PARAM_TERRITORY        = "territory";
    public static final String PARAM_TOKEN 	          = "authToken";
    public static final String PARAM_ACTION 	      = "action";
    public static final String PARAM_SERVICE          = "service";
    public static final String PARAM_ID 	          = "id";
    public static final String PARAM_ITEM_ID 		  = "itemID";
    public static final String PARAM_LICENSE_ID 	  = "licenseId";
    public static final String PARAM_LANGUAGE 	      = "lang";
    
    /**
     * The parameter name is the literal "htcDC", which does not match the constant's name.
     */
    public static final String PARAM_SERVER_URI		  = "htcDC";	
    
    public static final String PING_URL     			  = "http://www.google.com";

    public static final String HEADER_USERAGENT 		  = "User-Agent";
    public static final String HTTP_SERVER_TIME       = "http_server_time";
    public static final String HEADER_REMOTE_ADDRESS  = "X_Remote_Address";
	
	//intents
    public static final String ACCOUNT_REMOVED                  = "com.dalbevio.watch.ACCOUNT_REMOVED";

	/**
	 * Image geometry
	 */
	public enum ImageGeometry {
		/**
		 * Each constant overrides getGeometry with its own fixed size string, for example LARGE
		 * returns "300x424".
		 */
		LARGE  {
			@Override
			public String getGeometry() {
				return "300x424";
			}
		},
		MEDIUM {
			@Override
			public String getGeometry() {
				return "160x198";
			}
		},
		SMALL  {
			@Override
			public String getGeometry() {
				return "60x85";
			}
		},
		BANNER {
			@Override
			public String getGeometry() {
				return "664x326";
			}
		};
		
		/**
		 * Declared abstract, so every new geometry constant must supply its own string or it will
		 * not compile.
		 */
		public abstract String getGeometry();
	}
	
	/**
	 * Service call type
	 */
	public enum ServiceCallType {
		/**
		 * Names each kind of service request, so that a result can be matched to the call that
		 * produced it.
		 */
		CREATE_ACCOUNT,
		GET_ACCOUNT_DETAILS,
		EDIT_ACCOUNT,
		GET_TRANSACTIONS,
		GET_PAYMENT_METHODS,
		ADD_CARD,
		EDIT_CARD,
		DELETE_CARD,
		REDEEM_VOUCHER,
		GET_USER_LICENSES,
		GET_USER_LICENSE_PRESENTATIONS,
		GET_USER_LICENSE_ADDITIONAL_ITEMS,
		GET_USER_LICENSE_BY_ID,
		GET_USER_LICENSE_BY_ITEM_ID,
		GET_USER_LICENSE_COMPOUNDKEYS,
		UPDATE_USER_LICENSES,
		GET_ACTIVE_DEVICES,
		GET_DEVICES,
		EDIT_DEVICES,
		GET_EULA,
		GET_CATALOG,
		GET_REMOTE_APPLICATION_SETTINGS,
		AUTO_TERITORY_CHECK,
		GET_FILE,
		GRANT_LICENSE,
		AUTH_CREATE_ACCOUNT,        
		AUTH_LOGIN_ACCOUNT,         
		AUTH_CONFIRM_ACCOUNT,       
		AUTH_PASSWORD_REMINDER,     
		AUTH_PASSWORD_CHANGE,       
		AUTH_RESET_ACCOUNT,
		MANAGE_USER_LICENSES,
		AUTH_RESET_PASSWORD,
		AUTH_EDIT_ACCOUNT,
		AUTH_GET_USER_DATA,
		AUTH_VERIFY_TOKEN,
		GET_GN_AVWORK,              
		GET_GN_SERIES,              
		GET_GN_SEASON,              
		GET_GN_CONTRIBUTOR,         
		GET_GN_SCENEDATA,           
		GN_DO_SEARCH, 
		GET_IVA,
		GET_CATALOG_GROUPS_OF_TYPE,             
		GET_CATALOG_GROUPS_FOR_ID,            
		GET_CATALOG_GROUPS_FOR_IDS,       
		GET_CURSOR_CATALOG_GROUPS_FOR_IDS,
		GET_CURSOR_GROUPS_AND_ITEMS_FOR_ID,  
		GET_CURSOR_ITEMS_FOR_ITEM_ID,        
		GET_CURSOR_GROUPS_FOR_ID,            
		GET_CURSOR_GROUPS_OF_TYPE,           
		GET_CURSOR_ITEMS_FOR_GROUP_ID,       
		GET_CURSOR_ITEMS_FOR_SEARCH,
		GET_ITEM_FOR_ITEM_ID,
		GET_HELP,
		DOWNLOAD_QUEUE_ITEMS,
		DOWNLOAD_QUEUES, 
		DOWNLOAD_START, 
		DOWNLOAD_PAUSE, 
		DOWNLOAD_FORCE, 
		DOWNLOAD_CANCEL,
		GET_PARENT_ID_FOR_ITEM_ID,
		GET_ITEM_ID_FOR_XID,
		TRUNCATE_CACHE,
		GET_PARENTAL_CONTROL_LEVEL,
		SET_ITEMS_ACCESSED_INFO,
		GET_ITEMS_ACCESSED_INFO,
		GET_IMAGES_BY_GROUP_GEOMETRY_TYPE,
		GET_IMAGES_BY_ITEM_GEOMETRY_TYPE,
		GET_CONTENT_PARTNER,		
		SET_CONTENT_PARTNER
	}

	/**
	 * This enum represents the result after performing a particular service queue task
	 */
	public enum TaskResult {
		/**
		 * NO_ERROR_NO_DIALOG differs from NO_ERROR only by name here; the code that handles these
		 * values decides how they behave.
		 */
		NO_ERROR,               
		NO_ERROR_NO_DIALOG,          
		NO_NETWORK_CONNECTION,  
		CONNECTION_TIMEOUT,     
		GENERAL_ERROR,          
		INVALID_TOKEN,          
		INVALID_PASS,          
		NO_ACCOUNT,             
		NO_TERRITORY_DEFINED,   
		INVALID_TERRITORY,      
		CONTENT_UNCHANGED,      
		FINISH_SELF,            
		NEED_ITOKEN,            
		NEED_LOGIN,             
		NEED_CONFIRMATION, 
		NO_PERMITTED,           
		SYSTEM_ERROR,       
		CORRUPT_DATA,       
		REGISTER_ERROR,  
		TASK_TIMEOUT,
		TASK_CANCELLED,
		INVALID_RESPONSE,
		UPDATE_USER_LICENSES,
		CATALOG_FIRST_DOWNLOAD_FAIL,
		CATALOG_UPDATE_FAIL,
		TERRITORY_NOT_SUPPORTED,
		/**
		 * The trailing comma after the last constant is legal Java.
		 */
		UPDATE_CONTENT_PARTNER,
		}

	/**
	 * Groups activity type in catalog
	 */
	public interface HTCGroups {
		/**
		 * Catalog group type strings, used as plain string values rather than enum constants.
		 */
		String TYPE_ROOT = "ROOT";
		String TYPE_MAIN_PROMOTION = "MAIN_PROMOTION";
		String TYPE_PROMOTION = "PROMOTION";
	}
}
