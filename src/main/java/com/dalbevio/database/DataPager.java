/*
 * Holds a page offset and a page size and renders them as an SQL LIMIT/OFFSET clause.
 */
package com.dalbevio.database;

import com.dalbevio.database.interfaces.IMutableDataPager;

public class DataPager implements IMutableDataPager {

	private long mCurrentOffSet;
	private long mItemsPerPage;

	/**
	 * empty constructor
	 */
	public DataPager() {
	}

	@Override
	public long getCurrentOffset() {
		return mCurrentOffSet;
	}

	@Override
	public void setCurrentOffset(long offset) {
		mCurrentOffSet = offset;

	}

	@Override
	public long getItemsPerPage() {
		return mItemsPerPage;
	}

	@Override
	public void setItemsPerPage(long itemCount) {
		mItemsPerPage = itemCount;

	}

	/**
	 * This is the sql limit command to filter data
	 */
	public String toString() {
		// For 20 items per page at offset 40 this yields " LIMIT 20 OFFSET 40"; the leading space
		// lets it be appended directly to a query, and the defaults give LIMIT 0, which returns no
		// rows.
		return " LIMIT " + getItemsPerPage() + " OFFSET " + getCurrentOffset();
	}
}
