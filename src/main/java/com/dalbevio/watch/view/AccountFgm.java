/*
 * Preference activity that adds nothing to its HtcPreferenceActivity base.
 */
package com.dalbevio.watch.view;

import com.htc.preference.HtcPreferenceActivity;

public class AccountFgm  extends HtcPreferenceActivity{

}
