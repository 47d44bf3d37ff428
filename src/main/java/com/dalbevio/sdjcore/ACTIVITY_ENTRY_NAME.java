package com.dalbevio.sdjcore;

import android.app.Activity;
import android.os.Bundle;

/**
 * Activity that closes itself as soon as it is created.
 */
public class ACTIVITY_ENTRY_NAME extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// finish() comes after super.onCreate, which Android requires to have been called.
		finish();
	}
}
