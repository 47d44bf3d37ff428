/*
 * An attribute that also records the id of its license.
 */
package com.dalbevio.engine.interfaces.datatypes;

public interface ILicenseAttribute extends IAttribute {

	int getLicenceId();
}
