/*
 * Adds extra column values, per-URI row lists, and further cacheable objects to store alongside.
 */
package com.dalbevio.engine.interfaces.cache;

import android.content.ContentValues;
import android.net.Uri;

import java.util.HashMap;
import java.util.List;

public interface IExtCacheableObject extends ICacheableObject
{
	public ContentValues getExtendedContentValues();

	public HashMap<Uri, List<ContentValues>> getCustomContentValues();

	public List<ICacheableObject> getAdditionalCacheableObjects();
}
