/*
 * Column names for deletion tables, which record the id of the removed row and when it was
 * deleted.
 */
package com.dalbevio.database.interfaces;

/**
 * Inteface that defines the bases columns for "deletion" tables 
 *
 */
public interface IBaseDeletedColumns {
	String DELETEDID = "masterId";
	String DELETEDDATETIME = "deletedDateTime";
}
