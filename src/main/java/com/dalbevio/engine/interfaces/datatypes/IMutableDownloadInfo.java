/*
 * Download info whose total and downloaded byte counts can be set.
 */
package com.dalbevio.engine.interfaces.datatypes;

public interface IMutableDownloadInfo extends IDownloadInfo
{

	void setContentSizeinBytes(long size);

	void setContentDownloadedSizeinBytes(long size);
}
