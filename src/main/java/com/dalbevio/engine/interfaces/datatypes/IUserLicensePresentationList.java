/*
 * Empty interface that declares no methods.
 */
package com.dalbevio.engine.interfaces.datatypes;

public interface IUserLicensePresentationList
{
}
