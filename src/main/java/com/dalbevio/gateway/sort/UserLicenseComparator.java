/*
 * Orders user license presentations for display by a numeric level derived from the item category
 * and the license. Rent headers come first, then rentals, purchase headers, owned items and
 * everything else. Equal levels fall back to license state, then, for rentals, to license status
 * time, then to title. The class also exposes protected license and item comparators
 * (alphabetical, server order, popularity, and video type with title), which
 * UserLicensePresentationComparator in the same package reuses. Every comparator here places a
 * null argument before a non-null one.
 */
package com.dalbevio.gateway.sort;

import android.content.Context;

import com.dalbevio.engine.interfaces.datatypes.IItem;
import com.dalbevio.engine.interfaces.datatypes.ILicense;
import com.dalbevio.engine.interfaces.datatypes.IUserLicense;
import com.dalbevio.engine.interfaces.datatypes.IUserLicensePresentation;
import com.dalbevio.sdjcore.Log;

import java.util.Comparator;

public class UserLicenseComparator implements Comparator<IUserLicensePresentation> {

	/**
	 * Passed to IUserLicense.isValid when levelling rentals and used as the log tag.
	 */
	private Context mContext;
	
	public UserLicenseComparator(Context context){
		mContext = context;
	}
	
	/**
	 * Compares license item titles case-insensitively, with a null title first. The result stays 0
	 * when either license has no item or both titles are null, so such pairs count as equal.
	 */
	protected Comparator<IUserLicense> alphabeticalComparator = new Comparator<IUserLicense>() {
		@Override
		public int compare(IUserLicense object1, IUserLicense object2) {
			int ret = 0;

			
			if (object1 == null && object2 == null) {
				ret = 0;
			} else{
				
				if (object1 == null) {
					ret = -1;
				} else if (object2 == null) {
					ret = 1;
				} else {
					ret = object1.getItem() != null && object2.getItem() != null && (object1.getItem().getTitle() != null || object2.getItem().getTitle() != null) ?
									(object1.getItem().getTitle() == null ? 
											-1 :
												(object2.getItem().getTitle() == null ?
														 1 :
														 object1.getItem().getTitle().compareToIgnoreCase(object2.getItem().getTitle())) ):
									ret;
				}
			}
			return ret;
		}
	};

    /**
     * Sorts by getLicenseOrderOnServer descending. For orders 5 and 3, compareTo gives 1, and the
     * negation makes it -1, so 5 comes first. The null-first rule is not inverted.
     */
    protected Comparator<IUserLicense> orderComparator = new Comparator<IUserLicense>() {
        @Override
        public int compare(IUserLicense object1, IUserLicense object2) {
			int ret = 0;

			
			if (object1 == null && object2 == null) {
				
			}else{

				if (object1 == null) {
					ret = -1;
				} else if (object2 == null) {
					ret = 1;
				} else {
					ret = new Long(object1.getLicenseOrderOnServer()).compareTo(object2.getLicenseOrderOnServer());
					// invert sort - order is from most recent to older.
					ret = ret * -1;
				}
			}
			return ret;   
    	}
    };

    /**
     * Ascending by item popularity, with ties broken by title. Both non-null licenses must have an
     * item, since getPopularity is read from getItem() without a check.
     */
    protected Comparator<IUserLicense> popularityDateComparator = new Comparator<IUserLicense>() {
        @Override
        public int compare(IUserLicense object1, IUserLicense object2) {
			int ret = 0;

	    	if (object1 == null && object2 == null) {
				ret = 0;
			} else{
				
				if (object1 == null) {
					ret = -1;
				} else if (object2 == null) {
					ret = 1;
				} else {
					ret = new Integer(object1.getItem().getPopularity()).compareTo(object2.getItem().getPopularity());
					if (ret == 0) {   
						ret = alphabeticalComparator.compare(object1, object2);
					}
				}
		
			}
            return ret;
    	}
	};
	
	
	/**
	 * Builds a key of level, hyphen and title for each item. A movie header titled Alpha becomes
	 * 1-Alpha and a TV episode titled Beta becomes 4-Beta, so movie sections precede TV sections.
	 */
	protected Comparator<IItem> showTypeTitleComparator = new Comparator<IItem>() {
	@Override
	public int compare(IItem item1, IItem item2) {
				

		int ret = 0;

		if (item1 == null && item2 == null) {
			ret = 0;
		} else if(item1 == null){
			ret = -1;
			
		} else if (item2 == null) {
			ret = 1;

		} else{
			
			String t1 = getCategoryItemLevel(item1);
			String t2 = getCategoryItemLevel(item2);
			
			// The level is a string of a single digit, so character order is level order.
			String s1 = String.format("%s-%s", t1, item1.getTitle() != null ? item1.getTitle() : "ZZZZZZZZZZ");
			String s2 = String.format("%s-%s", t2, item2.getTitle() != null ? item2.getTitle() : "ZZZZZZZZZZ");

			ret = s1.compareToIgnoreCase(s2);
			
		}

        return ret;
	}
};
	
