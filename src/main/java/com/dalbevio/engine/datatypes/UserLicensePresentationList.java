/*
 * A list of presentations with a deep clone: UserLicensePresentation.clone passes this copy to
 * setChildren, so each child subtree is cloned recursively.
 */
package com.dalbevio.engine.datatypes;

import com.dalbevio.engine.interfaces.datatypes.IUserLicensePresentation;
import com.dalbevio.engine.interfaces.datatypes.IUserLicensePresentationList;

import java.util.ArrayList;

/**
 * Extension of ArrayList, that implements IUserLicensePresentationList.
 */
public class UserLicensePresentationList extends ArrayList<IUserLicensePresentation> implements IUserLicensePresentationList {

	@Override
	public Object clone() {
		ArrayList<IUserLicensePresentation> list = new ArrayList<IUserLicensePresentation>(size());
		for (int i = 0; i < size(); ++i) {
			IUserLicensePresentation ulp = get(i);
			if (ulp != null) {
				// Null entries are skipped, so the copy can be shorter than the original.
				list.add(ulp.clone());
			}
		}
		return list;
	}
}
