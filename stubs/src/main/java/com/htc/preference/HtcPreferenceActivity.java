// Stand-in for the HTC framework's com.htc.preference.HtcPreferenceActivity: a plain
// PreferenceActivity. Written from how this app uses it (no vendor code).
package com.htc.preference;

import android.preference.PreferenceActivity;

public class HtcPreferenceActivity extends PreferenceActivity {
}
