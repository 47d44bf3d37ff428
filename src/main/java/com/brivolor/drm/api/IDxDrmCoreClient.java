/*
 * Exposes a native DRM client to Java as a thin proxy: each instance holds a native address, and
 * every method forwards that address, the Java object and its arguments to a matching static
 * method in DxDrmCoreJNI. Enum arguments go down as their swigValue() integers, and integer
 * results come back through swigToEnum. Callers get extra results by passing StringBuffers or
 * one-element arrays that the native call can fill. Objects reached through this client, such as
 * the white list, are wrapped without ownership.
 */
package com.brivolor.drm.api;

import java.io.FileDescriptor;

public class IDxDrmCoreClient {
  /**
   * Native address of the wrapped client; 0 means no native object, and that 0 is still passed to
   * each native call.
   */
  private long swigCPtr;
  /**
   * Recorded from the constructor, but nothing shown here reads it.
   */
  protected boolean swigCMemOwn;
  
  /**
   * Adopts an existing native address as is, with no check for 0.
   */
  public IDxDrmCoreClient(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  /**
   * Turns a null wrapper into address 0, so native code can be given an optional client without a
   * separate null check.
   */
  public static long getCPtr(IDxDrmCoreClient obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  /**
   * Runs delete() when the garbage collector finalizes the wrapper, so it ends up in the same
   * zeroed state as an explicit delete().
   */
  protected void finalize() {
    delete();
  }
  
  /**
   * Only clears the stored address; afterwards getCPtr returns 0 and every method passes 0 to the
   * native side.
   */
  public void delete() {
    swigCPtr = 0;
  }
  
  /**
   * Makes an empty wrapper with address 0 that does not own anything.
   */
  public IDxDrmCoreClient() {
    this(0, false);
  }
  
  /**
   * drmScheme, rightsStatus and drmContentType are arrays and the two MIME types are
   * StringBuffers, so the native call has somewhere to write results; the returned status reports
   * the outcome.
   */
  public EDxDrmStatus IsDrmContentByFileName(String fileName, EDxDrmScheme[] drmScheme, StringBuffer fileMimeType, StringBuffer contentMimeType, EDxRightsStatus[] rightsStatus, EDxDrmContentType[] drmContentType) {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxDrmCoreClient_IsDrmContentByFileName(swigCPtr, this, fileName, drmScheme, fileMimeType, contentMimeType, rightsStatus, drmContentType));
  }
  
  public EDxDrmStatus IsDrmContentByFileHandle(FileDescriptor osFileHandle, EDxDrmScheme[] drmScheme, StringBuffer fileMimeType, StringBuffer contentMimeType, EDxDrmContentType[] drmContentType) {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxDrmCoreClient_IsDrmContentByFileHandle(swigCPtr, this, osFileHandle, drmScheme, fileMimeType, contentMimeType, drmContentType));
  }
  
