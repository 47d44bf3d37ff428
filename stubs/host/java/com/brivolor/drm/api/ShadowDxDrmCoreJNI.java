/*
 * Stand-in for the device's DRM core library "DxDrmJava" (libDxDrmJava.so), which DxDrmCoreJNI
 * loads and which cannot be had. It is a Robolectric shadow of DxDrmCoreJNI's natives so that the
 * app's own DRM code (com.brivolor.drm.api and its callers) runs under Robolectric. It is plain
 * code, not the vendor's: it decrypts nothing and knows no real licence format.
 *
 * What it does:
 * - A content file is DRM content when its name ends in .eny, .pyv, .pya or .wmv; the content
 *   MIME type follows from that ending. Any other file is not recognised (not protected).
 * - Licences are kept per content file, in memory, as the import calls deliver them:
 *   - a licence file imported from disk (the app stores it as "<content file>.cms" and imports it
 *     with a FileDataReader) belongs to the file its name is made from;
 *   - a licence fetched through StartSetIntent (the POST body is "challenge=<content file name>",
 *     sent to the licence server the app sets with CDxJavaHttpAgent.setLA_URL) belongs to that
 *     content.
 * - A licence is Java properties text, in this stand-in's own format:
 *     Licence=<any value>        required; marks the text as a licence
 *     Expires=<epoch millis>     optional; from then on the licence gives no rights (a rental)
 *     VideoUncompressedLevel=<n> optional, and likewise AudioCompressedLevel,
 *                                AudioUncompressedLevel, VideoCompressedLevel, VideoAnalogLevel:
 *                                the output protection levels reported (default 0)
 * - Rights (SetIntent, consumption START/RESUME, GetFlags, protection levels, the active rights
 *   object's status) are granted only by an unexpired licence, for the content's own intent.
 * - It raises no user messages and no browser URLs.
 *
 * Natives not implemented here are bound to the real library (callNativeMethodsByDefault), so
 * calling one throws UnsatisfiedLinkError instead of answering 0, which would read as success.
 *
 * Registration: robolectric.properties "shadows=com.brivolor.drm.api.ShadowDxDrmCoreJNI" (or
 * @Config(shadows = ShadowDxDrmCoreJNI.class)). State is static; tests call reset() to start
 * from an empty licence store.
 */
package com.brivolor.drm.api;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = DxDrmCoreJNI.class, isInAndroidSdk = false, callNativeMethodsByDefault = true)
public class ShadowDxDrmCoreJNI {

  /** MIME type DetectMimeType reports for a licence in this stand-in's format. */
  public static final String LICENCE_MIME_TYPE = "application/x-standin-drm-licence";

  private static final String[] LEVELS = {"AudioCompressedLevel", "AudioUncompressedLevel",
      "VideoCompressedLevel", "VideoUncompressedLevel", "VideoAnalogLevel"};

  private static final int SUCCESS = EDxDrmStatus.DX_DRM_SUCCESS.swigValue();
  private static final int NO_RIGHTS = EDxDrmStatus.DX_ERROR_NO_RIGHTS.swigValue();
  private static final int INVALID_STATE = EDxDrmStatus.DX_ERROR_INVALID_STATE.swigValue();
  private static final long CLIENT = 1;

  private static final Map<Long, Object> sObjects = new HashMap<Long, Object>();
  private static final Map<String, Properties> sLicences = new HashMap<String, Properties>();
  private static long sNextHandle = CLIENT + 1;

  private static class Content {
    String file;
    boolean intentSet;
    boolean acquiring;
  }

  private static class ImportStream {
    /** Content the licence is for: known from the start for StartSetIntent, else found at Finish. */
    String file;
    Map<String, String> items = new HashMap<String, String>();
    /** The licence bytes received; null while a StartSetIntent stream has none to receive. */
    ByteArrayOutputStream body;
    boolean requestPending;
    boolean cancelled;
  }

  private static class HttpRequest {
    byte[] body;
    int pos;
  }

  /** A rights object stands for the licence of its content file. */
  private static class RightsObject {
    String file;
  }

  public static synchronized void reset() {
    sObjects.clear();
    sLicences.clear();
    sNextHandle = CLIENT + 1;
  }

