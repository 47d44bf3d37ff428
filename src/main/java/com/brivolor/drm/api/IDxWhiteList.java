/*
 * Wraps a native list of RI URLs. Add and Delete report an EDxDrmStatus converted from the native
 * int. GetCount, GetAt and Contains read the list through the same handle.
 */
package com.brivolor.drm.api;

public class IDxWhiteList {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  protected IDxWhiteList(long cPtr, boolean cMemoryOwn)
  {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(IDxWhiteList obj)
  {
    return (obj == null) ? 0L : obj.swigCPtr;
  }
  
  protected void finalize()
  {
    delete();
  }
  
  public void delete()
  {
    swigCPtr = 0L;
  }
  
  public EDxDrmStatus Add(String riUrl)
  {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxWhiteList_Add(swigCPtr, this, riUrl));
  }
  
  public EDxDrmStatus Delete(String riUrl)
  {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxWhiteList_Delete(swigCPtr, this, riUrl));
  }
  
  /**
   * GetCount and GetAt form the pair for walking entries; the index goes to the native call
   * unchecked.
   */
  public long GetCount()
  {
    return DxDrmCoreJNI.IDxWhiteList_GetCount(swigCPtr, this);
  }
  
  public String GetAt(long index)
  {
    return DxDrmCoreJNI.IDxWhiteList_GetAt(swigCPtr, this, index);
  }
  
  public boolean Contains(String riUrl)
  {
    return DxDrmCoreJNI.IDxWhiteList_Contains(swigCPtr, this, riUrl);
  }
}
