package com.dalbevio.database.interfaces;

/**
 * Java Class Interface for MutableDataPage 
 *
 */

public interface IMutableDataPager extends IDataPager {
	/**
	 * Sets the current paging location.
	 * 
	 * @param currentOffset Current offset or page
	 */
	public void setCurrentOffset(long currentOffset);

	/**
	 * Sets the total number of items per page.
	 * 
	 * @param itemsPerPage Objects per page
	 */
	public void setItemsPerPage(long itemsPerPage);
}
