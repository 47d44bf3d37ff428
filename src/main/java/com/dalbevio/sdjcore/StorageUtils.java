/*
 * Reports external storage space: free and total bytes from file-system statistics, bytes used by
 * files under the root, and whether a download fits. Each query finds the root through
 * getExternalStorageDirectory, which moves to its "/sd" subfolder when useTFlash is set.
 */
package com.dalbevio.sdjcore;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class StorageUtils {
	
	private static boolean useTFlash = false;
	
	public static File getExternalStorageDirectory() {
		File f = Environment.getExternalStorageDirectory();
		if(useTFlash) {
			File tFlashFile = new File(f.toString() + "/sd");
			if(tFlashFile != null) {
				f = tFlashFile;
			}
		}
		return f;
	}

	public static boolean enoughSpaceInStorage(Context context, long downloadFileSize) {

	    // When storage is not mounted the method answers false without querying StatFs.
	    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { //check whether SDcard is mounted
		
			File filesDir = getExternalStorageDirectory();
			StatFs stat = new StatFs(filesDir.getPath());
			// Each factor is widened to long before multiplying, so 1,000,000 blocks of 4096 bytes
			// give 4,096,000,000 instead of an overflowed int.
			long bytesAvailable = (long)stat.getAvailableBlocks() * (long)stat.getBlockSize();

			if(downloadFileSize <= bytesAvailable) {
				return true;
			}
	    }
	    return false;
	}
	
	public static long getFreeSdCardSpace() {
		File filesDir = getExternalStorageDirectory();
		StatFs stat = new StatFs(filesDir.getPath());
		return (long)stat.getAvailableBlocks() * (long)stat.getBlockSize();
	}
	
	public static long getTotalSdCardSpace() {
		File filesDir = getExternalStorageDirectory();
		StatFs stat = new StatFs(filesDir.getPath());
		return (long)stat.getBlockSize() * (long)stat.getBlockCount();
	}
	
	public static long totalUsedSpaceOnSdCard() {
		File filesDir = getExternalStorageDirectory();
		return getTotalBytesInFolder(filesDir, 0);
	}
	
	/**
	 * The running total goes into each recursive call and comes back enlarged, so subfolders add
	 * onto it; a null listFiles result leaves it unchanged.
	 */
	private static long getTotalBytesInFolder(File f, long foldersize) { 
        long size = foldersize; 
        File [] files = f.listFiles(); 
        if(files!=null) { 
            for(int i=0;i<files.length;i++) { 
                if(files[i].isDirectory()) { 
                    size = getTotalBytesInFolder(files[i] , size); 
                } else { 
                    size = size + files[i].length(); 
                } 
            } 
            return size; 
        } else { 
            return size; 
        } 
    }
	
}