  /**
   * dataSize is passed separately from contentData and is not checked against contentData.length
   * here.
   */
  public EDxDrmStatus IsDrmContentByData(byte[] contentData, long dataSize, EDxDrmScheme[] drmScheme, StringBuffer fileMimeType, StringBuffer contentMimeType, EDxDrmContentType[] drmContentType) {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxDrmCoreClient_IsDrmContentByData(swigCPtr, this, contentData, dataSize, drmScheme, fileMimeType, contentMimeType, drmContentType));
  }
  
  public EDxRightsStatus GetRightsStatus(String fileName) {
    return EDxRightsStatus.swigToEnum(DxDrmCoreJNI.IDxDrmCoreClient_GetRightsStatus(swigCPtr, this, fileName));
  }
  
  /**
   * flagsToCheck selects the flags to test, and the flags found come back through activeFlags,
   * which must be a non-null array the native call can write to.
   */
  public EDxDrmStatus GetContentFlags(String fileName, long flagsToCheck, long[] activeFlags, long permissions) {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxDrmCoreClient_GetContentFlags(swigCPtr, this, fileName, flagsToCheck, activeFlags, permissions));
  }
  
  /**
   * If textAttr is null, textAttr.swigValue() throws NullPointerException before any native call;
   * the same holds for every enum argument in this class.
   */
  public EDxDrmStatus GetTextAttribute(EDxTextAttribute textAttr, StringBuffer attrValue) {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxDrmCoreClient_GetTextAttribute(swigCPtr, this, textAttr.swigValue(), attrValue));
  }
  
  /**
   * Returns the native boolean directly rather than a status enum, so a failure cannot be told
   * apart from a non-DRM type.
   */
  public boolean IsDrmMimeType(String mimeType, EDxDrmScheme[] drmScheme) {
    return DxDrmCoreJNI.IDxDrmCoreClient_IsDrmMimeType(swigCPtr, this, mimeType, drmScheme);
  }
  
  public EDxDrmStatus DetectMimeType(byte[] data, long dataSize, StringBuffer mimeType, long[] startOffset) {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxDrmCoreClient_DetectMimeType(swigCPtr, this, data, dataSize, mimeType, startOffset));
  }
  
  /**
   * The open mode is sent as its integer value to one native entry point.
   */
  public EDxDrmStatus OpenDrmFileByName(IDxDrmCoreFile[] drmFile, String fileName, EDxFileOpenMode openMode) {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxDrmCoreClient_OpenDrmFileByName__SWIG_0(swigCPtr, this, drmFile, fileName, openMode.swigValue()));
  }
  
  /**
   * Omits the open mode and calls a separate native entry point, so any default mode is decided on
   * the native side.
   */
  public EDxDrmStatus OpenDrmFileByName(IDxDrmCoreFile[] drmFile, String fileName) {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxDrmCoreClient_OpenDrmFileByName__SWIG_1(swigCPtr, this, drmFile, fileName));
  }
  
  public EDxDrmStatus OpenDrmFileByHandle(IDxDrmCoreFile[] drmFile, FileDescriptor osFileHandle, String fileName) {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxDrmCoreClient_OpenDrmFileByHandle__SWIG_0(swigCPtr, this, drmFile, osFileHandle, fileName));
  }
  
  public EDxDrmStatus OpenDrmFileByHandle(IDxDrmCoreFile[] drmFile, FileDescriptor osFileHandle) {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxDrmCoreClient_OpenDrmFileByHandle__SWIG_1(swigCPtr, this, drmFile, osFileHandle));
  }
  
  /**
   * Unlike the file and content openers, the mode here is a raw long, not an EDxFileOpenMode.
   */
  public EDxDrmStatus OpenDrmStreamByName(IDxDrmCoreStream[] drmStream, String filename, long openMode) {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxDrmCoreClient_OpenDrmStreamByName__SWIG_0(swigCPtr, this, drmStream, filename, openMode));
  }
  
  public EDxDrmStatus OpenDrmStreamByName(IDxDrmCoreStream[] drmStream, String filename) {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxDrmCoreClient_OpenDrmStreamByName__SWIG_1(swigCPtr, this, drmStream, filename));
  }
  
  public EDxDrmStatus OpenDrmStreamFromData(IDxDrmCoreStream[] drmStream, byte[] data, long dataSize) {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxDrmCoreClient_OpenDrmStreamFromData(swigCPtr, this, drmStream, data, dataSize));
  }
  
  public EDxDrmStatus OpenDrmContentByName(IDxDrmCoreContent[] drmCoreContent, String fileName, EDxFileOpenMode openMode) {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxDrmCoreClient_OpenDrmContentByName__SWIG_0(swigCPtr, this, drmCoreContent, fileName, openMode.swigValue()));
  }
  
  public EDxDrmStatus OpenDrmContentByName(IDxDrmCoreContent[] drmCoreContent, String fileName) {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxDrmCoreClient_OpenDrmContentByName__SWIG_1(swigCPtr, this, drmCoreContent, fileName));
  }
  
  /**
   * Passes only the file name to the native client, which returns a status for the deletion.
   */
  public EDxDrmStatus OnFileDelete(String fileName) {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxDrmCoreClient_OnFileDelete(swigCPtr, this, fileName));
  }
  
  /**
   * One overload takes an old name as well; the other passes only the new name to a separate
   * native entry point.
   */
  public EDxDrmStatus OnNewFile(String fileName, String oldFileName) {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxDrmCoreClient_OnNewFile__SWIG_0(swigCPtr, this, fileName, oldFileName));
  }
  
  public EDxDrmStatus OnNewFile(String fileName) {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxDrmCoreClient_OnNewFile__SWIG_1(swigCPtr, this, fileName));
  }
  
  public EDxDrmStatus AddHttpAuthenticationInfo(String host, String realm, String username, String password) {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxDrmCoreClient_AddHttpAuthenticationInfo(swigCPtr, this, host, realm, username, password));
  }
  
  /**
   * username and password are StringBuffers so the stored credentials for host and realm can be
   * written back into them.
   */
  public EDxDrmStatus GetHttpAuthenticationInfo(String host, String realm, StringBuffer username, StringBuffer password) {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxDrmCoreClient_GetHttpAuthenticationInfo(swigCPtr, this, host, realm, username, password));
  }
  
  public EDxDrmStatus CreateImportStream(IDxCoreImportStream[] importStream, String mimeType) {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxDrmCoreClient_CreateImportStream(swigCPtr, this, importStream, mimeType));
  }
  
  /**
   * assetBitMask is a bit mask, so one call can cover several assets.
   */
  public EDxDrmStatus DeleteAssets(long assetBitMask) {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxDrmCoreClient_DeleteAssets(swigCPtr, this, assetBitMask));
  }

  public IDxWhiteList GetWhiteList() {
	  
	  // A native result of 0 means no white list is available.
	  long cPtr = DxDrmCoreJNI.IDxDrmCoreClient_GetWhiteList(swigCPtr, this);
	    // Wrapped with cMemoryOwn false, so the returned object records that it does not own the
	    // native white list.
	    return (cPtr == 0) ? null : new IDxWhiteList(cPtr, false);
  }
 
  public IDxWmDrmDLA GetWmDrmDLA() {
	  
	  // Same pattern as GetWhiteList: 0 gives null, and any other address is wrapped without
	  // ownership.
	  long cPtr = DxDrmCoreJNI.IDxDrmCoreClient_GetWmDrmDLA(swigCPtr, this);
	    return (cPtr == 0) ? null : new IDxWmDrmDLA(cPtr, false);
  }
  
  /**
   * Each byte array travels with its own size argument, which this method forwards without
   * comparing to the array length.
   */
  public EDxDrmStatus ProvisioningStore(EDxStoreAsset assetType, byte[] assetTag, long tagSize, byte[] data, long dataSize) {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxDrmCoreClient_ProvisioningStore(swigCPtr, this, assetType.swigValue(), assetTag, tagSize, data, dataSize));
  }
  
  /**
   * Takes the private key as modulus and exponent, while the other overload takes P, Q and
   * exponent; each goes to its own native entry point.
   */
  public EDxDrmStatus ProvisioningDeviceCredentials(byte[] assetTag, long tagSize, byte[] deviceCert, long deviceCertSize, byte[] privateKeyModulus, long privateKeyModulusSize, byte[] privateKeyExponent, long privateKeyExponentSize) {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxDrmCoreClient_ProvisioningDeviceCredentials__SWIG_0(swigCPtr, this, assetTag, tagSize, deviceCert, deviceCertSize, privateKeyModulus, privateKeyModulusSize, privateKeyExponent, privateKeyExponentSize));
  }
  
  public EDxDrmStatus ProvisioningDeviceCredentials(byte[] assetTag, long tagSize, byte[] deviceCert, long deviceCertSize, byte[] privateKeyP, long privateKeyPSize, byte[] privateKeyQ, long privateKeyQSize, byte[] privateKeyExponent, long privateKeyExponentSize) {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxDrmCoreClient_ProvisioningDeviceCredentials__SWIG_1(swigCPtr, this, assetTag, tagSize, deviceCert, deviceCertSize, privateKeyP, privateKeyPSize, privateKeyQ, privateKeyQSize, privateKeyExponent, privateKeyExponentSize));
  }
  
  /**
   * Verify and delete both identify the provisioned item by DRM scheme plus asset tag and tag
   * size.
   */
  public EDxDrmStatus ProvisioningVerify(EDxDrmScheme drmScheme, byte[] assetTag, long tagSize) {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxDrmCoreClient_ProvisioningVerify(swigCPtr, this, drmScheme.swigValue(), assetTag, tagSize));
  }
  
  public EDxDrmStatus ProvisioningDelete(EDxDrmScheme drmScheme, byte[] assetTag, long tagSize) {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxDrmCoreClient_ProvisioningDelete(swigCPtr, this, drmScheme.swigValue(), assetTag, tagSize));
  }
  
  public EDxDrmStatus MasterClockHasChanged() {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxDrmCoreClient_MasterClockHasChanged(swigCPtr, this));
  }
  
  /**
   * The setting is identified by its enum's integer value and set to a plain long.
   */
  public EDxDrmStatus SetDrmSettingsValue(EDxDrmSettingsItem settingsItem, long settingsItemValue) {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxDrmCoreClient_SetDrmSettingsValue(swigCPtr, this, settingsItem.swigValue(), settingsItemValue));
  }
  
  /**
   * The value is returned through settingsItemValue, and the status enum reports whether the read
   * succeeded.
   */
  public EDxDrmStatus GetDrmSettingsValue(EDxDrmSettingsItem settingsItem, long[] settingsItemValue) {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxDrmCoreClient_GetDrmSettingsValue(swigCPtr, this, settingsItem.swigValue(), settingsItemValue));
  }
  
}
