/*
 * Wraps a native DRM content object that is held as a raw address in swigCPtr. Each public method
 * passes that address and the wrapper itself to a matching static method on DxDrmCoreJNI. Where a
 * status or enum comes back, it is converted from its integer code with the enum's swigToEnum.
 * Lifetime depends on the ownership flag set at construction: delete releases the native object
 * only when this wrapper owns it. Because delete always zeroes the address and finalize calls it,
 * the release happens at most once, whether delete is called explicitly or by the collector.
 */
package com.brivolor.drm.api;

import java.util.Date;

public class IDxDrmCoreContent {
  /**
   * cMemoryOwn decides whether delete will release the native object. GetActiveRO, GetRO and
   * GetOnExpiredRightsImportStream all pass false for the objects they wrap, so those wrappers
   * never free anything.
   */
  protected IDxDrmCoreContent(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * A null wrapper maps to address 0, so a native call receives a zero pointer rather than a Java
   * NullPointerException.
   */
  protected static long getCPtr(IDxDrmCoreContent obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Relies on delete being idempotent. If delete was already called, swigCPtr is 0 and this does
   * nothing.
   */
  @Override
  protected void finalize() { 
    delete();
  }

  /**
   * Synchronized so that an explicit call and the finalizer cannot both pass the checks and
   * release twice. The ownership flag is cleared before the native delete runs. The address is
   * zeroed even when the object is not owned, so every later call on this wrapper passes 0.
   */
  public synchronized void delete() { 
    if (swigCPtr != 0) { 
      if (swigCMemOwn) {
        swigCMemOwn = false;
        DxDrmCoreJNI.delete_IDxDrmCoreContent(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Yields a wrapper with address 0 and no ownership; delete on it does nothing.
   */
  public IDxDrmCoreContent() { 
    this(0, false);
  }

  public EDxDrmStatus Lock() { 
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxDrmCoreContent_Lock(swigCPtr, this));
  }

  public void Unlock() {
    DxDrmCoreJNI.IDxDrmCoreContent_Unlock(swigCPtr, this);
  }

  public String GetFileName() {
    return DxDrmCoreJNI.IDxDrmCoreContent_GetFileName(swigCPtr, this);
  }

  public EDxDrmScheme GetDRMScheme() {
    return EDxDrmScheme.swigToEnum(DxDrmCoreJNI.IDxDrmCoreContent_GetDRMScheme(swigCPtr, this));
  }

  public EDxDrmContentType GetDRMContentType() { 
    return EDxDrmContentType.swigToEnum(DxDrmCoreJNI.IDxDrmCoreContent_GetDRMContentType(swigCPtr, this));
  }

  public long GetNumOfContents() {
    return DxDrmCoreJNI.IDxDrmCoreContent_GetNumOfContents(swigCPtr, this);
  }

  /**
   * textAttr must be non-null because swigValue is called on it. The same holds for every enum
   * argument in this class, and a null one throws NullPointerException before any native call.
   */
  public String GetTextAttribute(EDxTextAttribute textAttr, long contentIndex) {
    return DxDrmCoreJNI.IDxDrmCoreContent_GetTextAttribute__SWIG_0(swigCPtr, this, textAttr.swigValue(), contentIndex);
  }

  /**
   * Calls a separate native entry point rather than supplying a default contentIndex here, so the
   * index used when it is omitted is chosen natively.
   */
  public String GetTextAttribute(EDxTextAttribute textAttr) {
    return DxDrmCoreJNI.IDxDrmCoreContent_GetTextAttribute__SWIG_1(swigCPtr, this, textAttr.swigValue());
  }

  public String GetTextAttributeByName(String attrName, long contentIndex) {
    return DxDrmCoreJNI.IDxDrmCoreContent_GetTextAttributeByName__SWIG_0(swigCPtr, this, attrName, contentIndex);
  }

  public String GetTextAttributeByName(String attrName) {
    return DxDrmCoreJNI.IDxDrmCoreContent_GetTextAttributeByName__SWIG_1(swigCPtr, this, attrName);
  }

  /**
   * The returned status comes from the native call; activeFlags is handed over as the array
   * itself.
   */
  public EDxDrmStatus GetFlags(long flagsToCheck, long[] activeFlags, long permissions, long contentIndex) {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxDrmCoreContent_GetFlags(swigCPtr, this, flagsToCheck, activeFlags, permissions, contentIndex));
  }

  public EDxDrmStatus GetSecureClock(Date timeStruct) {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxDrmCoreContent_GetSecureClock(swigCPtr, this, timeStruct));
  }

  public EDxDrmStatus SetActiveContent(long contentIndex) {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxDrmCoreContent_SetActiveContent(swigCPtr, this, contentIndex));
  }

  public EDxDrmStatus SetActiveContentById(String contentId) {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxDrmCoreContent_SetActiveContentById(swigCPtr, this, contentId));
  }

  /**
   * Reports the index that SetActiveContent or SetActiveContentById selected, as seen by the
   * native side.
   */
  public long GetActiveContent() {
    return DxDrmCoreJNI.IDxDrmCoreContent_GetActiveContent(swigCPtr, this);
  }

  public EDxDrmStatus SetIntent(EDxIntent intentVal) {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxDrmCoreContent_SetIntent(swigCPtr, this, intentVal.swigValue()));
  }

