/*
 * Serializable holder for a list of license presentation items. It starts empty, and setAllItems
 * replaces the list by reference, so it accepts null and shares the caller's list.
 */
package com.dalbevio.watch.model;

import com.dalbevio.engine.interfaces.datatypes.IUserLicensePresentation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DeleteItemsCache implements Serializable {
    
    private List<IUserLicensePresentation> allDeleteItems;

    public DeleteItemsCache() {
        
        allDeleteItems = new ArrayList<IUserLicensePresentation>();
    }

    public List<IUserLicensePresentation> getAllItems() {
        return allDeleteItems;
    }
    
    public void setAllItems(List<IUserLicensePresentation> allItems) {
        this.allDeleteItems = allItems;
    }
}
