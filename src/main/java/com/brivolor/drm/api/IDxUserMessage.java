/*
 * Wraps a native user-message handle. Each getter passes the handle to DxDrmCoreJNI and, except
 * for the parameter lookup, converts the returned int to the matching enum through swigToEnum.
 */
package com.brivolor.drm.api;

public class IDxUserMessage {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  protected IDxUserMessage(long cPtr, boolean cMemoryOwn)
  {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(IDxUserMessage obj)
  {
    return (obj == null) ? 0L : obj.swigCPtr;
  }
  
  protected void finalize()
  {
    delete();
  }
  
  /**
   * Only zeroes the handle, so later getters pass 0 to the native side.
   */
  public void delete()
  {
    swigCPtr = 0L;
  }
  
  public EDxMessageType GetMessageType()
  {
    return EDxMessageType.swigToEnum(DxDrmCoreJNI.IDxUserMessage_GetMessageType(swigCPtr, this));
  }
  
  public EDxMessageSeverity GetMessageSeverity()
  {
    return EDxMessageSeverity.swigToEnum(DxDrmCoreJNI.IDxUserMessage_GetMessageSeverity(swigCPtr, this));
  }
  
  public EDxMessageCode GetMessageCode()
  {
    return EDxMessageCode.swigToEnum(DxDrmCoreJNI.IDxUserMessage_GetMessageCode(swigCPtr, this));
  }
  
  /**
   * paramCode is turned into its int before the call, so a null code throws NullPointerException
   * in Java.
   */
  public String GetMessageParam(EDxMessageParamCode paramCode)
  {
    return DxDrmCoreJNI.IDxUserMessage_GetMessageParam(swigCPtr, this, paramCode.swigValue());
  }
}
