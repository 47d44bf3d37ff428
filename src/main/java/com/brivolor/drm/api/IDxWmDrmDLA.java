/*
 * Wraps a native handle for a license and metering exchange. Each method hands caller-supplied
 * byte arrays, with any explicit sizes, to DxDrmCoreJNI and converts the returned int into an
 * EDxDrmStatus.
 */
package com.brivolor.drm.api;

public class IDxWmDrmDLA {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  protected IDxWmDrmDLA(long cPtr, boolean cMemoryOwn)
  {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(IDxWmDrmDLA obj)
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
  
  public EDxDrmStatus GetDRMSecurityVersion(byte[] securityVersion)
  {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxWmDrmDLA_GetDRMSecurityVersion(swigCPtr, this, securityVersion));
  }
  
  public EDxDrmStatus GetDRMVersion(byte[] drmVersion)
  {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxWmDrmDLA_GetDRMVersion(swigCPtr, this, drmVersion));
  }
  
  public EDxDrmStatus GetSystemInfo(byte[] systemInfo)
  {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxWmDrmDLA_GetSystemInfo(swigCPtr, this, systemInfo));
  }
  
  /**
   * The header size travels as its own argument and is not taken from contentHeader.length, so the
   * caller chooses how many bytes count.
   */
  public EDxDrmStatus GetLicenseChallenge(byte[] contentHeader, long contentHeaderSize, byte[] challenge)
  {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxWmDrmDLA_GetLicenseChallenge(swigCPtr, this, contentHeader, contentHeaderSize, challenge));
  }
  
  public EDxDrmStatus StoreLicense(byte[] licenseData, long licenceSize)
  {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxWmDrmDLA_StoreLicense(swigCPtr, this, licenseData, licenceSize));
  }
  
  public EDxDrmStatus GetMeteringChallenge(byte[] certificate, long certLength, byte[] challenge)
  {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxWmDrmDLA_GetMeteringChallenge(swigCPtr, this, certificate, certLength, challenge));
  }
  
  /**
   * flags goes to the native call as an array, alongside the response data and its separately
   * passed size.
   */
  public EDxDrmStatus StoreMeteringResponse(byte[] responseData, long responseSize, long[] flags)
  {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxWmDrmDLA_StoreMeteringResponse(swigCPtr, this, responseData, responseSize, flags));
  }
}
