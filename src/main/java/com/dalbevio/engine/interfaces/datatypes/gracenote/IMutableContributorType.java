/*
 * Contributor type whose id, name and rank can be set.
 */
package com.dalbevio.engine.interfaces.datatypes.gracenote;

public interface IMutableContributorType extends IContributorType {
	
	void setId(int id);

	void setName(String name);

	void setRank(int rank);
	
}
