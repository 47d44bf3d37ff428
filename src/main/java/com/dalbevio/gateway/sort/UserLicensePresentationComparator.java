/*
 * Sorts a list of user license presentations in place by the SortType chosen. It picks one of five
 * private comparators for Collections.sort. Most comparators unwrap the presentation and delegate
 * to a fresh UserLicenseComparator built with the stored Context on each comparison. For
 * SORT_MOST_RECENT, every item's recent activity time is first raised to the newest time found
 * among its descendants, so a family sorts by its latest activity.
 */
package com.dalbevio.gateway.sort;

import android.content.Context;

import com.dalbevio.engine.interfaces.datatypes.IMutableUserLicensePresentation;
import com.dalbevio.engine.interfaces.datatypes.IUserLicensePresentation;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class UserLicensePresentationComparator {
	
	
    /**
     * Compares the presentation's own title, not the license item's title. A null title sorts
     * first, and two null titles compare as 0.
     */
    private Comparator<IUserLicensePresentation> alphabeticalComparator = new Comparator<IUserLicensePresentation>() {
            @Override
            public int compare(IUserLicensePresentation object1, IUserLicensePresentation object2) {
			
			int ret = 0;

			
			if (object1 == null && object2 == null) {
				
			} else {
			
				if (object1 == null) {
					ret = -1;
				} else if (object2 == null) {
					ret = 1;
				} else {
						String t1 = object1.getTitle();
						String t2 = object2.getTitle();
						if (t1 != null || t2 != null) {
							ret = t1 == null ? -1 : t2 == null ? 1 : t1.compareToIgnoreCase(t2);
						}
				}
			}
    	return ret;
    }
};
    /**
     * Returns 0 whenever either side is null. If either item has the sort_header category, both
     * are ordered by descending server license order. Otherwise they are ordered by descending
     * recent activity time: for times 500 and 300, compareTo gives 1, negated to -1, so 500 comes
     * first. Equal times fall back to license title.
     */
    private Comparator<IUserLicensePresentation> orderComparator = new Comparator<IUserLicensePresentation>() {
        @Override
        public int compare(IUserLicensePresentation object1, IUserLicensePresentation object2) {

            int ret = 0;

            if (object1 != null && object2 != null) {

                if((object1.getItem()!=null && "sort_header".equals(object1.getItem().getCategory())) || (object2.getItem()!=null && "sort_header".equals(object2.getItem().getCategory()))) {

                    // The protected comparator fields of UserLicenseComparator are reachable here
                    // because both classes share a package.
                    ret = new UserLicenseComparator(mContext).orderComparator.compare(object1.getUserLicense(), object2.getUserLicense());

                }else {
                    Long o1 = object1.getRecentActivityTime();
                    Long o2 = object2.getRecentActivityTime();

                    ret = o1.compareTo(o2);
                    // invert sort - order is from most recent to older.
                    ret = ret * -1;

                    if (ret == 0) {
                        ret = new UserLicenseComparator(mContext).alphabeticalComparator.compare(object1.getUserLicense(), object2.getUserLicense());
                    }
                }

            }
        return ret;
    }
};

    private Comparator<IUserLicensePresentation> popularityDateComparator = new Comparator<IUserLicensePresentation>() {
        @Override
        public int compare(IUserLicensePresentation object1, IUserLicensePresentation object2){

            // Both presentations must be non-null, since getUserLicense is called on them
            // directly.
            return new UserLicenseComparator(mContext).popularityDateComparator.compare(object1.getUserLicense(), object2.getUserLicense());
    }
};
    
    
    
    private Comparator<IUserLicensePresentation> licenseTypeComparator = new Comparator<IUserLicensePresentation>() {
            @Override
            public int compare(IUserLicensePresentation object1, IUserLicensePresentation object2) {

			// Level, state and rental time decide first, and full ties fall back to recency or
			// server order.
			int ret =  new UserLicenseComparator(mContext).compare(object1, object2);
			
    		// Order
			if (ret == 0) {
				ret = orderComparator.compare(object1, object2);
			}
	    
    	return ret;
    }
};

    private Comparator<IUserLicensePresentation> showTypeTitleComparator = new Comparator<IUserLicensePresentation>() {
            @Override
            public int compare(IUserLicensePresentation object1, IUserLicensePresentation object2) {

			return new UserLicenseComparator(mContext).showTypeTitleComparator.compare(object1.getItem(), object2.getItem());
    }
};

	/**
	 * The comparators above read this field only when they compare, so it has been set by the
	 * constructor by the time any sort runs.
	 */
	private Context mContext;

	public UserLicensePresentationComparator(Context context) {
        mContext = context;		
	}

	/**
	 * A null sortType throws NullPointerException from the enum switch, and an unlisted type
	 * leaves the list unchanged. The list must support Collections.sort, which rewrites it in
	 * place.
	 */
	public void sortPresentation(IUserLicensePresentation.SortType sortType, List<IUserLicensePresentation> items) {
		
		switch(sortType) {

			case SORT_MOST_RECENT:
		
				// Only top-level items are passed in, and the method recurses into their children.
				// Each item must implement IMutableUserLicensePresentation, or the cast throws
				// ClassCastException.
				for (Iterator<IUserLicensePresentation> iterator = items.iterator(); iterator.hasNext();) {
					IUserLicensePresentation userItem = iterator.next();							
					setActionTimeToMostRecentInFamily((IMutableUserLicensePresentation)userItem);
				}

				// The sort runs after propagation, so parents are compared by their newest
				// descendant's time.
				Collections.sort(items, orderComparator);

			break;
		
			case SORT_VIDEO_TYPE:
				Collections.sort(items, showTypeTitleComparator);
			break;			
				
			case SORT_LICENSE_TYPE:
				Collections.sort(items, licenseTypeComparator);
			break;

			case SORT_TITLE: 
				Collections.sort(items, alphabeticalComparator);
			break;
			
			case SORT_POPULARITY:
				Collections.sort(items, popularityDateComparator);
			break;
			
			default:
			break;
		}
	}
	
	/**
	 * Works depth-first: each child is updated from its own subtree before being compared. With a
	 * parent at 100, a child at 50 and a grandchild at 300, the child becomes 300 and then the
	 * parent becomes 300. Times are only raised, never lowered.
	 */
	private void setActionTimeToMostRecentInFamily(IMutableUserLicensePresentation userLicensePres) {
		
		// get the more recent from the children
		if (userLicensePres.getChildren() != null) {
			for  (Iterator<IUserLicensePresentation> iterator = userLicensePres.getChildren().iterator(); iterator .hasNext();) {
				IMutableUserLicensePresentation root = (IMutableUserLicensePresentation) iterator.next();	

				setActionTimeToMostRecentInFamily(root);
	
				if (root.getRecentActivityTime() > userLicensePres.getRecentActivityTime()) {
					userLicensePres.setRecentActivityTime(root.getRecentActivityTime());
				}			
			}
		}
		
	}
}
