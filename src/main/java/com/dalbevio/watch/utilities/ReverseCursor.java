/*
 * Shows a wrapped cursor's rows in reverse order: logical position p reads row count−1−p, so with
 * 5 rows position 0 reads row 4. Every relative move goes through moveToPosition, using the
 * logical position kept in mPos.
 */
package com.dalbevio.watch.utilities;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.util.Log;

public class ReverseCursor extends CursorWrapper {

	/**
	 * Logical position as seen by callers; -1 means before the first row.
	 */
	private int mPos = -1;
	Cursor mCursor;
	

	public ReverseCursor(Cursor cursor) {
		super(cursor);
		mCursor = cursor;
		mCursor.moveToFirst();
	}
	
	@Override
	public int getCount() {
		return mCursor.getCount();
	}
	
	@Override
	public boolean moveToPosition(int iPos) {
		mPos = iPos;
		int iFinalPos = 0;

		if (iPos >= 0 && iPos < mCursor.getCount()) {
			iFinalPos = mCursor.getCount() - 1 - mPos;
		}
		
		if (iPos < 0) {
			iFinalPos = -1;
		}
		
		if (iPos >= mCursor.getCount()) {
			iFinalPos = mCursor.getCount();
		}
		Log.e("Watch", String.format("get original position: %s", iPos) );
		return mCursor.moveToPosition(iFinalPos);
	}

	@Override
	public boolean moveToFirst() {
		return moveToPosition(0);
	}
	@Override
	public boolean moveToLast() {
		return moveToPosition(getCount() - 1);
	}
	@Override
	public boolean moveToNext() {
		return moveToPosition(mPos + 1);
	}
	@Override
	public boolean moveToPrevious() {
		return moveToPosition(mPos - 1);
	}
	@Override
	public boolean move(int iOffset) {
		return moveToPosition(mPos + iOffset);
	}
	@Override
	public int getPosition() {
		return mPos;
	}
	

}
