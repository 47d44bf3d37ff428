/*
 * Opaque holder for a native void pointer; getCPtr maps null to 0, and the futureUse flag is
 * ignored.
 */
package com.brivolor.drm.api;

public class SWIGTYPE_p_void {
  private long swigCPtr;
  
  protected SWIGTYPE_p_void(long cPtr, boolean futureUse)
  {
    this.swigCPtr = cPtr;
  }
  
  protected SWIGTYPE_p_void()
  {
    this.swigCPtr = 0L;
  }
  
  protected static long getCPtr(SWIGTYPE_p_void obj)
  {
    return (obj == null) ? 0L : obj.swigCPtr;
  }
}