  private static long put(Object o) {
    long h = sNextHandle++;
    sObjects.put(h, o);
    return h;
  }

  private static String canonical(String name) {
    try {
      return new File(name).getCanonicalPath();
    } catch (IOException e) {
      return new File(name).getAbsolutePath();
    }
  }

  private static String contentMimeType(String file) {
    String f = file.toLowerCase();
    if (f.endsWith(".eny")) return "video/mp4";
    if (f.endsWith(".pyv")) return DxDrmMimeTypes.DX_PLAYREADY_PYV_MIME_TYPE;
    if (f.endsWith(".pya")) return DxDrmMimeTypes.DX_PLAYREADY_PYA_MIME_TYPE;
    if (f.endsWith(".wmv")) return DxDrmMimeTypes.DX_WMDRM_WMV_MIME_TYPE;
    return null;
  }

  private static EDxIntent contentIntent(String file) {
    return DxDrmUtils.getIntentFromMimeType(contentMimeType(file));
  }

  private static boolean expired(Properties licence) {
    String expires = licence.getProperty("Expires");
    return expires != null && System.currentTimeMillis() >= Long.parseLong(expires.trim());
  }

  private static boolean hasRights(String file) {
    Properties licence = sLicences.get(file);
    return licence != null && !expired(licence);
  }

  /** Returns the licence in data, or null when data is not one. */
  private static Properties parseLicence(byte[] data, int length) {
    Properties licence = new Properties();
    try {
      licence.load(new ByteArrayInputStream(data, 0, length));
      if (licence.getProperty("Licence") == null) return null;
      if (licence.getProperty("Expires") != null) Long.parseLong(licence.getProperty("Expires").trim());
      for (String level : LEVELS)
        if (licence.getProperty(level) != null) Long.parseLong(licence.getProperty(level).trim());
      return licence;
    } catch (IOException | IllegalArgumentException e) {
      return null;
    }
  }

  // ---- module ----

  @Implementation
  protected static synchronized int DxDrmCoreClient_Get(IDxDrmCoreClient[] jarg1) {
    jarg1[0] = new IDxDrmCoreClient(CLIENT, false);
    return SUCCESS;
  }

  /** No setting is configured, so the default is the answer. */
  @Implementation
  protected static boolean DxGetConfigBoolean(String jarg1, boolean jarg2) {
    return jarg2;
  }

  @Implementation
  protected static long DxGetConfigNumber(String jarg1, long jarg2) {
    return jarg2;
  }

  // ---- client ----

  @Implementation
  protected static synchronized int IDxDrmCoreClient_OpenDrmContentByName__SWIG_0(long jarg1, IDxDrmCoreClient jarg1_, IDxDrmCoreContent[] jarg2, String jarg3, int jarg4) {
    Content c = new Content();
    c.file = canonical(jarg3);
    if (!new File(c.file).isFile()) return EDxDrmStatus.DX_ERROR_FILE_ACCESS_ERROR.swigValue();
    if (contentMimeType(c.file) == null) return EDxDrmStatus.DX_ERROR_CONTENT_NOT_RECOGNIZED.swigValue();
    jarg2[0] = new IDxDrmCoreContent(put(c), true);
    return SUCCESS;
  }

  @Implementation
  protected static int IDxDrmCoreClient_DetectMimeType(long jarg1, IDxDrmCoreClient jarg1_, byte[] jarg2, long jarg3, StringBuffer jarg4, long[] jarg5) {
    if (parseLicence(jarg2, (int) jarg3) == null) return EDxDrmStatus.DX_ERROR_MIME_TYPE_NOT_RECOGNIZED.swigValue();
    jarg4.append(LICENCE_MIME_TYPE);
    jarg5[0] = 0;
    return SUCCESS;
  }

  @Implementation
  protected static synchronized int IDxDrmCoreClient_CreateImportStream(long jarg1, IDxDrmCoreClient jarg1_, IDxCoreImportStream[] jarg2, String jarg3) {
    if (!LICENCE_MIME_TYPE.equals(jarg3)) return EDxDrmStatus.DX_ERROR_MIME_TYPE_NOT_RECOGNIZED.swigValue();
    ImportStream s = new ImportStream();
    s.body = new ByteArrayOutputStream();
    jarg2[0] = new IDxCoreImportStream(put(s), true);
    return SUCCESS;
  }

