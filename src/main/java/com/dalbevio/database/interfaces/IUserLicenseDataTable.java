package com.dalbevio.database.interfaces;

/**
 * Java Class Interface IUserLicenseDataTable
 *
 */

public interface IUserLicenseDataTable
{
}
