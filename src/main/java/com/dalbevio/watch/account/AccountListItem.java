/*
 * Holds the display data for one account list row: two texts, a flag, and whether a checkbox is
 * shown and checked; the three-argument constructor leaves both checkbox values false.
 */
package com.dalbevio.watch.account;

public class AccountListItem {

	public String primaryText = "";
	public String secondaryText = "";
	public boolean flag = false;

	public boolean mShowCheckBox = false;
	public boolean isChecked = false;

	public AccountListItem(String s1, String s2, boolean b) {
		primaryText = s1;
		secondaryText = s2;
		flag = b;
	}
	
	public AccountListItem(String s1, String s2, boolean b ,boolean showCheck, boolean checked) {
		primaryText = s1;
		secondaryText = s2;
		flag = b;
		mShowCheckBox = showCheck;
		isChecked = checked;
	}
	
	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean flag) {
		
	}
}