  /** This stand-in keeps its licences as the PlayReady store asset. */
  @Implementation
  protected static synchronized int IDxDrmCoreClient_DeleteAssets(long jarg1, IDxDrmCoreClient jarg1_, long jarg2) {
    if ((jarg2 & EDxAsset.DX_ASSET_PLAYREADY_STORE) != 0) sLicences.clear();
    return SUCCESS;
  }

  /** No credentials are stored, so both come back empty. */
  @Implementation
  protected static int IDxDrmCoreClient_GetHttpAuthenticationInfo(long jarg1, IDxDrmCoreClient jarg1_, String jarg2, String jarg3, StringBuffer jarg4, StringBuffer jarg5) {
    return SUCCESS;
  }

  // ---- content ----

  @Implementation
  protected static synchronized String IDxDrmCoreContent_GetFileName(long jarg1, IDxDrmCoreContent jarg1_) {
    return ((Content) sObjects.get(jarg1)).file;
  }

  @Implementation
  protected static synchronized String IDxDrmCoreContent_GetTextAttribute__SWIG_0(long jarg1, IDxDrmCoreContent jarg1_, int jarg2, long jarg3) {
    Content c = (Content) sObjects.get(jarg1);
    return jarg2 == EDxTextAttribute.DX_ATTR_CONTENT_MIME_TYPE.swigValue() ? contentMimeType(c.file) : null;
  }

  @Implementation
  protected static synchronized int IDxDrmCoreContent_SetIntent(long jarg1, IDxDrmCoreContent jarg1_, int jarg2) {
    Content c = (Content) sObjects.get(jarg1);
    if (jarg2 != contentIntent(c.file).swigValue() || !hasRights(c.file)) return NO_RIGHTS;
    c.intentSet = true;
    return SUCCESS;
  }

  @Implementation
  protected static synchronized int IDxDrmCoreContent_HandleConsumptionEvent(long jarg1, IDxDrmCoreContent jarg1_, int jarg2) {
    Content c = (Content) sObjects.get(jarg1);
    if (jarg2 == EDxConsumptionEvent.DX_EVENT_STOP.swigValue()) return SUCCESS;
    if (!c.intentSet) return EDxDrmStatus.DX_ERROR_INTENT_WAS_NOT_SET.swigValue();
    return hasRights(c.file) ? SUCCESS : NO_RIGHTS;
  }

  /** Sets the bits DxDrmFile.verifyRightsInner reads as granting an intent: play 512, display 1024, execute 2048. */
  @Implementation
  protected static synchronized int IDxDrmCoreContent_GetFlags(long jarg1, IDxDrmCoreContent jarg1_, long jarg2, long[] jarg3, long jarg4, long jarg5) {
    Content c = (Content) sObjects.get(jarg1);
    jarg3[0] = hasRights(c.file) ? jarg2 & (512L << contentIntent(c.file).swigValue()) : 0;
    return SUCCESS;
  }

  @Implementation
  protected static synchronized int IDxDrmCoreContent_GetCurrentMaxProtectionLevel(long jarg1, IDxDrmCoreContent jarg1_, long[] jarg2, long[] jarg3, long[] jarg4, long[] jarg5, long[] jarg6) {
    Content c = (Content) sObjects.get(jarg1);
    if (!hasRights(c.file)) return NO_RIGHTS;
    long[][] out = {jarg2, jarg3, jarg4, jarg5, jarg6};
    for (int i = 0; i < LEVELS.length; i++)
      out[i][0] = Long.parseLong(sLicences.get(c.file).getProperty(LEVELS[i], "0").trim());
    return SUCCESS;
  }

  /** The active rights object is the content's licence, or the one being acquired for it. */
  @Implementation
  protected static synchronized long IDxDrmCoreContent_GetActiveRO(long jarg1, IDxDrmCoreContent jarg1_) {
    Content c = (Content) sObjects.get(jarg1);
    if (!sLicences.containsKey(c.file) && !c.acquiring) return 0;
    RightsObject ro = new RightsObject();
    ro.file = c.file;
    return put(ro);
  }

