/*
 * Wraps an item cursor and forwards every Cursor call to it, except that getString can substitute
 * actor and director names for the current row. The names come from a map keyed by item ID and are
 * looked up with the itemID column of the row the wrapped cursor is on. The wrapper has no
 * position of its own, so every move acts on the wrapped cursor. Without a map, it behaves exactly
 * like the wrapped cursor.
 */
package com.dalbevio.engine.utils;

import android.content.ContentResolver;
import android.database.CharArrayBuffer;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;

import java.util.Map;

/**
 * 
 * Wrapper for an item cursor.
 * 
 * INPUT: Cursor and optional map from item id to 
 * actor/director names.
 * 
 * Action: If the optional map is given, the "cast" 
 * and "directors" columns are filled with the names 
 * from the map for the current item.
 * 
 *
 */
public class SearchCursor implements Cursor {

    /**
     * May be null, which turns off all substitution in getString.
     */
    private final Map<Integer, PersonCombine> mPersonMap;
    private final Cursor mItemCursor;
    private final int m_indexOfItemid;
    private final int m_indexOfActor;
    private final int m_indexOfDirector;
    
    public SearchCursor(Cursor itemCursor, Map<Integer, PersonCombine> personMap) {
        mItemCursor = itemCursor;
        mPersonMap = personMap;
        // Column indexes are resolved once here. A column missing from the wrapped cursor gets -1,
        // which never matches a valid index in getString; the cast column is the one the map's
        // actor names fill.
        m_indexOfItemid = itemCursor.getColumnIndex("itemID");
        m_indexOfActor = itemCursor.getColumnIndex("cast");
        m_indexOfDirector = itemCursor.getColumnIndex("directors");
    }

    public void close() {
        // Closing the wrapper closes the wrapped cursor, which this class therefore owns once
        // constructed.
        mItemCursor.close();
    }

    public void copyStringToBuffer(int columnIndex, CharArrayBuffer buffer) {
        mItemCursor.copyStringToBuffer(columnIndex, buffer);
    }

    public void deactivate() {
        mItemCursor.deactivate();
    }

    public byte[] getBlob(int columnIndex) {
        return mItemCursor.getBlob(columnIndex);
    }

    public int getColumnCount() {
        return mItemCursor.getColumnCount();
    }

    public int getColumnIndex(String columnName) {
        return mItemCursor.getColumnIndex(columnName);
    }

    public int getColumnIndexOrThrow(String columnName) {
        return mItemCursor.getColumnIndexOrThrow(columnName);
    }

    public String getColumnName(int columnIndex) {
        return mItemCursor.getColumnName(columnIndex);
    }

    public String[] getColumnNames() {
        return mItemCursor.getColumnNames();
    }

    public int getCount() {
        return mItemCursor.getCount();
    }

    public double getDouble(int columnIndex) {
        return mItemCursor.getDouble(columnIndex);
    }

    public Bundle getExtras() {
        return mItemCursor.getExtras();
    }

    public float getFloat(int columnIndex) {
        return mItemCursor.getFloat(columnIndex);
    }

    public int getInt(int columnIndex) {
        return mItemCursor.getInt(columnIndex);
    }

    public long getLong(int columnIndex) {
        return mItemCursor.getLong(columnIndex);
    }

    public int getPosition() {
        return mItemCursor.getPosition();
    }

    public short getShort(int columnIndex) {
        return mItemCursor.getShort(columnIndex);
    }

    /**
     * Only this getter substitutes values; getType, isNull and copyStringToBuffer still report the
     * wrapped cursor's own cast and directors data.
     */
    public String getString(int columnIndex) {

        String returnString = null;
        // Checked first, so a null map never reaches the lookup below.
        if (mPersonMap == null) {
            returnString = mItemCursor.getString(columnIndex);
        } else if (m_indexOfActor == columnIndex || m_indexOfDirector == columnIndex) {

            // With the map holding 42 -> ("A, B", "C") and the current row's itemID 42, the cast
            // column returns "A, B" and the directors column returns "C".
            int id = mItemCursor.getInt(m_indexOfItemid);
            PersonCombine item = mPersonMap.get(id);
            // An item missing from the map yields null for these two columns, even when the
            // wrapped cursor holds a value.
            if (item != null) {
                if (m_indexOfActor == columnIndex) {
                    returnString = item.actor;
                } else {
                    returnString = item.director;
                }
            }
        } else {
            returnString = mItemCursor.getString(columnIndex);
        }
        return returnString;
    }

    public int getType(int columnIndex) {
        return mItemCursor.getType(columnIndex);
    }

    public boolean getWantsAllOnMoveCalls() {
        return mItemCursor.getWantsAllOnMoveCalls();
    }

    public boolean isAfterLast() {
        return mItemCursor.isAfterLast();
    }

    public boolean isBeforeFirst() {
        return mItemCursor.isBeforeFirst();
    }

    public boolean isClosed() {
        return mItemCursor.isClosed();
    }

    public boolean isFirst() {
        return mItemCursor.isFirst();
    }

    public boolean isLast() {
        return mItemCursor.isLast();
    }

    public boolean isNull(int columnIndex) {
        return mItemCursor.isNull(columnIndex);
    }

    public boolean move(int offset) {
        return mItemCursor.move(offset);
    }

    public boolean moveToFirst() {
        return mItemCursor.moveToFirst();
    }

    public boolean moveToLast() {
        return mItemCursor.moveToLast();
    }

    public boolean moveToNext() {
        return mItemCursor.moveToNext();
    }

    public boolean moveToPosition(int position) {
        return mItemCursor.moveToPosition(position);
    }

    public boolean moveToPrevious() {
        return mItemCursor.moveToPrevious();
    }

    public void registerContentObserver(ContentObserver observer) {
        mItemCursor.registerContentObserver(observer);
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        mItemCursor.registerDataSetObserver(observer);
    }

    public boolean requery() {
        return mItemCursor.requery();
    }

    public Bundle respond(Bundle extras) {
        return mItemCursor.respond(extras);
    }

    public void setNotificationUri(ContentResolver cr, Uri uri) {
        mItemCursor.setNotificationUri(cr, uri);
    }

    public void unregisterContentObserver(ContentObserver observer) {
        mItemCursor.unregisterContentObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        mItemCursor.unregisterDataSetObserver(observer);
    }
    
    /**
     * Data holder used by this class.  A map of these objects, keyed by 
     * item id, is sent into this SearchCursor at construction, together 
     * with the main itemCursor.
     *
     */
    public static class PersonCombine {
        /**
         * Returned as is for the cast column, null included.
         */
        public final String actor;
        /**
         * Returned as is for the directors column, null included.
         */
        public final String director;
        /**
         * Both values are stored verbatim, so any joining of several names must already be done by
         * the caller.
         */
        public PersonCombine(String actorCombo, String directorCombo) {
            actor = actorCombo;
            director = directorCombo;
        }
    }
    

    @Override
    public void setExtras(Bundle extras) {
        mItemCursor.setExtras(extras);
    }

    @Override
    public Uri getNotificationUri() {
        return mItemCursor.getNotificationUri();
    }
}