	/**
	 * Ascending by level. For example, a rent header (10) precedes an active rental (20), which
	 * precedes an owned item (40). At equal level, when both sides have a license object, lower
	 * state ordinals come first.
	 */
	@Override
	public int compare(IUserLicensePresentation obj1, IUserLicensePresentation obj2) {
		int ret = 0;

		if (obj1 == null && obj2 == null) {
			ret = 0;
			
		} else if (obj1 == null) {
			ret = -1;
			
		} else if (obj2 == null) {
			ret = 1;			

		} else {
			
			int level1 = getLicenseItemLevel(obj1, mContext);
			int level2 = getLicenseItemLevel(obj2, mContext);

			ret = new Integer(level1).compareTo(level2);

			if (ret == 0) {
				// if both have a license, compare by license state, then rentals by license status time
				if (obj1 != null && obj1.getUserLicense() != null && obj1.getUserLicense().getLicense() != null
						&& obj2 != null && obj2.getUserLicense() != null && obj2.getUserLicense().getLicense() != null)  {

					int licenseState1 = obj1.getUserLicense().getState().ordinal();
					int licenseState2 = obj2.getUserLicense().getState().ordinal();

					ret = new Integer(licenseState1).compareTo(licenseState2);

					// The rental branch is chosen from obj1's type alone, and the time direction
					// from obj1's state alone.
					if (ret == 0 && obj1.getUserLicense().getType().equals(ILicense.type.rent) ) {
						long time1 = obj1.getUserLicense().getLicenseStatusTime();
						long time2 = obj2.getUserLicense().getLicenseStatusTime();
						
						// Valid and pending rentals put the earlier status time first, while other
						// states put the later one first. With times 100 and 200, a valid pair
						// yields 100 first, but an expired pair yields 200 first.
						if (obj1.getUserLicense().getState().equals(IUserLicense.LicenseCode.valid)) {
							ret = new Long(time1).compareTo(new Long(time2));
							
						} else if (obj1.getUserLicense().getState().equals(IUserLicense.LicenseCode.pending)) {
							ret = new Long(time1).compareTo(new Long(time2));	
							
						} else {
							ret = new Long(time2).compareTo(new Long(time1));
									
						}
						
						// Rentals with equal state and time fall back to title order.
						if (ret == 0) {
							ret = alphabeticalComparator.compare(obj1.getUserLicense(), obj2.getUserLicense());
						}
					}
				}
			}
		}
		
		return ret;
	}

	
	
	/**
	 * Header categories are matched case-insensitively before any license is looked at. So a rent
	 * header with a license still returns 10.
	 */
	private int getLicenseItemLevel(IUserLicensePresentation obj1, Context context) {
		if(obj1.getItem()!= null){

			// rent and purchase header items get a fixed level

			if(obj1.getItem().getCategory() != null &&
					(obj1.getItem().getCategory().equalsIgnoreCase("rent_header")
					|| obj1.getItem().getCategory().equalsIgnoreCase("purchase_header"))){
				if(obj1.getItem().getCategory().equalsIgnoreCase("rent_header")){
					Log.i(mContext, String.format("Licence Rent Found %d - %s",10,obj1.getItem().getTitle()));
					return 10;
				}
				else if(obj1.getItem().getCategory().equalsIgnoreCase("purchase_header")){
					Log.i(mContext, String.format("Licence Purchased Found %d - %s",30,obj1.getItem().getTitle()));
					return 30;
				}
			}
		}
		
		if (obj1.getUserLicense() != null) {
			if (obj1.getUserLicense().getType() == ILicense.type.rent) {
				
				// Valid rentals split on the license data: "a|b" has its bar at index 2 and gives
				// 20, while "|b" (bar at index 0) or data with no bar gives 21. Every log line
				// past the header check reads obj1.getItem().getTitle(), so these paths expect an
				// item.
				if (obj1.getUserLicense().isValid(context)) {
					Log.i(mContext,String.valueOf(obj1.getUserLicense().getData()) +" "+obj1.getItem().getTitle());
					if(obj1.getUserLicense().getData().indexOf("|") > 0){
						Log.i(mContext, String.format("Active Rent Found %d - %s",20,obj1.getItem().getTitle()));
						return 20;	
					}
					else{
						Log.i(mContext, String.format("Rent Found %d - %s",21,obj1.getItem().getTitle()));
						return 21;
					}
				}
				else{
					Log.i(mContext, String.format("Invalid Rent Found %d - %s",25,obj1.getItem().getTitle()));
					return 25;
				}
			} else if (obj1.getUserLicense().getType() == ILicense.type.own) {
				Log.i(mContext, String.format("Own Found %d - %s",40,obj1.getItem().getTitle()));
				return 40;
			}
		}
		// Reached with no header category and either no license or one that is neither rent nor
		// own, so such items sort last.
		Log.i(mContext, String.format("unknown %d - %s",99,obj1.getItem().getTitle()));
		return 99;
	}

	/**
	 * Headers are matched before video type. The ranks run movie header 1, movie 2, TV header 3,
	 * TV 4 and anything else 5, so each header sits just before its items.
	 */
	private String getCategoryItemLevel(IItem item) {
		if(item.getCategory() !=null&&item.getCategory().equalsIgnoreCase("tv_header"))
			return "3";

		else if(item.getCategory() !=null&&item.getCategory().equalsIgnoreCase("movie_header"))
			return "1";

		else if(item.getVideoType() == IItem.videoType.tv)
			return "4";

		else if(item.getVideoType() == IItem.videoType.movie)
			return "2";

		else return "5";
	}
}