  /** Starts acquiring a licence for the content; the stream's Finish succeeds at once if one is valid. */
  @Implementation
  protected static synchronized int IDxDrmCoreContent_StartSetIntent(long jarg1, IDxDrmCoreContent jarg1_, IDxCoreImportStream[] jarg2, int jarg3, int jarg4) {
    Content c = (Content) sObjects.get(jarg1);
    if (jarg3 != contentIntent(c.file).swigValue()) return NO_RIGHTS;
    c.acquiring = true;
    ImportStream s = new ImportStream();
    s.file = c.file;
    jarg2[0] = new IDxCoreImportStream(put(s), true);
    return SUCCESS;
  }

  @Implementation
  protected static synchronized void delete_IDxDrmCoreContent(long jarg1) {
    sObjects.remove(jarg1);
  }

  @Implementation
  protected static synchronized int IDxRightsObject_GetStatus__SWIG_1(long jarg1, IDxRightsObject jarg1_) {
    Properties licence = sLicences.get(((RightsObject) sObjects.get(jarg1)).file);
    if (licence == null) return EDxRightsObjectStatus.DX_RO_STATUS_PENDING.swigValue();
    return (expired(licence) ? EDxRightsObjectStatus.DX_RO_STATUS_EXPIRED : EDxRightsObjectStatus.DX_RO_STATUS_VALID).swigValue();
  }

  // ---- import stream ----

  @Implementation
  protected static synchronized int IDxCoreImportStream_SetDataItem(long jarg1, IDxCoreImportStream jarg1_, String jarg2, String jarg3) {
    ((ImportStream) sObjects.get(jarg1)).items.put(jarg2, jarg3);
    return SUCCESS;
  }

  @Implementation
  protected static int IDxCoreImportStream_AddHTTPHeader(long jarg1, IDxCoreImportStream jarg1_, String jarg2, String jarg3) {
    return SUCCESS;
  }

  @Implementation
  protected static synchronized int IDxCoreImportStream_AddBuffer(long jarg1, IDxCoreImportStream jarg1_, byte[] jarg2, long jarg3, long[] jarg4) {
    ImportStream s = (ImportStream) sObjects.get(jarg1);
    if (s.body == null) return INVALID_STATE;
    s.body.write(jarg2, 0, (int) jarg3);
    jarg4[0] = jarg3;
    return SUCCESS;
  }

  /** The number of licence bytes received so far. */
  @Implementation
  protected static synchronized long IDxCoreImportStream_GetProgress(long jarg1, IDxCoreImportStream jarg1_) {
    ImportStream s = (ImportStream) sObjects.get(jarg1);
    return s.body == null ? 0 : s.body.size();
  }

  @Implementation
  protected static synchronized int IDxCoreImportStream_Finish(long jarg1, IDxCoreImportStream jarg1_) {
    ImportStream s = (ImportStream) sObjects.get(jarg1);
    if (s.cancelled) return EDxDrmStatus.DX_ERROR_OPERATION_CANCELLED_BY_USER.swigValue();
    if (s.body == null) {
      if (hasRights(s.file)) return SUCCESS;
      s.requestPending = true;
      return EDxDrmStatus.DX_HTTP_REQUEST_IS_AVAILABLE.swigValue();
    }
    if (s.file == null) {
      String source = s.items.get("SourceFileName");
      if (source == null || !source.endsWith(".cms")) return EDxDrmStatus.DX_ERROR_NOT_SUPPORTED.swigValue();
      s.file = canonical(source.substring(0, source.length() - ".cms".length()));
    }
    Properties licence = parseLicence(s.body.toByteArray(), s.body.size());
    if (licence == null) return EDxDrmStatus.DX_ERROR_INVALID_FORMAT.swigValue();
    sLicences.put(s.file, licence);
    return SUCCESS;
  }

  @Implementation
  protected static boolean IDxCoreImportStream_HasBrowserUrl(long jarg1, IDxCoreImportStream jarg1_) {
    return false;
  }

