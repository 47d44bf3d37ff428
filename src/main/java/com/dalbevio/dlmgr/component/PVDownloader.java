/*
 * Declares a DownloadAgent implementation that adds no members of its own.
 */
package com.dalbevio.dlmgr.component;

import com.dalbevio.dlmgr.iface.DownloadAgent;

public class PVDownloader implements DownloadAgent {
}
