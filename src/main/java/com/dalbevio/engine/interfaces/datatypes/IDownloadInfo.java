/*
 * Download progress as two long byte counts: total content size and bytes downloaded so far.
 */
package com.dalbevio.engine.interfaces.datatypes;

public interface IDownloadInfo
{

	long getContentSizeinBytes();

	long getContentDownloadedSizeinBytes();
}
