/*
 * Specializes the content wrapper for file objects. The constructor converts the file address
 * through IDxDrmCoreFile_SWIGUpcast and gives the result to the base class, while keeping the
 * original address in its own private swigCPtr for file-specific calls. The file methods,
 * including the GetDRMContentType override, use that derived address. delete frees the file object
 * when owned, then calls super.delete. By then the shared ownership flag is false, so the base
 * only zeroes its own address.
 */
package com.brivolor.drm.api;

public class IDxDrmCoreFile extends IDxDrmCoreContent {
  protected IDxDrmCoreFile(long cPtr, boolean cMemoryOwn) {
    // super must run first, so the derived address is stored only after the base receives the
    // upcast one.
    super(DxDrmCoreJNI.IDxDrmCoreFile_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(IDxDrmCoreFile obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  protected void finalize() { 
    delete();
  }

  @Override
  public synchronized void delete() { 
    if (swigCPtr != 0) { 
      if (swigCMemOwn) {
        swigCMemOwn = false;
        DxDrmCoreJNI.delete_IDxDrmCoreFile(swigCPtr);
      }
      swigCPtr = 0;
    }
    // Ownership was cleared above, so the base delete skips its native release and the object is
    // freed once.
    super.delete();
  }

  public IDxDrmCoreFile() { 
    this(0, false);
  }

  public EDxDrmContentType GetDRMContentType() { 
    return EDxDrmContentType.swigToEnum(DxDrmCoreJNI.IDxDrmCoreFile_GetDRMContentType(swigCPtr, this));
  }

  /**
   * The 32-bit and 64-bit size getters both take long[]; which native entry is used is the only
   * difference here.
   */
  public EDxDrmStatus GetContentSize(long[] contentSize) { 
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxDrmCoreFile_GetContentSize(swigCPtr, this, contentSize));
  }

  public EDxDrmStatus GetFullContentSize(long[] contentSize) { 
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxDrmCoreFile_GetFullContentSize(swigCPtr, this, contentSize));
  }

  public EDxDrmStatus GetContentSize64(long[] contentSize) { 
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxDrmCoreFile_GetContentSize64(swigCPtr, this, contentSize));
  }

  public EDxDrmStatus GetFullContentSize64(long[] contentSize) { 
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxDrmCoreFile_GetFullContentSize64(swigCPtr, this, contentSize));
  }

  private long swigCPtr;

}
