package com.brivolor.drm.api;

import android.os.Environment;
import android.os.SystemClock;
import android.webkit.MimeTypeMap;

import com.brivolor.drm.api.exceptions.DrmGeneralFailureException;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Random;

/**
 * The DxFileNameUtils is a static class which determines the file name to which 
 * a downloaded DRM content file will be saved to.
 */
class DxFileNameUtils {
		
	/**
	 * Seeded once per process; used only to vary the gaps between numeric suffixes in
	 * chooseUniqueFilename.
	 */
	private static Random mRnd = new Random(SystemClock.uptimeMillis());

	/**
	 * Builds a unique full file name for saving the given content.
	 * @param suggestedFileName - The original file name 
	 * @param contentMimeType - The content mime type 
	 * @param fileMimeType The full file mime type - DCF/DRC/RO
	 * @param classificationInfo The content classification, e.g. "Ringtone" or "Videotone"
	 * @param contentLength The file size
	 * @return The full file name of the content, e.g. /sdcard/download/ring_tone.mid,
	 *         or null if no extension is known for the file mime type
	 * @throws FileNotFoundException
	 * @throws DrmGeneralFailureException
	 */
	static String generateSaveFile(String suggestedFileName,
			String contentMimeType, String fileMimeType,
			String classificationInfo, long contentLength)
			throws FileNotFoundException, DrmGeneralFailureException {
		String fullFilename;
		if (contentMimeType == null) {
			throw new FileNotFoundException();
		}
		if (suggestedFileName == null) {
			throw new FileNotFoundException();
		}

		// Sanitizing comes before the extension is cut, so a '/' or '\' in the suggested name
		// becomes '_' and cannot add a directory level.
		String filename = replaceInvalidVfatCharacters(suggestedFileName);

		String extension;
		String dirPath;
		extension = chooseExtension(fileMimeType, contentMimeType);

		// An unknown file mime type gives null, not an exception, as the javadoc states; no
		// directory is created in that case.
		if (extension == null) {
			return null;
		} else {
			// Only the last extension is dropped, e.g. "song.v2.mid" becomes "song.v2", which then
			// gets the extension chosen from the mime type.
			int dotIndex = filename.lastIndexOf('.');
			if (dotIndex >= 0) {
				filename = filename.substring(0, dotIndex);
			}
		}

		dirPath = getDirPath(classificationInfo, contentLength, contentMimeType);

		// A null result means every probed name already exists; it is reported as
		// FileNotFoundException.
		fullFilename = chooseUniqueFilename(dirPath + File.separator + filename, extension);
		if (fullFilename == null) {
			throw new FileNotFoundException();
		}

		return fullFilename;
	}		

	/**
	 * Returns a file name that does not exist yet, appending a numeric suffix if needed,
	 * or null if none was found.
	 */
	private static String chooseUniqueFilename(String filenameWithoutExtension,
			String extension) {
		
		String fullFilename = filenameWithoutExtension + extension;
		
		if (!new File(fullFilename).exists()) {
			return fullFilename;
		}

		filenameWithoutExtension += '_';
		
		int sequence = 1;
		// Magnitudes 1, 10 ... 10^8 with 9 tries each give at most 81 probes. The largest possible
		// sequence stays near 10^9, well inside int range.
		for (int magnitude = 1; magnitude < 1000000000; magnitude *= 10) {
			for (int iteration = 0; iteration < 9; ++iteration) {
				fullFilename = filenameWithoutExtension + sequence + extension;
				if (!new File(fullFilename).exists()) {
					return fullFilename;
				}
				// At magnitude 1 the step is always 1, so suffixes _1 to _9 are tried in order.
				// Later steps grow tenfold to jump past long runs of taken names.
				sequence += mRnd.nextInt(magnitude) + 1;
			}
		}

		return null;
	}	
	
	private static String getDirPath(String classification, long contentLength, String contentMimeType) 
			throws FileNotFoundException, DrmGeneralFailureException {
		//Depending on the value of classification, the file will be saved
		//in a different directory
		String fileCategory = null;
		String dirPath;
		String root = Environment.getExternalStorageDirectory().getPath();

		if (classification != null) {
			if (classification.equals("Ringtone")) {
				fileCategory =  "/ringtones";
			} else  if (classification.equals("Videotone")) {
				fileCategory = "/videotones";
			} 
		} 									

		File dirFile = new File(root + "/download");

		// mkdir creates one level only, so "download" must exist before a category subdirectory
		// can be made under it.
		if (!dirFile.isDirectory()) {
			if (!dirFile.mkdir())  {
				throw new FileNotFoundException();
			}
		}
		
		if (fileCategory != null) {
			dirFile = new File(root + "/download" + fileCategory);
		} else {
			dirFile = new File(root + "/download");
		}			 
		 
		
		if (!dirFile.isDirectory()) {
			if (!dirFile.mkdir()) 
				throw new FileNotFoundException();
		}

		dirPath = dirFile.getPath();

		return dirPath;
	}

	/**
	 * contentMimeType is read only for OMA v2 files; the caller has already rejected null.
	 */
	private static String chooseExtension(String fileMimeType, String contentMimeType) {
		
		String extension;
		
		if (DxDrmMimeTypes.isOmaV1(fileMimeType)) {
			extension = ".dcf";
		} else if (DxDrmMimeTypes.isOmaV2(fileMimeType)) { 
			if (contentMimeType.startsWith("audio")) {
				extension = ".o4a";
			} else if (contentMimeType.startsWith("video")) {
				extension = ".o4v";
			} else {
				extension = ".odf";
			}
		} else {
			// Any other file type uses the platform's extension table; a type it does not know
			// yields null.
			String extensionFromMimeType = MimeTypeMap.getSingleton().getExtensionFromMimeType(fileMimeType);
		
			extension = (extensionFromMimeType == null) ?  
					null : ('.'  + extensionFromMimeType);
		}
		
		return extension;
	}

	/**
	 * Replaces each run of characters that are invalid on VFAT with a single '_'.
	 */
	static String replaceInvalidVfatCharacters(String fileName) {
		
		// A run of invalid characters collapses to one '_', e.g. "a??b" becomes "a_b"; any valid
		// character ends the run. Empty input gives an empty string.
		StringBuffer buffer = new StringBuffer();
		boolean isRepetition = false;
		for (int i = 0; i < fileName.length(); ++i) {
			char currentChar = fileName.charAt(i);
			if ((currentChar >= 0 && currentChar <= 0x1f) 
				|| currentChar == '"' || currentChar == '*' || currentChar == '/' 
				|| currentChar == ':' || currentChar == '<' || currentChar == '>'
				|| currentChar == '?' || currentChar == '\\' || currentChar == '|'
				|| currentChar == 0x7F)	{
				if (!isRepetition) {
					buffer.append('_');
					isRepetition = true;
				}
			} else {
				buffer.append(currentChar);
				isRepetition = false;
			}
		}
		
		return buffer.toString();
	}
}
