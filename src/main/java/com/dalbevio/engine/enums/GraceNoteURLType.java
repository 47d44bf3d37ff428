package com.dalbevio.engine.enums;

/**
 * 
 *
 * The URL Types of GraceNoteURLType
 * 
 */
public enum GraceNoteURLType {
	/**
	 * The URL kinds handled for the Gracenote service.
	 */
	IMAGE(), IMAGE_GALLERY(), SCENEDATA()
}