  public EDxDrmStatus HandleConsumptionEvent(EDxConsumptionEvent eventVal) {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxDrmCoreContent_HandleConsumptionEvent(swigCPtr, this, eventVal.swigValue()));
  }

  /**
   * A zero address becomes null. Otherwise the rights object is wrapped without ownership, so
   * deleting the returned wrapper never releases the native rights object.
   */
  public IDxRightsObject GetActiveRO() {
    long cPtr = DxDrmCoreJNI.IDxDrmCoreContent_GetActiveRO(swigCPtr, this);
    return (cPtr == 0) ? null : new IDxRightsObject(cPtr, false);
  }

  public EDxDrmStatus UpdateContentInfoInCache() {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxDrmCoreContent_UpdateContentInfoInCache(swigCPtr, this));
  }

  public EDxDrmStatus GetLicenseChallenge(byte[] challenge) {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxDrmCoreContent_GetLicenseChallenge(swigCPtr, this, challenge));
  }

  public EDxDrmStatus GetCurrentMaxProtectionLevel(long[] audioCompressedLevel, long[] audioUncompressedLevel, long[] videoCompressedLevel, long[] videoUncompressedLevel, long[] videoAnalogLevel) {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxDrmCoreContent_GetCurrentMaxProtectionLevel(swigCPtr, this, audioCompressedLevel, audioUncompressedLevel, videoCompressedLevel, videoUncompressedLevel, videoAnalogLevel));
  }

  public long GetNumOfROs() {
    return DxDrmCoreJNI.IDxDrmCoreContent_GetNumOfROs(swigCPtr, this);
  }

  /**
   * roIndex is passed as-is with no range check here. GetNumOfROs gives the count to iterate
   * against, and a zero result becomes null.
   */
  public IDxRightsObject GetRO(long roIndex) {
    long cPtr = DxDrmCoreJNI.IDxDrmCoreContent_GetRO(swigCPtr, this, roIndex);
    return (cPtr == 0) ? null : new IDxRightsObject(cPtr, false);
  }

  public EDxDrmStatus IsSoonToBeExpired(long countThreshold, long timeThreshold, boolean[] isGoingToExpire, long[] countsLeft, long[] timeLeft) {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxDrmCoreContent_IsSoonToBeExpired(swigCPtr, this, countThreshold, timeThreshold, isGoingToExpire, countsLeft, timeLeft));
  }

  public EDxDrmStatus GetRightsInformation(long[] countsLeft, long[] intervalTimeLeft, long[] accumulatedTimeLeft, long[] timeLeft, boolean[] hasUnlimitedRights) {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxDrmCoreContent_GetRightsInformation(swigCPtr, this, countsLeft, intervalTimeLeft, accumulatedTimeLeft, timeLeft, hasUnlimitedRights));
  }

  public long GetNumOfTextAttributes(long contentIndex) {
    return DxDrmCoreJNI.IDxDrmCoreContent_GetNumOfTextAttributes__SWIG_0(swigCPtr, this, contentIndex);
  }

  public long GetNumOfTextAttributes() {
    return DxDrmCoreJNI.IDxDrmCoreContent_GetNumOfTextAttributes__SWIG_1(swigCPtr, this);
  }

  /**
   * Both StringBuffer arguments and attrIndex go straight to the native call. Bounds for attrIndex
   * come from GetNumOfTextAttributes for the same content index.
   */
  public EDxDrmStatus GetTextAttributeByIndex(long attrIndex, StringBuffer attrName, StringBuffer attrValue, long contentIndex) {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxDrmCoreContent_GetTextAttributeByIndex__SWIG_0(swigCPtr, this, attrIndex, attrName, attrValue, contentIndex));
  }

  public EDxDrmStatus GetTextAttributeByIndex(long attrIndex, StringBuffer attrName, StringBuffer attrValue) {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxDrmCoreContent_GetTextAttributeByIndex__SWIG_1(swigCPtr, this, attrIndex, attrName, attrValue));
  }

  public boolean IsAttributeEditable(EDxTextAttribute textAttr) {
    return DxDrmCoreJNI.IDxDrmCoreContent_IsAttributeEditable(swigCPtr, this, textAttr.swigValue());
  }

  public EDxDrmStatus SetTextAttribute(EDxTextAttribute textAttr, String attrValue, String languageCode, long contentIndex) {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxDrmCoreContent_SetTextAttribute__SWIG_0(swigCPtr, this, textAttr.swigValue(), attrValue, languageCode, contentIndex));
  }

  public EDxDrmStatus SetTextAttribute(EDxTextAttribute textAttr, String attrValue, String languageCode) {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxDrmCoreContent_SetTextAttribute__SWIG_1(swigCPtr, this, textAttr.swigValue(), attrValue, languageCode));
  }

  public EDxDrmStatus DeleteRights() {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxDrmCoreContent_DeleteRights(swigCPtr, this));
  }

  /**
   * The three overloads use distinct native entry points, so an omitted acqMethod or contentIndex
   * is defaulted natively rather than in Java.
   */
  public EDxDrmStatus StartRightsAcquisition(IDxCoreImportStream[] importStream, EDxRightsAcquisitionMethod acqMethod, long contentIndex) {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxDrmCoreContent_StartRightsAcquisition__SWIG_0(swigCPtr, this, importStream, acqMethod.swigValue(), contentIndex));
  }

  public EDxDrmStatus StartRightsAcquisition(IDxCoreImportStream[] importStream, EDxRightsAcquisitionMethod acqMethod) {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxDrmCoreContent_StartRightsAcquisition__SWIG_1(swigCPtr, this, importStream, acqMethod.swigValue()));
  }

  public EDxDrmStatus StartRightsAcquisition(IDxCoreImportStream[] importStream) {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxDrmCoreContent_StartRightsAcquisition__SWIG_2(swigCPtr, this, importStream));
  }

  public EDxDrmStatus PrepareForSuperDistribution() {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxDrmCoreContent_PrepareForSuperDistribution(swigCPtr, this));
  }

  public EDxDrmStatus AdjustClock(IDxCoreImportStream[] importStream, EDxAutoMode autoMode) {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxDrmCoreContent_AdjustClock(swigCPtr, this, importStream, autoMode.swigValue()));
  }

  public EDxDrmStatus InstallEmbeddedRights(IDxCoreImportStream[] importStream, EDxAutoMode autoMode, boolean[] rightsWereInstalled) {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxDrmCoreContent_InstallEmbeddedRights(swigCPtr, this, importStream, autoMode.swigValue(), rightsWereInstalled));
  }

  /**
   * Same unowned wrapping as GetActiveRO: a zero address gives null, and the wrapper's delete will
   * not free the stream.
   */
  public IDxCoreImportStream GetOnExpiredRightsImportStream() {
    long cPtr = DxDrmCoreJNI.IDxDrmCoreContent_GetOnExpiredRightsImportStream(swigCPtr, this);
    return (cPtr == 0) ? null : new IDxCoreImportStream(cPtr, false);
  }

  public EDxDrmStatus PrepareForROIteration(EDxROIterationMode iterationMode, long[] numOfROs) {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxDrmCoreContent_PrepareForROIteration(swigCPtr, this, iterationMode.swigValue(), numOfROs));
  }

  public EDxDrmStatus HandleUserResponse(EDxUserResponse userResponse) {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxDrmCoreContent_HandleUserResponse(swigCPtr, this, userResponse.swigValue()));
  }

  public EDxDrmStatus StartSetIntent(IDxCoreImportStream[] importStream, EDxIntent intentVal, EDxAutoMode autoMode) {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxDrmCoreContent_StartSetIntent(swigCPtr, this, importStream, intentVal.swigValue(), autoMode.swigValue()));
  }

  /**
   * Private, so each subclass keeps its own copy of its derived-type address beside this base one.
   */
  private long swigCPtr;
  /**
   * Protected so that subclass delete methods can clear the one shared ownership flag before
   * calling super.delete.
   */
  protected boolean swigCMemOwn;

}
