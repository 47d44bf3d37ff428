/*
 * Specializes the content wrapper for stream objects in the same pattern as the file wrapper. The
 * base class holds the upcast address and this class keeps the derived one for packet calls.
 * delete releases the stream object if owned, then lets the base zero its own address without a
 * second release. Packet methods pass buffers, sizes and track ids straight through and return the
 * converted status.
 */
package com.brivolor.drm.api;

public class IDxDrmCoreStream extends IDxDrmCoreContent {
  protected IDxDrmCoreStream(long cPtr, boolean cMemoryOwn) {
    super(DxDrmCoreJNI.IDxDrmCoreStream_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(IDxDrmCoreStream obj) {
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
        DxDrmCoreJNI.delete_IDxDrmCoreStream(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public IDxDrmCoreStream() { 
    this(0, false);
  }

  public EDxDrmContentType GetDRMContentType() { 
    return EDxDrmContentType.swigToEnum(DxDrmCoreJNI.IDxDrmCoreStream_GetDRMContentType(swigCPtr, this));
  }

  /**
   * packetSize travels separately from packetData, so it is not derived from the array length
   * here.
   */
  public EDxDrmStatus ProcessPacket(long trackId, byte[] packetData, long packetSize, byte[] decryptedPacket) { 
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxDrmCoreStream_ProcessPacket(swigCPtr, this, trackId, packetData, packetSize, decryptedPacket));
  }

  /**
   * The two opaque buffers are unwrapped to raw addresses with SWIGTYPE_p_void.getCPtr before the
   * call, and their sizes are passed alongside.
   */
  public EDxDrmStatus ProcessPiffPacket(SWIGTYPE_p_void sampleData, long sampleDataSize, SWIGTYPE_p_void samlpeEncryptBoxData, long sampleEcryptBoxDataSize, long sampleIndex, long trackId) { 
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxDrmCoreStream_ProcessPiffPacket(swigCPtr, this, SWIGTYPE_p_void.getCPtr(sampleData), sampleDataSize, SWIGTYPE_p_void.getCPtr(samlpeEncryptBoxData), sampleEcryptBoxDataSize, sampleIndex, trackId));
  }

  public EDxDrmStatus SetActiveContentByTrackId(long trackId) { 
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxDrmCoreStream_SetActiveContentByTrackId(swigCPtr, this, trackId));
  }

  private long swigCPtr;

}
