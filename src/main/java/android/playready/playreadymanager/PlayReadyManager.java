package android.playready.playreadymanager;

import java.io.File;

public class PlayReadyManager {

	/* Disable logs */
	private static final boolean LOG = false;
	private static final String TAG = "PLAYREADYRIGHTSMANAGER";

	/* To load the Jni Library */
	static {
		try {
			System.loadLibrary("playready_jni");
		} catch (UnsatisfiedLinkError e) {
			System.err.println("WARNING: Could not load libsyncapp_jni.so");
		}
	}

	/**
	 * Checks whether given file is a PlayReady file.
	 * 
	 * @param fileName
	 *            name and path
	 * @return Whether the file is a PlayReady file.
	 */
	public boolean isPlayReadyFile(String fileName) {
		boolean result = false;
		// A null fileName throws NullPointerException here, before any native call.
		File f = new File(fileName);
		// The native check runs only for paths that exist. A missing file returns false without
		// calling the library.
		if (true == f.exists()) {
			result = CheckIfPlayReadyFile(fileName);
		}
		return result;
	}

	/**
	 * Query the DRM rights for the given PlayReady File.
	 * 
	 * @param fileName
	 *            file name and path
	 * @return The rights available, or null if the file does not exist.
	 */
	public PlayReadyRightsInfo queryRights(String fileName) {
		PlayReadyRightsInfo rightsInfo = null;

		File f = new File(fileName);
		// A missing file returns null, so callers must null-check the result before reading
		// rights.
		if (true == f.exists()) {
			rightsInfo = PlayReadyQueryRights(fileName);
		}

		return rightsInfo;
	}

	/**
	 * Set the time difference for secure clock.
	 * 
	 * @param serverTime
	 *            The time parameter for server
	 * @param systemTime
	 *            The time parameter for system
	 * @return Whether failed or succeeded.
	 * */
	public boolean updateSecureClock(long serverTime, long systemTime) {
		// Both times go straight to the native layer. No ordering or range check is done on the
		// Java side.
		return UpdateTimeDiffData(serverTime, systemTime);
	}

	/**
	 * Set the secure clock from network time.
	 * 
	 * @param year
	 *            The year parameter from network
	 * @param month
	 *            The month parameter from network
	 * @param day
	 *            The day parameter from network
	 * @param hour
	 *            The hour parameter from network
	 * @param min
	 *            The min parameter from network
	 * @param sec
	 *            The sec parameter from network
	 * @return Whether failed or succeeded.
	 * */
	public boolean setSecureClockFromNitz(int year, int month, int day,
			int hour, int min, int sec) {
		// Values pass through unchanged, with no calendar or range validation here.
		return setSecureclockfromnitz(year, month, day, hour, min, sec);
	}

	public native boolean setSecureclockfromnitz(int year, int month, int day,
			int hour, int min, int sec);

	/**
	 * Acquire the license for the given file.
	 */
	public native PlayReadyLicenseErrors AcquireLicense(String fileName);

	/**
	 * Query the rights for the given file.
	 * 
	 * @param fileName
	 *            file name and path
	 * @return The rights available.
	 * */
	private native PlayReadyRightsInfo PlayReadyQueryRights(String fileName);

	/**
	 * 
	 * @param filename
	 *            name and path
	 * @return Whether the file is a PlayReady file.
	 */
	public native boolean CheckIfPlayReadyFile(String filename);

	/**
	 * Set time difference
	 * 
	 * @param t1
	 *            first time parameter
	 * @param t2
	 *            second time parameter
	 * @return return success or failure
	 * */
	public native boolean UpdateTimeDiffData(long t1, long t2);

	public native String PassInitiator(String dcfpath);
}
