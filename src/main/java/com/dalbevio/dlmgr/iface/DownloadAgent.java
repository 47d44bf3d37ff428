/*
 * Declares an interface with no methods, so implementing it requires nothing.
 */
package com.dalbevio.dlmgr.iface;

public interface DownloadAgent
{

}