  @Implementation
  protected static boolean IDxCoreImportStream_HasUserNotification(long jarg1, IDxCoreImportStream jarg1_) {
    return false;
  }

  @Implementation
  protected static synchronized int IDxCoreImportStream_GetHTTPRequest(long jarg1, IDxCoreImportStream jarg1_, IDxHttpRequest[] jarg2) {
    ImportStream s = (ImportStream) sObjects.get(jarg1);
    if (!s.requestPending) return INVALID_STATE;
    HttpRequest r = new HttpRequest();
    r.body = ("challenge=" + new File(s.file).getName()).getBytes();
    jarg2[0] = new IDxHttpRequest(put(r), false);
    return SUCCESS;
  }

  /** jarg2 is the HTTP status; on 200 the response body is the licence, added next. */
  @Implementation
  protected static synchronized int IDxCoreImportStream_HandleHTTPResult(long jarg1, IDxCoreImportStream jarg1_, long jarg2, boolean[] jarg3) {
    ImportStream s = (ImportStream) sObjects.get(jarg1);
    if (!s.requestPending) return INVALID_STATE;
    s.requestPending = false;
    if (jarg2 != 200) return EDxDrmStatus.DX_ERROR_CANNOT_ACQUIRE_RIGHTS.swigValue();
    s.body = new ByteArrayOutputStream();
    jarg3[0] = false;
    return SUCCESS;
  }

  /** A failed request is not retried; the error ends the acquisition. */
  @Implementation
  protected static synchronized int IDxCoreImportStream_HandleError(long jarg1, IDxCoreImportStream jarg1_, int jarg2) {
    ((ImportStream) sObjects.get(jarg1)).requestPending = false;
    return jarg2;
  }

  /** No message is ever pending, so only a cancel is an answer. */
  @Implementation
  protected static synchronized int IDxCoreImportStream_HandleUserResponse(long jarg1, IDxCoreImportStream jarg1_, int jarg2) {
    if (jarg2 != EDxUserResponse.DX_USER_RESPONSE_CANCEL.swigValue()) return INVALID_STATE;
    ((ImportStream) sObjects.get(jarg1)).cancelled = true;
    return EDxDrmStatus.DX_ERROR_OPERATION_CANCELLED_BY_USER.swigValue();
  }

  @Implementation
  protected static synchronized void delete_IDxCoreImportStream(long jarg1) {
    sObjects.remove(jarg1);
  }

  // ---- HTTP request (the licence challenge) ----

  @Implementation
  protected static int IDxHttpRequest_GetHttpMethod(long jarg1, IDxHttpRequest jarg1_) {
    return EDxHttpMethod.DX_HTTP_METHOD_POST.swigValue();
  }

  /** The content names no licence server; the app's own LA URL (CDxJavaHttpAgent.setLA_URL) is used. */
  @Implementation
  protected static String IDxHttpRequest_GetHttpUrl(long jarg1, IDxHttpRequest jarg1_) {
    return null;
  }

  @Implementation
  protected static long IDxHttpRequest_GetNumOfHttpHeaders(long jarg1, IDxHttpRequest jarg1_) {
    return 0;
  }

  @Implementation
  protected static synchronized int IDxHttpRequest_RestartHttpBody(long jarg1, IDxHttpRequest jarg1_) {
    ((HttpRequest) sObjects.get(jarg1)).pos = 0;
    return SUCCESS;
  }

  @Implementation
  protected static synchronized int IDxHttpRequest_ReadHttpBody(long jarg1, IDxHttpRequest jarg1_, byte[] jarg2) {
    HttpRequest r = (HttpRequest) sObjects.get(jarg1);
    int n = Math.min(jarg2.length, r.body.length - r.pos);
    System.arraycopy(r.body, r.pos, jarg2, 0, n);
    r.pos += n;
    return SUCCESS;
  }

  @Implementation
  protected static synchronized long IDxHttpRequest_GetHttpBodySize(long jarg1, IDxHttpRequest jarg1_) {
    return ((HttpRequest) sObjects.get(jarg1)).body.length;
  }
}
