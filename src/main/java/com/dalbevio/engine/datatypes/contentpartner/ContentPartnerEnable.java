/*
 * Stores the enabled flag for one content partner, keyed by name in its own cache table.
 * getContentValues writes the flag as 1 or 0, and loadFromCursor reads any positive value back as
 * true, so both methods depend on the same "name" and "enable" columns.
 */
package com.dalbevio.engine.datatypes.contentpartner;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.dalbevio.database.tablebuilders.ContentPartnerEnableDataTableBuilder;
import com.dalbevio.engine.interfaces.datatypes.contentpartner.IContentPartnerEnable;

public class ContentPartnerEnable implements IContentPartnerEnable{
	
	String mName;
	boolean mEnable;	
	
	@Override
	public String getETAG() {
		return null;
	}

	@Override
	public void setETAG(String etagString) {
	}

	@Override
	public Uri getCacheUri() {
		// The row URI is this table's URI with the encoded name as its last path segment.
		return Uri.withAppendedPath(ContentPartnerEnableDataTableBuilder.CONTENT_URI, getName());
	}

	@Override
	public Uri getCacheTruncateUri() {
		return ContentPartnerEnableDataTableBuilder.CONTENT_TRUNCATE;
	}

	@Override
	public Uri getCacheFlushUri() {
		return ContentPartnerEnableDataTableBuilder.CONTENT_FLUSH;
	}
	

	@Override
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();

		values.put("name", getName());
		values.put("enable", isEnable()?1:0);

		return values;
	}

	@Override
	public void loadFromCursor(Cursor cursor) {
		setName(cursor.getString(cursor.getColumnIndex("name")));
		setEnable(cursor.getInt(cursor.getColumnIndex("enable")) > 0);		
	}

	@Override
	public String getName() {
		return mName;
	}

	@Override
	public boolean isEnable() {
		return mEnable;
	}
	
	@Override
	public void setEnable(boolean isEnable) {
		mEnable = isEnable;
	}
	
	@Override
	public void setName(String name) {
		this.mName = name;
	}
}
