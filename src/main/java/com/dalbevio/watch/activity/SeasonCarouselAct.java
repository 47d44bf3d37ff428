/*
 * Shows a season carousel fragment in the carousel_season layout. It is created from the launching
 * intent on a fresh start and replaced with a new one on every new intent.
 */
package com.dalbevio.watch.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.dalbevio.watch.R;
import com.dalbevio.watch.view.SeasonCarouselFgm;

public class SeasonCarouselAct  extends Activity {
	public static final int MAIN_ID = R.id.carousel_layout;
	private static final String TAG = SeasonCarouselFgm.class.getSimpleName();

	private Fragment m_fgm;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// This must come before setContentView, or the framework throws.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.carousel_season);
		if (savedInstanceState != null) {
			
		} else {
			replaceFragment(getIntent());
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.d(TAG, "onNewIntent");
		replaceFragment(intent);
	}

	private void replaceFragment(Intent intent) {
		FragmentManager fm = this.getFragmentManager();
		if (fm != null) {
			FragmentTransaction ft = fm.beginTransaction();
			try {
				m_fgm = new SeasonCarouselFgm();
			} catch (Exception e) {
				Log.e(getClass().getSimpleName(), "failed to new SeasonCarouselFgm", e);
			}
			if (m_fgm != null && ft != null && intent != null) {
				// Takes the latest intent's extras, or an empty Bundle, so each new fragment gets
				// arguments.
				m_fgm.setArguments(intent.getExtras() == null ? new Bundle(): intent.getExtras());
				// replace removes whatever fragment the container held, so repeated intents leave
				// a single carousel fragment there.
				ft.replace(R.id.carousel_layout, m_fgm);
				ft.commit();
			}
		}

	}
}
