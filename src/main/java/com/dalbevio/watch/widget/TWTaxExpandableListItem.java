/*
 * A plain holder for one tax option row: its label, whether it is checked, and optional company
 * details, with a flag saying whether those details apply.
 */
package com.dalbevio.watch.widget;

public class TWTaxExpandableListItem {
	
	private String mDisplayText;
	/**
	 * Starts false; TWTaxExpandableListAdapter sets it from the stored selection and through
	 * ItemSelected.
	 */
	private boolean mChecked;
	private boolean mDisplayUnifiedCompanyDetails;
	
	//The items below are only required if mDisplayUnifiedCompanyDetails = true;
	private String mUnifiedAccountNumber;
	private String mCompanyName;
	
	
	/**
	 * The one-argument form leaves company details switched off.
	 */
	public TWTaxExpandableListItem(String displayText)
	{
		this(displayText, false);
	}
	public TWTaxExpandableListItem(String displayText, boolean displayUnifiedAccounntNumber) {
		this.setDisplayText(displayText);
		this.setDisplayUnifiedCompanyDetails(displayUnifiedAccounntNumber);
	}
	public void setDisplayText(String displayText) {
		this.mDisplayText = displayText;
	}
	public String getDisplayText() {
		return mDisplayText;
	}
	public void setChecked(boolean mChecked) {
		this.mChecked = mChecked;
	}
	public boolean isChecked() {
		return mChecked;
	}
	public void setUnifiedAccountNumber(String mUnifiedAccountNumber) {
		this.mUnifiedAccountNumber = mUnifiedAccountNumber;
	}
	public String getUnifiedAccountNumber() {
		return mUnifiedAccountNumber;
	}
	public void setCompanyName(String companyName) {
		this.mCompanyName = companyName;
	}
	public String getCompanyName() {
		return mCompanyName;
	}
	public void setDisplayUnifiedCompanyDetails(boolean mDisplayUnifiedCompanyDetails) {
		this.mDisplayUnifiedCompanyDetails = mDisplayUnifiedCompanyDetails;
	}
	public boolean isDisplayUnifiedCompanyDetails() {
		return mDisplayUnifiedCompanyDetails;
	}
	
}
