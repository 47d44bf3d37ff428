package com.dalbevio.database.interfaces;

/**
 *
 * Interface for IDataPager 
 *
 */
public interface IDataPager {
	/**
	 * @return Current offset or page
	 */
	public long getCurrentOffset();

	/**
	 * @return Objects per page
	 */
	public long getItemsPerPage();

	/**
	 * @return toString representation of the object URI paging query.
	 */
	@Override
	public String toString();

}
