/*
 * Reads a native HTTP request through DxDrmCoreJNI: its method, URL, headers by index, body size
 * and body contents. Unlike the content wrappers, delete here makes no native call and only
 * forgets the address, whatever swigCMemOwn holds. After delete, each accessor passes address 0.
 */
package com.brivolor.drm.api;

public class IDxHttpRequest {
  protected IDxHttpRequest(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(IDxHttpRequest obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  protected void finalize() { 
    delete();
  }

  /**
   * Not synchronized and ignores swigCMemOwn; it only zeroes the address.
   */
  public void delete() { 
    swigCPtr = 0;
  }

  public IDxHttpRequest() { 
    this(0, false);
  }

  public EDxHttpMethod GetHttpMethod() { 
    return EDxHttpMethod.swigToEnum(DxDrmCoreJNI.IDxHttpRequest_GetHttpMethod(swigCPtr, this));
  }

  public String GetHttpUrl() {
    return DxDrmCoreJNI.IDxHttpRequest_GetHttpUrl(swigCPtr, this);
  }

  public long GetNumOfHttpHeaders() {
    return DxDrmCoreJNI.IDxHttpRequest_GetNumOfHttpHeaders(swigCPtr, this);
  }

  /**
   * headerIndex is passed unchecked; GetNumOfHttpHeaders supplies the count to index against.
   */
  public EDxDrmStatus GetHttpHeader(long headerIndex, StringBuffer headerName, StringBuffer headerValue) { 
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxHttpRequest_GetHttpHeader(swigCPtr, this, headerIndex, headerName, headerValue));
  }

  public EDxDrmStatus RestartHttpBody() { 
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxHttpRequest_RestartHttpBody(swigCPtr, this));
  }

  /**
   * The caller's array is passed as-is, and the result is reported only as a status.
   */
  public EDxDrmStatus ReadHttpBody(byte[] data) { 
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxHttpRequest_ReadHttpBody(swigCPtr, this, data));
  }

  public long GetHttpBodySize() {
    return DxDrmCoreJNI.IDxHttpRequest_GetHttpBodySize(swigCPtr, this);
  }

  private long swigCPtr;
  protected boolean swigCMemOwn;

}
