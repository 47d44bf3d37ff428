/*
 * Holds the MIME type strings for DRM containers, rights objects, ROAP messages and
 * PlayReady/WMDRM media, and classifies a given type against them. Each classifier first requires
 * DxDrm.isDrmMimeType to accept the type, except isOmaV1, which accepts the OMA v1 message and
 * content types before that check. The comparisons differ: isPlayReadyContentMimeType uses exact,
 * case-sensitive equality, while the others ignore case. Only isDrmRightsMimeType strips
 * parameters after a semicolon. isOmaV2 delegates to isOmaV2Rights and adds the DCF container
 * type.
 */
package com.brivolor.drm.api;

public class DxDrmMimeTypes {

    /**
     * "File" DRM MIME types (containers, ROs, etc...)
     */
    public static final String DX_MIME_DCF = "application/vnd.oma.drm.dcf";

    /**
     * OMA v1 types; the message and content types are matched by isOmaV1 without the
     * DxDrm.isDrmMimeType gate, while the two rights encodings are matched only after it.
     */
    public static final String DX_OMA_V1_CONTENT_MIME_TYPE = "application/vnd.oma.drm.content";
    public static final String DX_OMA_V1_RO_XML_MIME_TYPE = "application/vnd.oma.drm.rights+xml";
    public static final String DX_OMA_V1_RO_WBXML_MIME_TYPE = "application/vnd.oma.drm.rights+wbxml";
    public static final String DX_OMA_V1_DRM_MESSAGE_MIME_TYPE = "application/vnd.oma.drm.message";
    public static final String DX_DD_XML_MIME_TYPE = "application/vnd.oma.dd+xml";
    /**
     * OMA v2 rights-related types; the two ROAP trigger encodings, the RO response and the ROAP
     * PDU are exactly the four that isOmaV2Rights accepts.
     */
    public static final String DX_OMA_V2_RO_RESPONSE = "application/vnd.oma.drm.ro+xml";
    public static final String DX_OMA_V2_ROAP_TRIGGER_WBXML = "application/vnd.oma.drm.roap-trigger+wbxml";
    public static final String DX_OMA_V2_ROAP_TRIGGER = "application/vnd.oma.drm.roap-trigger+xml";
    public static final String DX_OMA_V2_ROAP_PDU = "application/vnd.oma.drm.roap-pdu+xml";

    public static final String DX_MULTIPART_RELATED_MIME_TYPE = "multipart/related";
    
    /**
     * These eight media and initiator types are the ones isPlayReadyContentMimeType matches, so a
     * new type added here also needs a clause there.
     */
    public static final String DX_PLAYREADY_PYA_MIME_TYPE = "audio/vnd.ms-playready.media.pya";
    public static final String DX_PLAYREADY_PYV_MIME_TYPE = "video/vnd.ms-playready.media.pyv";
    public static final String DX_PLAYREADY_PY_INITIATOR_MIME_TYPE = "application/vnd.ms-playready.initiator+xml";
    public static final String DX_WMDRM_WMA_MIME_TYPE = "audio/x-ms-wma";
    public static final String DX_WMDRM_WMV_MIME_TYPE = "video/x-ms-wmv";
    public static final String DX_WMDRM_ASF_MIME_TYPE = "video/x-ms-asf";
    public static final String DX_ISMA_MIME_TYPE = "audio/isma";
    public static final String DX_ISMV_MIME_TYPE = "video/ismv";

    /**
     * Check whether a given MIME type corresponds to PlayReady content.
     * 
     * @param mimeType - the MIME type to check, compared exactly
     * @returns true if given mime type is PlayReady
     */
    public static boolean isPlayReadyContentMimeType(String mimeType) {
        boolean res = false;
        if (mimeType != null && DxDrm.isDrmMimeType(mimeType)) {
            // Case-sensitive and without parameter stripping, so "Audio/x-ms-wma" or
            // "audio/x-ms-wma; codecs=x" gives false, while the plain lowercase form can give
            // true.
            res = (mimeType.equals(DxDrmMimeTypes.DX_WMDRM_WMA_MIME_TYPE)
                || mimeType.equals(DxDrmMimeTypes.DX_WMDRM_WMV_MIME_TYPE)
                || mimeType.equals(DxDrmMimeTypes.DX_WMDRM_ASF_MIME_TYPE)
                || mimeType.equals(DxDrmMimeTypes.DX_PLAYREADY_PYA_MIME_TYPE)
                || mimeType.equals(DxDrmMimeTypes.DX_PLAYREADY_PYV_MIME_TYPE) 
                || mimeType.equals(DxDrmMimeTypes.DX_PLAYREADY_PY_INITIATOR_MIME_TYPE)
                || mimeType.equals(DxDrmMimeTypes.DX_ISMA_MIME_TYPE)
                || mimeType.equals(DxDrmMimeTypes.DX_ISMV_MIME_TYPE)
                );
        }
        return res;
    }
    
