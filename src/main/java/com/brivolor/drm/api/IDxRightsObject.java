/*
 * Wraps a native rights object held as a long handle. Each accessor passes that handle and this
 * object to a static method in DxDrmCoreJNI and returns the result. Accessors that return codes
 * turn the native int into an enum with swigToEnum. delete and finalize only zero the handle. The
 * nested evaluation-mode enum numbers its constants through a shared counter and maps ints back to
 * constants.
 */
package com.brivolor.drm.api;

import java.util.Date;

public class IDxRightsObject {
  /**
   * Native handle forwarded unchanged to every DxDrmCoreJNI call; it becomes 0 once delete runs.
   */
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  protected IDxRightsObject(long cPtr, boolean cMemoryOwn)
  {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  /**
   * A null object maps to 0, so the native layer gets a zero handle instead of the Java side
   * throwing NullPointerException.
   */
  protected static long getCPtr(IDxRightsObject obj)
  {
    return (obj == null) ? 0L : obj.swigCPtr;
  }
  
  protected void finalize()
  {
    delete();
  }
  
  /**
   * Only clears the handle, so any later accessor call passes 0 to the native side; finalize
   * routes here as well.
   */
  public void delete()
  {
    swigCPtr = 0L;
  }
  
  public long Permissions()
  {
    return DxDrmCoreJNI.IDxRightsObject_Permissions(swigCPtr, this);
  }
  
  public long Constraints()
  {
    return DxDrmCoreJNI.IDxRightsObject_Constraints(swigCPtr, this);
  }
  
  public long InitialCount()
  {
    return DxDrmCoreJNI.IDxRightsObject_InitialCount(swigCPtr, this);
  }
  
  public long CountLeft()
  {
    return DxDrmCoreJNI.IDxRightsObject_CountLeft(swigCPtr, this);
  }
  
  public long InitialTimedCount()
  {
    return DxDrmCoreJNI.IDxRightsObject_InitialTimedCount(swigCPtr, this);
  }
  
  public long TimedCountLeft()
  {
    return DxDrmCoreJNI.IDxRightsObject_TimedCountLeft(swigCPtr, this);
  }
  
  public long TimedCountTimer()
  {
    return DxDrmCoreJNI.IDxRightsObject_TimedCountTimer(swigCPtr, this);
  }
  
  public Date StartTime()
  {
    return DxDrmCoreJNI.IDxRightsObject_StartTime(swigCPtr, this);
  }
  
  public Date EndTime()
  {
    return DxDrmCoreJNI.IDxRightsObject_EndTime(swigCPtr, this);
  }
  
  /**
   * The caller's array goes to the native call along with the handle, and the long result is
   * returned separately from it.
   */
  public long TimeLeft(long[] secsLeft)
  {
    return DxDrmCoreJNI.IDxRightsObject_TimeLeft(swigCPtr, this, secsLeft);
  }
  
  public long IntervalPeriodInSeconds()
  {
    return DxDrmCoreJNI.IDxRightsObject_IntervalPeriodInSeconds(swigCPtr, this);
  }
  
  public long InitialAccumulatedSeconds()
  {
    return DxDrmCoreJNI.IDxRightsObject_InitialAccumulatedSeconds(swigCPtr, this);
  }
  
  public long AccumulatedSecondsLeft()
  {
    return DxDrmCoreJNI.IDxRightsObject_AccumulatedSecondsLeft(swigCPtr, this);
  }
  
  public long GetNumOfIndividualValues()
  {
    return DxDrmCoreJNI.IDxRightsObject_GetNumOfIndividualValues(swigCPtr, this);
  }
  
  public String IndividualValue(long index)
  {
    return DxDrmCoreJNI.IDxRightsObject_IndividualValue(swigCPtr, this, index);
  }
  
  public EDxUseRestriction GetUseRestriction()
  {
    return EDxUseRestriction.swigToEnum(DxDrmCoreJNI.IDxRightsObject_GetUseRestriction(swigCPtr, this));
  }
  
  public boolean IsStateful()
  {
    return DxDrmCoreJNI.IDxRightsObject_IsStateful(swigCPtr, this);
  }
  
  /**
   * evalMode is reduced to its swigValue before the call, so a null mode throws
   * NullPointerException in Java; the no-argument overload reaches a different native entry point.
   */
  public EDxRightsObjectStatus GetStatus(EDxRightsEvaulationMode evalMode)
  {
    return EDxRightsObjectStatus.swigToEnum(DxDrmCoreJNI.IDxRightsObject_GetStatus__SWIG_0(swigCPtr, this, evalMode.swigValue()));
  }
  
  public EDxRightsObjectStatus GetStatus()
  {
    return EDxRightsObjectStatus.swigToEnum(DxDrmCoreJNI.IDxRightsObject_GetStatus__SWIG_1(swigCPtr, this));
  }
  
  public static enum EDxRightsEvaulationMode
  {
    DX_EVAL_RIGHTS_USING_DRM_TIME,  DX_EVAL_RIGHTS_ALLOW_DEVICE_TIME;
    
    public final int swigValue()
    {
      return this.swigValue;
    }
    
    /**
     * Fast path when the value equals its array position, otherwise a linear scan, otherwise an
     * exception. Example: swigToEnum(1) sees 1 < 2 and values[1].swigValue == 1, so it returns
     * DX_EVAL_RIGHTS_ALLOW_DEVICE_TIME, while swigToEnum(5) finds no match and throws
     * IllegalArgumentException.
     */
    public static EDxRightsEvaulationMode swigToEnum(int swigValue)
    {
      EDxRightsEvaulationMode[] swigValues = (EDxRightsEvaulationMode[])EDxRightsEvaulationMode.class.getEnumConstants();
      if ((swigValue < swigValues.length) && (swigValue >= 0) && (swigValues[swigValue].swigValue == swigValue)) {
        return swigValues[swigValue];
      }
      for (EDxRightsEvaulationMode swigEnum : swigValues) {
        if (swigEnum.swigValue == swigValue) {
          return swigEnum;
        }
      }
      throw new IllegalArgumentException("No enum " + EDxRightsEvaulationMode.class + " with value " + swigValue);
    }
    
    /**
     * Takes the next counter value, so the two declared constants get 0 and 1 in declaration
     * order.
     */
    private EDxRightsEvaulationMode()
    {
      this.swigValue = (SwigNext.next++);
    }
    
    /**
     * Resets the counter to swigValue + 1 so that constants declared after one with an explicit
     * value continue numbering from it.
     */
    private EDxRightsEvaulationMode(int swigValue)
    {
      this.swigValue = swigValue;
      EDxRightsEvaulationMode.SwigNext.next = swigValue+1;
    }
    
    private EDxRightsEvaulationMode(EDxRightsEvaulationMode swigEnum)
    {
      this.swigValue = swigEnum.swigValue;
      EDxRightsEvaulationMode.SwigNext.next = this.swigValue+1;
    }
    
    private final int swigValue;
    
    /**
     * The counter lives in a nested class because an enum's own static fields are not yet
     * initialized when its constant constructors run.
     */
    private static class SwigNext
    {
      private static int next = 0;
    }
  }
}
