package android.playready.playreadymanager;

/**
 * Result of PlayReadyManager.AcquireLicense. The object is created and filled by the native
 * library; no Java code reads it.
 */
public class PlayReadyLicenseErrors {
}