    public static boolean isDrmRightsMimeType(String mimeType) {
        boolean res = false;
        if (null != mimeType && DxDrm.isDrmMimeType(mimeType)) {
            // Drops parameters, so "application/vnd.oma.drm.rights+xml; charset=utf-8" is compared
            // as "application/vnd.oma.drm.rights+xml"; the DxDrm.isDrmMimeType call above still
            // received the full string.
            int pos = mimeType.indexOf(";");
            if (pos > -1) {
                mimeType  = mimeType.substring(0, pos);
            }
            
            // Accepts both OMA v1 rights encodings plus the four OMA v2 rights types, the same set
            // as the v1 RO constants together with isOmaV2Rights, but here parameters are removed
            // first and the DCF type is not included.
            if (mimeType.equalsIgnoreCase(DxDrmMimeTypes.DX_OMA_V1_RO_XML_MIME_TYPE)) {
                res = true;
            } else if (mimeType.equalsIgnoreCase(DxDrmMimeTypes.DX_OMA_V1_RO_WBXML_MIME_TYPE)) { 
                res = true;
            }
            else if (mimeType.equalsIgnoreCase(DxDrmMimeTypes.DX_OMA_V2_ROAP_TRIGGER)) { 
                res = true;
            }
            else if (mimeType.equalsIgnoreCase(DxDrmMimeTypes.DX_OMA_V2_ROAP_TRIGGER_WBXML)) { 
                res = true;
            }
            else if (mimeType.equalsIgnoreCase(DxDrmMimeTypes.DX_OMA_V2_RO_RESPONSE)) { 
                res = true;
            }
            else if (mimeType.equalsIgnoreCase(DxDrmMimeTypes.DX_OMA_V2_ROAP_PDU)) { 
                res = true;
            }
        }
        return res;
    }
    
    /**
     * mimeType must be non-null; there is no null guard here, so null throws NullPointerException
     * at the first equalsIgnoreCase call.
     */
    public static boolean isOmaV1(String mimeType) {
        boolean res = false;
        // The message and content types return true before the DxDrm.isDrmMimeType check, so their
        // result never depends on it.
        if (mimeType.equalsIgnoreCase(DxDrmMimeTypes.DX_OMA_V1_DRM_MESSAGE_MIME_TYPE) ||
            mimeType.equalsIgnoreCase(DxDrmMimeTypes.DX_OMA_V1_CONTENT_MIME_TYPE)) {
            // it is possible to check mime for DRM message and content 
            res = true;
        } else if (!DxDrm.isDrmMimeType(mimeType)) {
            res = false;   
        } else if (mimeType.equalsIgnoreCase(DxDrmMimeTypes.DX_OMA_V1_RO_XML_MIME_TYPE) ||
                   mimeType.equalsIgnoreCase(DxDrmMimeTypes.DX_OMA_V1_RO_WBXML_MIME_TYPE)) {
            res = true;
        }
        return res;
    }
    
    public static boolean isOmaV2(String mimeType) {
        boolean res = false;
        if(mimeType != null && DxDrm.isDrmMimeType(mimeType)) {
            // Rights types are checked first, then the DCF container; the DCF type alone is
            // rejected by both isOmaV2Rights and isDrmRightsMimeType.
            if (isOmaV2Rights(mimeType)) {
                res = true;
            }
            else if (mimeType.equalsIgnoreCase(DxDrmMimeTypes.DX_MIME_DCF)) {
                res = true;
            }
        }
       
        return res;
    }
    
   public static boolean isOmaV2Rights(String mimeType) {
        boolean res = false;
        if(mimeType != null && DxDrm.isDrmMimeType(mimeType)) {
            // Parameters are not stripped here, so a trigger type with a parameter attached
            // matches none of these four constants.
            if (mimeType.equalsIgnoreCase(DxDrmMimeTypes.DX_OMA_V2_ROAP_TRIGGER)) {
                res = true;    
            } else if (mimeType.equalsIgnoreCase(DxDrmMimeTypes.DX_OMA_V2_ROAP_TRIGGER_WBXML)) {
                res = true;
            } else if (mimeType.equalsIgnoreCase(DxDrmMimeTypes.DX_OMA_V2_RO_RESPONSE)) {
                res = true;
            } else if (mimeType.equalsIgnoreCase(DxDrmMimeTypes.DX_OMA_V2_ROAP_PDU)) {
                res = true;
            }
        }
        return res;
    }
}
