/*
 * Declares the Java side of a native DRM library: every method here is a static native entry point
 * whose body lives in the library loaded by the static block at the end. Most entries take a raw
 * native address (a long) as the first argument, and the Java object that owns it as the second.
 * Results come back in three ways: as int or boolean values, as long addresses that callers wrap
 * in objects, or through array, StringBuffer and Date arguments that the native side fills in.
 * Wrapper types elsewhere in the package call these entries and hold the addresses between calls.
 */
package com.brivolor.drm.api;

import java.io.FileDescriptor;
import java.util.Date;

/**
 * Has no instance state: every member is static, so all calls share the single loaded native
 * library and the objects behind the addresses passed in.
 */
public class DxDrmCoreJNI {
  /**
   * The pattern starts here: jarg1 is the native object's address and jarg1_ is the Java wrapper
   * that holds it. Passing the wrapper as an argument keeps it reachable for the whole native
   * call, so it cannot be collected midway through.
   */
  public final static native int IDxCoreImportStream_Finish(long jarg1, IDxCoreImportStream jarg1_);
  public final static native int IDxCoreImportStream_AddHTTPHeaders(long jarg1, IDxCoreImportStream jarg1_, String jarg2);
  public final static native int IDxCoreImportStream_AddHTTPHeader(long jarg1, IDxCoreImportStream jarg1_, String jarg2, String jarg3);
  public final static native int IDxCoreImportStream_Cancel(long jarg1, IDxCoreImportStream jarg1_);
  /**
   * Expected size and progress both return a Java long. The caller can compare the two directly to
   * report how far an import has got.
   */
  public final static native long IDxCoreImportStream_GetExpectedSize(long jarg1, IDxCoreImportStream jarg1_);
  public final static native long IDxCoreImportStream_GetProgress(long jarg1, IDxCoreImportStream jarg1_);
  public final static native int IDxCoreImportStream_GetOperationType(long jarg1, IDxCoreImportStream jarg1_);
  public final static native boolean IDxCoreImportStream_HasBrowserUrl(long jarg1, IDxCoreImportStream jarg1_);
  public final static native String IDxCoreImportStream_GetBrowserUrl(long jarg1, IDxCoreImportStream jarg1_);
  public final static native boolean IDxCoreImportStream_HasUserNotification(long jarg1, IDxCoreImportStream jarg1_);
  /**
   * Returns an address rather than an object. The caller must wrap it in a user-message wrapper
   * before it can use the IDxUserMessage entries below.
   */
  public final static native long IDxCoreImportStream_GetUserMessage(long jarg1, IDxCoreImportStream jarg1_);
  public final static native boolean IDxCoreImportStream_IsSuccessful(long jarg1, IDxCoreImportStream jarg1_);
  public final static native String IDxCoreImportStream_GetTextAttribute(long jarg1, IDxCoreImportStream jarg1_, int jarg2);
  public final static native String IDxCoreImportStream_GetTextAttributeByName(long jarg1, IDxCoreImportStream jarg1_, String jarg2);
  public final static native String IDxCoreImportStream_GetDataItem(long jarg1, IDxCoreImportStream jarg1_, String jarg2);
  public final static native int IDxCoreImportStream_SetDataItem(long jarg1, IDxCoreImportStream jarg1_, String jarg2, String jarg3);
  /**
   * The one-slot-style IDxHttpRequest array is an out-parameter. Java has no reference arguments,
   * so the native side stores the new request wrapper in the array while the int result comes back
   * separately.
   */
  public final static native int IDxCoreImportStream_GetHTTPRequest(long jarg1, IDxCoreImportStream jarg1_, IDxHttpRequest[] jarg2);
  /**
   * jarg2 is passed as a long, so the HTTP result object reaches native code by address. The
   * boolean array hands a flag back to the caller.
   */
  public final static native int IDxCoreImportStream_HandleHTTPResult(long jarg1, IDxCoreImportStream jarg1_, long jarg2, boolean[] jarg3);
  /**
   * The byte count in jarg3 is given separately from the array. A caller can therefore reuse a
   * larger buffer and pass only the filled prefix; for example, a 4096-byte array holding 1000
   * read bytes is passed with jarg3 = 1000. The long array receives a count back.
   */
  public final static native int IDxCoreImportStream_AddBuffer(long jarg1, IDxCoreImportStream jarg1_, byte[] jarg2, long jarg3, long[] jarg4);
  public final static native int IDxCoreImportStream_SetDestinationFile(long jarg1, IDxCoreImportStream jarg1_, String jarg2);
  public final static native int IDxCoreImportStream_HandleError(long jarg1, IDxCoreImportStream jarg1_, int jarg2);
  public final static native int IDxCoreImportStream_HandleUserResponse(long jarg1, IDxCoreImportStream jarg1_, int jarg2);
  /**
   * Takes only the address and no wrapper, so it can run without a live Java wrapper. After this
   * call, the same address should not be given to any IDxCoreImportStream entry above.
   */
  public final static native void delete_IDxCoreImportStream(long jarg1);
  public final static native long IDxWhiteList_GetCount(long jarg1, IDxWhiteList jarg1_);
  public final static native String IDxWhiteList_GetAt(long jarg1, IDxWhiteList jarg1_, long jarg2);
  public final static native boolean IDxWhiteList_Contains(long jarg1, IDxWhiteList jarg1_, String jarg2);
  public final static native int IDxWhiteList_Add(long jarg1, IDxWhiteList jarg1_, String jarg2);
  public final static native int IDxWhiteList_Delete(long jarg1, IDxWhiteList jarg1_, String jarg2);
  public final static native void delete_IDxWhiteList(long jarg1);
  /**
   * Returns a long and also fills the long array. One call therefore yields two numbers.
   */
  public final static native long IDxRightsObject_TimeLeft(long jarg1, IDxRightsObject jarg1_, long[] jarg2);
  public final static native long IDxRightsObject_CountLeft(long jarg1, IDxRightsObject jarg1_);
  public final static native long IDxRightsObject_AccumulatedSecondsLeft(long jarg1, IDxRightsObject jarg1_);
  public final static native long IDxRightsObject_TimedCountLeft(long jarg1, IDxRightsObject jarg1_);
  public final static native long IDxRightsObject_TimedCountTimer(long jarg1, IDxRightsObject jarg1_);
  /**
   * StartTime and EndTime build java.util.Date objects on the native side, unlike most getters
   * here, which return plain numbers.
   */
  public final static native Date IDxRightsObject_StartTime(long jarg1, IDxRightsObject jarg1_);
  public final static native Date IDxRightsObject_EndTime(long jarg1, IDxRightsObject jarg1_);
  public final static native long IDxRightsObject_InitialCount(long jarg1, IDxRightsObject jarg1_);
  public final static native long IDxRightsObject_IntervalPeriodInSeconds(long jarg1, IDxRightsObject jarg1_);
  public final static native long IDxRightsObject_InitialTimedCount(long jarg1, IDxRightsObject jarg1_);
  public final static native long IDxRightsObject_InitialAccumulatedSeconds(long jarg1, IDxRightsObject jarg1_);
  public final static native long IDxRightsObject_Constraints(long jarg1, IDxRightsObject jarg1_);
  public final static native long IDxRightsObject_Permissions(long jarg1, IDxRightsObject jarg1_);
  /**
   * The two GetStatus forms differ only in the trailing int argument. The same pairing by suffix
   * repeats throughout the class.
   */
  public final static native int IDxRightsObject_GetStatus__SWIG_0(long jarg1, IDxRightsObject jarg1_, int jarg2);
  public final static native int IDxRightsObject_GetStatus__SWIG_1(long jarg1, IDxRightsObject jarg1_);
  public final static native int IDxRightsObject_GetUseRestriction(long jarg1, IDxRightsObject jarg1_);
  public final static native boolean IDxRightsObject_IsStateful(long jarg1, IDxRightsObject jarg1_);
  public final static native long IDxRightsObject_GetNumOfIndividualValues(long jarg1, IDxRightsObject jarg1_);
  /**
   * The index in jarg2 is a long. Callers can use GetNumOfIndividualValues above to learn how many
   * values there are to walk.
   */
  public final static native String IDxRightsObject_IndividualValue(long jarg1, IDxRightsObject jarg1_, long jarg2);
  public final static native void delete_IDxRightsObject(long jarg1);
  public final static native int IDxUserMessage_GetMessageType(long jarg1, IDxUserMessage jarg1_);
  public final static native int IDxUserMessage_GetMessageCode(long jarg1, IDxUserMessage jarg1_);
  public final static native int IDxUserMessage_GetMessageSeverity(long jarg1, IDxUserMessage jarg1_);
  public final static native String IDxUserMessage_GetMessageParam(long jarg1, IDxUserMessage jarg1_, int jarg2);
  public final static native void delete_IDxUserMessage(long jarg1);
  public final static native int IDxHttpRequest_GetHttpMethod(long jarg1, IDxHttpRequest jarg1_);
  public final static native String IDxHttpRequest_GetHttpUrl(long jarg1, IDxHttpRequest jarg1_);
  /**
   * The two StringBuffers are passed in for the native side to write text into. This works because
   * a StringBuffer is mutable and a String is not. jarg2 selects which header by index;
   * GetNumOfHttpHeaders below gives the count.
   */
  public final static native int IDxHttpRequest_GetHttpHeader(long jarg1, IDxHttpRequest jarg1_, long jarg2, StringBuffer jarg3, StringBuffer jarg4);
  /**
   * No length argument accompanies the byte array, so the amount read is bounded by the array's
   * own length. RestartHttpBody and GetHttpBodySize sit next to it for re-reading the body and
   * sizing the buffer.
   */
  public final static native int IDxHttpRequest_ReadHttpBody(long jarg1, IDxHttpRequest jarg1_, byte[] jarg2);
  public final static native int IDxHttpRequest_RestartHttpBody(long jarg1, IDxHttpRequest jarg1_);
  public final static native void delete_IDxHttpRequest(long jarg1);
  public final static native long IDxHttpRequest_GetNumOfHttpHeaders(long jarg1, IDxHttpRequest jarg1_);
  public final static native long IDxHttpRequest_GetHttpBodySize(long jarg1, IDxHttpRequest jarg1_);
  /**
   * Takes no address, unlike the client entries that follow. It fills the IDxDrmCoreClient array
   * with a client wrapper, which gives the starting point from which the other objects are opened.
   */
  public final static native int DxDrmCoreClient_Get(IDxDrmCoreClient[] jarg1);
  public final static native int IDxDrmCoreClient_AddHttpAuthenticationInfo(long jarg1, IDxDrmCoreClient jarg1_, String jarg2, String jarg3, String jarg4, String jarg5);
  /**
   * The host and realm strings go in, and the two StringBuffers come back filled. This is the read
   * side of AddHttpAuthenticationInfo just above.
   */
  public final static native int IDxDrmCoreClient_GetHttpAuthenticationInfo(long jarg1, IDxDrmCoreClient jarg1_, String jarg2, String jarg3, StringBuffer jarg4, StringBuffer jarg5);
  public final static native int IDxDrmCoreClient_GetTextAttribute(long jarg1, IDxDrmCoreClient jarg1_, int jarg2, StringBuffer jarg3);
  public final static native int IDxDrmCoreClient_OnNewFile__SWIG_0(long jarg1, IDxDrmCoreClient jarg1_, String jarg2, String jarg3);
  public final static native int IDxDrmCoreClient_OnNewFile__SWIG_1(long jarg1, IDxDrmCoreClient jarg1_, String jarg2);
  public final static native int IDxDrmCoreClient_OnFileDelete(long jarg1, IDxDrmCoreClient jarg1_, String jarg2);
  /**
   * Returns the boolean directly, and reports the detected scheme through the one-element-style
   * enum array.
   */
  public final static native boolean IDxDrmCoreClient_IsDrmMimeType(long jarg1, IDxDrmCoreClient jarg1_, String jarg2, EDxDrmScheme[] jarg3);
  /**
   * Like AddBuffer, the data length is passed apart from the array. The MIME type is written into
   * the StringBuffer, and the long array returns a number alongside it.
   */
  public final static native int IDxDrmCoreClient_DetectMimeType(long jarg1, IDxDrmCoreClient jarg1_, byte[] jarg2, long jarg3, StringBuffer jarg4, long[] jarg5);
  /**
   * The three content checks share the same outputs: a scheme enum array, two StringBuffers and a
   * content-type enum array. ByData adds an explicit length for the byte array.
   */
  public final static native int IDxDrmCoreClient_IsDrmContentByData(long jarg1, IDxDrmCoreClient jarg1_, byte[] jarg2, long jarg3, EDxDrmScheme[] jarg4, StringBuffer jarg5, StringBuffer jarg6, EDxDrmContentType[] jarg7);
  /**
   * Only the file-name form also returns an EDxRightsStatus through its own array. The handle and
   * data forms do not provide it.
   */
  public final static native int IDxDrmCoreClient_IsDrmContentByFileName(long jarg1, IDxDrmCoreClient jarg1_, String jarg2, EDxDrmScheme[] jarg3, StringBuffer jarg4, StringBuffer jarg5, EDxRightsStatus[] jarg6, EDxDrmContentType[] jarg7);
  public final static native int IDxDrmCoreClient_IsDrmContentByFileHandle(long jarg1, IDxDrmCoreClient jarg1_, FileDescriptor jarg2, EDxDrmScheme[] jarg3, StringBuffer jarg4, StringBuffer jarg5, EDxDrmContentType[] jarg6);
  public final static native int IDxDrmCoreClient_MasterClockHasChanged(long jarg1, IDxDrmCoreClient jarg1_);
  public final static native int IDxDrmCoreClient_GetContentFlags(long jarg1, IDxDrmCoreClient jarg1_, String jarg2, long jarg3, long[] jarg4, long jarg5);
  public final static native int IDxDrmCoreClient_ProvisioningStore(long jarg1, IDxDrmCoreClient jarg1_, int jarg2, byte[] jarg3, long jarg4, byte[] jarg5, long jarg6);
  public final static native int IDxDrmCoreClient_ProvisioningDelete(long jarg1, IDxDrmCoreClient jarg1_, int jarg2, byte[] jarg3, long jarg4);
  public final static native int IDxDrmCoreClient_ProvisioningVerify(long jarg1, IDxDrmCoreClient jarg1_, int jarg2, byte[] jarg3, long jarg4);
  /**
   * Credentials are passed as byte array and length pairs. This form takes four pairs.
   */
  public final static native int IDxDrmCoreClient_ProvisioningDeviceCredentials__SWIG_0(long jarg1, IDxDrmCoreClient jarg1_, byte[] jarg2, long jarg3, byte[] jarg4, long jarg5, byte[] jarg6, long jarg7, byte[] jarg8, long jarg9);
  /**
   * This form takes five array and length pairs, one more than the form above. Each length should
   * not exceed its array's size.
   */
  public final static native int IDxDrmCoreClient_ProvisioningDeviceCredentials__SWIG_1(long jarg1, IDxDrmCoreClient jarg1_, byte[] jarg2, long jarg3, byte[] jarg4, long jarg5, byte[] jarg6, long jarg7, byte[] jarg8, long jarg9, byte[] jarg10, long jarg11);
  public final static native int IDxDrmCoreClient_GetRightsStatus(long jarg1, IDxDrmCoreClient jarg1_, String jarg2);
  /**
   * Fills the import-stream array with a new stream wrapper. That stream is then driven through
   * the IDxCoreImportStream entries at the top of the class.
   */
  public final static native int IDxDrmCoreClient_CreateImportStream(long jarg1, IDxDrmCoreClient jarg1_, IDxCoreImportStream[] jarg2, String jarg3);
  public final static native long IDxDrmCoreClient_GetWmDrmDLA(long jarg1, IDxDrmCoreClient jarg1_);
  public final static native int IDxDrmCoreClient_GetDrmSettingsValue(long jarg1, IDxDrmCoreClient jarg1_, int jarg2, long[] jarg3);
  public final static native int IDxDrmCoreClient_SetDrmSettingsValue(long jarg1, IDxDrmCoreClient jarg1_, int jarg2, long jarg3);
  public final static native int IDxDrmCoreClient_DeleteAssets(long jarg1, IDxDrmCoreClient jarg1_, long jarg2);
  /**
   * Returns a whitelist address that must be wrapped before the IDxWhiteList entries can use it.
   */
  public final static native long IDxDrmCoreClient_GetWhiteList(long jarg1, IDxDrmCoreClient jarg1_);
  /**
   * The Open* entries all follow one shape: an array receives the new file, stream or content
   * wrapper. Each __SWIG_1 form drops the trailing argument taken by its __SWIG_0 partner.
   */
  public final static native int IDxDrmCoreClient_OpenDrmFileByName__SWIG_0(long jarg1, IDxDrmCoreClient jarg1_, IDxDrmCoreFile[] jarg2, String jarg3, int jarg4);
  public final static native int IDxDrmCoreClient_OpenDrmFileByName__SWIG_1(long jarg1, IDxDrmCoreClient jarg1_, IDxDrmCoreFile[] jarg2, String jarg3);
  public final static native int IDxDrmCoreClient_OpenDrmStreamByName__SWIG_0(long jarg1, IDxDrmCoreClient jarg1_, IDxDrmCoreStream[] jarg2, String jarg3, long jarg4);
  public final static native int IDxDrmCoreClient_OpenDrmStreamByName__SWIG_1(long jarg1, IDxDrmCoreClient jarg1_, IDxDrmCoreStream[] jarg2, String jarg3);
  public final static native int IDxDrmCoreClient_OpenDrmContentByName__SWIG_0(long jarg1, IDxDrmCoreClient jarg1_, IDxDrmCoreContent[] jarg2, String jarg3, int jarg4);
  public final static native int IDxDrmCoreClient_OpenDrmContentByName__SWIG_1(long jarg1, IDxDrmCoreClient jarg1_, IDxDrmCoreContent[] jarg2, String jarg3);
  /**
   * Opens from a FileDescriptor rather than a path, so the caller keeps ownership of the open
   * handle it passes in.
   */
  public final static native int IDxDrmCoreClient_OpenDrmFileByHandle__SWIG_0(long jarg1, IDxDrmCoreClient jarg1_, IDxDrmCoreFile[] jarg2, FileDescriptor jarg3, String jarg4);
  public final static native int IDxDrmCoreClient_OpenDrmFileByHandle__SWIG_1(long jarg1, IDxDrmCoreClient jarg1_, IDxDrmCoreFile[] jarg2, FileDescriptor jarg3);
  public final static native int IDxDrmCoreClient_OpenDrmStreamFromData(long jarg1, IDxDrmCoreClient jarg1_, IDxDrmCoreStream[] jarg2, byte[] jarg3, long jarg4);
  public final static native void delete_IDxDrmCoreClient(long jarg1);
  public final static native long IDxDrmCoreContent_GetActiveContent(long jarg1, IDxDrmCoreContent jarg1_);
  /**
   * Init, Terminate and SetDeviceDetails take no object address and work on the library as a
   * whole.
   */
  public final static native int DxDrmCoreClient_Init();
  public final static native void DxDrmCoreClient_Terminate();
  public final static native int DxDrmCoreClient_SetDeviceDetails(String jarg1, String jarg2, String jarg3, String jarg4);
  /**
   * Each config getter takes a key plus a second argument of the same type as its result.
   */
  public final static native boolean DxGetConfigBoolean(String jarg1, boolean jarg2);
  public final static native long DxGetConfigNumber(String jarg1, long jarg2);
  public final static native String DxGetConfigString(String jarg1, String jarg2);
  public final static native boolean DxIsServerActive();
  public final static native int DxDrm_QuickReset();
  public final static native long DxRestartServer();
  public final static native long DxSyncronizeOmaV1Time();
  public final static native long DxUnsetMeteringConsent();
  /**
   * The IDxWmDrmDLA entries operate on the address returned by IDxDrmCoreClient_GetWmDrmDLA.
   * Several of them pass byte arrays for the native side to fill.
   */
  public final static native int IDxWmDrmDLA_GetSystemInfo(long jarg1, IDxWmDrmDLA jarg1_, byte[] jarg2);
  public final static native int IDxWmDrmDLA_StoreLicense(long jarg1, IDxWmDrmDLA jarg1_, byte[] jarg2, long jarg3);
  /**
   * Input challenge data goes in as the jarg2 array plus the jarg3 length, and the second array
   * receives output bytes.
   */
  public final static native int IDxWmDrmDLA_GetLicenseChallenge(long jarg1, IDxWmDrmDLA jarg1_, byte[] jarg2, long jarg3, byte[] jarg4);
  public final static native int IDxWmDrmDLA_GetMeteringChallenge(long jarg1, IDxWmDrmDLA jarg1_, byte[] jarg2, long jarg3, byte[] jarg4);
  public final static native int IDxWmDrmDLA_StoreMeteringResponse(long jarg1, IDxWmDrmDLA jarg1_, byte[] jarg2, long jarg3, long[] jarg4);
  public final static native int IDxWmDrmDLA_GetDRMVersion(long jarg1, IDxWmDrmDLA jarg1_, byte[] jarg2);
  public final static native int IDxWmDrmDLA_GetDRMSecurityVersion(long jarg1, IDxWmDrmDLA jarg1_, byte[] jarg2);
  public final static native void delete_IDxWmDrmDLA(long jarg1);
  public final static native int IDxDrmCoreFile_GetContentSize(long jarg1, IDxDrmCoreFile jarg1_, long[] jarg2);
  /**
   * The 32-bit and 64-bit size forms both fill a Java long array. A Java long holds 64 bits either
   * way, so the difference lies only in which native call runs.
   */
  public final static native int IDxDrmCoreFile_GetContentSize64(long jarg1, IDxDrmCoreFile jarg1_, long[] jarg2);
  public final static native int IDxDrmCoreFile_GetFullContentSize(long jarg1, IDxDrmCoreFile jarg1_, long[] jarg2);
  public final static native int IDxDrmCoreFile_GetFullContentSize64(long jarg1, IDxDrmCoreFile jarg1_, long[] jarg2);
  public final static native int IDxDrmCoreFile_GetDRMContentType(long jarg1, IDxDrmCoreFile jarg1_);
  /**
   * Maps a file object's address to the address to use with the IDxDrmCoreContent entries. Content
   * calls on a file should use the returned value rather than the original address.
   */
  public final static native long IDxDrmCoreFile_SWIGUpcast(long jarg1);
  public final static native void delete_IDxDrmCoreFile(long jarg1);
  public final static native int IDxDrmCoreStream_GetDRMContentType(long jarg1, IDxDrmCoreStream jarg1_);
  /**
   * jarg3 with its length jarg4 is the input packet, and jarg5 is a second array for output.
   */
  public final static native int IDxDrmCoreStream_ProcessPacket(long jarg1, IDxDrmCoreStream jarg1_, long jarg2, byte[] jarg3, long jarg4, byte[] jarg5);
  /**
   * Every buffer argument here is a long, so the data is passed by native address or offset rather
   * than as Java arrays.
   */
  public final static native int IDxDrmCoreStream_ProcessPiffPacket(long jarg1, IDxDrmCoreStream jarg1_, long jarg2, long jarg3, long jarg4, long jarg5, long jarg6, long jarg7);
  public final static native int IDxDrmCoreStream_SetActiveContentByTrackId(long jarg1, IDxDrmCoreStream jarg1_, long jarg2);
  /**
   * Serves the same role as the file upcast above, but for stream addresses.
   */
  public final static native long IDxDrmCoreStream_SWIGUpcast(long jarg1);
  public final static native void delete_IDxDrmCoreStream(long jarg1);
  public final static native long IDxDrmCoreContent_GetActiveRO(long jarg1, IDxDrmCoreContent jarg1_);
  public final static native long IDxDrmCoreContent_GetNumOfROs(long jarg1, IDxDrmCoreContent jarg1_);
  public final static native long IDxDrmCoreContent_GetRO(long jarg1, IDxDrmCoreContent jarg1_, long jarg2);
  public final static native int IDxDrmCoreContent_SetActiveContent(long jarg1, IDxDrmCoreContent jarg1_, long jarg2);
  public final static native int IDxDrmCoreContent_SetActiveContentById(long jarg1, IDxDrmCoreContent jarg1_, String jarg2);
  /**
   * The five long arrays each receive one number from a single native call.
   */
  public final static native int IDxDrmCoreContent_GetCurrentMaxProtectionLevel(long jarg1, IDxDrmCoreContent jarg1_, long[] jarg2, long[] jarg3, long[] jarg4, long[] jarg5, long[] jarg6);
  public final static native long IDxDrmCoreContent_GetNumOfContents(long jarg1, IDxDrmCoreContent jarg1_);
  /**
   * The attribute entries come in pairs, where the __SWIG_0 form adds a trailing long index. That
   * index is presumably a content index up to GetNumOfContents, though the code does not confirm
   * it.
   */
  public final static native long IDxDrmCoreContent_GetNumOfTextAttributes__SWIG_0(long jarg1, IDxDrmCoreContent jarg1_, long jarg2);
  public final static native long IDxDrmCoreContent_GetNumOfTextAttributes__SWIG_1(long jarg1, IDxDrmCoreContent jarg1_);
  public final static native String IDxDrmCoreContent_GetTextAttribute__SWIG_0(long jarg1, IDxDrmCoreContent jarg1_, int jarg2, long jarg3);
  public final static native String IDxDrmCoreContent_GetTextAttribute__SWIG_1(long jarg1, IDxDrmCoreContent jarg1_, int jarg2);
  /**
   * Two StringBuffers receive text for the attribute chosen by the index in jarg2.
   */
  public final static native int IDxDrmCoreContent_GetTextAttributeByIndex__SWIG_0(long jarg1, IDxDrmCoreContent jarg1_, long jarg2, StringBuffer jarg3, StringBuffer jarg4, long jarg5);
  public final static native int IDxDrmCoreContent_GetTextAttributeByIndex__SWIG_1(long jarg1, IDxDrmCoreContent jarg1_, long jarg2, StringBuffer jarg3, StringBuffer jarg4);
  public final static native String IDxDrmCoreContent_GetTextAttributeByName__SWIG_0(long jarg1, IDxDrmCoreContent jarg1_, String jarg2, long jarg3);
  public final static native String IDxDrmCoreContent_GetTextAttributeByName__SWIG_1(long jarg1, IDxDrmCoreContent jarg1_, String jarg2);
  public final static native boolean IDxDrmCoreContent_IsAttributeEditable(long jarg1, IDxDrmCoreContent jarg1_, int jarg2);
  public final static native int IDxDrmCoreContent_SetTextAttribute__SWIG_0(long jarg1, IDxDrmCoreContent jarg1_, int jarg2, String jarg3, String jarg4, long jarg5);
  public final static native int IDxDrmCoreContent_SetTextAttribute__SWIG_1(long jarg1, IDxDrmCoreContent jarg1_, int jarg2, String jarg3, String jarg4);
  public final static native int IDxDrmCoreContent_SetIntent(long jarg1, IDxDrmCoreContent jarg1_, int jarg2);
  public final static native int IDxDrmCoreContent_HandleConsumptionEvent(long jarg1, IDxDrmCoreContent jarg1_, int jarg2);
  /**
   * jarg2 and jarg3 go in as longs. The boolean array returns a flag, and the two long arrays
   * return two numbers.
   */
  public final static native int IDxDrmCoreContent_IsSoonToBeExpired(long jarg1, IDxDrmCoreContent jarg1_, long jarg2, long jarg3, boolean[] jarg4, long[] jarg5, long[] jarg6);
  public final static native int IDxDrmCoreContent_StartRightsAcquisition__SWIG_0(long jarg1, IDxDrmCoreContent jarg1_, IDxCoreImportStream[] jarg2, int jarg3, long jarg4);
  public final static native int IDxDrmCoreContent_StartRightsAcquisition__SWIG_1(long jarg1, IDxDrmCoreContent jarg1_, IDxCoreImportStream[] jarg2, int jarg3);
  public final static native int IDxDrmCoreContent_StartRightsAcquisition__SWIG_2(long jarg1, IDxDrmCoreContent jarg1_, IDxCoreImportStream[] jarg2);
  public final static native int IDxDrmCoreContent_StartSetIntent(long jarg1, IDxDrmCoreContent jarg1_, IDxCoreImportStream[] jarg2, int jarg3, int jarg4);
  public final static native int IDxDrmCoreContent_HandleUserResponse(long jarg1, IDxDrmCoreContent jarg1_, int jarg2);
  public final static native int IDxDrmCoreContent_GetLicenseChallenge(long jarg1, IDxDrmCoreContent jarg1_, byte[] jarg2);
  public final static native int IDxDrmCoreContent_AdjustClock(long jarg1, IDxDrmCoreContent jarg1_, IDxCoreImportStream[] jarg2, int jarg3);
  public final static native int IDxDrmCoreContent_DeleteRights(long jarg1, IDxDrmCoreContent jarg1_);
  public final static native int IDxDrmCoreContent_InstallEmbeddedRights(long jarg1, IDxDrmCoreContent jarg1_, IDxCoreImportStream[] jarg2, int jarg3, boolean[] jarg4);
  public final static native int IDxDrmCoreContent_GetRightsInformation(long jarg1, IDxDrmCoreContent jarg1_, long[] jarg2, long[] jarg3, long[] jarg4, long[] jarg5, boolean[] jarg6);
  public final static native int IDxDrmCoreContent_GetDRMContentType(long jarg1, IDxDrmCoreContent jarg1_);
  /**
   * Lock returns an int while Unlock returns nothing. Callers that lock should call Unlock
   * afterwards on the same address.
   */
  public final static native int IDxDrmCoreContent_Lock(long jarg1, IDxDrmCoreContent jarg1_);
  public final static native void IDxDrmCoreContent_Unlock(long jarg1, IDxDrmCoreContent jarg1_);
  public final static native int IDxDrmCoreContent_PrepareForROIteration(long jarg1, IDxDrmCoreContent jarg1_, int jarg2, long[] jarg3);
  public final static native String IDxDrmCoreContent_GetFileName(long jarg1, IDxDrmCoreContent jarg1_);
  public final static native int IDxDrmCoreContent_GetDRMScheme(long jarg1, IDxDrmCoreContent jarg1_);
  public final static native int IDxDrmCoreContent_GetFlags(long jarg1, IDxDrmCoreContent jarg1_, long jarg2, long[] jarg3, long jarg4, long jarg5);
  public final static native int IDxDrmCoreContent_PrepareForSuperDistribution(long jarg1, IDxDrmCoreContent jarg1_);
  /**
   * Passes a Date for the native side to set. This relies on Date being mutable, so the caller
   * reads the time from the same object after the call.
   */
  public final static native int IDxDrmCoreContent_GetSecureClock(long jarg1, IDxDrmCoreContent jarg1_, Date jarg2);
  public final static native int IDxDrmCoreContent_UpdateContentInfoInCache(long jarg1, IDxDrmCoreContent jarg1_);
  /**
   * Returns an import-stream address for the caller to wrap, in the same way CreateImportStream
   * hands back a stream.
   */
  public final static native long IDxDrmCoreContent_GetOnExpiredRightsImportStream(long jarg1, IDxDrmCoreContent jarg1_);
  public final static native void delete_IDxDrmCoreContent(long jarg1);
  /**
   * Passes a single string to the native library's debug output.
   */
  public final static native void DX_DBG_Print(String jarg1);
  /**
   * These last three entries take a FileDescriptor directly and no object address, so they can be
   * used without opening a content wrapper.
   */
  public final static native int ConsumptionEvent(FileDescriptor jarg1, int jarg2);
  public final static native int CommitRights(FileDescriptor jarg1, int jarg2);
  public final static native boolean CanRewind(FileDescriptor jarg1);

  /**
   * Runs once, when the class is first initialized, before any native entry above can be linked.
   */
  static
  {
    try
    {
      // The library name is mapped to a platform file name, such as libDxDrmJava.so on Linux and
      // Android.
      System.loadLibrary("DxDrmJava");
    }
    catch (UnsatisfiedLinkError e) 
    {
      // Only the load error's message is printed, with no trailing newline. Class initialization
      // still completes, so a failed load shows up later as an UnsatisfiedLinkError when any
      // native method is first called.
      System.out.print(e.getMessage());
    }
  }
}
