/*
 * Estimates how much of a media file is on disk, and limits seek targets so they stay inside the
 * downloaded part. getDownloadPercent divides the current on-disk length by the expected total
 * from getTotalFileSize. getMaxSeekPosition maps that percentage onto the duration, minus a 5
 * percent safety margin.
 */
package com.dalbevio.watch.player;

import android.util.Log;

import com.dalbevio.engine.utils.MiscUtils;

import java.io.File;

public class ProgressDownloadChecker {
	
	private static final String TAG = "ProgressDownloadChecker";
	private static final int SAFETY_BUFFER_SIZE_IN_PERCENT = 5;
	
	/**
	 * Result is in the range 0..100. A missing file gives a total of 0, and the result is then 0.
	 * For suffixes not in the list, the total equals the current length, so any non-empty file
	 * reports 100.
	 */
	public static double getDownloadPercent(String fileName) {
		long currentBytes = getCurrentFileSize(fileName);
		double totalBytes = getTotalFileSize(fileName);
		
		if ((int) totalBytes == 0) {
			return 0;
	    }
		
		double percentInByte = (double) currentBytes / totalBytes * 100;
		return Math.min(100, percentInByte);
	}
	
	/**
	 * Returns 0 for a null path or a file that does not exist, so callers never see a negative
	 * size.
	 */
	public static long getCurrentFileSize(String fileName) {
		long currentFileSize = 0;
		
		if (fileName != null) {	
			File currentFile = new File(fileName);
			if (currentFile != null && currentFile.exists()) {
				currentFileSize = currentFile.length();
			}
		}
		
		return currentFileSize;
	}
	
	/**
	 * For example, with duration 600000 ms and 50 percent downloaded, a wanted position of 400000
	 * is 66.7 percent. That is above 45 percent, so it is clamped to 270000. At 100 percent, the
	 * wanted position is returned unchanged.
	 */
	public static int getMaxSeekPosition(String fileName, int duration, int wantPosition) {
		 // Keep the seek position SAFETY_BUFFER_SIZE_IN_PERCENT behind the downloaded part.
	     
		 Log.d(TAG, "***** [getMaxSeekPosition] *****");
		 Log.d(TAG, "* path = " + fileName);
		 Log.d(TAG, "* duration = " + duration);
		 Log.d(TAG, "* wantPosition = " + wantPosition);

		 if (fileName == null || duration == 0) {
			 Log.d(TAG, "* return 0, [ path == null || duration == 0 ]");
			 Log.d(TAG, "********************************");
			 return 0;
		 }
		 
		 int fixPos = wantPosition;

		 double percentInByte = getDownloadPercent(fileName);
		 Log.d(TAG, "*");
		 Log.d(TAG, "* percentInByte = " + percentInByte);
		 
		 if (percentInByte == 0) {
			 Log.d(TAG, "* return 0, [ percentInByte == 0 ]");
			 Log.d(TAG, "********************************");
			 return 0;
		 }
		 
		 if (percentInByte < 100) {
			 double percentInMs = ((double) wantPosition / (double) duration) * 100;
			 double maxCanSeekPercent = percentInByte - SAFETY_BUFFER_SIZE_IN_PERCENT;
			 
			 Log.d(TAG, "* percentInMs = " + percentInMs);
			 Log.d(TAG, "* maxCanSeekPercent = " + maxCanSeekPercent);
			 
			 if (percentInMs > maxCanSeekPercent) {
				 // Math.max covers downloads under the 5 percent margin. For example, 3 percent
				 // gives a limit of -2 percent, which becomes 0.
				 fixPos = Math.max(0, (int) (duration * (maxCanSeekPercent / 100.0)));
			 }
		 }
		 
		 Log.d(TAG, "* return fixPos = " + fixPos);
		 Log.d(TAG, "********************************");
		 return fixPos;
	}
	
	/*
	 * @Brief How to get total file size?
	 * 
	 * (1). wmv, pyv, eny files -> MiscUtils.getMaxFileSize(), file length if that gives -1
	 * (2). other files         -> file length
	 */
	public static double getTotalFileSize(String fileName) {
		// If MiscUtils returns -1, the total falls back to the on-disk length, so the percentage
		// then reads as 100. The suffix test matches the end of the string without a dot.
		long maxFileSize = 0;
		
		if (fileName != null) {
			if (fileName.endsWith("wmv") || fileName.endsWith("pyv") || fileName.endsWith("eny") ) {
				maxFileSize = MiscUtils.getMaxFileSize(fileName.toString());
			} else {
				maxFileSize = getCurrentFileSize(fileName);
			}
			
			if (maxFileSize == -1) {
				maxFileSize = getCurrentFileSize(fileName);
			}
		}

		return maxFileSize;
	}
}
