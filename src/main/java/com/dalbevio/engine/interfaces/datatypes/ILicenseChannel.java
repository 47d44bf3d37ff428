/*
 * A channel that also records the id of its license.
 */
package com.dalbevio.engine.interfaces.datatypes;

public interface ILicenseChannel extends IChannels {

	int getLicenseId();
}
