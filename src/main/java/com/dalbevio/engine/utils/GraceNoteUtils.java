/*
 * Converts a size name, matched case-insensitively, into a geometry string: "Medium" becomes
 * "160x198", "xlarge" and "thumbnail" come back unchanged, and any other name gives null. A null
 * argument throws NullPointerException, because equalsIgnoreCase is called on it.
 */
package com.dalbevio.engine.utils;

public class GraceNoteUtils {

	public static String convertImageSize(String origin) {
		String transformed = null;
		
		if (origin.equalsIgnoreCase("medium")) {
			transformed = Constants.ImageGeometry.MEDIUM.getGeometry(); 
		}
		else if (origin.equalsIgnoreCase("small")) {
			transformed = Constants.ImageGeometry.SMALL.getGeometry();
		}
		else if (origin.equalsIgnoreCase("large")) {
			transformed = Constants.ImageGeometry.LARGE.getGeometry();
		}
		else if (origin.equalsIgnoreCase("xlarge") || origin.equalsIgnoreCase("thumbnail")){
			// these sizes are passed through unchanged
			transformed = origin;
		}
		
		// Callers must handle a null result for names that are not recognised.
		return transformed;
	}
}
