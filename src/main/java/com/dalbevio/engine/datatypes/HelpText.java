/*
 * A help text entry stored in a content-provider cache, holding an id, a code, a text and an
 * optional URL. getContentValues writes these to the columns _id, code, text and url, and
 * loadFromCursor reads the same columns back, so a stored entry loads into the same fields. The
 * cache URI is the help text table URI with the id appended.
 */
package com.dalbevio.engine.datatypes;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.dalbevio.database.tablebuilders.HelpTextDataTableBuilder;
import com.dalbevio.engine.interfaces.datatypes.IMutableHelpText;

public class HelpText implements IMutableHelpText {
    private int mId;
    private String mCode = null;
    private String mText = null;
    private Uri mUrl = null;

    @Override
    public int getId() {
        return mId;
    }

    @Override
    public String getCode() {
        return mCode;
    }

    @Override
    public String getText() {
        return mText;
    }

    @Override
    public Uri getUrl() {
        return mUrl;
    }

    /**
     * No ETAG is kept: this always returns null, and setETAG discards its argument.
     */
    @Override
    public String getETAG() {
        return null;
    }

    @Override
    public void setETAG(String etagString) {
    }

    @Override
    public Uri getCacheUri() {
        // An id of 7 gives CONTENT_URI followed by /7, so setId must come before this call.
        return ContentUris.withAppendedId(HelpTextDataTableBuilder.CONTENT_URI, getId());
    }

    @Override
    public Uri getCacheTruncateUri() {
        return HelpTextDataTableBuilder.CONTENT_TRUNCATE;
    }

    @Override
    public Uri getCacheFlushUri() {
        return HelpTextDataTableBuilder.CONTENT_FLUSH;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("_id", getId());
        contentValues.put("code", getCode());
        contentValues.put("text", getText());
        // The url column is left out entirely when there is no URL, rather than stored as null.
        if (getUrl() != null) {
            contentValues.put("url", getUrl().toString());
        }
        return contentValues;
    }

    @Override
    public void loadFromCursor(Cursor cursor) {
        setId(cursor.getInt(cursor.getColumnIndex("_id")));
        setCode(cursor.getString(cursor.getColumnIndex("code")));
        setText(cursor.getString(cursor.getColumnIndex("text")));
        String url = cursor.getString(cursor.getColumnIndex("url"));

        // A null url column leaves mUrl as it was, which is null for a new object.
        if (url != null) {
            setUrl(Uri.parse(url));
        }
    }

    @Override
    public void setId(int id) {
        mId = id;
    }

    @Override
    public void setCode(String code) {
        mCode = code;
    }

    @Override
    public void setText(String text) {
        mText = text;
    }

    @Override
    public void setUrl(Uri url) {
        mUrl = url;
    }

}
