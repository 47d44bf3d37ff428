/*
 * Enumerates provider kinds by area, from content and payment to downloads; declaration order
 * fixes each ordinal().
 */
package com.dalbevio.gateway.enums;

public enum ProviderType {
	CONTENT, 
	PAYMENT, 
	AUTHENTICATION, 
	DEVICES, 
	USER_LICENSE, 
	REMOTE_APPLICATION_SETTINGS, 
	FILE_DOWNLOAD, 
	ITEMS, 
	GROUP_ITEM, 
	CONTENT_STORE,
	GRACE_NOTE,
	IVA, 
	HELP_TEXTS, 
	DOWNLOAD;
}
