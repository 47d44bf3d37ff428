/*
 * Stand-in for the device's DRM core library "DxDrmJava" (libDxDrmJava.so), which DxDrmCoreJNI
 * loads and which cannot be had. It is a Robolectric shadow of DxDrmCoreJNI's natives so that the
 * app's own DRM code (com.brivolor.drm.api and its callers) runs under Robolectric. It is plain
 * code, not the vendor's: it decrypts nothing and knows no licence format.
 *
 * What it does: it answers as a device that holds no rights and never gets any.
 * - A content file is DRM content when its name ends in .eny, .pyv, .pya or .wmv; the content
 *   MIME type follows from that ending. Any other file is not recognised (not protected).
 * - Setting an intent answers no rights, a consumption event other than STOP answers that no
 *   intent was set, and no rights flag is ever set.
 * - A licence request (StartSetIntent) asks the app for its HTTP request (the POST body is
 *   "challenge=<content file name>", sent to the licence server the app sets with
 *   CDxJavaHttpAgent.setLA_URL); whatever the server answers, the import fails.
 * - Deleting assets (the licence store reset) succeeds.
 * - It raises no user messages and no browser URLs.
 *
 * Natives not implemented here are bound to the real library (callNativeMethodsByDefault), so
 * calling one throws UnsatisfiedLinkError instead of answering 0, which would read as success.
 *
 * Registration: robolectric.properties "shadows=com.brivolor.drm.api.ShadowDxDrmCoreJNI" (or
 * @Config(shadows = ShadowDxDrmCoreJNI.class)).
 */
package com.brivolor.drm.api;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = DxDrmCoreJNI.class, isInAndroidSdk = false, callNativeMethodsByDefault = true)
public class ShadowDxDrmCoreJNI {

  private static final int SUCCESS = EDxDrmStatus.DX_DRM_SUCCESS.swigValue();
  private static final int NO_RIGHTS = EDxDrmStatus.DX_ERROR_NO_RIGHTS.swigValue();
  private static final int INVALID_STATE = EDxDrmStatus.DX_ERROR_INVALID_STATE.swigValue();
  private static final long CLIENT = 1;

  private static final Map<Long, Object> sObjects = new HashMap<Long, Object>();
  private static long sNextHandle = CLIENT + 1;

  private static class Content {
    String file;
    boolean acquiring;
  }

  /** The licence request of a StartSetIntent. */
  private static class ImportStream {
    String file;
    boolean requestPending;
  }

  private static class HttpRequest {
    byte[] body;
    int pos;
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

  /** The licence store reset: there is nothing to delete. */
  @Implementation
  protected static int IDxDrmCoreClient_DeleteAssets(long jarg1, IDxDrmCoreClient jarg1_, long jarg2) {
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
  protected static int IDxDrmCoreContent_SetIntent(long jarg1, IDxDrmCoreContent jarg1_, int jarg2) {
    return NO_RIGHTS;
  }

  @Implementation
  protected static int IDxDrmCoreContent_HandleConsumptionEvent(long jarg1, IDxDrmCoreContent jarg1_, int jarg2) {
    if (jarg2 == EDxConsumptionEvent.DX_EVENT_STOP.swigValue()) return SUCCESS;
    return EDxDrmStatus.DX_ERROR_INTENT_WAS_NOT_SET.swigValue();
  }

  @Implementation
  protected static int IDxDrmCoreContent_GetFlags(long jarg1, IDxDrmCoreContent jarg1_, long jarg2, long[] jarg3, long jarg4, long jarg5) {
    jarg3[0] = 0;
    return SUCCESS;
  }

  /** The active rights object is the one being acquired for the content (always pending). */
  @Implementation
  protected static synchronized long IDxDrmCoreContent_GetActiveRO(long jarg1, IDxDrmCoreContent jarg1_) {
    return ((Content) sObjects.get(jarg1)).acquiring ? put(new Object()) : 0;
  }

  /** Starts acquiring a licence for the content: its stream's Finish asks for the HTTP request. */
  @Implementation
  protected static synchronized int IDxDrmCoreContent_StartSetIntent(long jarg1, IDxDrmCoreContent jarg1_, IDxCoreImportStream[] jarg2, int jarg3, int jarg4) {
    Content c = (Content) sObjects.get(jarg1);
    if (jarg3 != DxDrmUtils.getIntentFromMimeType(contentMimeType(c.file)).swigValue()) return NO_RIGHTS;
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
  protected static int IDxRightsObject_GetStatus__SWIG_1(long jarg1, IDxRightsObject jarg1_) {
    return EDxRightsObjectStatus.DX_RO_STATUS_PENDING.swigValue();
  }

  // ---- import stream (the licence request) ----

  @Implementation
  protected static synchronized int IDxCoreImportStream_Finish(long jarg1, IDxCoreImportStream jarg1_) {
    ((ImportStream) sObjects.get(jarg1)).requestPending = true;
    return EDxDrmStatus.DX_HTTP_REQUEST_IS_AVAILABLE.swigValue();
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

  /** jarg2 is the HTTP status; no answer gives rights, so the acquisition fails. */
  @Implementation
  protected static synchronized int IDxCoreImportStream_HandleHTTPResult(long jarg1, IDxCoreImportStream jarg1_, long jarg2, boolean[] jarg3) {
    ((ImportStream) sObjects.get(jarg1)).requestPending = false;
    return EDxDrmStatus.DX_ERROR_CANNOT_ACQUIRE_RIGHTS.swigValue();
  }

  /** A failed request is not retried; the error ends the acquisition. */
  @Implementation
  protected static synchronized int IDxCoreImportStream_HandleError(long jarg1, IDxCoreImportStream jarg1_, int jarg2) {
    ((ImportStream) sObjects.get(jarg1)).requestPending = false;
    return jarg2;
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
