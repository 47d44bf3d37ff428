package com.dalbevio.database.interfaces;

/**
 * Java Class Interface ISecureStoreTableBuilder
 *
 */

public interface ISecureStoreTableBuilder
{
}
