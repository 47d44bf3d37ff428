package com.brivolor.drm.api;

/**
 * Java wrapper around a native import stream. swigCPtr is the native pointer, and swigCMemOwn says
 * whether this wrapper frees it.
 */
public class IDxCoreImportStream {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected IDxCoreImportStream(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * A null wrapper maps to pointer 0.
   */
  protected static long getCPtr(IDxCoreImportStream obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  protected void finalize() {
    delete();
  }

  /**
   * Synchronized and idempotent. The owned flag is cleared before the native delete, so a second
   * call or the finalizer never frees twice. The pointer is zeroed even when it is not owned.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        DxDrmCoreJNI.delete_IDxCoreImportStream(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public IDxCoreImportStream() {
    // Wraps no native object and owns nothing; calls on it pass pointer 0.
    this(0, false);
  }

  /** Returns the operation type of the import. */
  public EDxOperationType GetOperationType() {
    // Every call passes this along with the pointer, which keeps the wrapper reachable while the
    // native call runs. That way the finalizer cannot free the native object mid-call.
    return EDxOperationType.swigToEnum(DxDrmCoreJNI.IDxCoreImportStream_GetOperationType(swigCPtr, this));
  }

  public String GetTextAttribute(EDxTextAttribute textAttr) {
    // A null textAttr throws NullPointerException here, before the native call.
    return DxDrmCoreJNI.IDxCoreImportStream_GetTextAttribute(swigCPtr, this, textAttr.swigValue());
  }

  /**
   * Returns a DCF attribute by name.
   */
  public String GetTextAttributeByName(String attrName) {
    return DxDrmCoreJNI.IDxCoreImportStream_GetTextAttributeByName(swigCPtr, this, attrName);
  }

  /** Tells to the DRM Core the location of destination DCF file. */
  public EDxDrmStatus SetDestinationFile(String destFileName) {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxCoreImportStream_SetDestinationFile(swigCPtr, this, destFileName));
  }

  /**
   *  Add a list of HTTP headers.
   */
  public EDxDrmStatus AddHTTPHeaders(String httpHeaders) {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxCoreImportStream_AddHTTPHeaders(swigCPtr, this, httpHeaders));
  }

  /** Add HTTP header and its value */
  public EDxDrmStatus AddHTTPHeader(String headerName, String headerValue) {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxCoreImportStream_AddHTTPHeader(swigCPtr, this, headerName, headerValue));
  }

  /** Add raw data buffer down the stream. */
  public EDxDrmStatus AddBuffer(byte[] data, long dataSize, long[] bytesProcessed) {
    // bytesProcessed, like httpRequest and endImportFlag, is an array so the native side can write
    // a result that the caller reads back.
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxCoreImportStream_AddBuffer(swigCPtr, this, data, dataSize, bytesProcessed));
  }

  /** Inform the DRM Core to cancel the operation. */
  public EDxDrmStatus Cancel() {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxCoreImportStream_Cancel(swigCPtr, this));
  }

  /** Instruct the DRM Agent to finish the import operation. */
  public EDxDrmStatus Finish() {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxCoreImportStream_Finish(swigCPtr, this));
  }

  /**
   * Returns the next request that should be sent down the stream.
   */
  public EDxDrmStatus GetHTTPRequest(IDxHttpRequest[] httpRequest) {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxCoreImportStream_GetHTTPRequest(swigCPtr, this, httpRequest));
  }

  /** Returns user notification interface, if pending message exists. */
  public IDxUserMessage GetUserMessage() {
    long cPtr = DxDrmCoreJNI.IDxCoreImportStream_GetUserMessage(swigCPtr, this);
    // Returns null when no message is pending. The message wrapper is created with ownership
    // false.
    return (cPtr == 0) ? null : new IDxUserMessage(cPtr, false);
  }

  /** Update the import stream of the result of an HTTP fetch request. */
  public EDxDrmStatus HandleHTTPResult(long httpResult, boolean[] endImportFlag) {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxCoreImportStream_HandleHTTPResult(swigCPtr, this, httpResult, endImportFlag));
  }

  /** Update the import stream of user response (as a reaction for user message). */
  public EDxDrmStatus HandleUserResponse(EDxUserResponse userResponse) {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxCoreImportStream_HandleUserResponse(swigCPtr, this, userResponse.swigValue()));
  }

  /**
   * Notify the DRM Core of an error.
   */
  public EDxDrmStatus HandleError(EDxDrmStatus error) {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxCoreImportStream_HandleError(swigCPtr, this, error.swigValue()));
  }

  /** In case the import stream need to ask the user to open a link in a browser, this method returns the URL of to be opened. */
  public String GetBrowserUrl() {
    return DxDrmCoreJNI.IDxCoreImportStream_GetBrowserUrl(swigCPtr, this);
  }

  /**
   *  Returns true if there is a pending user message; call GetUserMessage() to get it.
   */
  public boolean HasUserNotification() {
    return DxDrmCoreJNI.IDxCoreImportStream_HasUserNotification(swigCPtr, this);
  }

  /**
   *  In case the import stream need to ask the user to open a link in a browser, this flag will be set to true.
   */
  public boolean HasBrowserUrl() {
    return DxDrmCoreJNI.IDxCoreImportStream_HasBrowserUrl(swigCPtr, this);
  }

  /** Returns the total expected object size (could be 0). */
  public long GetExpectedSize() {
    return DxDrmCoreJNI.IDxCoreImportStream_GetExpectedSize(swigCPtr, this);
  }

  /**
   * Returns the progress of the import.
   */
  public long GetProgress() {
    return DxDrmCoreJNI.IDxCoreImportStream_GetProgress(swigCPtr, this);
  }

  /** Returns true if the process is over and it was successful. */
  public boolean IsSuccessful() {
    return DxDrmCoreJNI.IDxCoreImportStream_IsSuccessful(swigCPtr, this);
  }

  /**
   * Set a filed of data to the Import Stream.
   */
  public EDxDrmStatus SetDataItem(String itemName, String itemValue) {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxCoreImportStream_SetDataItem(swigCPtr, this, itemName, itemValue));
  }

  /**
   * Returns a filed of data from the Import Stream.
   */
  public String GetDataItem(String itemName) {
    return DxDrmCoreJNI.IDxCoreImportStream_GetDataItem(swigCPtr, this, itemName);
  }

}
