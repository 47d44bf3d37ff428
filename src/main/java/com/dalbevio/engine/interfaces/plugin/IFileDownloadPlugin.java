/*
 * Downloads fileURL into downloadPath and reports the outcome as a boolean, not through
 * exceptions.
 */
package com.dalbevio.engine.interfaces.plugin;

public interface IFileDownloadPlugin {

	public boolean downloadFile(String fileURL, String downloadPath);
	
}
