/*
 * Contributor that also takes the person setters from the mutable person interface.
 */
package com.dalbevio.engine.interfaces.datatypes.gracenote;

import com.dalbevio.engine.interfaces.datatypes.IMutablePerson;

public interface IMutableContributor extends IContributor, IMutablePerson {
	
	// no additional methods
	
}
